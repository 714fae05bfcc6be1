/**
 * Instruction opcodes, each paired with the lowercase mnemonic used in program text. toString
 * returns that mnemonic, and parse maps text back by a linear search over all values, throwing an
 * IRInterpException when none match.
 */
enum Ins {
	STRING("str"),
	ENTRY("entry"),
	ADD("add"), SUB("sub"), MULT("mult"), DIV("div"), MOD("mod"), 
	OR("or"), AND("and"), 
	GT("gt"), GTE("gte"), LT("lt"), LTE("lte"), EQ("eq"), NEQ("neq"), 
	COMP("comp"), NOT("not"), MOVE("move"), 
	ARRG("arrg"), ARRS("arrs"), ARRA("arra"), 
	RECG("recg"), RECS("recs"), RECA("reca"), 
	ARG("arg"), CALL("call"), CALLF("callf"), 
	READ("read"), WRITE("write"), 
	JT("jt"), JF("jf"), JEQ("jeq"), JNEQ("jneq"), JLT("jlt"), JLTE("jlte"), JUMP("jump"), 
	RET("ret"), RETF("retf"), 
	FUNC("func"), FUNCI("funci"), EFUNC("efunc")
	;
	
	private String name;
	Ins(String name) {
		this.name = name;
	}
	@Override
	public String toString() { return name; }
	/**
	 * Matching is exact and case-sensitive, so "ADD" or a mnemonic with surrounding spaces is
	 * rejected.
	 */
	public static Ins parse(String instext) throws IRInterpException {
		for(Ins ins:Ins.values()) {
			if(ins.toString().equals(instext))
				return ins;
		}
		throw new IRInterpException("Sysntax error");
	}
}
