/**
 * Jump target operand, written as ~index in IR text; the value is the label index.
 */
class Label extends Operand {

	private int index;
	
	public Label(int index) {
		this.index = index;
	}
	
	@Override
	public Object getValue() {
		// Boxed as an Integer, so callers get the index, never the ~ text.
		return index;
	}
}
