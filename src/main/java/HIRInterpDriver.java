/*
 * Reads a textual intermediate-code program, checks its layout and interprets it from its entry
 * procedure. main calls parse, which fills the string-literal table and the list of procedure
 * segments and records the entry segment, and then calls interp. interp builds the global
 * environment, an activation stack and two heaps, and runs the entry segment. All state lives in
 * static fields shared between methods, so parse must finish before interp runs. Local, temporary
 * and parameter operands resolve against curActivation, the top of the stack, and each call pushes
 * one activation and pops it when the callee finishes.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class HIRInterpDriver {
	/**
	 * Holds the literals in the order of the str lines; a WRITE of a string reference reads from
	 * here by position.
	 */
	static ArrayList <String> stringLits;
	static ArrayList <ProcSeg> procSegs;
	/**
	 * Set at the end of parse; interp() runs this segment with no arguments.
	 */
	static ProcSeg entryProc;
	/*
	 * @param args[0] - input program file
	 */
	public static void main(String[] args) throws IOException {
		// Any other argument count exits silently without reading a file.
		if(args.length != 1)
			return;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(args[0]));
			parse(reader);
			
			interp();
			System.out.println("Interpreter done.");
		} catch(IRInterpException e) {
			System.out.println(e.getMessage());
		} catch(Exception e) {
			System.out.println("There are some errors.");
		}
	}
	
	/**
	 * Taken from the entry line and used in interp() to size the global environment.
	 */
	static int globalVarNum = 0;
	static GlobalEnv globalEnv;
	/**
	 * The top of the stack is the last element, and curActivation mirrors it.
	 */
	static ArrayList<ActivationRec> stacks;
	static ActivationRec curActivation;
	/**
	 * Array and record references stored in variables are indexes into these lists, which the
	 * shown code only appends to.
	 */
	static ArrayList<ArrayObj> arrayHeap;
	static ArrayList<RecordObj> recordHeap;
	// shared so that buffered input is not lost between READ instructions
	static Scanner inputScanner;
	
	/**
	 * Single-pass state machine over the lines. The order must be: str lines, then one entry line,
	 * then procedures, each made of func, funci, body lines and an efunc naming the same
	 * procedure. Any failure is reported as a syntax error naming the physical line.
	 */
	public static void parse(BufferedReader reader) throws Exception {
		stringLits = new ArrayList<String>();
		procSegs = new ArrayList<ProcSeg>();
		String entry = null;
		String	line;
		int 	lineno;
		Instruction instruction = null;
		Label label = null;
		boolean isLabel = false;
		boolean	finishStrDecs = false;
		boolean finishEntryDec = false;
		// True between procedures, so the next lines must be func and then funci.
		boolean finishProcSeg = true;
		ProcSeg curProcSeg = null;
		String curProcName = null;
		
		line = reader.readLine();
		// Every physical line is counted, including blank and comment lines, so error numbers
		// match the file.
		lineno = 1;
		while (line != null) {
			line = line.trim();
			// Blank lines and whole-line comments are skipped.
			if (line.length() > 0 && line.charAt(0) != '#') {
				// remove the comment part.
				int sharp = line.indexOf('#', line.startsWith(Ins.STRING.toString())
						? line.indexOf('"', line.indexOf('"') + 1) + 1 : 0);
				// Trailing comments are removed; index 0 is already excluded above. On a str line
				// the search starts after the literal's closing quote, so a '#' inside it stays.
				if(sharp > 0)
					line = line.substring(0,sharp).trim();
				try {
					// parse line to instruction
					if (line.charAt(line.length() - 1) == ':') {
						label = (Label) Label.parse(line.substring(0, line.length() - 1).trim());
						isLabel = true;
					} else {
						instruction = Instruction.parse(lineno, line);
						isLabel = false;
					}
				} catch (Exception e) {
					// The underlying exception is replaced, so only the line number reaches the
					// user.
					throw new IRInterpException("Syntax error at line " + lineno);
				}
				
				try {
					// parse from str to entry/efunc
					if(!finishStrDecs) {
						// The first label or non-str instruction ends the string section and falls
						// through to the entry check in the same pass, where a label is rejected.
						if(isLabel || instruction.getIns() != Ins.STRING)
							finishStrDecs = true;
						else
							stringLits.add((String)instruction.getOpr1().getValue());
					}
					if(finishStrDecs) { 
						if(instruction.getIns() == Ins.STRING)
							throw new IRInterpException("Syntax error at line " + lineno);
						else if(!finishEntryDec) {
							if(instruction.getIns() != Ins.ENTRY)
								throw new IRInterpException("Syntax error at line " + lineno);
							else {
								entry = (String)instruction.getOpr1().getValue();
								// The entry's second operand is the number of global variables.
								globalVarNum = (Integer)(instruction.getOpr2().getValue());
								finishEntryDec = true;
							}	
						} else if(finishEntryDec) { 
							// parse from entry to efunc in the program	
							if(finishProcSeg) {
								// read from beginnig of procedure to func name
								if(curProcName == null) {
									if(instruction.getIns() != Ins.FUNC) {
										throw new IRInterpException("Syntax error at line " + lineno);
									} else {
										curProcName = (String)instruction.getOpr1().getValue();
									}
								// read from func name to funci, which starts the procedure body
								} else {
									if(instruction.getIns() != Ins.FUNCI) {
										throw new IRInterpException("Syntax error at line " + lineno);
									} else {
										// A segment is created only after both func and funci have
										// been seen, and its body starts with the next line.
										curProcSeg = new ProcSeg(curProcName, 
												(Integer)instruction.getOpr1().getValue(),
												(Integer)instruction.getOpr2().getValue());
										finishProcSeg = false;
									}
								}
							} else { 
								if(isLabel) {
									// Labels are stored on the segment and are not added as
									// instructions.
									curProcSeg.addLabel((Integer) label.getValue());
								} else {
									// efunc is added to the body before its name is checked, so
									// interp(ProcSeg) finds it as the instruction that ends its
									// loop.
									curProcSeg.addInstruction(instruction);
									if(instruction.getIns() == Ins.EFUNC) {
										if(!instruction.getOpr1().getValue().equals(curProcSeg.getName())) {
											throw new IRInterpException("Syntax error at line " + lineno);
										} else {
											// Only a segment closed by efunc is kept, so a file
											// that ends inside a procedure loses that procedure.
											procSegs.add(curProcSeg);
											finishProcSeg = true;
											curProcSeg = null;
											curProcName = null;
										}
									}
								}
							} 
						} 
					} 
				} catch (Exception e) {
					// catch the exception to the external function
					// "syntax error"
					throw new IRInterpException("Syntax error at line " + lineno);
				}
			}
			line = reader.readLine();
			lineno++;
		}
		// A missing entry line, no complete procedure or an entry name with no matching procedure
		// is fatal.
		if(entry==null || procSegs.size() == 0 || getProcSeg(entry) == null)
			throw new IRInterpException("No entry found");
		entryProc = getProcSeg(entry);
	}
	
	/**
	 * Linear search by name; if two segments share a name, the first one parsed wins.
	 */
	public static ProcSeg getProcSeg(String name) {
		for(int i=0;i<procSegs.size();i++) {
			if(procSegs.get(i).getName().equals(name))
				return procSegs.get(i);
		}
		return null;
	}
	
	/**
	 * Returns the removed record, or null if the stack was empty. curActivation becomes the new
	 * top, or null when the stack is now empty.
	 */
	public static ActivationRec popActivation() {
		ActivationRec old = null;
		if(stacks.size()>0) {
			old = stacks.remove(stacks.size()-1);
			curActivation = null;
			if(stacks.size()>0) {		
				curActivation = stacks.get(stacks.size()-1);
			}
		}
		return old;
	}
	
	// push the stack, set cur activation to pushed activation
	public static void pushActivation(ActivationRec act) {
		// Both steps are needed: operand access reads curActivation, while popActivation reads the
		// list.
		curActivation = act;
		stacks.add(act);
	}
	
	/**
	 * Constants and any other operand kind cannot be written and raise an IR error.
	 */
	public static void setValue(Operand opr,int value) throws IRInterpException {
		if(opr instanceof LocalVar)
			curActivation.setLocalVar((Integer)opr.getValue(), value);
		else if(opr instanceof Temporary)
			curActivation.setTemporary((Integer)opr.getValue(), value);
		else if(opr instanceof Parameter)
			curActivation.setParameter((Integer)opr.getValue(), value);
		else if(opr instanceof GlobalVar)
			globalEnv.setGlobalVar((Integer)opr.getValue(), value);
		else
			throw new IRInterpException("IR Error: invalid operand");
	}
	public static void setBool(Operand opr, boolean value) throws IRInterpException {
		// Booleans are stored as 1 for true and 0 for false.
		setValue(opr,value?1:0);
	}
	
	public static int getValue(Operand opr) throws IRInterpException {
		if(opr instanceof LocalVar)
			return curActivation.getLocalVar((Integer)opr.getValue());
		else if(opr instanceof Temporary)
			return curActivation.getTemporary((Integer)opr.getValue());
		else if(opr instanceof Parameter)
			return curActivation.getParameter((Integer)opr.getValue());
		else if(opr instanceof GlobalVar)
			return globalEnv.getGlobalVar((Integer)opr.getValue());
		else if(opr instanceof Constant)
			return (Integer)opr.getValue();
		else
			throw new IRInterpException("IR Error: invalid operand");
	}
	public static boolean getBool(Operand opr) throws IRInterpException {
		int value = getValue(opr);
		// Any non-zero value counts as true, e.g. -5 reads as true.
		if(value == 0)
			return false;
		else
			return true;
	}
	
	/**
	 * Argument values collected by arg instructions for the next call or callf, and reset to null
	 * once a callee's activation has copied them.
	 */
	static ArrayList<Integer> curArgs;
	
	public static void interp() throws IRInterpException {
		// initial global environment
		stacks = new ArrayList<ActivationRec>();
		arrayHeap = new ArrayList<ArrayObj>();
		recordHeap = new ArrayList<RecordObj>();
		// Fills index 0, so reca never hands out 0 and 0 can serve as the nil record.
		recordHeap.add(RecordObj.NullRec);
		globalEnv = new GlobalEnv(globalVarNum);
		pushActivation(new ActivationRec(entryProc,null));
		interp(entryProc);
		popActivation();
	}
	
	/**
	 * Runs instructions from pc 0 until the next instruction is efunc or ret/retf returns -1. A
	 * null result from the step falls through to pc+1; any other value is a jump target.
	 */
	public static void interp(ProcSeg procSeg) throws IRInterpException {
		int pc = 0;
		Instruction instruction = procSeg.getInstruction(pc);
		while(instruction.getIns()!=Ins.EFUNC) {
			Integer nextpc;
			try {
				nextpc = interp(procSeg, instruction);
			} catch (IRInterpException e) {
				throw new IRInterpException("(line " + instruction.getLine() + ")" + e.getMessage()); 
			}
			if(nextpc == null) {
				pc++;
			}
			else if(nextpc==-1) {
				return;
			}
			else {
				pc = nextpc;
			}
			instruction = procSeg.getInstruction(pc);
		}
	}
	
	/**
	 * Executes one instruction against the current activation. It returns null to continue at the
	 * next pc, a label's pc for a taken jump, or -1 to leave the procedure.
	 */
	public static Integer interp(ProcSeg procSeg, Instruction ins) throws IRInterpException {
		int divisor;
		int index,record,arr;
		int length;
		String procName;
		int nextpc;
		boolean cond;
		int left,right;
		
		switch(ins.getIns()) {
		case ADD:
			// Uses Java int arithmetic, so results wrap on overflow, e.g. 2147483647 + 1 gives
			// -2147483648.
			setValue(ins.getOpr1(),getValue(ins.getOpr2()) + getValue(ins.getOpr3()));
			return null;
		case SUB:
			setValue(ins.getOpr1(),getValue(ins.getOpr2()) - getValue(ins.getOpr3()));
			return null;
		case MULT:
			setValue(ins.getOpr1(),getValue(ins.getOpr2()) * getValue(ins.getOpr3()));
			return null;
		case DIV:
			// The divisor is read and checked before the dividend. Java truncates toward zero,
			// e.g. -7 div 2 gives -3 and -7 mod 2 gives -1.
			divisor = getValue(ins.getOpr3());
			if(divisor==0)
				throw new IRInterpException("Exception: division  by  zero");
			setValue(ins.getOpr1(),getValue(ins.getOpr2()) / divisor);
			return null;
		case MOD:
			divisor = getValue(ins.getOpr3());
			if(divisor==0)
				throw new IRInterpException("Exception: division  by  zero");
			setValue(ins.getOpr1(),getValue(ins.getOpr2()) % divisor);
			return null;
		case OR:
			// Java's || and && short-circuit, so opr3 is not read once opr2 decides the result.
			setBool(ins.getOpr1(),getBool(ins.getOpr2()) || getBool(ins.getOpr3()));
			return null;
		case AND:
			setBool(ins.getOpr1(),getBool(ins.getOpr2()) && getBool(ins.getOpr3()));
			return null;
		case GT:
			setBool(ins.getOpr1(),getValue(ins.getOpr2()) > getValue(ins.getOpr3()));
			return null;
		case GTE:
			setBool(ins.getOpr1(),getValue(ins.getOpr2()) >= getValue(ins.getOpr3()));
			return null;
		case LT:
			setBool(ins.getOpr1(),getValue(ins.getOpr2()) < getValue(ins.getOpr3()));
			return null;
		case LTE:
			setBool(ins.getOpr1(),getValue(ins.getOpr2()) <= getValue(ins.getOpr3()));
			return null;
		case EQ:
			setBool(ins.getOpr1(),getValue(ins.getOpr2()) == getValue(ins.getOpr3()));
			return null;
		case NEQ:
			setBool(ins.getOpr1(),getValue(ins.getOpr2()) != getValue(ins.getOpr3()));
			return null;
		case COMP:
			// Negation wraps at the int minimum: -2147483648 negates to itself.
			setValue(ins.getOpr1(),-getValue(ins.getOpr2()));
			return null;
		case NOT:
			setBool(ins.getOpr1(),!getBool(ins.getOpr2()));
			return null;
		case MOVE:
			setValue(ins.getOpr1(),getValue(ins.getOpr2()));
			return null;
		// opr2 must be a variable holding a heap index, while the element index may be a constant.
		// The heap index is checked here, and the element index is checked by ArrayObj.
		case ARRG:
			index = getValue(ins.getOpr3());
			if(ins.getOpr2() instanceof Constant)
				throw new IRInterpException("IR Error: invalid array reference");
			arr = getValue(ins.getOpr2());
			
			if(arr<0||arr>=arrayHeap.size()) {
				throw new IRInterpException("IR Error: invalid array reference");
			}
			else
				setValue(ins.getOpr1(),arrayHeap.get(arr).get(index));	
			return null;
		case ARRS:
			// Operand layout: opr1 is the array reference, opr2 the index, and opr3 the value
			// stored.
			index = getValue(ins.getOpr2());
			
			if(ins.getOpr1() instanceof Constant)
				throw new IRInterpException("IR Error: invalid array reference");
			arr = getValue(ins.getOpr1());
			if(arr<0||arr>=arrayHeap.size())
				throw new IRInterpException("IR Error: invalid array reference");
			else
				arrayHeap.get(arr).set(index,getValue(ins.getOpr3()));
			return null;
		case ARRA:
			length = getValue(ins.getOpr2());
			arrayHeap.add(new ArrayObj(length));
			// The new array's heap index is its reference, e.g. the first arra of a run stores 0.
			setValue(ins.getOpr1(),arrayHeap.size()-1);
			return null;
		case RECG:
			// Unlike arrays, the field index must be a literal constant.
			if(!(ins.getOpr3() instanceof Constant))
				throw new IRInterpException("IR Error: invalid record reference");
			index = (Integer)ins.getOpr3().getValue();
			
			if(ins.getOpr2() instanceof Constant)
				throw new IRInterpException("IR Error: invalid record reference");
			record = getValue(ins.getOpr2());
			if(record<0||record>=recordHeap.size())
				throw new IRInterpException("IR Error: invalid record reference");
			else if(record == 0)
				throw new IRInterpException("Exception: dereferencing a NIL record pointer");
			else
				setValue(ins.getOpr1(),recordHeap.get(record).get(index));
			
			return null;
		case RECS:
			if(!(ins.getOpr2() instanceof Constant))
				throw new IRInterpException("IR Error: invalid record reference");
			index = (Integer)ins.getOpr2().getValue();
			if(ins.getOpr1() instanceof Constant)
				throw new IRInterpException("IR Error: invalid record reference");
			record = getValue(ins.getOpr1());
			if(record<0||record>=recordHeap.size())
				throw new IRInterpException("IR Error: invalid record reference");
			else if(record == 0)
				throw new IRInterpException("Exception: dereferencing a NIL record pointer");
			else
				recordHeap.get(record).set(index,getValue(ins.getOpr3()));
			return null;
		case RECA:
			length = getValue(ins.getOpr2());
			recordHeap.add(new RecordObj(length));
			// The first reca of a run stores 1, because slot 0 holds NullRec.
			setValue(ins.getOpr1(),recordHeap.size()-1);
			return null;
		case ARG:
			if(curArgs == null)
				curArgs = new ArrayList<Integer>();
			
			if(!(ins.getOpr2() instanceof Constant))
				throw new IRInterpException("IR Error: invalid argument declaration");
			
			index = (Integer)ins.getOpr2().getValue();
			// Arguments must arrive in order 0, 1, 2 and so on: each index must equal the number
			// already collected, so an index-1 arg before index 0 is rejected.
			if(index != curArgs.size())
				throw new IRInterpException("IR Error: invalid argument declaration");
			else
				curArgs.add(getValue(ins.getOpr1()));
			return null;
		case CALL:
			if(!(ins.getOpr2() instanceof Constant))
				throw new IRInterpException("IR Error: invalid call instruction");
			length = (Integer)ins.getOpr2().getValue();
			// A positive count must equal the number of collected arguments.
			if(length>0 && (curArgs==null || curArgs.size() != length))
				throw new IRInterpException("IR Error: invalid call instruction");
			
			if(!(ins.getOpr1() instanceof ProcName) || getProcSeg((String)ins.getOpr1().getValue()) == null)
				throw new IRInterpException("IR Error: invalid call instruction");
			else {
				procName = (String)ins.getOpr1().getValue();
				// The pending arguments are copied into the new activation before curArgs is
				// reset, so arg instructions inside the callee start a new list.
				pushActivation(new ActivationRec(getProcSeg(procName),curArgs));
				curArgs = null;
				interp(curActivation.getProcSeg());
				// The callee has run to completion here, and popping restores the caller as
				// curActivation.
				popActivation();
			}
			return null;
		case CALLF:
			// Operand layout: opr1 receives the result, opr2 names the procedure, and opr3 is the
			// argument count.
			if(!(ins.getOpr3() instanceof Constant))
				throw new IRInterpException("IR Error: invalid call instruction");
			length = (Integer)ins.getOpr3().getValue();
			if(length>0 && (curArgs==null || curArgs.size() != length))
				throw new IRInterpException("IR Error: invalid call instruction");
			
			if(!(ins.getOpr2() instanceof ProcName) || getProcSeg((String)ins.getOpr2().getValue()) == null)
				throw new IRInterpException("IR Error: invalid call instruction");
			else {
				procName = (String)ins.getOpr2().getValue();
				pushActivation(new ActivationRec(getProcSeg(procName),curArgs));
				curArgs = null;
				interp(curActivation.getProcSeg());
				ActivationRec oldAct = popActivation();
				// The popped record keeps the value set by retf; a callee that reaches efunc
				// without retf leaves it null.
				if(oldAct.getReturnValue() == null)
					throw new IRInterpException("Exception: failure to return a value from a function procedure");
				setValue(ins.getOpr1(),oldAct.getReturnValue());
			}
			return null;
		case RET:
			if(!(ins.getOpr1() instanceof ProcName))
				throw new IRInterpException("IR Error: invalid return instruction");
			else {
				procName = (String)ins.getOpr1().getValue();
				// The name must match the running procedure; -1 makes interp(ProcSeg) return at
				// once.
				if(!procName.equals(curActivation.getProcSeg().getName()))
					throw new IRInterpException("IR Error: invalid return instruction");
				else
					return -1;
			}
		case RETF:
			if(!(ins.getOpr1() instanceof ProcName))
				throw new IRInterpException("IR Error: invalid return instruction");
			else {
				procName = (String)ins.getOpr1().getValue();
				if(!procName.equals(curActivation.getProcSeg().getName()))
					throw new IRInterpException("IR Error: invalid return instruction");
				else {
					// The value is read in the callee's own frame before the return takes effect.
					curActivation.setReturnValue(getValue(ins.getOpr2()));
					
					return -1;
				}
			}
		case READ:
			try{
				if(inputScanner == null)
					inputScanner = new Scanner(System.in);
				// nextInt throws InputMismatchException, a subclass of NoSuchElementException, for
				// a non-integer token, and NoSuchElementException at end of input; both become the
				// same error.
				setValue(ins.getOpr1(),inputScanner.nextInt());
			}
			catch(NoSuchElementException e){
				throw new IRInterpException("Exception: invalid user input to a READ instruction");
			}
			return null;
		case WRITE:
			// String operands index the literal table. print adds no line break, so any line
			// breaks must come from the literals.
			if(ins.getOpr1() instanceof StringLitRef) {
				System.out.print(stringLits.get((Integer)ins.getOpr1().getValue()));
			}
			else {
				System.out.print(getValue(ins.getOpr1()));
			}
			return null;
		case JT:
			// Returns the label's pc when the condition holds, otherwise null to fall through.
			nextpc = procSeg.getPCAtLabel(ins.getOpr2());
			cond = getBool(ins.getOpr1());
			if(cond)
				return nextpc;
			else
				return null;
		case JF:
			nextpc = procSeg.getPCAtLabel(ins.getOpr2());
			cond = getBool(ins.getOpr1());
			if(!cond)
				return nextpc;
			else
				return null;
		case JEQ:
			// JEQ through JLTE compare opr1 with opr2 and jump to the label in opr3.
			nextpc = procSeg.getPCAtLabel(ins.getOpr3());
			left = getValue(ins.getOpr1());
			right = getValue(ins.getOpr2());
			if(left == right)
				return nextpc;
			else return null;
		case JNEQ:
			nextpc = procSeg.getPCAtLabel(ins.getOpr3());
			left = getValue(ins.getOpr1());
			right = getValue(ins.getOpr2());
			if(left != right)
				return nextpc;
			else return null;
		case JLT:
			nextpc = procSeg.getPCAtLabel(ins.getOpr3());
			left = getValue(ins.getOpr1());
			right = getValue(ins.getOpr2());
			if(left < right)
				return nextpc;
			else return null;
		case JLTE:
			nextpc = procSeg.getPCAtLabel(ins.getOpr3());
			left = getValue(ins.getOpr1());
			right = getValue(ins.getOpr2());
			if(left <= right)
				return nextpc;
			else return null;
		case JUMP:
			return procSeg.getPCAtLabel(ins.getOpr1());
		default:
			// Reached at run time by declaration opcodes such as str, entry, func or funci placed
			// inside a body.
			throw new IRInterpException("IR Error: invalid instruction");
		}
	}
	
}
