package tdi.servlet.validator;

/**
 * Spanish messages, each starting with four spaces. The conjunctions use less indentation.
 */
public class MessageHandlerImpl implements MessageHandler {
    
	// Error message when a required field is empty
	public String getErrorMsgRequiredField(String text) {
		String aux=new String("    Error, "+text+" es obligatorio");
		return aux;
	}
	
	// Error message when the value in a numeric field is not valid
	public String getErrorMsgNumericField(String text,String in) {
		// Example: text "Edad" and value "abc" give "    Error, Edad tiene un valor (abc) numérico
		// no válido".
		String aux=new String("    Error, "+text+" tiene un valor ("+in+") numérico no válido");
		return aux;
	}
	
	// Error message when the value in a alphabetic field is not valid
	public String getErrorMsgAlphabeticField(String text,String in) {
		String aux=new String("    Error, "+text+" tiene un valor ("+in+") alfabético no válido");
		return aux;
	}
	
	// Error message when the value in a field of type date is not valid
	public String getErrorMsgDateField(String text,String in,String dateFormat){
		// The expected date pattern is appended in parentheses after the value.
		String aux=new String("    Error, "+text+" tiene un valor ("+in+") de fecha no válido ("+dateFormat+")");
		return aux;
	}
	
	// Error message when the value in a field of type DAY is not valid
	public String getErrorMsgDayField(String text,String in){
		String aux=new String("    Error, "+text+" tiene un valor ("+in+") de dia no válido");
		return aux;
	}
	
	// Error message when the value in a field of type MONTH is not valid
	public String getErrorMsgMonthField(String text,String in){
		String aux=new String("    Error, "+text+" tiene un valor ("+in+") de mes no válido");
		return aux;
	}
	
	// Error message when the value in a field of type YEAR is not valid
	public String getErrorMsgYearField(String text,String in){
		String aux=new String("    Error, "+text+" tiene un valor ("+in+") de año no válido");
		return aux;
	}
	
	// Generic error message when a value is not valid (e.g. not in its range or set)
	public String getErrorMsgAnyField(String text,String in){
		String aux=new String("    Error, "+text+" tiene un valor ("+in+") no válido");
		return aux;
	}
	

	public String getMsgConjuntionO(){
		// Two leading spaces, unlike "y", which has none.
		String aux= new String("  o");
		return aux;
	}
    
	public String getMsgConjuntionY(){
		String aux= new String("y");
		return aux;
	}
	
	// Error message when the form does not exist
	public String getErrorMsgFormNotFound(String formName){
		String aux= new String("    Error, "+formName+" formulario no encontrado");
		return aux;
	}
    
}
