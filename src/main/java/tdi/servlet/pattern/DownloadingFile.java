package tdi.servlet.pattern;

import java.io.File;
import java.io.FileOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import tdi.file.TdiFileUtilities;
import tdi.servlet.TdiFileDownload;

/**
 * Esta clase permite la descarga de ficheros. Para ello los ficheros son
 * guardados temporalmente en un directorio (cuya ra&iacute;z es la indicada
 * en la configuraci&oacute;n de la aplicaci&oacute;n) que se borra al
 * cerrarse la sesi&oacute;n.
 *
 */
public class DownloadingFile implements HttpSessionBindingListener {

private String _ficheroConPath;
private HttpServletRequest _request;
private HttpServletResponse _response;
private String _fichero;
private boolean _processContent;

  /**
   * Directorio ra&iacute;z de todas las descargas, asignado con configure()
   */

private static String _downloadFolder = null;

  /**
   * Must run before any download; otherwise paths start with "null".
   */
  public static void configure(String downloadFolder) {
    _downloadFolder = downloadFolder;
  }

public DownloadingFile(HttpServletRequest request, HttpServletResponse response, String fichero, boolean processContent) {
  try {
  // Only the first DownloadingFile of a session is bound, and that one listener removes the
  // session's whole download folder.
  if (request.getSession().getValue("DownloadingFile") == null) {
    request.getSession().putValue("DownloadingFile",this);
  }
  }
  catch (IllegalStateException e) {}
  _request = request;
  _response = response;
  _fichero = fichero;
  _processContent = processContent;
}

public FileOutputStream getFileOutputStream() throws Exception
{ // crear directorio si no existe
  int indice;
  synchronized (DownloadingFile.class) { indice = ++_indice; }
  String directorio = _downloadFolder + "/" + _request.getSession().getId()+ "/" + indice;
  File dir = new File (directorio);
  if (! dir.exists()) {
    dir.mkdirs();
  }
  if (! dir.isDirectory()) {
    throw new Exception(directorio + " no es un directorio");
  }
  if (! dir.canWrite()) {
    throw new Exception("No se puede escribir en el directorio "+ directorio);
  }

  // download() reads this path, so this method has to be called first.
  _ficheroConPath = directorio + "/" + _fichero;
  return new FileOutputStream(_ficheroConPath);
}

public void download() throws Exception {
  TdiFileDownload.download(_response, _ficheroConPath,_processContent);

  // borra el fichero
  File fichero = new File(_ficheroConPath);
  // Only the file is removed; its numbered folder stays until the session is unbound.
  fichero.delete();
}


public void valueBound(HttpSessionBindingEvent event) { }

/**
 * Removes every download folder of the session, not only this instance's.
 */
public void valueUnbound(HttpSessionBindingEvent event) {
  String id = event.getSession().getId();
  String directorio = _downloadFolder + "/" + id;
  TdiFileUtilities.deleteRecursivo(directorio);
}
private static int _indice = 0;

}
