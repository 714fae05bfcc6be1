/**
 * Variable operand that the driver resolves against the global environment.
 */
class GlobalVar extends Variable {
	public GlobalVar(int index) {
		super(index);
	}

}
