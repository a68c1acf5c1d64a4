package tdi.text;

import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.util.Hashtable;

import tdi.gen.TdiProperties;

/**
 * Permite traducir mensajes a distintos idiomas, los mensajes se almacenan en un archivo de recursos
 * con el siguiente formato
 * <MENSAJE>.<IDIOMA>=<TODOS_LOS_SIGNOS>
 * 
 * El conjunto de mensajes viene cargado como un InputStream con propiedades contenidas en un
 * objeto TdiProperties
 * 
 * Ejemplo de archivo: 
 * 
 * EXCEPCION0.ES=El usuario $(usuario) no puede realizar $(TIPO_FUNCION)
 * EXCEPCION0.EN=User $(usuario) cannot perform $(TIPO_FUNCION)
 * 
 * Los parámetros de los mensajes se indican como $( ...clave... ), el tipo almacenado es String.
 */
public class TdiTranslator {
	
	private static final String BEGIN_PARAM = "$(";
	private static final String CLOSE_PARAM = ")";
	
	/**
	 * Crea una instancia de TdiTranslator.
	 * @param is InputStream de donde se lee el archivo de mensajes
	 * @throws Exception si no se pueden cargar los mensajes
	 */
	public TdiTranslator( InputStream is ) throws Exception
	{
		_messages = new TdiProperties( is );
	}
	
	/**
	 * Crea una instancia de TdiTranslator.
	 * @param filename nombre del archivo de mensajes
	 * @throws Exception si no se pueden cargar los mensajes
	 */
	public TdiTranslator( String filename ) throws Exception
	{
		_messages = new TdiProperties( filename );
	}	
	
	
	/**
	 * Traduce el mensaje al idioma especificado sustituyendo los parámetros
	 * @param clave clave del mensaje que se debe traducir
	 * @param lang clave del lenguaje
	 * @return mensaje con los parámetros traducidos
	 */
	public String translate( String clave, String lang )
	{
		return translate( clave, lang, null );
	}
	
	/**
	 * Traduce el mensaje al idioma especificado sustituyendo los parámetros
	 * @param clave clave del mensaje que se debe traducir
	 * @param lang clave del lenguaje
	 * @param params propiedades contenidas en la cadena
	 * @return mensaje con los parámetros traducidos
	 */
	public String translate( String clave, String lang, Hashtable params )
	{
		// The lookup key is clave + "." + lang. A null clave becomes "null" through
		// String.valueOf.
		String trans = new StringBuffer(String.valueOf(clave)).append(".").append(lang).toString();
		
		// A missing key gives a readable placeholder naming the message and language instead of
		// failing. The placeholder also goes through parameter replacement.
		String valor = _messages.getString( trans, new StringBuffer("[Mensaje ").append(clave).
			append(" no traducido al idioma ").append(lang).append("]").toString());
			
		// Parameters are written as $(name) and closed by the first ")".
		return StringUtil.replaceParameters(valor, params, 
					BEGIN_PARAM, CLOSE_PARAM );	
	}
	
	
	/**
	 * Filled by either constructor; every translate call reads from it.
	 */
	private TdiProperties _messages = null;

	/** Ejemplo de uso */
	public static void main( String[] args )
	{
		// The language suffix is any string ("castellano", "ingles"); it only has to match the
		// file.
		String mensajes = "tdi.mensajes.mensaje_1.castellano=El usuario $(user) no puede realizar $(action)\n"+
					"tdi.mensajes.mensaje_1.ingles=User $(user) cannot $(action)\n"+
					"tdi.mensajes.mensaje_2.castellano=$(action) no permitida\n"+
					"tdi.mensajes.mensaje_2.ingles=Cannot perform $(action)\n";
					
		StringBufferInputStream sbis = new StringBufferInputStream( mensajes );
		
		try {
			TdiTranslator trans = new TdiTranslator( sbis );
			
			Hashtable ht = new Hashtable();
			ht.put( "user", "pepe" );
			ht.put( "action", "MOD" );
			System.out.println(new StringBuffer("[").append(trans.translate( "tdi.mensajes.mensaje_2", "castellano", ht )).append("]").toString());
		} catch( Exception e ) {
			e.printStackTrace();
		}	
	
	}
}
