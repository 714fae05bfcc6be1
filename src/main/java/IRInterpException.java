/**
 * Checked exception whose message main prints when parsing or interpretation fails.
 */
class IRInterpException extends Exception {
	public IRInterpException(String message) {
		super(message);
	}

}
