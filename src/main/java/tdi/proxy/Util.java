package tdi.proxy;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Utility methods for HTTP proxy message.
 */
public class Util {

  /**
   * Writes the given bytes in hexadecimal format. See also
   * TdiHTTPRequestMessage.write() and TdiHTTPResponseMessage.write().
   */
  public static void printBytes(OutputStream os, byte[] data) throws IOException {
    // col is the 1-based position on the current line; a newline follows every 16th byte.
    int col = 1;
    for (int i=0; i < data.length; i ++) {
      String hex = toHex(data[i]);
      os.write(hex.getBytes());
      os.write(" ".getBytes());
      if ((col % 16) == 0) {
        os.write("\n".getBytes());
        col = 0;
      }
      col ++;
    }
    // A final newline always ends the dump, even for empty data.
    os.write("\n".getBytes());
  }

  /**
   * converts byte to hexadecimal
   */
  private static String toHex(byte b) {
    int i;
    // Negative bytes map to 128..255, e.g. -1 becomes 255 and prints "FF".
    if (b >= 0)
      i = b;
    else
      i = b + 256;
    String hex = Integer.toHexString(i).toUpperCase();
    // Pads to two digits: 10 gives "0A".
    if (hex.length() == 1)
      return "0"+hex;
    return hex;
  }
}
