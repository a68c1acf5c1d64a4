/*
 * Checked exception that prefixes its message with the class name.
 */
package tdi.servlet.validator;

public class ValidatorParseException extends Exception {

	public ValidatorParseException() {
	}
	
	public ValidatorParseException(String e) {
		super("ValidatorParseException: " + e);
	}	
}
