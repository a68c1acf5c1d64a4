package tdi.security;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class TdiSecurity
{

    // Genera el par de claves ( publica/privada) dsa de tama¤o 1024 bits
    public static byte [][] GenerateKeyPair()
    throws Exception
    {
        KeyPairGenerator keygen = KeyPairGenerator.getInstance("DSA", "SUN");
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN");
        keygen.initialize(1024, random);
        KeyPair pair = keygen.genKeyPair();
        PrivateKey priv = pair.getPrivate();
        PublicKey pub = pair.getPublic();
        byte []pubBytes = pub.getEncoded();
        byte []privBytes = priv.getEncoded();
        byte [][] pairBytes = new byte[2][];
        pairBytes[0] = pubBytes;
        pairBytes[1] = privBytes;
        return pairBytes;
    }

    // Genera el par de claves ( publica/privada) dsa de tama¤o 1024 bits a fichero
    public static void GenerateKeyPair(String publicFile,String privateFile)
    throws Exception
    {
        byte [][] pairBytes =GenerateKeyPair();
        FileOutputStream keyfos = new FileOutputStream(publicFile);
        keyfos.write(pairBytes[0]);
        keyfos.close();
        keyfos = new FileOutputStream(privateFile);
        keyfos.write(pairBytes[1]);
        keyfos.close();

    }

    // Genera el resumen MD5 de un array de bytes
    public static byte[] Digest(byte[] data)
    throws Exception
    {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(data);
        byte[] digest = md5.digest();
        return digest;
    }

    // Genera el resumen MD5 de un fichero
    public static byte[] Digest(String file)
    throws Exception
    {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        FileInputStream fis = new FileInputStream(file);
        BufferedInputStream bufin = new BufferedInputStream(fis);
        byte[] buffer = new byte[1024];
        while (bufin.available() != 0 )
        {
            int len = bufin.read(buffer);
            md5.update(buffer, 0 , len);
        }

        bufin.close();
        byte[] digest = md5.digest();
        return digest;
    }

    // Firma un array de bytes con una clave dsa privada almacenada en un fichero
    public static byte[] Sign(byte[] data, String privateFile)
    throws Exception
    {

        FileInputStream keyfis = new FileInputStream(privateFile);
        byte[] key = new byte[keyfis.available()];
        keyfis.read(key);
        keyfis.close();
        PKCS8EncodedKeySpec privkeyspec = new PKCS8EncodedKeySpec(key);
        KeyFactory keyfactory = KeyFactory.getInstance("DSA", "SUN");
        PrivateKey prikey = keyfactory.generatePrivate(privkeyspec);
        String strAlgoritmo = "SHA1withDSA";
        Signature dsa = Signature.getInstance(strAlgoritmo, "SUN");
        dsa.initSign(prikey);
        dsa.update(data);
        byte[] signBytes = dsa.sign();
        return signBytes;
    }

    // Firma un fichero con una clave dsa privada almacenada en un fichero
    public static byte[] Sign(String file, String privateFile)
    throws Exception
    {
        byte[] buffDigest = Digest(file);
        return Sign(buffDigest,privateFile);
    }

    // Verifica que una firma dsa es correcta para un array de bytes y una clave publica
    public static boolean Verify(byte[] data, byte[] signature , String publicFile)
    throws Exception
    {
        FileInputStream keyfis = new FileInputStream (publicFile);
        byte[] key = new byte[keyfis.available()];
        keyfis.read(key);
        keyfis.close();
        X509EncodedKeySpec pubkeyspec = new X509EncodedKeySpec(key);
        KeyFactory keyfactory = KeyFactory.getInstance("DSA", "SUN");
        PublicKey pubkey = keyfactory.generatePublic(pubkeyspec);
        String strAlgoritmo = "SHA1withDSA";
        Signature sig = Signature.getInstance(strAlgoritmo, "SUN");
        sig.initVerify(pubkey);
        sig.update(data);
        boolean ok = sig.verify(signature);
        return ok;
    }

    // Verifica que una firma dsa es correcta para un fichero y una clave publica
    public static boolean Verify(String file, byte[] signature , String publicFile)
    throws Exception
    {
        byte[] digestBytes = Digest(file);
        return Verify(digestBytes, signature, publicFile);

    }

    // Verifica que una firma dsa almacenada en un fichero es correcta para un fichero y una clave publica
    public static boolean Verify(String file, String signatureFile , String publicFile)
    throws Exception
    {

        FileInputStream sigfis = new FileInputStream (signatureFile);
        byte[] sigBytes = new byte[sigfis.available()];
        sigfis.read(sigBytes);
        sigfis.close();
        return Verify(file,sigBytes,publicFile);
    }
}
