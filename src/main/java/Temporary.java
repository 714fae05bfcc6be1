/**
 * Operand for a temporary, holding the index parsed after '&'.
 */
class Temporary extends Variable {

	public Temporary(int index) {
		super(index);
	}
	
}
