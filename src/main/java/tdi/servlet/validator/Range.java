package tdi.servlet.validator;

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
	 * Bounds are kept as Strings and never converted to numbers.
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
	    // Bounds are inclusive and compared as Strings, character by character, not numerically.
	    // With start "10" and end "20", "15" and "100" pass but "3" fails.
	    if(value.compareTo(_start)>=0 && value.compareTo(_end)<=0){
	        return null;
	    }else{
	        return msgHandler.getErrorMsgAnyField(campo,value);
	    }
	}
}
