/*
 * Streams files from disk into an HTTP response, either one file as-is or several packed into a
 * zip archive written on the fly. The single-file path sets the length, content type and, for
 * unrecognized types, an attachment header, then copies the file in 4096-byte chunks, since
 * headers must come before the body. The content type comes from a static table keyed by lowercase
 * extension, which is filled once in the static initializer and only read afterwards. The zip
 * paths log per-file failures and carry on rather than abort the download.
 */
package tdi.servlet;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import tdi.file.TdiFileUtilities;
import tdi.trazas.Trazador;

/**
 * Para descargar el contenido de uno o varios ficheros de disco
 * respondiendo a una petici&oacute;n HTTP.
 * <P>
 * El content-type se obtiene de una tabla interna indexada por la
 * extensi&oacute;n del fichero.
 * <P>
 * Ejemplo de uso:
 * <PRE>
 *
 *      HttpServletResponse response = ...;
 *
 *         :
 *
 *      TdiFileDownload.download(response, filename [, bool]);
 *
 *         :
 *
 *      En la descarga comprimida el content-type es siempre application-stream/app
 *
 *      TdiFileDownload.download(response, paths_compressed , filePathCompressed);
 *
 * </PRE>
 */
public class TdiFileDownload {

	/**
	 * Este m&eacute;todo descarga el fichero indicado directamente
	 * a trav&eacute;s de la respuesta HTTP.
	 * <P>
	 * @param response respuesta.
	 * @param filename nombre completo del fichero a descargar.
	 */
	public static void download(HttpServletResponse response, String filename) throws Exception
	{
		// Delegates with content-type detection off, so the response always goes out as the
		// unknown type with an attachment disposition header.
		download(response, filename, false);
	}
	/**
	 * Este m&eacute;todo descarga el fichero indicado directamente
	 * a trav&eacute;s de la respuesta HTTP.
	 * <P>
	 * @param response respuesta.
	 * @param filename nombre completo del fichero a descargar.
	 * @param processContentType si se determina el content-type por la extensi&oacute;n.
	 */
	public static void download(HttpServletResponse response, String filename, boolean processContentType) throws Exception
	{
		int bytes_read;
		byte[] data = new byte[4096];
		String method = "TdiFileDownload.download() ";
		OutputStream out = response.getOutputStream();
		// Stays the unknown type unless detection is requested; a name without a usable extension
		// also ends up here, e.g. "report" gives extension "unknown" and so this same type.
		String contentType = UNKNOWN_CONTENT_TYPE;
		if (processContentType)
		{
			String ext = getFileExtension(filename);
			contentType = getContentType(ext);
			Trazador.instancia().log(1, "ext: " + ext + " content: " + contentType);
		}


		// For a missing file, File.length returns 0 rather than throwing, so the header becomes
		// "0" and the failure only surfaces when the input stream is opened below.
		try
		{
			File file = new File(filename);
			response.setHeader("Content-Length", Long.toString(file.length()));
		}
		catch (Exception e)
		{
			String err =
			new StringBuffer(method)
				.append("No se puede abrir el fichero ")
				.append(filename)
				.toString();
			Trazador.instancia().log(2, err);
		}

                // All headers are set before any body bytes are written, because once the response
                // is committed the container ignores further header changes.
                response.setContentType(contentType);

		// Only the unknown type forces a download prompt; a recognized type such as "pdf" with
		// detection on gets no Content-Disposition header.
		if (contentType.equals(UNKNOWN_CONTENT_TYPE))
		{
                Trazador.instancia().log(1, "Content-Disposition");
				String s = getFileName(filename);
                response.setHeader("Content-Disposition", "attachment; filename="  +s+";");
		}

		FileInputStream fis = null;
		try {
			// Each read fills up to 4096 bytes and only the count actually read is written, so the
			// last partial block is not padded.
			fis = new FileInputStream(filename);
			while( (bytes_read = fis.read(data)) != -1 ) out.write(data, 0, bytes_read);
			// The response stream is flushed but left open; only the file stream is closed in the
			// finally block.
			out.flush();
		}
		catch (FileNotFoundException e) {
			// Each failure kind gets its own message, is logged, then rethrown unchanged so the
			// caller still sees the original exception.
			String err =
				new StringBuffer(method)
					.append("No se puede abrir el fichero ")
					.append(filename)
					.toString();
			Trazador.instancia().log(2, err);
			throw e;
		}
		catch (SecurityException e) {
			String err =
				new StringBuffer(method)
					.append("No se puede leer el fichero ")
					.append(filename)
					.toString();
			Trazador.instancia().log(2, err);
			throw e;
		}
		catch (IOException e) {
			String err =
				new StringBuffer(method)
					.append("Error de Entrada/Salida al descargar el fichero ")
					.append(filename)
					.toString();
			Trazador.instancia().log(2, err);
			throw e;
		}
		catch(Throwable e) {
			String err =
				new StringBuffer(method)
					.append("Error desconocido al descargar el fichero ")
					.append(filename)
					.toString();
			Trazador.instancia().log(2, err);
			throw e;
		}
		finally {
			// fis stays null when the constructor fails, hence the null check before closing.
			if (fis != null) fis.close();
		}
	}

	/**
	 * Este m&eacute;todo descarga el conjunto de ficheros indicados
	 * a trav&eacute;s de la respuesta HTTP, comprimi&eacute;ndolos y
	 * empaquetados en un &uacute;nico fichero.
	 * <P>
	 * @param response	respuesta.
	 * @param filenames	nombres completos de los ficheros a comprimir y empaquetar.
	 * @param zip_file	nombre del zip a descargar.
	 */
	public static void download(HttpServletResponse response, String filenames[], String zip_file) throws Exception {

		int i;
		int bytes_read;
		byte[] data = new byte[4096];
		OutputStream out = response.getOutputStream();
		ZipOutputStream zipout = null;
		// The archive is always sent as the unknown type with the given zip name as attachment; no
		// Content-Length is set because the compressed size is not known in advance.
		response.setContentType(UNKNOWN_CONTENT_TYPE);
		response.setHeader("Content-Disposition", "attachment; filename="+zip_file+";");
		try {
			// The buffering stream sits between zip and response; closing zipout in the finally
			// block writes the archive's central directory and closes the response stream as well.
			zipout = new ZipOutputStream( new BufferedOutputStream(out));
			for (i = 0; i < filenames.length; i++) {
				// The entry is opened before the file, so a file that cannot be read still appears
				// as an empty entry, closed by the next putNextEntry. Two inputs with the same
				// resulting name make putNextEntry throw a ZipException, which escapes the inner
				// catch, reaches the outer one and ends the loop.
				zipout.putNextEntry(new ZipEntry(getFileName(filenames[i])));
				try {
					FileInputStream fis = new FileInputStream(filenames[i]);
					try {
						while((bytes_read = fis.read(data)) != -1) zipout.write(data, 0, bytes_read);
					}
					finally {
						fis.close();
					}
				}
				catch (Exception e) {
					// The failure is logged and the loop moves on to the next file, so one bad
					// path does not cancel the whole download.
					Trazador.instancia().log(2, "No se puede abrir el fichero "+filenames[i]);
				}
			}
		}
		catch(Throwable e) {
			// Anything else, including a duplicate entry name, is logged and not rethrown; the
			// finally block still closes the archive, so the client receives the entries written
			// so far.
			Trazador.instancia().log(3, "Error desconocido en download");
		}
		finally {
			if (zipout != null) zipout.close();
		}
	}

	/**
	 * Descarga los ficheros indicados comprimidos en un &uacute;nico zip,
	 * usando como nombre de cada entrada el path correspondiente de
	 * pathComprimidos.
	 * <P>
	 * @param response	respuesta.
	 * @param files	ficheros a comprimir y empaquetar.
	 * @param pathComprimidos	paths de las entradas dentro del zip.
	 * @param zip_file	nombre del zip a descargar.
	 */
public static void download(HttpServletResponse response, File[] files ,  String[] pathComprimidos, String zip_file) throws Exception {
		int i;
		int bytes_read;
		byte[] data = new byte[4096];
		OutputStream out = response.getOutputStream();
		ZipOutputStream zipout = null;
		response.setContentType(UNKNOWN_CONTENT_TYPE);
		response.setHeader("Content-Disposition", "attachment; filename="+zip_file+";");
		try {
			zipout = new ZipOutputStream( new BufferedOutputStream(out));
			// files and pathComprimidos are paired by index: entry i is named pathComprimidos[i]
			// and filled from files[i].
			for (i = 0; i < files.length; i++) {
				// El path de la entrada puede incluir directorios, como x/xa/xcv/fichero
				zipout.putNextEntry(new ZipEntry(pathComprimidos[i]));
				try {
					// As in the version taking names, the entry exists before the file is opened,
					// so an unreadable file leaves an empty entry and is logged by its absolute
					// path.
					FileInputStream fis = new FileInputStream(files[i]);
					try {
						while((bytes_read = fis.read(data)) != -1) zipout.write(data, 0, bytes_read);
					}
					finally {
						fis.close();
					}
				}
				catch (Exception e) {
					Trazador.instancia().log(2, "No se puede abrir el fichero "+files[i].getAbsolutePath());
				}
			}
		}
		catch(Throwable e) {
			Trazador.instancia().log(3, "Error desconocido en download");
		}
		finally {
			if (zipout != null) zipout.close();
		}
	}


	/**
	 * Indica el content-type para una extensi&oacute;n de fichero.
	 */
	public static String getContentType(String ext) {
		// Lowercasing makes the lookup case-insensitive, e.g. "PDF" finds "application/pdf"; a
		// null ext throws here.
		ext = ext.toLowerCase();
		String ct =(String)_FileTypes.get(ext) ;

		// An extension not in the table, e.g. "abc", falls back to the entry stored under the
		// unknown key, which the static initializer maps to the unknown content type.
		if ( ct == null ) {
			ct = (String)_FileTypes.get(UNKNOWN_TYPE);

			if ( ct == null ) return UNKNOWN_CONTENT_TYPE;
			else return ct;

		}
		else
			return ct;
	}

	/**
	 * Obtiene la extensi&oacute;n del nombre de fichero.
	 * Devuelve "unknown" si no tiene extensi&oacute;n.
	 */
	private static String getFileExtension(String filename) {

		if (filename != null && filename.length()>0) {
			// Only the text after the last dot counts, so the sample path in main,
			// "c:/pepe/juan/AAA.aa.bb", yields "bb".
			int punto = filename.lastIndexOf(".");
			if (punto<0) return UNKNOWN_TYPE;
			else {
				// A trailing dot, as in "name.", leaves nothing after it and is treated like no
				// extension at all.
				if ( filename.length() <= punto+1) return UNKNOWN_TYPE;
				else return filename.substring(punto+1, filename.length());
				}
		}
		else return UNKNOWN_TYPE;
	}

	/**
	 * Delegates entirely to TdiFileUtilities; the result names zip entries and the
	 * Content-Disposition filename.
	 */
	private static String getFileName(String filename) {
		return TdiFileUtilities.getFilename(filename);
	}

	/**
	 * Serves both as the extension returned when none is found and as the table key for the
	 * fallback content type.
	 */
	private	static final String UNKNOWN_TYPE 			= "unknown".toLowerCase();
	private static final String UNKNOWN_CONTENT_TYPE 	= "application-stream/app".toLowerCase();

	/**
	 * Raw table from lowercase extension to content type, populated only in the static initializer
	 * below.
	 */
	private static Hashtable  _FileTypes = new Hashtable() ;

	static {
		// This entry lets getContentType resolve an unrecognized extension through the same table.
		_FileTypes.put (UNKNOWN_TYPE    , UNKNOWN_CONTENT_TYPE );
		_FileTypes.put("gif"            , "image/gif"                    );
		_FileTypes.put("txt"            , "text/plain"                   );
		_FileTypes.put("html"           , "text/html"                    );
		_FileTypes.put("shtml"          , "text/html"                    );
		_FileTypes.put("htm"            , "text/html"                    );
		_FileTypes.put("css"            , "text/css"                     );
		_FileTypes.put("xml"            , "text/xml"                     );
		_FileTypes.put("xsl"            , "text/xml"                     );
		_FileTypes.put("vcf"            , "text/x-vcard"                 );
		_FileTypes.put("pdf"            , "application/pdf"              );
		_FileTypes.put("ppt"            , "application/vnd.ms-powerpoint");
		_FileTypes.put("pps"            , "application/vnd.ms-powerpoint");
		_FileTypes.put("xls"            , "application/vnd.ms-excel"     );
		_FileTypes.put("xlb"            , "application/vnd.ms-excel"     );
		_FileTypes.put("xla"            , "application/vnd.ms-excel"     );
        _FileTypes.put("xlt"            , "application/vnd.ms-excel"     );
		_FileTypes.put("xlc"            , "application/xlc"              );
		_FileTypes.put("xlm"            , "application/vnd.ms-excel"     );
		_FileTypes.put("xlw"            , "application/vnd.ms-excel"     );
		_FileTypes.put("xld"            , "application/vnd.ms-excel"     );
		_FileTypes.put("xll"            , "application/vnd.ms-excel"     );
		_FileTypes.put("doc"            , "application/msword"           );
		_FileTypes.put("wri"            , "application/msword"           );
		_FileTypes.put("zip"            , "application/x-zip-compressed" );
		_FileTypes.put("z"              , "application/x-compress"       );
		_FileTypes.put("tgz"            , "application/x-compressed"     );
		_FileTypes.put("fm"             , "application/vnd.framemaker"   );
		_FileTypes.put("mif"            , "application/vnd.mif"          );
		_FileTypes.put("crt"            , "application/pkix-cert"        );
		_FileTypes.put("der"            , "application/pkix-cert"        );
		_FileTypes.put("cer"            , "application/pkix-cert"        );
		_FileTypes.put("crl"            , "application/x-pkcs7-crl"      );
		_FileTypes.put("jar"            , "application/java-archive"     );
		_FileTypes.put("js"             , "application/x-javascript"     );
		_FileTypes.put("hqx"            , "application/mac-binhex40"     );
		_FileTypes.put("mdb"            , "application/vnd.ms-access"    );
		_FileTypes.put("mda"            , "application/vnd.ms-access"    );
		_FileTypes.put("mde"            , "application/vnd.ms-access"    );
		_FileTypes.put("ps"             , "application/postscript"       );
		_FileTypes.put("eps"            , "application/postscript"       );
		_FileTypes.put("mpp"            , "application/vnd.ms-project"   );
		_FileTypes.put("mpt"            , "application/vnd.ms-project"   );
		_FileTypes.put("mpd"            , "application/vnd.ms-project"   );
		_FileTypes.put("swf"            , "application/x-shockwave-flash");
		_FileTypes.put("tar"            , "application/x-tar"            );
		_FileTypes.put("rtf"            , "application/rtf"              );
		_FileTypes.put("mp3"            , "audio/mpeg"                   );
		_FileTypes.put("mp2"            , "audio/x-mpeg"                 );
		_FileTypes.put("au"             , "audio/basic"                  );
		_FileTypes.put("mid"            , "audio/midi"                   );
		_FileTypes.put("midi"           , "audio/midi"                   );
		_FileTypes.put("wav"            , "audio/x-wav"                  );
		_FileTypes.put("ra"             , "audio/x-pn-realaudio"         );
		_FileTypes.put("rm"             , "audio/x-pn-realaudio"         );
		_FileTypes.put("ram"            , "audio/x-pn-realaudio"         );
		_FileTypes.put("rpm"            , "audio/x-pn-realaudio-plugin"  );
		_FileTypes.put("xbm"            , "image/x-bitmap"               );
		_FileTypes.put("bmp"            , "image/bmp"                    );
		_FileTypes.put("dib"            , "image/bmp"                    );
		_FileTypes.put("png"            , "image/png"                    );
		_FileTypes.put("jpg"            , "image/jpeg"                   );
		_FileTypes.put("jpeg"           , "image/jpeg"                   );
		_FileTypes.put("jpe"            , "image/jpeg"                   );
		_FileTypes.put("jfif"           , "image/jpeg"                   );
		_FileTypes.put("pjpeg"          , "image/jpeg"                   );
		_FileTypes.put("pjp"            , "image/jpeg"                   );
		_FileTypes.put("tif"            , "image/tiff"                   );
		_FileTypes.put("tiff"           , "image/tiff"                   );
		_FileTypes.put("mov"            , "video/quicktime"              );
		_FileTypes.put("avi"            , "video/x-msvideo"              );
	}

	/**
	 * Manual check that prints the extension and file name derived from a sample path.
	 */
	public static void main(String[] args) {
		String f = "c:/pepe/juan/AAA.aa.bb";
		System.out.println(f+":"+TdiFileDownload.getFileExtension(f));
		System.out.println(f+":"+TdiFileDownload.getFileName(f));
	}

}
