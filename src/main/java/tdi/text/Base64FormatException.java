/*
 * Checked exception whose only content is the message its constructor passes to Exception.
 */
package tdi.text;

public class Base64FormatException extends Exception {

    public Base64FormatException(String msg){
        super(msg);
    }
}
