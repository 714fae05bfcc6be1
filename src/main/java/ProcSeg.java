/*
 * Holds one procedure's name, its variable and temporary counts, its instructions in order, and a
 * map from label index to instruction position, which lets jumps find a pc.
 */
import java.util.ArrayList;
import java.util.HashMap;

class ProcSeg {

	private String name;
	private int numVar;
	private int numTemp;
	private ArrayList<Instruction> instructions;
	
	private HashMap<Integer,Integer> labels;
	
	public ProcSeg(String name, int numVar, int numTemp) {
		this.name = name;
		this.numVar = numVar;
		this.numTemp = numTemp;
		this.instructions = new ArrayList<Instruction>();
		labels = new HashMap<Integer,Integer>();
	}
	
	public String getName() {
		return name;
	}
	
	public int getNumVar() {
		return numVar;
	}
	
	public int getNumTemp() {
		return numTemp;
	}

	public void addInstruction(Instruction ins) {
		instructions.add(ins);
	}
	
	public Instruction getInstruction(int pc) {
		return instructions.get(pc);
	}
	
	/**
	 * Records the position the next added instruction will take, so a label added after two
	 * instructions maps to pc 2.
	 */
	public void addLabel(int labelIndex) {
		labels.put(labelIndex, instructions.size());
	}
	
	/**
	 * Throws IRInterpException if the operand isn't a Label or its label was never added.
	 */
	public int getPCAtLabel(Operand opr) throws IRInterpException {
		if (!(opr instanceof Label)) {
			throw new IRInterpException("IR Error: invalid operand");
		}
		
		int labelIndex = (Integer)opr.getValue();
		Integer pc = labels.get(labelIndex);
		if (pc == null) {
			throw new IRInterpException("IR Error: invalid label");
		}
		
		return pc;
	}
}
