/**
 * Fixed-length integer array for interpreted programs, zero-filled on creation; get and set reject
 * any index outside [0, length) with an IRInterpException.
 */
class ArrayObj {
	private int[] elements;
	
	public ArrayObj(int length) {
		elements = new int[length];
	}
	
	public int get(int index) throws IRInterpException {
		if(index>=0&&index<elements.length)
			return elements[index];
		else
			throw new IRInterpException("Exception: array subscript out of bounds");
	}
	public void set(int index, int value) throws IRInterpException {
		if(index>=0&&index<elements.length)
			elements[index] = value;
		else
			throw new IRInterpException("Exception: array subscript out of bounds");
	}

}
