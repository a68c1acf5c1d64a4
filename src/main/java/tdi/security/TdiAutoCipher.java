package tdi.security;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

/**
* Cifra y descifra automáticamente (reflection) los mensajes TDI.
* En general, la clave no se encuentra en ningún fichero y es el propio código fuente el que
* proporciona la clave. Es una solución genérica para cualquier cliente TDI.
* Si se desea otra implementación cópienla y modifiquenla.
*/
public final class TdiAutoCipher
{
	/**
	* Método cifra un mensaje
	* @param source String Cualquier mensaje
	* @return String Mensaje cifrado en formato Base64
	* @throws Exception
	*/
	public static String crypt(String source)
	throws Exception
	{
		return TdiJCECipher.crypt(source, _key);
	}

	/**
	* Método que decifra un mensaje
	* @param source String Mensaje cifrado en formato Base64
	* @return String Mensaje decifrado en claro
	* @throws Exception
	*/
	public static String decrypt(String source)
	throws Exception	
	{
		return TdiJCECipher.decrypt(source, _key);
	}
	
	/**
	* Obtiene de fórmula mágica la clave
	* La clave se calcula cifrando nombres de clases obtenidos por reflexion del metodo .crypt()
	*/
	static
	{
		String key = null;
		try
		{
			Class[] params = new Class[] { String.class };
			Method m = TdiAutoCipher.class.getMethod("crypt", params);
			try
			{
				key = TdiJCECipher.crypt( m.getClass().getName(), m.invoke(null, null).toString());
			}
			catch (IllegalArgumentException iae)
			{
				key = TdiJCECipher.crypt( m.getClass().getName(), params.getClass().getName());
			}
		}
		catch (Exception nsme)
		{
			nsme.printStackTrace();
			System.out.println("No existe metodo crypt(String, String)");
		}
		
		_key = key;
	}

	/** CLAVE SECRETA COMPARTIDA, DEBERIA SER UNICA PARA CADA CLIENTE */
	private static String _key;

	// TEST LOCAL
	public static void main(String[] args)
	{
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			System.out.print("original:"); System.out.flush(); String mensaje = in.readLine();				
			System.out.println(new StringBuffer("ENCRIPTANDO [").append(mensaje).append("]").toString());
		
			String crypt = crypt(mensaje);
			System.out.println(new StringBuffer("ORIGINAL ENCRIPTADO  [").append(crypt).append("]").toString());				

			String decrypt = decrypt(crypt);				
			System.out.println(new StringBuffer("DESENCRIPTANDO [").append(decrypt).append("]").toString());		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
