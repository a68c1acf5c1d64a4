/*
 * Applies a repeating-key XOR to a string and can pass the result through the tdi.text Base64
 * encoder. Decryption undoes this by decoding first and then XORing again with the same key. XOR
 * with the same key character twice gives back the original character, so decrypt just calls crypt
 * with base64 false after the optional decode. main reads a key and a message from standard input
 * and prints the whole round trip.
 */
package tdi.security;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import tdi.text.Base64Decoder;
import tdi.text.Base64Encoder;

public class TdiSymetricCipher {
    public static String crypt(String source, String key, boolean base64)
    throws Exception {
        // Index into the key. It wraps to 0 after the last key character, so key "ab" applied to
        // "xyz" XORs the letters with a, b, a.
        int j = 0;
        if( key == null || key.length() <=0 )
        {
            throw new Exception("tdi.security.TdiSymetricCipher.crypt() Clave vacia");
        }
        if( source == null || source.length() <=0 )
        {
            throw new Exception("tdi.security.TdiSymetricCipher.crypt() Texto vacio");
        }
        StringBuffer b = new StringBuffer();
        int c = 0;
        for (int i = 0; i < source.length(); i++) {
            c = ((int) source.charAt(i));
            c ^= ((int) key.charAt(j));
            j++;
            if (j >= key.length()) {
                j = 0;
            }
            b.append((char) c);
        }
        if (base64) {
            Base64Encoder encoder = new Base64Encoder(b.toString());
            return encoder.processString();
        }
        return b.toString();
    }

    public static String decrypt(String source, String key, boolean base64)
    throws Exception
    {
        String s = source;
        if (base64) {
            Base64Decoder decoder = new Base64Decoder(s);
            s = decoder.processString();
        }
        // The decode has already happened here, so base64 must be false or the text would be
        // re-encoded instead of restored.
        return crypt(s, key, false);
    }


    public static void main(String args[])
    {
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            System.out.print("clave:");
            System.out.flush();
            String clave = in.readLine();
            System.out.print("mensaje:");
            System.out.flush();

		    String mensaje = in.readLine();
            System.out.println("ENCRIPTANDO         ["+mensaje+"] CLAVE  ["+clave+"]");
            String crypt = crypt(mensaje,clave,true);
            System.out.println("MENSAJE ENCRIPTADO  ["+crypt+"]");
            String decrypt = decrypt(crypt,clave,true);
            System.out.println("DESENCRIPTANDO      ["+decrypt+"]");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
