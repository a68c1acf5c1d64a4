/*
 * Wraps a java.io.File as a TdiFile and hands most calls straight to it, turning failures into
 * IOException. Recursive delete and directory copy both walk the children returned by listFiles. A
 * file copy pipes read() into the destination's write(). rename and setParent move the file on
 * disk and then replace the wrapped File, so later calls act on the new location.
 */
package tdi.filesystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class TdiFSFile implements TdiFile {

  /**
   * Keys for getAttribute and getAttributes; each maps to a Boolean read from the file at call
   * time.
   */
  public static final String ATTR_CAN_READ  = "canread";
  public static final String ATTR_CAN_WRITE = "canwrite";
  public static final String ATTR_HIDDEN    = "hidden";
  
  /**
   * Path this object stands for; it is reassigned only after a successful rename or move.
   */
  private File _file;

  public TdiFSFile(File parent, String child) {
    _file = new File(parent, child);
  }
  
  public TdiFSFile(String pathname) {
    _file = new File(pathname);
  }
  
  public TdiFSFile(String parent, String child) {
    _file = new File(parent, child);
  }
  
  /**
   * For a directory with recursive set, every child is deleted first, depth first, so the
   * directory is empty when its own delete runs.
   */
  public void delete(boolean recursive) throws IOException {
    if(isFile()) _file.delete();
    else {
      if(recursive) {
        TdiFile tdifiles[] = listFiles();
        for(int i=0; i<tdifiles.length; i++)
          tdifiles[i].delete(recursive);
      }
      _file.delete();
    }
  }

  public boolean exists() throws IOException {
    return _file.exists();
  }

  public String getAbsolutePath() {
    return _file.getAbsolutePath();
  }

  public String getName() {
    return _file.getName();
  }

  public String getParent() {
    return _file.getParent();
  }

  public TdiFile getParentFile() throws IOException {
    return new TdiFSFile(_file.getParentFile());
  }

  public boolean isDirectory() throws IOException {
    return _file.isDirectory();
  }

  public boolean isFile() throws IOException {
    return _file.isFile();
  }

  public long lastModified() throws IOException {
    return _file.lastModified();
  }

  public long length() throws IOException {
    return _file.length();
  }

  /**
   * File.list returns null when the path is not a readable directory, so an empty array is
   * returned instead and callers can loop without a null check.
   */
  public String[] list() {
    String retVal[] = _file.list();
    if(retVal == null)
      return new String[0];
    else
      return retVal;
  }

  public TdiFile[] listFiles() {
    return listFiles(null);
  }

  public String[] list(FilenameFilter filter) {
    String retVal[] = _file.list(filter);
    if(retVal == null)
      return new String[0];
    else
      return retVal;
  }

  /**
   * A null filter selects the unfiltered listing, and a null result becomes an empty array. Each
   * File is wrapped through the private constructor.
   */
  public TdiFile[] listFiles(FilenameFilter filter) {
    File files[];
    if(filter != null)
      files = _file.listFiles(filter);
    else
      files = _file.listFiles();
    if(files == null)
      return new TdiFSFile[0];
    else {
      TdiFSFile tdifiles[] = new TdiFSFile[files.length];
      for(int i=0; i<tdifiles.length; i++) {
        tdifiles[i] = new TdiFSFile(files[i]);
      }
      return tdifiles;
    }
  }

  public void mkdir() throws IOException {
    _file.mkdir();
  }

  public void mkdirs() throws IOException {
    _file.mkdirs();
  }

  /**
   * The new name stays in the same parent directory. The move is refused if the target exists or
   * renameTo fails, and then _file is left unchanged.
   */
  public void rename(String name) throws IOException {
    File fileNew = new File(getParent(), name);
    System.out.println(_file.getAbsolutePath()+"----->"+fileNew.getAbsolutePath());
    if(fileNew.exists()) throw new IOException("El fichero destino ya existe");
    if(!_file.renameTo(fileNew)) throw new IOException(getClass().getName()+".rename() "+
                                                       "No se puede renombrar "+_file+" a "+fileNew);
    _file = fileNew;
  }

  public void setLastModified(long time) throws IOException {
    _file.setLastModified(time);
  }

  public void setParent(TdiFile parent) throws IOException {
    if(parent instanceof TdiFSFile) {
      try {
        // The appended "/" keeps siblings with a shared prefix apart: moving /a into /a/b is
        // rejected because "/a/b" starts with "/a/", while moving it into /ab is allowed.
        if(isDirectory() && parent.getAbsolutePath().startsWith(getAbsolutePath()+"/"))
          throw new Exception("No se puede mover a un hijo de su mismo árbol");
        TdiFSFile tdifile = new TdiFSFile(parent.getAbsolutePath()+"/"+getName());
        boolean result = _file.renameTo(tdifile._file);
        if(!result) throw new IOException(getClass().getName()+".setParent() "+
                                          "No se puede mover "+_file+" a "+tdifile._file);
        _file = tdifile._file;
      }
      catch(Exception e) {
        throw new IOException(e.getMessage());
      }
    }
    else throw new IOException(getClass().getName()+".setParent() "+this+" no es un TdiFSFile");
  }
  
  /**
   * parent is the destination directory, and the copy keeps this file's name. A directory is
   * recreated with mkdir and then filled by copying each child into it.
   */
  public void copy(TdiFile parent) throws IOException {
    if(parent instanceof TdiFSFile) {
      TdiFSFile tdifile = (TdiFSFile)parent, fileDest = new TdiFSFile(tdifile.getAbsolutePath(), getName());
      if(!isFile()) {
        // A directory cannot be copied into its own subtree.
        if(fileDest.getAbsolutePath().startsWith(getAbsolutePath()+"/"))
          throw new IOException(getClass().getName()+".copy() "+
                                "No se puede copiar a un hijo de su mismo árbol");
        fileDest.mkdir();
        TdiFile tdifiles[] = listFiles();
        for(int i=0; i<tdifiles.length; i++)
          tdifiles[i].copy(fileDest);
      }
      else {
        // write does not close the stream, so it is closed here in finally.
        InputStream is = read();
        try {
          fileDest.write(is);
        }
        catch(Exception e) {
          throw new IOException(e.getMessage());
        }
        finally {
          is.close();
        }
      }
    }
    else throw new IOException(getClass().getName()+".copy() "+this+" no es un TdiFSFile");
  }
  
  public void setAttribute(String name, Object value) throws IOException {
    throw new IOException(getClass().getName()+".setAttribute() "+this+" no puede modificar sus atributos");
  }
  /**
   * Returns a Boolean for the three known keys and null for any other key. name must be non-null
   * because equals is called on it.
   */
  public Object getAttribute(String name) {
    if(name.equals(ATTR_CAN_READ))
      return new Boolean(_file.canRead());
    if(name.equals(ATTR_CAN_WRITE))
      return new Boolean(_file.canWrite());
    if(name.equals(ATTR_HIDDEN))
      return new Boolean(_file.isHidden());
    return null;
  }
  /**
   * A new table is built on each call, so it is a snapshot.
   */
  public Hashtable getAttributes() {
    Hashtable ht = new Hashtable(3);
    ht.put(ATTR_CAN_READ,  new Boolean(_file.canRead()));
    ht.put(ATTR_CAN_WRITE, new Boolean(_file.canWrite()));
    ht.put(ATTR_HIDDEN,    new Boolean(_file.isHidden()));
    return ht;
  }
  public InputStream read() throws IOException {
    FileInputStream fis = new FileInputStream(_file);
    return fis;
  }
  
  /**
   * FileOutputStream creates the file or truncates an existing one. Data is copied in 1024-byte
   * chunks, and the caller keeps ownership of the input stream.
   */
  public void write(InputStream is) throws IOException {
    FileOutputStream fos = new FileOutputStream(_file);
    try {
      byte bytes[] = new byte[1024];
      int c;
      while((c=is.read(bytes))>0) fos.write(bytes, 0, c);
      fos.flush();
    }
    finally {
      fos.close();
    }
  }
  
  /**
   * Wraps an existing File as it is; used by listFiles and getParentFile.
   */
  private TdiFSFile(File file) {
    _file = file;
  }
  
}
