/*
 * Tests the XOR ciphers, key-pair generation with signing and verifying through key files, digests
 * of bytes and of files, and an MD5 hash. Key pairs are written to a JUnit temporary folder.
 * Signatures are checked both on bytes and on files, including a file that is changed after it was
 * signed.
 */
package tdi.security;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TdiSecurityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void xorCiphersRoundTrip() throws Exception {
        String c = TdiSymetricCipher.crypt("hola año", "clave", true);
        assertEquals("hola año", TdiSymetricCipher.decrypt(c, "clave", true));
        // With false the output is raw: each char is XORed with the key repeated, so chars 0 and 2
        // both use k.
        String raw = TdiSymetricCipher.crypt("texto más largo que la clave", "k1", false);
        assertEquals('t' ^ 'k', raw.charAt(0));
        assertEquals('x' ^ 'k', raw.charAt(2));
        assertEquals("texto más largo que la clave", TdiSymetricCipher.decrypt(raw, "k1", false));

        // the same Base64 text as any other copy of the cipher: String.hashCode seeds java.util.Random
        assertEquals("S831+hyM8R8=", TdiCompatibleSymetricCipher.crypt("hola año", "clave"));
        assertEquals("hola año", TdiCompatibleSymetricCipher.decrypt("S831+hyM8R8=", "clave"));
        // an odd key is padded with one space
        assertEquals(TdiCompatibleSymetricCipher.crypt("mensaje", "abc "),
            TdiCompatibleSymetricCipher.crypt("mensaje", "abc"));
        // The byte form takes the key first; it must change all 256 byte values and then restore
        // them.
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) all[i] = (byte) i;
        byte[] crypt = TdiCompatibleSymetricCipher.crypt("clave", all);
        assertFalse(java.util.Arrays.equals(all, crypt));
        assertArrayEquals(all, TdiCompatibleSymetricCipher.decrypt("clave", crypt));
        try {
            TdiCompatibleSymetricCipher.crypt("mensaje", "");
            fail("empty key accepted");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("Clave vacia"));
        }
    }

    @Test
    public void dsaSignAndVerifyWithKeyFiles() throws Exception {
        String pub = new File(tmp.getRoot(), "pub.key").getPath();
        String priv = new File(tmp.getRoot(), "priv.key").getPath();
        TdiSecurity.GenerateKeyPair(pub, priv);
        byte[] data = "pedido 1234".getBytes("UTF-8");
        byte[] sig = TdiSecurity.Sign(data, priv);
        assertTrue(TdiSecurity.Verify(data, sig, pub));
        assertFalse(TdiSecurity.Verify("pedido 1235".getBytes("UTF-8"), sig, pub));

        File doc = tmp.newFile("doc.txt");
        Files.write(doc.toPath(), data);
        // The digest of a file's path must equal the digest of the same bytes in memory.
        assertArrayEquals(TdiSecurity.Digest(data), TdiSecurity.Digest(doc.getPath()));
        File sigFile = tmp.newFile("doc.sig");
        FileOutputStream fos = new FileOutputStream(sigFile);
        // Signing a path signs the file's content; the signature is saved so that Verify can read
        // it back from its own path.
        fos.write(TdiSecurity.Sign(doc.getPath(), priv));
        fos.close();
        assertTrue(TdiSecurity.Verify(doc.getPath(), sigFile.getPath(), pub));
        // Rewriting the document after signing must make verification fail.
        Files.write(doc.toPath(), "pedido 9999".getBytes("UTF-8"));
        assertFalse(TdiSecurity.Verify(doc.getPath(), sigFile.getPath(), pub));

        // This is the MD5 of abc written as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", TdiMD5.getHashString("abc"));
    }
}
