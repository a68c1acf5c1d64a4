/*
 * Extends the upload parser so that files written to a temporary directory can be moved to a
 * permanent one or deleted. Both save overloads go through move, which tries a rename first and,
 * if that fails, copies with TdiFileUtilities.saveAs and deletes the source. A static lock
 * serializes moves across all instances. Saving all files skips fields with no file, whereas
 * saving one field fails when that field has none.
 */
package tdi.net;

import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import tdi.file.TdiFileUtilities;

public class TdiMultipartRequest extends MultipartRequest
{
  public TdiMultipartRequest(HttpServletRequest request, String saveTempDirectory, 
                             int maxPostSize) throws IOException
  {
    super(request,saveTempDirectory,maxPostSize);
  }
  /**
   * Mueve todos los ficheros subidos del directorio temporal a permanentDirectory.
   */
  public void save(String permanentDirectory) throws IOException
  { 
    Enumeration names = getFileNames();
    while (names.hasMoreElements())
    {
      String name = (String) names.nextElement();
      // The loop stops at the first failed move, leaving the later files in the temporary
      // directory.
      if (getFile(name) != null && !move(permanentDirectory, name))
        throw new IOException("No se pudo guardar " + getFile(name) + " en " + permanentDirectory);
    }
  };
  /**
   * Mueve a permanentDirectory el fichero subido en el campo file del formulario.
   */
  public void save(String permanentDirectory,String file)
  { 
    if (!move(permanentDirectory, file))
      throw new IllegalStateException("No se pudo guardar " + getFile(file) + " en " + permanentDirectory);
  };
  private boolean move(String permanentDirectory, String name)
  {
    synchronized (_lock)
    {
      File f = getFile(name);
      if (f == null || !f.exists())
        return false;
      new File(permanentDirectory).mkdirs();
      File destino = new File(permanentDirectory, f.getName());
      if (f.renameTo(destino))
        return true;
      // otro sistema de ficheros: copiar y borrar
      try
      {
        TdiFileUtilities.saveAs(f.getPath(), destino.getPath());
        // Returns true only if the temporary copy is also removed after copying.
        return f.delete();
      }
      catch (Exception e)
      {
        return false;
      }
    }
  }
  /**
   * Borra los ficheros subidos que quedan en el directorio temporal.
   */
  public void delete() throws IOException
  {
    Enumeration names = getFileNames();
    while (names.hasMoreElements())
    {
      File f = getFile((String) names.nextElement());
      // Missing or already moved files are skipped; the first deletion that fails throws.
      if (f != null && f.exists() && !f.delete())
        throw new IOException("No se pudo borrar " + f);
    }
  };
  protected void finalize() throws Throwable
  {
  };
  private static Object _lock               = new Object();
}
