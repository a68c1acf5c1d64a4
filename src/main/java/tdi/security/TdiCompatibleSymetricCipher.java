package tdi.security;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Random;

import tdi.text.Base64Decoder;
import tdi.text.Base64Encoder;

/**
* Cifrado simetrico BASADO EN XOR BINARIO Y BASE64
*/
public class TdiCompatibleSymetricCipher
{
	/**
	* Crypt un mensaje de texto con una clave, resultado en Base64
	* @param msg String Mensaje de texto
	* @param key String Clave textual
	* @return String mensaje encriptado
	* @throws Exception
	*/
	public static String crypt(String msg, String key)
	throws Exception
	{
		byte[] bytesMsg = xor(key, msg);
		Base64Encoder encoder = new Base64Encoder(bytesMsg);
		String r = encoder.processString();

		return r;
	}

	/**
	* Decrypt un mensaje en Base64 con una clave en texto
	* @param msg String Mensaje encriptado
	* @param key String Clave textual
	* @return String mensaje desencriptado
	* @throws Exception
	*/
	public static String decrypt(String msg, String key)
	throws Exception
	{
		Base64Decoder decoder = new Base64Decoder(msg);
		String s = new String(decoder.processBytes(), "ISO-8859-1");
		byte[] result = xor(key, s);

		return new String(result, "ISO-8859-1");
	}

	/**
	* Crypt un mensaje con una clave en binario
	* @param key String Clave textual
	* @param msg byte[] Mensaje binario a cifrar
	* @return byte[] mensaje cifrado
	* @throws Exception
	*/
	public static byte[] crypt(String key, byte[] msg)
	throws Exception
	{
		return xor(key, new String(msg, "ISO-8859-1"));
	}

	/**
	* Decrypt un mensaje con una clave en binario
	* @param key String Clave textual
	* @param msg byte[] Mensaje binario cifrado
	* @return byte[] mensaje descifrado
	* @throws Exception
	*/
	public static byte[] decrypt(String key, byte[] msg)
	throws Exception
	{
		return xor(key, new String(msg, "ISO-8859-1"));
	}

	/**
	* XOR un mensaje con una clave en texto claro
	* @param key String Clave textual
	* @param msg String Mensaje textual plano/cifrado
	* @return byte[] mensaje codificado/descodificado binario
	* @throws Exception
	*/
	private static byte[] xor(String key, String msg)
	throws Exception
	{
		if (key == null || key.length() <= 0) throw new Exception("tdi.security.TdiCompatibleSymetricCipher.xor() Clave vacia");
		if (msg == null || msg.length() <= 0) throw new Exception("tdi.security.TdiCompatibleSymetricCipher.xor() Mensaje vacio");

		// PROVISIONAR UN ESPACIO SI LA CLAVE NO ES PAR
		if ((key.length()%2) != 0) key = new StringBuffer(String.valueOf(key)).append(" ").toString();
 
		// DOS CLAVES SE GENERAN DIVIDIENDO LA CLAVE ORIGINAL EN DOS PARTES
		String key_1 = key.substring(0, key.length()/2);
		String key_2 = key.substring(key.length()/2);

		// CALCULAR SUS CORRESPONDIENTES HASH
		int hash_1 = key_1.hashCode();
		int hash_2 = key_2.hashCode();

		// COMBINAR LOS DOS HASH EN UNA SEMILLA DE 64 BITS
		long hash = ((long) hash_1 << 32) + hash_2;				

		Random random = new Random(hash);

		// ISO-8859-1 TRANSFORMA CADA CARACTER EN UN UNICO BYTE
		byte[] bytesMsg = msg.getBytes("ISO-8859-1");
		byte[] bytesAleatorios = new byte[bytesMsg.length];

		random.nextBytes(bytesAleatorios);
		for (int i=0; i<bytesMsg.length; i++)
		{
			bytesMsg[i] ^= bytesAleatorios[i];
		}

		return bytesMsg;
	}

	// TEST LOCAL
	public static void main(String[] args)
	{
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

			System.out.print("clave:"); System.out.flush(); String clave = in.readLine();
			System.out.print("mensaje:"); System.out.flush(); String mensaje = in.readLine();

			System.out.println(new StringBuffer("ENCRIPTANDO         [").append(mensaje).append("] CLAVE  [").append(clave).append("]").toString());

			String c = crypt(mensaje, clave);
			System.out.println(new StringBuffer("MENSAJE ENCRIPTADO  [").append(c).append("]").toString());
			
			String d = decrypt(c, clave);
			System.out.println(new StringBuffer("DESENCRIPTANDO      [").append(d).append("]").toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
