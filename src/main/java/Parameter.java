/**
 * Operand for a procedure parameter, holding the index parsed after '%'.
 */
class Parameter extends Variable {

	public Parameter(int index) {
		super(index);
	}
	
}
