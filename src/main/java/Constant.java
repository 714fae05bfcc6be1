/**
 * Operand holding a fixed int, which getValue returns boxed as an Integer.
 */
class Constant extends Operand {
	private int constant;
	
	public Constant(int constant) {
		this.constant = constant;
	}
	
	@Override
	public Object getValue() {
		return constant;
	}

}
