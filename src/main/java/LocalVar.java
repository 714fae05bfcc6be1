/**
 * Operand for a local variable, holding the index parsed after '@'.
 */
class LocalVar extends Variable {

	public LocalVar(int index) {
		super(index);
	}
	
}
