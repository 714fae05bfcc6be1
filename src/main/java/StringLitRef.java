/**
 * Operand referring to a string literal by the index parsed after '?'.
 */
class StringLitRef extends Operand {

	private int index;
	
	public StringLitRef(int index) {
		this.index = index;
	}
	
	@Override
	public Object getValue() {
		return index;
	}
}
