/**
 * String literal operand holding unquoted text with escapes expanded.
 */
class StringLit extends Operand {

	private String lit;
	
	/*
	 * Parse string literal operand
	 */
	public static StringLit parse(String lit) throws Exception {
		//Remove quotes from string literals
		return new StringLit(lit.substring(1, lit.length()-1));
	}
	
	/**
	 * Only \n and \t are expanded; any other backslash sequence stays as written.
	 */
	public StringLit(String lit) {
		//Replace shorthand codes for newline and tab with actual control characters
		lit = lit.replace("\\n", "\n");
		lit = lit.replace("\\t", "\t");
		this.lit = lit;
	}
	
	public String getLit() {
		return lit;
	}
	
	@Override
	public Object getValue() {
		return lit;
	}

}
