package tdi.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TdiMD5
{
    // Genera el resumen MD5 de un texto (en UTF-8) como 32 digitos hexadecimales
    public static String getHashString(String str)
    {
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(str.getBytes("UTF-8"));
            StringBuffer hex = new StringBuffer();
            for (int i = 0; i < digest.length; i++)
            {
                hex.append(Character.forDigit((digest[i] >> 4) & 0xF, 16));
                hex.append(Character.forDigit(digest[i] & 0xF, 16));
            }
            return hex.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            // todo JRE incluye MD5
            throw new RuntimeException(e.toString());
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            // todo JRE incluye UTF-8
            throw new RuntimeException(e.toString());
        }
    }
}
