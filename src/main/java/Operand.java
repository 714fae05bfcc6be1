abstract class Operand {

	public abstract Object getValue();
	
	/*
	 * Parses operand text into an Operand object
	 */
	public static Operand parse(String oprtext) throws Exception {
		// The first character picks the operand kind; empty text throws here.
		char c = oprtext.charAt(0);
		int i = oprtext.indexOf("_");
		if (Character.isDigit(c)) {
			return new Constant(Integer.parseInt(oprtext));
		} else if (c == '@') {
			// Any suffix from the first underscore on is dropped, so @3_x and @3 name the same
			// slot.
			if (i < 0)
				return new LocalVar(Integer.parseInt(oprtext.substring(1)));
			else
				return new LocalVar(Integer.parseInt(oprtext.substring(1,i)));
		} else if (c == '$') {
			if (i < 0)
				return new GlobalVar(Integer.parseInt(oprtext.substring(1)));
			else
				return new GlobalVar(Integer.parseInt(oprtext.substring(1,i)));
		} else if (c == '%') {
			if (i < 0)
				return new Parameter(Integer.parseInt(oprtext.substring(1)));
			else
				return new Parameter(Integer.parseInt(oprtext.substring(1,i)));
		} else if (c == '&') {
			// Temporaries, string references and labels take no underscore suffix, so one makes
			// parseInt fail.
			return new Temporary(Integer.parseInt(oprtext.substring(1)));
		} else if (c == '?') {
			return new StringLitRef(Integer.parseInt(oprtext.substring(1)));
		} else if (c == '~') {
			return new Label(Integer.parseInt(oprtext.substring(1).trim()));
		} else if (Character.isLetter(c) || c == '_') {
			return new ProcName(oprtext);
		} else {
			// Text of any other form is rejected.
			throw new Exception();
		}
	}
	
}
