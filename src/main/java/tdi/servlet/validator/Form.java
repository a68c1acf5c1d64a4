package tdi.servlet.validator;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * A Form contains a set of validations
 */
public class Form {
		
	private String _name;
	/**
	 * Validations are checked in insertion order, which fixes the order of the messages.
	 */
	private Vector _validations;
	/*
	Estructura limitada:
	Un formulario contiene un vector de validations
	*/

	public Form(String name) {
		_name=name;       
		_validations = new Vector();
	}	
   
	public String getName() {
	    return _name;
	}
   
	public void addValidation(Validation v) {
	    _validations.addElement(v);
	}
   
	public String toString() {
	    String str = "Form:\n";
	    
	    str+="----\n";
	    str+="Name: "+_name+'\n';
	    if(_validations!=null){
			for(int i=0;i<_validations.size();i++){
	        	str+=_validations.elementAt(i).toString();
	        	str+='\n';
			}
	    }
	    return str;
	}

	// Validate a form
	//@return a vector with error messages, empty vector if form OK
	public Vector validate(HttpServletRequest request,MessageHandler msgHandler) {
	    Vector errorMessages = new Vector();
	    
	    if(_validations!=null){
	    	// "y" goes between the message groups of failing validations, never before the first.
	    	// Failures in validations 1 and 3 give [messages of 1, "y", messages of 3]. A form
	    	// with no failures returns an empty vector.
	    	boolean primeroNoValido=true;
			for(int i=0;i<_validations.size();i++){
				Validation validation=(Validation)_validations.elementAt(i);
				Vector errorMessagesValidation=validation.validate(request,msgHandler);
				// Se han encontrado errores de validación en la validación 'validation'
				if(errorMessagesValidation.size()>0){
					// Añadir conjunción "y" entre validaciones no válidas
					if(primeroNoValido)
						primeroNoValido=false;
					else
						errorMessages.addElement(msgHandler.getMsgConjuntionY());
					// Añadir los mensajes de error asociados a la validación no válida 'validation'
					for(int k=0;k<errorMessagesValidation.size();k++){
						errorMessages.addElement(errorMessagesValidation.elementAt(k));
					}
				}
		    }
			return errorMessages;
	    }else{
	    	return errorMessages;
	    }
	}
}
