package tdi.text;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Codifica en Base64 (RFC 2045, con relleno '=') un texto o un array de bytes.
 * Los textos se toman como un byte por caracter (ISO-8859-1).
 */
public class Base64Encoder {

    private byte[] _bytes;

    public Base64Encoder(String input) {
        _bytes = input.getBytes(StandardCharsets.ISO_8859_1);
    }

    public Base64Encoder(byte[] input) {
        _bytes = input;
    }

    /**
     * Devuelve el texto codificado en Base64.
     */
    public String processString() {
        return Base64.getEncoder().encodeToString(_bytes);
    }
}
