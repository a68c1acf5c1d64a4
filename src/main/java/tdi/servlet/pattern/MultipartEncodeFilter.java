/*
 * Turns multipart form posts into request attributes. Text fields become single String values, and
 * uploaded files become UploadedFile objects saved under a per-request folder. Binding itself into
 * the session makes the whole session upload folder get deleted when that attribute is unbound,
 * such as when the session is invalidated.
 */
package tdi.servlet.pattern;

import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import tdi.file.TdiFileUtilities;

public class MultipartEncodeFilter implements Filter, HttpSessionBindingListener {

private String _uploadFolder;
private int _maxSize;

public MultipartEncodeFilter(String uploadFolder, int maxSize) {
  _uploadFolder = uploadFolder;
  _maxSize = maxSize;
}

public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
  String contentType = request.getContentType();

  // The prefix test is case-sensitive, and any other content type leaves the request untouched.
  if (contentType != null && contentType.startsWith("multipart/form-data")) {
    translateParamsToAttributes(request, response);
  }

}

/**
 * Convierte todos los par&aacute;metros en atributos de tipo String,
 * tomando un solo valor por par&aacute;metro.
 * Si es un fichero se guarda en un atributo con el nombre del par&aacute;metro
 * con un objeto UploadedFile.
 */
private void translateParamsToAttributes(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
  try {
    // With no upload folder configured, multipart requests get no attributes at all.
    if (_uploadFolder == null) {
      return;
    }
    try {
      // Only the first instance bound per session is kept, so cleanup runs once per session.
      if (request.getSession().getValue("MultipartEncodeFilter") == null) {
        request.getSession().putValue("MultipartEncodeFilter",this);
      }
    }
    catch (IllegalStateException e) {}
    int indice;
    // The class-wide counter gives each upload its own subfolder. For example, the third upload
    // since class load, in session ABC, goes to folder/ABC/3.
    synchronized (MultipartEncodeFilter.class) { indice = ++_indice; }
    String directorio = _uploadFolder + "/" + request.getSession().getId()+ "/" + indice;
    File dir = new File (directorio);

    // crear directorio si no existe
    if (! dir.exists()) {
      dir.mkdirs();
    }
    if (! dir.isDirectory()) {
      throw new ServletException(directorio + " no es un directorio");
    }
    if (! dir.canWrite()) {
      throw new ServletException("No se puede escribir en el directorio "+ directorio);
    }
    // Parses the body and saves the uploaded files into the folder. A body larger than _maxSize
    // makes it throw an IOException.
    MultipartRequest multi = new MultipartRequest(request, directorio, _maxSize);

    // Pasa a atributos los par&aacute;metros "multipart"
    Enumeration params = multi.getParameterNames();
    while (params.hasMoreElements()) {
      String name = (String)params.nextElement();
      String value = multi.getParameter(name);
      if (value != null) {
        request.setAttribute(name, value);
      }
    }

    // Pasa a atributos los par&aacute;metros simples
    Enumeration paramNames = request.getParameterNames();
    // Plain request parameters are copied after the multipart fields, so a same-named one replaces
    // the multipart value.
    while (paramNames.hasMoreElements()) {
      String paramName = (String)paramNames.nextElement();
      String value = request.getParameter(paramName);
      request.setAttribute(paramName, value);
    }

    // Pasa a atributos de objetos de tipo UploadedFile los ficheros
    Enumeration files = multi.getFileNames();
    while (files.hasMoreElements()) {
      String name = (String)files.nextElement();
      multi.getFilesystemName(name);
      String type = multi.getContentType(name);
      File f = multi.getFile(name);
      // File attributes are set last and replace any text attribute with the same field name.
      request.setAttribute(name,new UploadedFile(name,f,type));
    }

  }
  catch (IOException e) {
    // Any I/O failure, including parsing, surfaces with this generic message, while the
    // ServletExceptions above pass through unchanged.
    throw new IOException ("No se pudo realizar el upload");
  }
}

public void valueBound(HttpSessionBindingEvent event) { }

public void valueUnbound(HttpSessionBindingEvent event) {
  String id = event.getSession().getId();
  // Deletes the whole session folder, including every numbered upload subfolder.
  String directorio = _uploadFolder + "/" + id;
  TdiFileUtilities.deleteRecursivo(directorio);
}
static int _indice = 0;

}
