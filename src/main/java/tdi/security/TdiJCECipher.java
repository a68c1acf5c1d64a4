package tdi.security;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import tdi.text.Base64Decoder;
import tdi.text.Base64Encoder;

/**
* Cifra y descifra mensajes con un algoritmo simétrico DES/ECB/PKCS5Padding
*/
public class TdiJCECipher
{
	/**
	* Método cifrador de un mensaje
	* @param source String Cualquier mensaje
	* @param key String Cualquier clave secreta compartida
	* @return String Mensaje cifrado en formato Base64
	* @throws Exception
	*/	
	public static String crypt(String source,  String key)
	throws Exception
	{
		if (key == null || key.length() < 8) throw new Exception("tdi.security.TdiJCECipher.crypt() Clave vacia o demasiado corta");
		if (source == null || source.length() <= 0) throw new Exception("tdi.security.TdiJCECipher.crypt() Texto vacio");

		// Obtener clave secreta
		byte[] desKeyData = new byte[key.length()];		
		for (int i=0; i<desKeyData.length; i++)
			desKeyData[i] = (byte) key.charAt(i);
		DESKeySpec desKeySpec = new DESKeySpec(desKeyData);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey secretKey = keyFactory.generateSecret(desKeySpec);		

		// Obtener objeto de cifrado
		Cipher desCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		desCipher.init(Cipher.ENCRYPT_MODE, secretKey);

		// Datos a ser cifrados
		byte[] cleartext = source.getBytes();
		byte[] ciphertext = desCipher.doFinal(cleartext);
		Base64Encoder b64encoder = new Base64Encoder(new String(ciphertext, "ISO-8859-1"));
		String textoCifrado = b64encoder.processString();

		return textoCifrado;
	}

	/**
	* Método decifrador de un mensaje
	* @param source String Mensaje cifrado en formato Base64
	* @param key String Cualquier clave secreta compartida
	* @return String Mensaje decifrado en claro
	* @throws Exception
	*/	
	public static String decrypt(String source, String key)
	throws Exception
	{
		if (key == null || key.length() < 8) throw new Exception("tdi.security.TdiJCECipher.decrypt() Clave vacia o demasiado corta");
		if (source == null || source.length() <= 0) throw new Exception("tdi.security.TdiJCECipher.decrypt() Texto vacio");

		// Obtener clave secreta
		byte[] desKeyData = new byte[key.length()];
		
		for (int i=0; i<desKeyData.length; i++)
			desKeyData[i] = (byte) key.charAt(i);
		DESKeySpec desKeySpec = new DESKeySpec(desKeyData);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey secretKey = keyFactory.generateSecret(desKeySpec);		

		// Obtener objeto de cifrado
		Cipher desCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		desCipher.init(Cipher.DECRYPT_MODE, secretKey);

		// Datos a ser decifrados
		Base64Decoder b64decoder = new Base64Decoder(source);
		byte[] cleartext = desCipher.doFinal(b64decoder.processString().getBytes("ISO-8859-1"));

		return new String(cleartext);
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
		
			String crypt = crypt(mensaje, clave);
			System.out.println(new StringBuffer("MENSAJE ENCRIPTADO  [").append(crypt).append("]").toString());				

			String decrypt = decrypt(crypt, clave);				
			System.out.println(new StringBuffer("DESENCRIPTANDO      [").append(decrypt).append("]").toString());		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
