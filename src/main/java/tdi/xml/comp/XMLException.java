package tdi.xml.comp;

/**
 * Error de analisis de un documento XML, con la linea y la columna donde se produjo
 * (0, 0 cuando no se conocen).
 */
public class XMLException extends Exception
{
	public XMLException(int line, int column)
	{
		super("XML error at line " + line + ", column " + column);
	}
}
