/**
 * One parsed IR instruction: an opcode and up to three operands, with unused operands left null.
 */
class Instruction {

	int line; //Source code line number that instruction is mapped to. Use with exception handling to give useful feedback.
	private Ins ins;
	private Operand opr1;
	private Operand opr2;
	private Operand opr3;
	
	private Instruction() {}
	
	/*
	 * Parses instruction text into an Instruction object
	 */
	public static Instruction parse(int line, String instext) throws Exception {
		// The source line travels with the instruction so runtime errors can point back to it.
		Instruction instruction = new Instruction();
		instruction.line = line;
		
		//The "string" instruction is special
		//A string literal could include a space character,
		//but it does not have commas, so it must be parsed
		//differently than all other instructions, which have
		//a well defined set of operands, separated by spaces and/or commas
		if (instext.indexOf(Ins.STRING.toString()) == 0) {
			//The opcode is followed by a quoted string literal
			int i = instext.indexOf("\"",0);
			// The opcode is everything before the first quote, so the literal keeps its spaces and
			// commas untouched.
			instruction.ins = Ins.parse(instext.substring(0, i).trim());
			instruction.opr1 = StringLit.parse(instext.substring(i).trim());
		} else {
			//All other instructions
			int i = instext.indexOf(" ",0);
			if (i < 0)
				i = instext.length();
			//First instruction element is the opcode
			instruction.ins = Ins.parse(instext.substring(0, i).trim());
			//Next element(s) are operands, separated by commas
			//If operands are present, parse them
			String oprtext = instext.substring(i).trim();
			String[] oprtexts = oprtext.isEmpty() ? new String[0] : oprtext.split(",");
			// A fourth operand is ignored.
			if (oprtexts.length > 0)
				instruction.opr1 = Operand.parse(oprtexts[0].trim());
			if (oprtexts.length > 1)
				instruction.opr2 = Operand.parse(oprtexts[1].trim());
			if (oprtexts.length > 2)
				instruction.opr3 = Operand.parse(oprtexts[2].trim());
		}
		return instruction;
	}
	
	public int getLine() {
		return line;
	}
	
	public Ins getIns() {
		return ins;
	}
	
	public Operand getOpr1() {
		return opr1;
	}
	
	public Operand getOpr2() {
		return opr2;
	}
	
	public Operand getOpr3() {
		return opr3;
	}
	
}
