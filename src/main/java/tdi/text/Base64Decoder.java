package tdi.text;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Decodifica un texto en Base64 (RFC 2045, con relleno '='). Los saltos de linea
 * y espacios se ignoran; cualquier otro caracter fuera del alfabeto lanza
 * Base64FormatException.
 */
public class Base64Decoder {

    private String _input;

    public Base64Decoder(String input) {
        _input = input;
    }

    /**
     * Devuelve los bytes decodificados.
     */
    public byte[] processBytes() throws Base64FormatException {
        try {
            return Base64.getDecoder().decode(_input.replaceAll("\\s", ""));
        }
        catch (IllegalArgumentException e) {
            throw new Base64FormatException(e.getMessage());
        }
    }

    /**
     * Devuelve el texto decodificado, un caracter por byte (ISO-8859-1).
     */
    public String processString() throws Base64FormatException {
        return new String(processBytes(), StandardCharsets.ISO_8859_1);
    }
}
