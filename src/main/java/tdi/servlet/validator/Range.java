package tdi.servlet.validator;

import java.math.BigDecimal;

/**
 * A Range contains the information (identificator, start and end 
 * values) relative to a range, and provides methods to access
 * to them.
 */
public class Range {

	private String _id;
	private String _start;
	private String _end;
   
	/**
	 * Bounds are kept as Strings and compared as numbers by validate.
	 */
	public Range(String id, String start, String end) {
	    _id=id;
	    _start=start;
	    _end=end;
	}
   
	public String toString() {
	    String str = "Range:\n";
	    
	    str+="------\n";
	    str+="Id: "+_id+'\n';
	    str+="Start: "+_start+'\n';
	    str+="End: "+_end+'\n';
		return str;
	}
   
	public String getId() {
	    return _id;
	}

	// Returns an error message if the value 'value' doesn't belong to the range
	//@param campo
	//@param value
	//@return null if the value is in the range, or the error message
	public String validate(String campo,String value,MessageHandler msgHandler) {
	    // Bounds are inclusive and compared as numbers: with start "10" and end "20", "15" passes
	    // and "100", "3" or a value that is not a number fail.
	    try{
	        BigDecimal number=new BigDecimal(value);
	        if(number.compareTo(new BigDecimal(_start))>=0 && number.compareTo(new BigDecimal(_end))<=0){
	            return null;
	        }
	    }catch(NumberFormatException nfe){
	    }
	    return msgHandler.getErrorMsgAnyField(campo,value);
	}
}
