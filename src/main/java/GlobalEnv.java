/**
 * Program-wide variable slots, sized once from the entry line's count and zero-filled. Both
 * accessors reject an index outside [0, count) with an IRInterpException.
 */
class GlobalEnv {
	private int[] globalVars;
	
	public GlobalEnv(int globalVarNum) {
		globalVars = new int[globalVarNum];
	}
	
	public void setGlobalVar(int index, int val) throws IRInterpException {
		if(index >= 0 && index < globalVars.length)
			globalVars[index] = val;
		else
			throw new IRInterpException("IR Error: variable subscript out of bounds");
	}
	public int getGlobalVar(int index) throws IRInterpException {
		if(index >= 0 && index < globalVars.length)
			return globalVars[index];
		else
			throw new IRInterpException("IR Error: variable subscript out of bounds");
	}

}
