/**
 * Operand naming a procedure, whose getValue returns the name text unchanged.
 */
class ProcName extends Operand {
	
	private String name;
	
	public ProcName(String name) {
		this.name = name;
	}
	
	@Override
	public Object getValue() {
		return name;
	}
}
