package tdi.xml.comp;

import java.io.StringReader;

import org.apache.xerces.framework.XMLParser;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

import tdi.gen.JTdiInt;
import tdi.text.StringUtil;

public class Util
{
	public static final int DEFAULT_TABSIZE = 4;
	public static String DEFAULT_TAB = "    ";
	
	//...........................................................................................
    /**
	 * Indica si la posicion proporcionada a una cadena de texto esta dentro de un tag xml.<br>
	 * Esto es, posicion entre < y > como "< bla bla >".
	 */
	public static boolean inTag(String xml, int pos)
	{
		// posicion anterior a 'pos' : es fin_etiqueta o inicio_etiqueta
		boolean backStartTag = false, backEndTag = false;
		// Precondition: 0 <= pos <= xml.length(). The character at pos belongs to the forward
		// scan. Example: in "<a b>", pos 2 finds '<' behind and '>' ahead, giving true; pos 0
		// finds nothing behind, giving false.
		for (int i=pos-1; i>=0; i--)
		{
			 if (xml.charAt(i)=='<') {backStartTag = true; break;}
			 else if (xml.charAt(i)=='>') {backEndTag = true; break;}
		}
		
		// posicion posterior a 'pos' : es fin_etiqueta o inicio_etiqueta
		boolean forwardStartTag = false, forwardEndTag=false;
		for (int i=pos; i<xml.length(); i++)
		{
			 if (xml.charAt(i)=='<') {forwardStartTag = true; break;}
			 else if (xml.charAt(i)=='>') {forwardEndTag = true; break;}
		}
		
		// True only when the nearest bracket behind is '<' and the nearest ahead is '>'.
		if ( backStartTag && forwardEndTag) return true;
		else return false;
	}

	
	
	//...........................................................................................
    /**
	 * Avanza o retrocede tabsize espacios sobre las primeras columnas
	 * de las filas que forman data si <b>tabsize est definido</b>.<br>
	 * Si <b>tabsize es positivo</b> <u>avanza</u> el numero de espacios indicado;
	 * si <b>tabsize es negativo</b> <u>retrocede</u> el mismo numero de espacios
	 * (siempre desde el primer caracter).
	 */
	public static String tab(String data, int tabsize)
	{
		// Example with 2: "a\nb" becomes "  a\n  b". A '\n' at the very end still gets the prefix
		// after it.
		if (tabsize > 0)
		{
			String tabspaces = new String();
			for (int i=0;i<tabsize;i++) {tabspaces += " ";}
			
			StringBuffer buffer = new StringBuffer("");
			
			// first line
			buffer.append(tabspaces);
			
			for (int ptr=0;ptr<data.length();ptr++)
			{
				if (data.charAt(ptr)!='\n') buffer.append(data.charAt(ptr));
				else
				{
					buffer.append('\n');
					// next lines
					buffer.append(tabspaces);
				}
			}
			return buffer.toString();
		}
		
		else if (tabsize < 0)
		{
			// Negating Integer.MIN_VALUE overflows and stays negative, so then no spaces are
			// removed.
			tabsize = -tabsize;	
			StringBuffer buffer = new StringBuffer("");
			int ptr = 0;
			boolean firstLine = true;
			// Lines are rebuilt joined by '\n', so a final '\n' in data is not reproduced. Example
			// with -2: "    x" gives "  x" and " y" gives "y".
			while (ptr<data.length())
			{
				String line = readLine(data, ptr);
				// On the last line this passes data.length(), which ends the loop.
				ptr += line.length() + 1;	// '\n' is a char
				
				// except for the first line...
				if (! firstLine) buffer.append('\n');
				else firstLine = false;
				
				int count = 0;
				for (int i=0;i<line.length();i++)
				{
					if (line.charAt(i)==' ' && count<tabsize)
					{
						// is a space and tabsize is not reached yet
						count++;
					}
					else
					{
						// Once a non-space is seen, later spaces in the line are kept.
						count = tabsize;
						buffer.append(line.charAt(i));
					}
				}
			}
			return buffer.toString();
		}
		else return data;
	}
	
	/**
	 * Returns data from ptr up to, but not including, the next '\n' or the end. ptr is a local
	 * copy, so the caller advances its own pointer.
	 */
	private static String readLine(String data, int ptr)
	{
		StringBuffer buffer = new StringBuffer("");
		
		while (ptr<data.length() && data.charAt(ptr)!='\n')
		{
			buffer.append(data.charAt(ptr));
			ptr++;
		}
		
		return buffer.toString();
	}
	
	//...........................................................................................
	public static boolean validarInsercion(DOMParser parser, XMLTextArea textArea, String newLine)
	{
		// Parses the text as it would be with newLine inserted at the caret; the text area itself
		// is not changed. Any Throwable, from parsing or otherwise, yields false.
		int cursor = textArea.cursorPosition();
		String texto = textArea.getText();
		
		// inicio del documento hasta la posicion del cursor
		String subtexto1 = texto.substring (0, cursor);
		
		// posicion del cursor hasta el final del texto
		String subtexto2 = texto.substring (cursor);
		
		// inserta la nueva linea
		String newTexto = subtexto1 + newLine + subtexto2;
		
		try
		{
			InputSource is = new InputSource(new StringReader (newTexto));
			((XMLParser) parser).parse(is);	
			return true;
		}
		catch (Throwable t)
		{
			return false;
		}
	}

	//...........................................................................................
	/**
	 * Formatea el documento para una legibilidad/claridad maxima.
	 */
	public static String prettyPrint(DOMParser parser, String xmldata) throws XMLException
	{
		InputSource is = new InputSource(new StringReader (xmldata));
		
		try
		{
			System.out.println("1." + System.currentTimeMillis());
			System.out.println("2." + System.currentTimeMillis());
			// The output names jpg.dtd in its DOCTYPE; the parser doesn't look for it when that
			// output is read again.
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			System.out.println("3." + System.currentTimeMillis());
			((XMLParser) parser).parse(is);
			System.out.println("4." + System.currentTimeMillis());
			Document doc = parser.getDocument();		
			System.out.println("5." + System.currentTimeMillis());
			
			StringBuffer buffer = new StringBuffer("");
			// Output always starts with this fixed declaration and DOCTYPE. The input's own
			// prolog, and anything outside the root element, is not copied, since traverse starts
			// at the document element.
			buffer.append("<?xml version='1.0' encoding='ISO-8859-1'?>\n");	// primera linea
			buffer.append("<!DOCTYPE panel SYSTEM 'jpg.dtd'>\n");	// segunda linea
			
			// Mixed text and element content can't be laid out.
			if (!traverse(doc.getDocumentElement(), buffer, new JTdiInt(0)))
				throw new XMLException(0, 0);
			
			return buffer.toString();
		}
		catch (SAXParseException e)
		{
			System.out.println(e);
			// Only a SAXParseException carries a position; every other failure is reported as line
			// 0, column 0.
			throw new XMLException(e.getLineNumber(), e.getColumnNumber());
		}
		catch (Exception e)
		{
			System.out.println(e);
			throw new XMLException(0, 0);
		}
		catch (Throwable e)
		{
			System.out.println(e);
			throw new XMLException(0, 0);
		}
	}
	
	public static String prettyPrint(String xmldata) throws XMLException
	{
		InputSource is = new InputSource(new StringReader (xmldata));
		
		try
		{
			System.out.println("1." + System.currentTimeMillis());
			DOMParser parser = new DOMParser();
			System.out.println("2." + System.currentTimeMillis());
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			System.out.println("3." + System.currentTimeMillis());
			parser.parse(is);
			System.out.println("4." + System.currentTimeMillis());
			Document doc = parser.getDocument();
			System.out.println("5." + System.currentTimeMillis());
			
			StringBuffer buffer = new StringBuffer("");
			buffer.append("<?xml version='1.0' encoding='ISO-8859-1'?>\n");	// primera linea
			buffer.append("<!DOCTYPE panel SYSTEM 'jpg.dtd'>\n");	// segunda linea
			
			// Mixed text and element content can't be laid out.
			if (!traverse(doc.getDocumentElement(), buffer, new JTdiInt(0)))
				throw new XMLException(0, 0);
			
			return buffer.toString();
		}
		catch (SAXParseException e)
		{
			System.out.println(e);
			throw new XMLException(e.getLineNumber(), e.getColumnNumber());
		}
		catch (Exception e)
		{
			System.out.println(e);
			throw new XMLException(0, 0);
		}
		catch (Throwable e)
		{
			System.out.println(e);
			throw new XMLException(0, 0);
		}
	}
	
	// retorna false si tiene error y true si fue correcto
	private static boolean traverse(Element element, StringBuffer buffer, JTdiInt tab)
        throws XMLException
	{
		// Merges adjacent text nodes so each run of text is checked as one node.
		element.normalize();
		
		// sangria y apertura de la etiqueta
		for (int i=0; i<tab.getValue(); i++)
			buffer.append(' ');
		buffer.append('<');
		buffer.append(element.getTagName());
		
		// atributos de la etiqueta
		for (int i=0; i<element.getAttributes().getLength(); i++)
		{
			Attr attr = (Attr) element.getAttributes().item(i);
			buffer.append(' ');
			buffer.append(attr.getName());
			buffer.append("=\"");
			buffer.append(StringUtil.escapeXML(attr.getValue(), false));
			buffer.append("\"");
		}
		
		// Only element and non-blank text children are written; comments, CDATA and other nodes
		// are dropped. Example: <a><b x="1"/></a> gives "<a>\n    <b x=\"1\"/>\n</a>\n". Mixed
		// text and element children give false.
		boolean textchilds = (getTypeChilds(element,Node.TEXT_NODE)>0);
		boolean elementchilds = (getTypeChilds(element,Node.ELEMENT_NODE)>0);
		
		System.out.println();
		
		// Elements whose only text is blank fall here too.
		if (!textchilds && !elementchilds)
		{
			// <tag ... />
			buffer.append("/>\n");
			return true;
		}
		else if (textchilds && !elementchilds)
		{
			// <tag ...>UNICO HIJO, TEXTO</tag> -> <tag ...>TEXTO</tag>
			buffer.append(">");
			
			for (int i=0; i<element.getChildNodes().getLength(); i++)
			{
				if (element.getChildNodes().item(i).getNodeType() == Node.TEXT_NODE)
				{
					String value = element.getChildNodes().item(i).getNodeValue().trim();
					
					// Blank text nodes are skipped, but the kept ones are written untrimmed.
					if (value.length()>0)
						buffer.append(StringUtil.escapeXML(element.getChildNodes().item(i).getNodeValue(), false));
				}
			}
			
			buffer.append("</");
			buffer.append(element.getTagName());
			buffer.append(">\n");
			
			return true;
		}
		else if (! textchilds && elementchilds)
		{
			// <tag ...>LOS HIJOS</tag>
			buffer.append(">\n");
			
			for (int i=0; i<element.getChildNodes().getLength(); i++)
			{
				if (element.getChildNodes().item(i).getNodeType() == Node.ELEMENT_NODE)
				{
					Element child = (Element) element.getChildNodes().item(i);
					// tab is one shared counter. It is raised for each child and lowered after, so
					// it is back to this element's indent for the closing tag.
					tab.setValue (tab.getValue() + Util.DEFAULT_TABSIZE);
					boolean ok = traverse (child, buffer, tab);
					tab.setValue (tab.getValue() - Util.DEFAULT_TABSIZE);
					if (!ok) return false;
				}
			}
			
			for (int i=0; i<tab.getValue(); i++)
				buffer.append(' ');
			
			buffer.append("</");
			buffer.append(element.getTagName());
			buffer.append(">\n");
			return true;
		}
        else
        {
            // text array-type
            return false;
        }
	}
	
	/**
	 * Text nodes count only when non-blank, so indentation whitespace between child elements does
	 * not make an element look like mixed content.
	 */
	private static int getTypeChilds(Element element, int type)
	{
		int num = 0;
		for (int i=0; i<element.getChildNodes().getLength(); i++)
		{
			if (element.getChildNodes().item(i).getNodeType() == type)
			{
				if (type==Node.TEXT_NODE)
				{
					String value = element.getChildNodes().item(i).getNodeValue().trim();
					if (value.length()>0) num++;
				}
				else num++;
			}
		}
		
		return num;
	}
	
	
	//...........................................................................................
	public static void main(String[] args)
	{
		String data = "l\u00ednea 1\n"
					+ "    l\u00ednea 2\n"
					+ "  l\u00ednea 3\n"
					+ "        l\u00ednea 4\n"
					+ " l\u00ednea 5\n"
					+ "    l\u00ednea 6";
		
		System.out.println("ORIGINAL:\n" + data);
		
		String result = Util.tab(data, -2);
		
		System.out.println("RESULT:\n" + result);
	}
}
