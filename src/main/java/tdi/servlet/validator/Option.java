package tdi.servlet.validator;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * An Option of a validation
 */
public class Option {
   
	/**
	 * Fields keep insertion order, and every field is checked with no early exit.
	 */
	private Vector _fields = new Vector();	
	/*
	Estructura limitada:
	Una opción contiene un vector de fields
	*/
   
	public Option() {
	    super();
	}
   
	public void addField(Field f) {
	    _fields.addElement(f);
	}
   
	public String toString() {
	    String str = "Option:\n";
	    
	    str+="----------\n";
	    if(_fields!=null){
			for(int i=0;i<_fields.size();i++){
				str+=(_fields.elementAt(i));
				str+='\n';
			}
	    }
		return str;
	}
	
	//Validate an option
	//@return a Vector of error messages (empty vector if the option is Ok)
	public Vector validate(HttpServletRequest request,MessageHandler msgHandler) {
	    // The option passes only when every field passes. Messages are concatenated in field order
	    // with no separator.
	    Vector errorMessages = new Vector();
	    
	    if(_fields!=null){
	    	for(int i=0;i<_fields.size();i++){
				Field field=(Field)_fields.elementAt(i);
				Vector errorMessagesField=field.validate(request,msgHandler);
				// Se han encontrado errores de validación en el field 'field'
				for(int k=0;k<errorMessagesField.size();k++){
					// Añadir los mensajes de error asociados al objeto 'field'
					errorMessages.addElement(errorMessagesField.elementAt(k));
				}
		    }
			return errorMessages;
	    }else{
	    	return errorMessages;
	    }
	}

	
}
