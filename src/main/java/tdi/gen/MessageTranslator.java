package tdi.gen;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds translations for message ids loaded from XML; each id maps to an array with one slot per
 * language, indexed by the language's position in _languages.
 */
public class MessageTranslator
{
	
	/**
	 * Constructor sin parametros.
	 */
	public MessageTranslator()
	{
	}// Constructor sin parametros. 

	
	/**
	 * Constructor con el nombre del fichero donde están los mensajes.
	 */
	public MessageTranslator(String xmlfile)
	{
		load(xmlfile);
	} // Constructor con el nombre del fichero donde están los mensajes.
	

	/**
	 * Carga los idiomas y los mensajes del fichero XML dado.
	 * @param xmlfile fichero o recurso del classpath con los mensajes
	 */
	public void load(String xmlfile)
	{
		// Any failure while loading is logged and printed, never rethrown, so the tables may stay
		// empty or partly filled.
		try
		{
			// Inicializar las tablas
			_messages = new Hashtable();
			_languages = new Hashtable();

			// Abrir el fichero, o el recurso del classpath si no existe como fichero
			InputStream istream;
			try
			{
				// A path that cannot be opened as a file is retried as a classpath resource.
				istream = new FileInputStream(xmlfile);	
			}
			catch (Exception e)
			{
				try
				{
					istream = getClass().getResourceAsStream(xmlfile);					
				}
				catch (Throwable t)
				{
					throw new Exception("No se encuentra el fichero " + xmlfile);
				}
			}
			InputSource is = new InputSource(istream);
			DOMParser parser = new DOMParser();
			try
			{
				parser.parse(is);
			}
			finally
			{
				if(istream != null) istream.close();
			}
			TdiLog.info.log("Parsing " + xmlfile + "........");
			System.out.print("Parsing " + xmlfile + "........");
			Document doc = parser.getDocument();
			System.out.println("OK");

			// Obtener el elemento raiz y todos sus mensajes

			Element docElement = doc.getDocumentElement();
			NodeList messages = docElement.getElementsByTagName("message");

			// Languages get indexes 0, 1, 2… in order of first appearance; afterwards counter is
			// both the language count and the length of each message array.
			int counter =0;

			// Crear el conjunto de idiomas

			for(int i=0; i<messages.getLength(); i++)
			{
				if(messages.item(i).getNodeType() != Node.ELEMENT_NODE) continue;

				NodeList languages = ((Element)messages.item(i)).getChildNodes();
				for(int j=0; j<languages.getLength(); j++)
				{
					if(languages.item(j).getNodeType() != Node.ELEMENT_NODE) continue;

					Node text = languages.item(j).getFirstChild();
					// A language element with no child adds no language in this pass.
					if(text == null) continue;


					if(_languages.get(languages.item(j).getNodeName()) == null)
					{
						TdiLog.info.log("Adding language : " + languages.item(j).getNodeName());
						System.out.println("Adding language : " + languages.item(j).getNodeName());
						_languages.put(languages.item(j).getNodeName(), new Integer(counter));
						// The first language found becomes the current language.
						if(counter == 0) _currentLanguage = languages.item(j).getNodeName();
						counter++;
					}
				}

			}

			TdiLog.info.log("There are " + counter + " different languages");
			System.out.println("There are " + counter + " different languages");
			TdiLog.info.log("There are " + messages.getLength() + " messages");
			System.out.println("There are " + messages.getLength() + " messages");

			// Cargar la tabla de mensajes

			for(int i=0; i<messages.getLength(); i++)
			{
				if(messages.item(i).getNodeType() != Node.ELEMENT_NODE) continue;

				Element message = (Element)messages.item(i);

				NodeList translations = message.getChildNodes();
				

				// Slots for languages a message does not give stay null, and translate treats null
				// as untranslated.
				String[] array = new String[counter];
				for(int j=0; j<translations.getLength(); j++)
				{
					if(translations.item(j).getNodeType() != Node.ELEMENT_NODE) continue;
					Node text = translations.item(j).getFirstChild();
					// An empty language element leaves its slot null, as the first pass skipped it.
					if(text == null) continue;
					// Indexes come from the first pass.
					int index = ((Integer)_languages.get(translations.item(j).getNodeName())).intValue();
					array[index] = text.getNodeValue();
				}
				if(message.getAttribute("id").equals(""))
				{
					TdiLog.warning.log("Empty message");
					System.out.println("Empty message");
				}
				else
				{
					// A repeated id replaces the earlier message.
					_messages.put(message.getAttribute("id"),array);
				}
			}
		}
		catch(Exception e)
		{
			TdiLog.error.log(e.getMessage());
			System.out.println(e);
			e.printStackTrace();
		}
	}

	/**
	 * Establecer el prefijo de traducción
	 */
	public void setPrefix(String pre)
	{
		_prefix = pre;
	}

	/**
	 * Establecer el sufijo de traducción
	 */
	public void setSuffix(String suf)
	{
		_suffix = suf;
	}

	/**
	 * Obtener el conjunto de idiomas.
	 */
	public String[] getLanguages()
	{
		// Order follows Hashtable enumeration, not the language indexes.
		Enumeration e = _languages.keys();
		Vector v = new Vector();
		while(e.hasMoreElements())
		{
			v.addElement(e.nextElement());
		}
		String[] result = new String[v.size()];
		for(int i=0; i<v.size(); i++)
		{
			result[i] = (String)v.elementAt(i);
		}
		return result;
	}

	/**
	 * Obtener el lenguaje actual.
	 */
	public String getCurrentLanguage()
	{
		return _currentLanguage;
	}
	/**
	 * Establecer el lenguaje actual
	 */
	public void setLanguage(String language) throws Exception
	{
		Integer index = (Integer)(_languages.get(language));
		// An unknown language leaves the current language unchanged.
		if(index == null) throw new Exception("Language " + language + " does not exist");
		_currentLanguage = language;
	}

	/**
	 * Traducir un mensaje al idioma actual.
	 */
	public String translate(String message)
	{
		return translate(message,_currentLanguage);
	}

	/**
	 * Traducir un mensaje al idioma dado.
	 */
	public String translate(String message, String language) 
	{
		Integer index = (Integer)(_languages.get(language));
		// Untranslatable messages come back wrapped: with prefix "<i>", suffix "</i>" and key
		// "hola", the result is "<i>hola</i>".
		if(index == null) return _prefix + message + _suffix;
		int idx = index.intValue();
		String[] translations = (String[])(_messages.get(message));
		if(translations == null) return _prefix + message + _suffix;
		// An empty translation counts as missing.
		if(translations[idx]== null || translations[idx].equals("")) return _prefix + message + _suffix;
		else
		{
			return translations[idx];
		}
	}

	// Atributos
	Hashtable _messages = new Hashtable();
	Hashtable _languages = new Hashtable();
	String _prefix = "";
	String _suffix = "";
	String _currentLanguage = "";
	
	public static void main(String args[]) throws Exception
	{
		MessageTranslator mt = new MessageTranslator("/tdi/gen/ejemplo.msg");
		String[] languages = mt.getLanguages();
		for(int i=0; i<languages.length; i++)
		{
			System.out.println("    " + languages[i]);
		}

		mt.setPrefix("<i>");
		mt.setSuffix("</i>");
		BufferedReader cin = new BufferedReader(new InputStreamReader(System.in));

		System.out.print("Idioma : ");
		String language = cin.readLine();

		// Reads messages until the end of the input.
		while(true)
		{
			System.out.print("Mensaje : ");
			String msg = cin.readLine();
			if(msg == null) break;
			String tr = mt.translate(msg,language);
			System.out.println("Tradución : " + tr);
		}
	}

	
	
	
} // MessageTranslator
