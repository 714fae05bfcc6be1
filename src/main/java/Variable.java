/**
 * Base for indexed operands, whose getValue returns the index boxed as an Integer.
 */
abstract class Variable extends Operand {

	protected int index;
	
	public Variable(int index) {
		this.index = index;
	}
	
	@Override
	public Object getValue() {
		return index;
	}
	
}
