/*
 * Holds an uploaded form field's name, its saved file and its content type.
 */
package tdi.servlet.pattern;

import java.io.File;

public class UploadedFile {
public UploadedFile(String name, File file, String type) {
  _name = name;
  _file = file;
  _type = type;
}

public String getName() {
  return _name;
}

public File getFile() {
  return _file;
}

public String getType() {
  return _type;
}

public long getLength() {
  // Reads the size from disk at each call.
  return _file.length();
}

private String _name;
private File _file;
private String _type;
}
