/*
 * Declares file operations over a single path: queries, listing, creation, deletion, rename,
 * moving with setParent, copying into a directory, string-keyed attributes and stream access
 * through read and write.
 */
package tdi.filesystem;

import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public interface TdiFile {

  public void delete(boolean recursive) throws IOException;
  public boolean exists() throws IOException;
  public String getAbsolutePath();
  public String getName();
  public String getParent();
  public TdiFile getParentFile() throws IOException;
  public boolean isDirectory() throws IOException;
  public boolean isFile() throws IOException;
  public long lastModified() throws IOException;
  public long length() throws IOException;
  public String[] list();
  public TdiFile[] listFiles();
  public String[] list(FilenameFilter filter);
  public TdiFile[] listFiles(FilenameFilter filter);
  public void mkdir() throws IOException;
  public void mkdirs() throws IOException;
  public void rename(String name) throws IOException;
  public void setLastModified(long time) throws IOException;
  /**
   * parent is the destination directory; the entry keeps its name and moves beneath it.
   */
  public void setParent(TdiFile parent) throws IOException;
  public void copy(TdiFile parent) throws IOException;
  public void setAttribute(String name, Object value) throws IOException;
  public Object getAttribute(String name);
  public Hashtable getAttributes();
  public InputStream read() throws IOException;
  public void write(InputStream is) throws IOException;

}
