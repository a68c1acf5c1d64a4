package tdi.servlet.validator;

/**
 * To modularize all messages of the application
 */
public interface MessageHandler {
    
	/**
	 * text is the field's display text and in is the raw submitted value. Returned strings are
	 * stored directly as elements of the error vectors.
	 */
	public String getErrorMsgRequiredField(String text);
	
	public String getErrorMsgNumericField(String text,String in);
	
	public String getErrorMsgAlphabeticField(String text,String in);
	
	public String getErrorMsgDateField(String text,String in,String dateFormat);
	
	// Error message when the value in a field of type DAY is not valid
	public String getErrorMsgDayField(String text,String in);
	
	// Error message when the value in a field of type MONTH is not valid
	public String getErrorMsgMonthField(String text,String in);
	
	// Error message when the value in a field of type YEAR is not valid
	public String getErrorMsgYearField(String text,String in);
	
	// Generic error message when a value is not valid (e.g. not in its range or set)
	public String getErrorMsgAnyField(String text,String in);
	

	public String getMsgConjuntionO();
	
	/**
	 * Form adds this as a standalone element between message groups, not appended to a message.
	 */
	public String getMsgConjuntionY();
	
	// Error message when the form does not exist
	public String getErrorMsgFormNotFound(String formName);
}
