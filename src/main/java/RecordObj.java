/**
 * Fixed-length array of int components, all zero at creation, where get and set throw
 * IRInterpException for any index below zero or at least the length. NullRec has length zero, so
 * every access to it throws.
 */
class RecordObj {

	private int[] components;
	
	public RecordObj(int length) {
		components = new int[length];
	}
	
	public int get(int index) throws IRInterpException {
		if (index < 0 || index >= components.length) {
			throw new IRInterpException("IR Error: record subscript out of bounds");
		}
		return components[index];
	}
	
	public void set(int index, int value) throws IRInterpException {
		if (index < 0 || index >= components.length) {
			throw new IRInterpException("IR Error: record subscript out of bounds");
		}
		components[index] = value;
	}

	public static final RecordObj NullRec = new RecordObj(0);
	
}
