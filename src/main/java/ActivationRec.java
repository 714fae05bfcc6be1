/*
 * Holds the storage of one procedure invocation: argument, local-variable and temporary slots as
 * int arrays, plus the procedure segment being run and an optional return value. The constructor
 * sizes the local and temporary arrays from the segment's counts and fills them with 0. Each
 * accessor rejects an index outside its array with an IRInterpException instead of a Java array
 * error. returnValue stays null until a value is set, and the driver checks that null to detect a
 * function that never returned a value.
 */
import java.util.ArrayList;

class ActivationRec {
	private int [] arguments;
	private int [] localVars;
	private int [] temporarys;
	private ProcSeg procSeg;
	/**
	 * Null until setReturnValue is called, so null and a returned 0 can be told apart.
	 */
	private Integer returnValue;
	
	public void setReturnValue(Integer value) {
		returnValue = value;
	}
	public Integer getReturnValue() {
		return returnValue;
	}
	/**
	 * Arguments stay writable after the call starts; with zero arguments every index is rejected.
	 */
	public void setParameter(int index, int val) throws IRInterpException {
		if(index>=0 && index<arguments.length)
			arguments[index] = val;
		else
			throw new IRInterpException("IR Error: argument subscript out of bounds");
	}
	public int getParameter(int index) throws IRInterpException {
		if(index>=0 && index<arguments.length)
			return arguments[index];
		else
			throw new IRInterpException("IR Error: argument subscript out of bounds");
	}
	public void setLocalVar(int index, int val) throws IRInterpException {
		if(index>=0 && index<localVars.length)
			localVars[index] = val;
		else
			throw new IRInterpException("IR Error: variable subscript out of bounds");
	}
	public int getLocalVar(int index) throws IRInterpException {
		if(index>=0 && index<localVars.length)
			return localVars[index];
		else
			throw new IRInterpException("IR Error: variable subscript out of bounds");
	}
	
	public void setTemporary(int index, int val) throws IRInterpException {
		if(index>=0 && index<temporarys.length)
			temporarys[index] = val;
		else
			throw new IRInterpException("IR Error: temporary subscript out of bounds");
	}
	public int getTemporary(int index) throws IRInterpException {
		if(index>=0 && index<temporarys.length)
			return temporarys[index];
		else
			throw new IRInterpException("IR Error: temporary subscript out of bounds");
	}
	
	
	/**
	 * A null list yields zero arguments. Otherwise the values are copied one by one into a new
	 * array, so later changes to the caller's list do not reach this record.
	 */
	public ActivationRec(ProcSeg procSeg, ArrayList<Integer> arguments) {
		this.procSeg = procSeg;
		if(arguments == null)
			this.arguments = new int[0];
		else {
			this.arguments = new int[arguments.size()];
			for(int i=0;i<this.arguments.length;i++)
				this.arguments[i] = arguments.get(i);
		}
		// Locals and temporaries start at 0 because Java zero-fills new int arrays.
		localVars = new int[procSeg.getNumVar()];
		temporarys = new int[procSeg.getNumTemp()];
	
	}
	
	public ProcSeg getProcSeg()
	{
		return procSeg;
	}
}
