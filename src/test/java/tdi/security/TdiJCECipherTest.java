/*
 * Checks the key-based ciphers and a Base64 codec. TdiJCECipher takes a key on each call and must
 * refuse an empty key or empty text. TdiAutoCipher needs no key from the caller and gives the same
 * output for the same input. The Base64 pair must restore every byte value from 0 to 255.
 */
package tdi.security;

import static org.junit.Assert.*;

import org.junit.Test;

import tdi.text.Base64Decoder;
import tdi.text.Base64Encoder;
import tdi.text.Base64FormatException;

public class TdiJCECipherTest {

    @Test
    public void desRoundTripWithKey() throws Exception {
        String crypt = TdiJCECipher.crypt("secreto de prueba", "clave123");
        assertNotEquals("secreto de prueba", crypt);
        assertEquals("secreto de prueba", TdiJCECipher.decrypt(crypt, "clave123"));
    }

    @Test
    public void desRejectsEmptyKeyOrText() throws Exception {
        // An empty key, empty text and a null key must each fail with a message containing vacio
        // or vacia.
        for (String[] bad : new String[][] {{"texto", ""}, {"", "clave123"}, {"texto", null}}) {
            try {
                TdiJCECipher.crypt(bad[0], bad[1]);
                fail("accepted " + bad[0] + "/" + bad[1]);
            } catch (Exception e) {
                assertTrue(e.getMessage(), e.getMessage().contains("vacio") || e.getMessage().contains("vacia"));
            }
        }
    }

    @Test
    public void autoCipherUsesItsBuiltInKey() throws Exception {
        String crypt = TdiAutoCipher.crypt("contraseña de la base");
        assertNotEquals("contraseña de la base", crypt);
        // Encrypting the same text twice gives the same result, so its output is deterministic.
        assertEquals(crypt, TdiAutoCipher.crypt("contraseña de la base"));
        assertEquals("contraseña de la base", TdiAutoCipher.decrypt(crypt));
    }

    @Test
    public void base64DecodesBackByteForByte() throws Exception {
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) all[i] = (byte) i;
        String text = new Base64Encoder(all).processString();
        assertArrayEquals(all, new Base64Decoder(text).processBytes());
        // Three bytes become four characters; TWE= decodes to two bytes because of its single pad
        // character.
        assertEquals("TWFu", new Base64Encoder("Man").processString());
        assertEquals("Ma", new Base64Decoder("TWE=").processString());
    }

    @Test(expected = Base64FormatException.class)
    public void base64RejectsBadInput() throws Exception {
        new Base64Decoder("no*base64!").processBytes();
    }
}
