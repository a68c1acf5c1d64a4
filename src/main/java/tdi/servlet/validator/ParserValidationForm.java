package tdi.servlet.validator;

import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import tdi.xml.util.XMLUtilities;

/**
 * Reads the specified XML file with the validations written and
 * creates a ValidationForm object that contains all validation forms.
 */
public class ParserValidationForm {
	
	/**
	 * The parser and the range and set vectors belong to the instance and are never cleared. One
	 * instance should therefore run one parse at a time. A second parse adds to the same vectors,
	 * and lookups return the earliest entry with a matching id.
	 */
	private DOMParser _parser=null;
	private Vector _ranges= new Vector();
	private Vector _setValues= new Vector();
	
	public ParserValidationForm() {
	    _parser=new DOMParser();
	    try{
	        // With DTD validation on, violations are reported to the error handler instead of
	        // thrown, and a document without a DTD is reported as an error.
	        _parser.setFeature("http://xml.org/sax/features/validation",true);
	        // Do not resolve external general entities (XXE)
	        _parser.setFeature("http://xml.org/sax/features/external-general-entities",false);
	    }catch(Exception e){
	        // If a feature cannot be set, the parser is still used with its defaults.
	        e.printStackTrace();
	    }
	}
	
	// Parse the specified XML file and returns the ValidationForm object compiled.
	// If the file is not well formed, returns null.
	// @param XML file to parser
	// @return ValidationForm object if the file is wellformed, null in other case.
	public ValidationForm parse(String xmlFile) {
	    ValidationForm vf;
		// A fresh handler per call, so errors from an earlier parse do not affect this result.
		MyErrorHandler errorHandler=new MyErrorHandler();
		_parser.setErrorHandler(errorHandler);
	    try{
	        _parser.parse(xmlFile);
	        // The object tree is built even when the handler recorded problems and is then
	        // discarded.
	        vf=parseValidationForm(_parser.getDocument().getDocumentElement());
	        // Any error, fatal error or warning makes the whole result null.
	        if(errorHandler.isOK()){
	        	return vf;
	        }else{
				return null;	        	
	        }
	    }catch(ValidatorParseException vpe){
	        // Every failure path prints to standard output and returns null, so callers only see
	        // null.
	        System.out.println(vpe.getMessage());
	    }catch(SAXParseException e){
	        int l=e.getLineNumber();
	        int c=e.getColumnNumber();
	        System.out.println("Error al parsear, linea "+l+" columna "+c);
	        System.out.println(e.getMessage());
	    }catch(SAXException e){     
	        System.out.println("Error al parsear");
	        System.out.println(e.getMessage());
	    }catch(Exception e){     
	        System.out.println("Error al parsear");
	        System.out.println(e.getMessage());
	    }
	    return null;
	}
	
	
	// Returns a ValidationForm object from the DOM Element object 'element'.
	//@param element DOM Element which represents a ValidationForm object.
	//@return FormValidation object associated to 'element'
	private ValidationForm parseValidationForm(Element element) throws ValidatorParseException{
	    ValidationForm validationForm = new ValidationForm();
	    
	    // Create a vector with the ranges
	    Vector elements=XMLUtilities.getNodesByName(element,"range");
	    for(int i=0;i<elements.size();i++){
	    	Element element_i=(Element)elements.elementAt(i);
			_ranges.addElement(parseRange(element_i));
	    }

	    // Create a vector with the sets of values
	    elements=XMLUtilities.getNodesByName(element,"set_value");
	    for(int i=0;i<elements.size();i++){
	    	Element element_i=(Element)elements.elementAt(i);
			_setValues.addElement(parseSetValue(element_i));
	    } 
	    
	    // Create the forms
	    elements=XMLUtilities.getNodesByName(element,"form");
	    for(int i=0;i<elements.size();i++){
	    	Element element_i=(Element)elements.elementAt(i);
			validationForm.addForm(parseForm(element_i));
	    } 
		
		return validationForm;
	}
	
	// Returns a Range object from the DOM Element object 'element'.
	//@param element DOM Element which represents a Range object.
	//@return Range object associated to 'element'
    private Range parseRange(Element element){
		// getAttribute returns an empty string for a missing attribute, never null.
		String id=element.getAttribute("id");
		String start=element.getAttribute("start");
		String end=element.getAttribute("end");

		Range range=new Range(id,start,end);
		return range;
    }

	// Returns a SetValue object from the DOM Element object 'element'.
    //@param element DOM Element which represents a SetValue object.
    //@return SetValue object associated to 'element'
    private SetValue parseSetValue(Element element){
    	String id=element.getAttribute("id");
    	Vector elements=XMLUtilities.getNodesByName(element,"value");
        SetValue setValue=new SetValue(id);
        
        for(int i=0;i<elements.size();i++){
            Element element_i=(Element)elements.elementAt(i);
            // Each value element needs a child node, whose node value is added as the set member.
            setValue.addValue(element_i.getFirstChild().getNodeValue());
        }
		return setValue;
    }

    // Returns a Form object from the DOM Element object 'element'.
    //@param element DOM Element which represents a Form object.
    //@return Form object associated to 'element'
    private Form parseForm(Element element) throws ValidatorParseException{
    	String id=element.getAttribute("form_name");
        Form form=new Form(id);
       	Vector elements=XMLUtilities.getNodesByName(element,"validation");
        for(int i=0;i<elements.size();i++){
            Element element_i=(Element)elements.elementAt(i);
            form.addValidation(parseValidation(element_i));
        }
		return form;
    }

	// Returns a Validation object from the DOM Element object 'element'.
    //@param element DOM Element which represents a Validation object.
    //@return Validation object associated to 'element'
    private Validation parseValidation(Element element) throws ValidatorParseException{
        Validation validation=new Validation();
       	Vector elements=XMLUtilities.getNodesByName(element,"option");
        for(int i=0;i<elements.size();i++){
            Element element_i=(Element)elements.elementAt(i);
            validation.addOption(parseOption(element_i));
        }
		return validation;
    }
    
    // Returns a Option object from the DOM Element object 'element'.
    //@param element DOM Element which represents a Option object.
    //@return Option object associated to 'element'
    private Option parseOption(Element element) throws ValidatorParseException{
    	Option option=new Option();
       	Vector elements=XMLUtilities.getNodesByName(element,"field");
        for(int i=0;i<elements.size();i++){
            Element element_i=(Element)elements.elementAt(i);
            option.addField(parseField(element_i));
        }
		return option;
    }
    
    // Returns a Field object from the DOM Element object 'element'.
    //@param element DOM Element which represents a Field object.
    //@return Field object associated to 'element'
    private Field parseField(Element element) throws ValidatorParseException{
        
        String name=element.getAttribute("name");
        String text=element.getAttribute("text");
        // Both flags default to true. Only the exact string "no" clears them, so "No" or a missing
        // attribute leaves the field prefixed and required.
        boolean prefix=true;
        if(element.getAttribute("prefix").equals("no")){
            prefix=false;
        }
        boolean required=true;
        if(element.getAttribute("required").equals("no")){
            required=false;
        }
        String type=element.getAttribute("type");
        Range range=null;
        String rangeId=element.getAttribute("range_id");
        // Buscar el range cuyo id es rangeId
        range=findRange(rangeId);
        SetValue setValue=null;
        String setValueId=element.getAttribute("set_value_id");
        // Buscar el conjunto cuyo id es setValueId
        setValue=findSetValue(setValueId);
        // A missing date_format arrives as "", which the constructor rejects for "date" fields.
        String dateFormat=element.getAttribute("date_format");
        Field field=new Field(name,prefix,
							  text,required,
							  type,range,setValue,
							  dateFormat);
		return field;
    }
    
    // Returns the Range object on the Vector which has 'id' as identificator
    //@param id Identificator of range
    private Range findRange(String id){
    	if(_ranges!=null){
	    	for(int i=0;i<_ranges.size();i++){
	        	Range range=(Range)_ranges.elementAt(i);
	        	// The first match wins, and ids compare case-sensitively.
	        	if(range.getId().equals(id))
	            	return range;
	        }
	        return null;
    	}else{
        	return null;
    	}
    }
    
    //Returns the SetValue object on the Vector which has 'id' as identificator
    //@param id Identificator of a SetValue object.
    private SetValue findSetValue(String id){
    	if(_setValues!=null){
	    	for(int i=0;i<_setValues.size();i++){
	            SetValue setValue=(SetValue)_setValues.elementAt(i);
	            if(setValue.getId().equals(id))
	                return setValue;
	        }
	        return null;
    	}else{
        	return null;
    	}
    }
    
    public static void main(String args[]){
        try{
            String xmlFile="c:/projects/rrhh/validation_form.xml";
            ParserValidationForm parser=new ParserValidationForm();
            ValidationForm validationForm=parser.parse(xmlFile);
            
            // Validar un formulario
            Vector errores=validationForm.validate(null,null);
            if(errores.size()==0){
                System.out.println("VALIDO");
            }else{
                System.out.println("NO VALIDO");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Records parse problems instead of throwing. Warnings count as failures just like errors.
     */
    private static class MyErrorHandler implements ErrorHandler{
    	
    	private boolean _ok;
    	
    	MyErrorHandler(){
    		_ok=true;
    	}
    	
    	public boolean isOK(){
    		return _ok;
    	}
    	
    	public void error(SAXParseException e) throws SAXException{
    		_ok=false;
            int l=e.getLineNumber();
            int c=e.getColumnNumber();
            String mensaje="MyErrorHandler::Error al parsear: linea "+l+" columna "+c;
            mensaje+="\nExcepción : "+e.getMessage()+"\n";
            System.out.println(mensaje);
    	}
        
        public void fatalError(SAXParseException e) throws SAXException{
        	_ok=false;
            int l=e.getLineNumber();
            int c=e.getColumnNumber();
            String mensaje="MyErrorHandler::FatalError al parsear: linea "+l+" columna "+c;
            mensaje+="\nExcepción : "+e.getMessage()+"\n";
            System.out.println(mensaje);
        }
        
        public void warning(SAXParseException e) throws SAXException{  
        	_ok=false;
            int l=e.getLineNumber();
            int c=e.getColumnNumber();
            String mensaje="MyErrorHandler::Warning al parsear: linea "+l+" columna "+c;
            mensaje+="\nExcepción : "+e.getMessage()+"\n";
            System.out.println(mensaje);
        }    
        
    }
   
}
