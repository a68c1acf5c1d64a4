/*
 * Validates the values of one form element against a declared type and collects error messages for
 * them. The constructor rejects a type whose required settings are missing: a date format, a
 * Range, or a SetValue. validate reads the values from request attributes, either the single
 * attribute _name or, in prefix mode, every attribute whose name starts with it. It passes each
 * value through validateValues, validateField and validateTypeAndValue, and the MessageHandler
 * builds the messages. Empty values fail only when the field is required. Non-empty values are
 * checked by type, with the range and set types handed to Range or SetValue.
 */
package tdi.servlet.validator;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * Validates a form elements
 */
public class Field {
    
	/**
	 * Exact attribute name, or the prefix matched against attribute names when _prefix is true.
	 */
	private String _name;               // name : String;
	private boolean _prefix;            // prefix : boolean;
	private String _text;               // text : String;
	private boolean _required;          // required : boolean;
	/**
	 * Compared with the constants below. A type matching none of them, "notype" included, accepts
	 * every non-empty value.
	 */
	private String _type;               // type: String;
	private String _dateFormat;         // dateFormat: String; 
	/**
	 * Never null when _type is "range", because the constructor enforces it.
	 */
	private Range _range=null;              // if type = "range"
	private SetValue _setValue=null;            // if type = "set_value"

	//Posibles tipos de un campo
	private static final String _NOTYPE="notype";
	private static final String _NUMERIC="numeric";
	/**
	 * The "_plus_sv" types also allow characters from _setValue beside digits or letters. The
	 * "_minus_sv" types forbid characters from _setValue among them.
	 */
	private static final String _NUMERIC_PLUS_SV="numeric_plus_sv";
	private static final String _NUMERIC_MINUS_SV="numeric_minus_sv";
	private static final String _ALPHABETIC_PLUS_SV="alphabetic_plus_sv";
	private static final String _ALPHABETIC_MINUS_SV="alphabetic_minus_sv";
	private static final String _ALPHABETIC="alphabetic";
	private static final String _ALPHANUMERIC_MINUS_SV="alphanumeric_minus_sv";
	private static final String _DATE="date";
	private static final String _DAY="day";
	private static final String _MONTH="month";
	private static final String _YEAR="year";
	private static final String _BOOLEAN="boolean";
	private static final String _SETVALUE="set_value";
	private static final String _RANGE="range";

	/**
	 * type must not be null, since equals is called on it. All checks run before any field is
	 * assigned, so a failing type leaves no half-built object.
	 */
	public Field(String name,            							
			     boolean prefix,            
			     String text,               
			     boolean required,          
			     String type,               
			     Range range,              
			     SetValue setValue,        
			     String dateFormat
				) throws ValidatorParseException {

		//Verificación
		if(type.equals(_DATE)){
			// A null or empty format counts as missing, and so does one taken from an absent XML
			// attribute.
			if(dateFormat==null || dateFormat.length()==0){
				throw new ValidatorParseException("Error: falta formato de fecha en campo: "+text);
			}                    
		}else{
			if(type.equals(_RANGE)){
				if(range==null){
					throw new ValidatorParseException("Error: falta rango de valores en campo: "+text);                        
				}                            
			}else{
				// Every type that reads _setValue must get one here, or validateTypeAndValue would
				// dereference null.
				if(type.equals(_SETVALUE) || type.equals(_NUMERIC_PLUS_SV) || type.equals(_NUMERIC_MINUS_SV) 
						|| type.equals(_ALPHABETIC_MINUS_SV) || type.equals(_ALPHABETIC_PLUS_SV) || type.equals(_ALPHANUMERIC_MINUS_SV)){
					if(setValue==null){
						throw new ValidatorParseException("Error: falta conjunto de valores en campo: "+text);
					}
				}
			}
		}
        
        _name=name;
        _prefix=prefix;
        _text=text;
        _required=required;
        _type=type;
        _dateFormat=dateFormat;
        _range=range;
        _setValue=setValue;
		
	}

	public String toString(){
        String str="Field:\n";
        
        str+="------\n";
        str+="Name: "+_name+'\n';
        str+="Text: "+_text+'\n';
        if(_prefix)
            str+="Prefix\n";
        else
            str+="NOT Prefix\n";
        if(_required)
            str+="Required\n";
        else
            str+="NOT Required\n";
        str+="Type: "+_type+'\n';
        str+="DateFormat: "+_dateFormat+'\n';
        // String.valueOf prints "null" when the field has no range or set.
        str+=String.valueOf(_range)+'\n';
        str+=String.valueOf(_setValue)+'\n';
        
        return str;
    }
    
    // Validate a form field.
    // @param request Request object
    //@param msgHandler 
    //@return a Vector of error messages (empty vector if the field is Ok)
    public Vector validate(HttpServletRequest request, MessageHandler msgHandler) {
    	Vector errorMessages = new Vector();
    	
    	if(_prefix) {
            // With prefix "qty", attributes "qty", "qty1" and "qtyTotal" are all validated. If
            // none exists, no error is produced, even when the field is required.
            Enumeration e = ((ServletRequest) request).getAttributeNames();
            while (e.hasMoreElements()) {
                String attributeName = (String) e.nextElement();
                if (attributeName.startsWith(_name)) {
                    validateValues(((ServletRequest) request).getAttribute(attributeName),msgHandler,errorMessages);
                }
            }
            return errorMessages;
        }
        else {
            // Values come from request attributes, not parameters. A missing attribute counts as
            // empty.
            validateValues(((ServletRequest) request).getAttribute(_name),msgHandler,errorMessages);
            return errorMessages;
        }
    }

    // Validates a String attribute, or each value of a String[] one (a repeated parameter),
    // adding the error messages to errorMessages.
    private void validateValues(Object value,MessageHandler msgHandler,Vector errorMessages){
        // A missing attribute gives null, which is wrapped as a one-element array. validateField
        // then treats it as empty.
        String[] values=(value instanceof String[]) ? (String[])value : new String[]{(String)value};
        for(int i=0;i<values.length;i++){
            String error=validateField(values[i],msgHandler);
            if(error!=null){
                errorMessages.addElement(error);
            }
        }
    }

    /**
     * @param value The value to validate
     * @return null if the value of the field is valid, or
     * 		   the error message
     */
    public String validateField(String value,MessageHandler msgHandler){
        // Null and "" are both treated as empty, so only the required flag decides the result.
        if(value!=null && value.length()>0){
            // The field is not null
            return validateTypeAndValue(value,msgHandler);
        }else{
            // The field is empty
            if(_required)
                return msgHandler.getErrorMsgRequiredField(_text);
            else
                return null; // The field is empty and it is not required
        }
    }
    
    private String validateTypeAndValue(String value,MessageHandler msgHandler){
        if(_type.equals(_NUMERIC)){
            // Numeric
            for(int i=0;i<value.length();i++){
                // Only digits pass, so "-5" and "1.5" are rejected; Character.isDigit also accepts
                // non-ASCII Unicode digits.
                if(!Character.isDigit(value.charAt(i)))
                    return msgHandler.getErrorMsgNumericField(_text,value);
            }
        }else if(_type.equals(_ALPHABETIC)){
            // Alphabetic
            for(int i=0;i<value.length();i++){
                if(!Character.isLetter(value.charAt(i)))
                    return msgHandler.getErrorMsgAlphabeticField(_text,value);
            }
        }else if(_type.equals(_DATE)){
            // Date
            try{
            	SimpleDateFormat formatter = new SimpleDateFormat(_dateFormat);
            	// Non-lenient parsing rejects impossible dates such as "31/02/2020" for
            	// "dd/MM/yyyy" instead of rolling them into March.
            	formatter.setLenient(false);
            	ParsePosition pos = new ParsePosition(0);
            	// The ParsePosition form of parse returns null rather than throwing. The index
            	// check rejects trailing text: "31/12/2020x" stops at index 10 of 11 characters
            	// and fails.
            	if(formatter.parse(value,pos)==null || pos.getIndex()!=value.length()){
            		throw new ParseException(value,pos.getErrorIndex());
            	}
            }catch(ParseException pe){
                return msgHandler.getErrorMsgDateField(_text,value,_dateFormat);
            }
        }else if(_type.equals(_DAY)){
            // Day
            try{
                // parseInt accepts leading zeros, so "07" passes as 7. "7.0" and "" throw and give
                // the day error.
                int intValue=Integer.parseInt(value);
                if(intValue<1 || intValue>31){ 
                    return msgHandler.getErrorMsgDayField(_text,value);
                }
            }catch(NumberFormatException nfe){
                return msgHandler.getErrorMsgDayField(_text,value);
            }
        }else if(_type.equals(_MONTH)){
            // Month
            try{
                int intValue=Integer.parseInt(value);
                if(intValue<1 || intValue>12){
                    return msgHandler.getErrorMsgMonthField(_text,value);
                }
            }catch(NumberFormatException nfe){
                return msgHandler.getErrorMsgMonthField(_text,value);
            }
        }else if(_type.equals(_YEAR)){
            // Year
            try{
                int intValue=Integer.parseInt(value);
                // Both bounds are inclusive: 1900 and 2900 pass, 1899 fails.
                if(intValue<1900 || intValue>2900){
                    return msgHandler.getErrorMsgYearField(_text,value);
                }
            }catch(NumberFormatException nfe){
                return msgHandler.getErrorMsgYearField(_text,value);
            }
        }else if(_type.equals(_BOOLEAN)){
            // Boolean
            if(!value.equals("true") && !value.equals("false")){
                return msgHandler.getErrorMsgAnyField(_text,value);
            }
        }else if(_type.equals(_SETVALUE)){
            // Set Value
            return _setValue.validate(_text,value,msgHandler);
        }else if(_type.equals(_RANGE)){
            // Range
            return _range.validate(_text,value,msgHandler);
        }
        
        // NUMERIC_PLUS_SV
        if(_type.equals(_NUMERIC_PLUS_SV)){
            // With a set holding '-', "12-34" passes, while "12/34" fails unless '/' is in the set
            // too.
            for(int i=0;i<value.length();i++){
                char car=value.charAt(i);
                if(!Character.isDigit(car) && !_setValue.isElementOf(car)){
                    return msgHandler.getErrorMsgAnyField(_text,value);
                }
            }
        }
        
        // NUMERIC_MINUS_SV
        if(_type.equals(_NUMERIC_MINUS_SV)){
            for(int i=0;i<value.length();i++){
                char car=value.charAt(i);
                // A character must be a digit and also absent from the set. With '0' in the set,
                // "105" fails.
                if(!Character.isDigit(car) || _setValue.isElementOf(car)){
                    return msgHandler.getErrorMsgAnyField(_text,value);
                }
            }
        }else if(_type.equals(_ALPHABETIC_PLUS_SV)){
			// ALPHABETIC_PLUS_SV
            for(int i=0;i<value.length();i++){
                char car=value.charAt(i);
                if(!Character.isLetter(car) && !_setValue.isElementOf(car)){
                    return msgHandler.getErrorMsgAnyField(_text,value);
                }
            }
        }
        
        // ALPHABETIC_MINUS_SV
        if(_type.equals(_ALPHABETIC_MINUS_SV)){
            for(int i=0;i<value.length();i++){
                char car=value.charAt(i);
                // A character must be a letter and not in the set, so listing letters in the set
                // bans them.
                if(!Character.isLetter(car) || _setValue.isElementOf(car)){
                    return msgHandler.getErrorMsgAnyField(_text,value);
                }
            }
        }
        
        // ALPHANUMERIC_MINUS_SV
        if(_type.equals(_ALPHANUMERIC_MINUS_SV)){
            for(int i=0;i<value.length();i++){
                char car=value.charAt(i);
                // Digits and letters both pass unless the set lists them; spaces and punctuation
                // always fail.
                if(!Character.isLetterOrDigit(car) || _setValue.isElementOf(car)){
                    return msgHandler.getErrorMsgAnyField(_text,value);
                }
            }
        }

        // Reached when the type's check found no bad character, or when the type matched no check
        // at all.
        return null;
    }
}
