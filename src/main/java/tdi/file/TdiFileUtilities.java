package tdi.file;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import tdi.text.StringUtil;
import tdi.time.TdiQuickInstant;

public class TdiFileUtilities
{

    public static final char FileSeparator = '/';
    
    static private Class<?> cachedClass = null;

    /**
     * Obtiene la fecha del fichero (a partir del nombre).
     * Si el fichero no existe, intenta obtener la fecha en el classpath.
     */
    static public TdiQuickInstant getFileOrResourceDate(String fileOrResource)
    {
        File f = new File(fileOrResource);

        if (f.exists())
        {
            return new TdiQuickInstant(f.lastModified(), true);
        }
        else
        {
            try {
                // The class is looked up once and kept in a static field. Concurrent first calls
                // just repeat the lookup.
                Class<?> c = cachedClass;
                if (c == null)
                {
                    try {
                        c = Class.forName("tdi.file.TdiFileUtilities");
                    } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                    cachedClass = c;
                }            
                
                // The resource name is resolved relative to the tdi/file package unless it starts
                // with '/'. A missing resource gives a null URL, and the NullPointerException that
                // follows is caught below, giving null.
                URL url = c.getResource(fileOrResource);
                f = new File(url.getFile());
                
                // For a resource not on the file system, for example inside a jar, the File does
                // not exist and lastModified() returns 0.
                return new TdiQuickInstant(f.lastModified(), true);
            }
            catch (Throwable t)
            {
                return null;
            }
        }
    }
    
    /**
     * Comprueba el estado de un fichero y devuelve <code>true</code> si se cumplen todas las condiciones.
     * Los valores <code>true</code> en los par&aacute;metros requieren una determinada condici&oacute;n,
     * en cambio, si se pasan con el valor <code>false</code>, no se tienen en cuenta.
     */
    static public boolean checkFile(String path, boolean mustExist, boolean mustBeDirectory, boolean readable, boolean writable) {
        File file = new File(path);
        
        // A check runs only when its flag is true, so with all flags false the result is always
        // true.
        if (mustExist && !file.exists())
            return false;
        
        if (mustBeDirectory && !file.isDirectory())
            return false;
        
        if (readable && !file.canRead())
            return false;
        
        if (writable && !file.canWrite())
            return false;
        
        return true;
    }
    
    /**
     * Quita (<code>writable = true</code>) o pone (<code>writable = false</code>)
     * el atributo de s&oacute;lo lectura del fichero mediante el comando <code>attrib</code>.
     * Devuelve <code>false</code> si no se pudo ejecutar el comando.
     */
    public static boolean setWritePermission(String path, boolean writable) {
        String permiso = writable ? "-r": "+r";
        try {
            // "-r" clears the read-only attribute and "+r" sets it. Only a failure to start the
            // process returns false. A non-zero exit code from attrib still returns true.
            Process p = Runtime.getRuntime().exec(new String[] { "attrib", permiso, path });
            // Blocks until attrib finishes, so the attribute is already changed when this method
            // returns.
            p.waitFor();
            return true;
        }
        catch(Exception e) {
            return false;
        }
    }

    /**
     * Crea el directorio <code>directory</code>. 
     * Si no existe, lo crea.
     */
    public static File createDirectory(String directory) throws Exception {
        File dir = new File(directory);
        // The result of mkdirs is not checked. Callers that need the directory can follow with
        // checkWritableDirectory.
        if (!dir.exists())
            dir.mkdirs();
        
        return dir;
    }
    
    /**
     * Comprueba si <code>dir</code> existe, es un directorio 
     * accesible y que se puede escribir en &eacute;l.
     */ 
    public static void checkWritableDirectory(File dir) throws Exception {
        if (!dir.isDirectory())
            throw new Exception(dir.getName() + " no es un directorio");
        
        if (!dir.canWrite())
            throw new Exception("No se puede escribir en el directorio " + dir.getName());
    }

    public static String directoryFormat(String path) {
        // Null or empty gives "", so prefixing a name with the result leaves that name relative.
        if ((path == null) || (path.length() <= 0))
            return "";

        String dir = path;
        // Either separator is accepted as already terminated. Only '/' is ever appended.
        if ((dir.charAt(dir.length() - 1) != '/') && (dir.charAt(dir.length() - 1) != '\\'))
            dir += "/";

        return dir;
    }
    
    /**
     * Copia el fichero <code>fileIn</code> en <code>fileOut</code>
     */
    public static void saveAs(String fileIn, String fileOut) throws Exception {
        FileInputStream fis = new FileInputStream(new File(fileIn));
        FileOutputStream fos = new FileOutputStream(new File(fileOut));
        saveAs(fis, fos, true);
    }

    /**
     * Copia los datos del stream del entrada <code>istr</code>
     * en el de salida <code>ostr</code>. Si <code>close = true</code> cierra los streams.
     */
    public static void saveAs(InputStream istr, OutputStream ostr, boolean close) throws Exception {
        try {
            int bytesRead;
            byte[] buf = new byte[4096];
            while ((bytesRead = istr.read(buf)) != -1) {
                ostr.write(buf, 0, bytesRead);
            }
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            // With close set, both streams are closed whether or not the copy failed.
            if (close) {
                istr.close();
                ostr.close();
            }
        }
    }
    
    /**
     * Renombra el fichero <code>oldPath</code> en <code>newPath</code>.
     */
    public static boolean renameTo(String oldPath, String newPath) {
        File org = new File(oldPath);
        File dest = new File(newPath);
        
        return org.renameTo(dest);        
    }
    
    /**
     * Elimina el fichero del disco.
     */
    public static void delete(String path) {
        File file = new File(path);
        if (file.exists())
            file.delete();
    }
    
    public static void deleteRecursivo(String path) {
        File f = new File(path);
        if (f.exists()) {
            File[] contenido = f.listFiles();
            if (contenido != null) {
                // Children are removed first, so each directory is empty when its own delete runs.
                // listFiles returns null for plain files.
                for (int i = 0; i < contenido.length; i++) {
                    TdiFileUtilities.deleteRecursivo(TdiFileUtilities.directoryFormat(path) + contenido[i].getName());
                }
            }
            f.delete();
        }
    }

    /**
     * Obtiene el nombre del fichero sin ruta. 
     * Ejemplo: <br><code>getFilename("c:/pepe/juan/fichero.fpr")</code> 
     * - > <code>fichero.fpr</code>
     */
    static public String getFilename(String path) {
        if ((path == null) || (path.length() <= 0))
            return "";

        int index1 = path.lastIndexOf("/");
        int index2 = path.lastIndexOf("\\");
        if ((index1 < 0) && (index2 < 0))
            return path;

        // The later of the two separators wins, so "a/b\\c" gives "c". A trailing separator gives
        // "".
        if (index1 >= index2)
            return path.substring(index1 + 1);
        else if (index2 > index1)
            return path.substring(index2 + 1);
        else
            return path;
    }

    /**
     * Obtiene el nombre del fichero sin ruta con o sin su extensi&oacute;n. 
     * Ejemplo: <br><code>getFilename("c:/pepe/juan/fichero.fpr", false)</code> 
     * - > <code>fichero</code>
     */
    static public String getFilename(String path, boolean withExtension) {
        String fn = TdiFileUtilities.getFilename(path);
        if (!withExtension) {
            // The cut is at the first dot, so "x.tar.gz" gives "x". A leading dot at index 0 is
            // kept, so ".profile" stays ".profile".
            int index = fn.indexOf(".");
            if (index > 0)
                fn = fn.substring(0, index);
        }
        
        return fn;
    }

    /**
     * Devuelve la extensi&oacute;n del fichero.
     */
    static public String getExtension(String path) {
        String resul = "";
        // Searches the whole path, so for "dir.v2/file" the candidate "v2/file" contains a
        // separator and the result is "". A dot at index 0 also gives "".
        int index = path.lastIndexOf(".");
        if (index > 0)
            resul = path.substring(index + 1);

        if ((resul.indexOf("\\") > -1) || (resul.indexOf("/") > -1))
            resul = "";

        return resul;
    }

    /**
     * Cambia la extensi&oacute;n del fichero por el valor de <code>newExtension</code>.
     * @param filename Nombre del fichero.
     * @param newExtension Nueva extensi&oacute;n del archivo.
     * @return Nombre del fichero con la nueva extensi&oacute;n.
     */
    static public String renameExtension(String filename, String newExtension) {
        int punto = filename.lastIndexOf(".");
        // The dot is kept and only what follows it is replaced: "fichero.fpr" with "dd" gives
        // "fichero.dd". A name without a dot is returned unchanged, with no extension added.
        if (punto >= 0) {
            filename = filename.substring(0, punto + 1);
            filename += newExtension;
            return filename;
        }

        return filename;
    }

    /**
     * Indica si <code>name</code> es un nombre de fichero v&aacute;lido.
     */
    public static boolean isValidName(String name) {
        // Null is rejected, but an empty string passes.
        if ((name == null) ||
            (name.indexOf("\\") != -1) ||
            (name.indexOf("/") != -1) ||
            (name.indexOf(":") != -1) ||
            (name.indexOf("*") != -1) ||
            (name.indexOf("?") != -1) ||
            (name.indexOf("\"") != -1) ||
            (name.indexOf("<") != -1) ||
            (name.indexOf(">") != -1) ||
            (name.indexOf("|") != -1))
            return false;
        else
            return true;
    }

    /**
     * Devuelve el directorio de un path.
     * Ejemplo: <br><code>getDirectory("c:/pepe/juan/fichero.fpr")</code> 
     * - > <code>c:/pepe/juan</code>
     */
    static public String getDirectory(String path) {
        if ((path == null) || (path.length() <= 0))
            return "";
        
        File f = new File(path);
        // An existing directory is returned as given. Otherwise '/' is preferred and '\\' is used
        // only when there is no '/'.
        if (f.isDirectory())
            return path;
        
        int index = path.lastIndexOf("/");
        if (index < 0)
            index = path.lastIndexOf("\\");
        // A separator at index 0, as in "/file", gives "".
        if (index > 0)
            return path.substring(0, index);
        else
            return "";
    }

    /**
     * Lee los bytes de un <code>InputStream</code>.
     */
    public static byte[] getBytes(InputStream istr) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        saveAs(istr, buf, false);

        return buf.toByteArray();
    }

    /**
     * Devuelve la cantidad de bytes que contiene el fichero <code>path</code>.
     */
    public static long getSize(String path) {
        // Returns -1 both for a null or empty path and for a missing file, so -1 never means zero
        // bytes.
        if ((path != null) && (path.length() > 0)) {
            File f = new File(path);
            if (!f.exists())
                return -1;

            return f.length();
        }
        else {
            return -1;
        }
    }

    /**
     * Obtiene un array con todos los ficheros del <code>directorio</code>
     * que cumplen el <code>filtro</code> indicado. Si <code>pathCompleto</code>
     * es <code>false</code> no incluye el path.
     */
    public static String[] getFiles(String directorio, String filtro, boolean pathCompleto) 
    {
        File dir = new File(directorio);
        if (dir.exists()) 
        {
            File[] contenido = dir.listFiles(new TdiFileFilter(filtro));
            // listFiles returns null on an I/O error, which is reported like a missing directory,
            // as an empty array.
            if (contenido != null) 
            {
                String[] nombres = new String[contenido.length];
                for (int i = 0; i < nombres.length; i++) 
                {
                    if (pathCompleto) 
                    {
                        nombres[i] = TdiFileUtilities.directoryFormat(directorio) + contenido[i].getName();
                    }
                    else
                    {
                        nombres[i] = contenido[i].getName();
                    }
                }

                return nombres;
            }
            else 
            { 
                return new String[0];
            }
        }
        else 
        {
            return new String[0];
        }
    }

    /**
     * Extrae todos los ficheros del fichero comprimido indicado, incluyendo 
     * el path si <code>useFolderNames = true</code>. Si <code>useFolderNames = false</code>
     * los ficheros se extraen en el mismo directorio destino (<code>dirOut</code>).
     * @param fileIn Path completo del fichero ZIP.
     * @param dirOut Directorio donde se descomprimen los ficheros.
     * @param useFolderNames Si es <code>true</code>, se conservan los 
     * directorios contenidos en el ZIP y en caso contrario no.
     */
    public static void extract(String fileIn, String dirOut, boolean useFolderNames) throws Exception {
        ZipFile zipFile = null;
        
        try {
            zipFile = new ZipFile(new File(fileIn));
        }
        catch(Exception e) {
            System.out.println("Error al abrir el ZIP; " + e.getMessage());
            throw e;
        }
        
        boolean ok = true;
        // directorios y ficheros creados, para borrarlos si hay un error
        Vector<String> v = new Vector<String>();
        try {
            Enumeration entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry_i = (ZipEntry)entries.nextElement();
                if (!entry_i.isDirectory()) {
                    String path = entry_i.getName();
                    String directorio = TdiFileUtilities.getDirectory(path);
                    String nomFichero = TdiFileUtilities.getFilename(path);
                    String fileOut = "";
                    if (useFolderNames) {
                        try {
                            // Canonical paths are compared before any directory or file is created
                            // for the entry. An entry whose name climbs out with ".." or is
                            // absolute sets ok to false, so everything already extracted is
                            // removed.
                            if (!isInsideDirectory(dirOut, TdiFileUtilities.directoryFormat(dirOut) + path)) {
                                ok = false;
                                throw new Exception("La entrada queda fuera del directorio destino: " + path);
                            }
                            String directory = TdiFileUtilities.directoryFormat(dirOut) + directorio;
                            File dir = new File(directory);
                            if (!dir.exists()) {
                                TdiFileUtilities.createDirectory(directory);
                                // Only directories created here are recorded. Directories that
                                // already existed are never deleted on rollback.
                                v.addElement(directory);
                            }
                            fileOut = TdiFileUtilities.directoryFormat(dirOut) + path;
                        }
                        catch(Exception e) {
                            System.out.println("No se pudo crear el directorio; " + e.getMessage());
                            ok = false;
                            throw e;
                        }
                    }
                    else {
                        // Without folder names only the last path component is used. Entries with
                        // the same file name in different ZIP folders overwrite each other in
                        // dirOut.
                        fileOut = TdiFileUtilities.directoryFormat(dirOut) + nomFichero;
                    }
                    
                    try {
                        InputStream is = zipFile.getInputStream(entry_i);
                        if (is == null) {
                            ok = false;
                            throw new Exception("input stream es null: " + nomFichero);
                        }
                        
                        // The name is recorded before the file is opened, so a partly written file
                        // is also deleted if the copy fails.
                        v.addElement(fileOut);
                        File f = new File(fileOut);
                        FileOutputStream os = new FileOutputStream(f);
                        TdiFileUtilities.saveAs(is, os, true);
                    }
                    catch(Exception e) {
                        System.out.println("Excepción al escribir los datos; " + e.getMessage());
                        ok = false;
                        throw e;
                    }
                    
                }
            }
            
            zipFile.close();
        }
        catch(Exception e) {
            throw e;
        }
        finally {
            // Rollback runs only when a step set ok to false. Each recorded path is removed with
            // its contents.
            if (!ok) {
                for (int i = 0; i < v.size(); i++) {
                    String path_i = v.elementAt(i);
                    TdiFileUtilities.deleteRecursivo(path_i);
                }                
            }
        }
    }
    
    /**
     * Indica si <code>fileOut</code> queda dentro del directorio <code>dirOut</code>.
     */
    private static boolean isInsideDirectory(String dirOut, String fileOut) throws Exception {
        File base = new File((dirOut == null || dirOut.length() == 0) ? "." : dirOut).getCanonicalFile();
        File target = new File(fileOut).getCanonicalFile();
        // Path.startsWith matches whole name elements, so "/out2" does not count as inside "/out".
        // An empty dirOut is taken as the current directory.
        return target.toPath().startsWith(base.toPath());
    }

    /**
     * Comprime los ficheros indicados en el fichero de salida <code>zipFile</code>,
     * incluyendo el path si <code>useFolderNames = true</code>. Si <code>useFolderNames = false</code>
     * el fichero se guarda sin directorio en el zip.
     * @param filenames Nombre de los ficheros a comprimir incluyendo todo el path.
     * @param zipFile Fichero comprimido donde se introducen los ficheros.
     * @param useFolderNames Si es <code>true</code>, se conservan los nombres
     * de los directorios y en caso contrario no.
     */
    public static void compress(String[] filenames, String zipFile, boolean useFolderNames) throws Exception {
        ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(new File(zipFile))); 
        for (int i = 0; i < filenames.length; i++) {
            // With useFolderNames false, two inputs with the same base name give duplicate entry
            // names, and ZipOutputStream rejects the second with a ZipException.
            String filename_i = useFolderNames ? filenames[i] : getFilename(filenames[i]);
            zipOut.putNextEntry(new ZipEntry(filename_i));
            FileInputStream fis = new FileInputStream(filenames[i]);
            int bytesRead;
            byte[] buf = new byte[4096];
            while ((bytesRead = fis.read(buf)) != -1) {
                zipOut.write(buf, 0, bytesRead);
            }
            fis.close();
        }
        zipOut.close();
    }
    

    /**
     * Creates a path <code>path</code> relative to a <code>fBase</code> file (both must be absolute paths).
     * @param fBase file acting as a basis to the relative path calculation
     * @param path file to relativize (absolut path)
     * @return a relative path for the <code>fBase</code> file
     */
    public static String makeRelative(File fBase, String path) throws Exception
    {
        // getAbsolutePath resolves a relative file against the current directory, so the base
        // always passes the absolute check.
        String basePath = fBase.getAbsolutePath();
        return makeRelative(basePath, path);
    }


    /**
     * Changes specified path to use '/' separator character.
     */
    public static String normalizePath(String path)
    {
        // use Unix path separator
        path = StringUtil.replace(path, "\\", "/");
        // remove multiple separator characters
        while (path != null && path.indexOf("//") >= 0)
            path = StringUtil.replace(path, "//", "/");
        return path;
    }

    /**
     * Loads a file in memory and return it as an array of bytes
     */
    public static byte[] loadFile(String filename) throws Exception
    {
        BufferedInputStream bis = null;
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bis = new BufferedInputStream(new FileInputStream(filename));

            byte[] buffer = new byte[1024];
            int len = bis.read(buffer);

            // read returns -1 only at end of stream. A zero-length read keeps the loop going.
            while (len >= 0)
            {
                bos.write(buffer, 0, len);
                len = bis.read(buffer);
            }

            return bos.toByteArray();
        }
        finally
        {
            if (bis!=null)
                  bis.close();
        }
    }

    /**
     * Creates a path <code>path</code> relative to a <code>basePath</code> path (both must be absolute paths).
     *
     * @param basePath path to be used as a basis to the relative path calculation (absolute path)
     * @param path path to relativize (absolut path)
     * @return a relative path from <code>basePath</code>
     */
    public static String makeRelative(String basePath, String path) throws Exception
    {
        // To avoid problems problems with windows paths
        basePath = normalizePath(basePath);
        path = normalizePath(path);

        // On Windows "/a" is not isAbsolute(), so a leading '/' is also accepted. An empty base
        // path throws from charAt(0).
        if ((new java.io.File(basePath)).isAbsolute() == false && basePath.charAt(0) != '/')
            throw new Exception( new TdiFileUtilities().getClass().getName() + ".makeRelative() ERROR: Base path '" + basePath + "' debe ser absoluto");

        // Compared are the paths begining in the position 2 under Windows
        if ( isWindowsDrive(basePath) && isWindowsDrive(path) )
        {
            char unidad_1 =  basePath.charAt(0);
            char unidad_2 =  path.charAt(0);

            if ( Character.isLowerCase(unidad_1) )
                unidad_1 = Character.toUpperCase(unidad_1);

            if ( Character.isLowerCase(unidad_2) )
                unidad_2 = Character.toUpperCase(unidad_2);

            // Drive letters are compared case-insensitively. Once they match, the two-character
            // "X:" prefix is dropped from both, so "c:/a" becomes "/a".
            if ( unidad_1 != unidad_2)
                throw new Exception( new TdiFileUtilities().getClass().getName() + ".makeRelative() ERROR: Unidades distintas : " + Character.toUpperCase(basePath.charAt(0)) +" y " +Character.toUpperCase(path.charAt(0)) );
            else {
                basePath = basePath.substring(2);
                path = path.substring(2);
            }
        }
        else   //// si han venido con la letra del sistema
        if ( isWindowsDrive(basePath) )
            basePath = basePath.substring(2);
        else
        if ( isWindowsDrive(path) )
            path = path.substring(2);

        // make sure the base path begins with a slash
        if ( basePath.charAt(0) != '/')
            basePath = "/"+basePath;
        // a trailing '/' on the base names the same folder
        if ( basePath.length() > 1 && basePath.endsWith("/"))
            basePath = basePath.substring(0, basePath.length()-1);

        // if the path isn't absolute, return it relative to the current directory
        if ( (new java.io.File(path)).isAbsolute() == false && path.charAt(0) != '/')
           return "./" + path;

        int basePathLen = basePath.length();
        int pathLen = path.length();

        // A base of "/" makes any path relative just by dropping its leading '/'.
        if (basePathLen == 1 && pathLen == 1) // base = / and path = /
            return ".";
        else if (basePathLen == 1)
            // if the base is the root, the path is made relative
            // by removing its leading '/'
            return path.substring(1);

        // scan the common prefix of both paths
        int maxlen = Math.min(basePathLen, pathLen);
        int pos = 0;
        // The common prefix is compared character by character, not by segment, which is why the
        // next steps go back to the last '/' before pos.
        while (pos < maxlen && (basePath.charAt(pos) == path.charAt(pos)))
            ++pos;

        // One case is that the paths are the same
        if (pos == basePathLen && pos == pathLen)
            return ".";

        //   base = /temp path = /temp/p/q
        // the same path after the last bar (/)
        if (pos == basePathLen && pos < pathLen && path.charAt(pos) == '/')
            return path.substring(pos+1);

        // general case
        // searching the "equality" of the paths
        StringBuffer buffer = new StringBuffer();
        // General case, traced for base "/a/c/d" and path "/a/c/e": the common prefix stops at pos
        // 5, lastIndexOf moves pos back to the '/' at 4, the buffer gets "/e", ".." is prepended,
        // and no further '/' follows in the base, so the result is "../e". When the path is a
        // whole-segment prefix of the base, as with "/a/c/d" and "/a/c", nothing is appended and
        // the result is "..".
        if (pathLen > 1 && (pos < pathLen || basePath.charAt(pos) != '/'))
        {
            pos = basePath.lastIndexOf('/', pos - 1);
            buffer.append(path.substring(pos));
        }

        buffer.insert(0,"..");
        // Each further '/' in the base after the divergence point adds one more "../". For base
        // "/a/c" and path "/b" this gives "../../b".
        pos = basePath.indexOf('/', pos+1);

        while (pos != -1)
        {
            buffer.insert(0,"../");
            pos = basePath.indexOf('/', pos+1);
        }
        return buffer.toString();
    }


    /**
     * Returns true if <code>path</code> is a Windows drive path (example: "C:\")
     */
    private static boolean isWindowsDrive(String path)
    {
        // Any string with ':' as its second character counts, not only a letter followed by ':'.
        if (path != null 
        &&  path.length() >= 2 
        &&  path.charAt(1) == ':' )
                return true;
        else
                return false;
    }


    public static void test (String base, String path)
    {
        // Each case catches its own exception, so one failing case does not stop the rest in main.
        try {
            System.out.print("Base:[" + new File(base) + "] path: [" + path + "] ");
            System.out.println("--> relative:[" + makeRelative (base, path) + "]");
        }
        catch(Exception s)
        {
            System.out.println("***" + s.getMessage());
        }
    }

    
    public static void main(String[] args) 
    {
        try 
        {
            test("", "");
            test("/", "/");
            test("a", "b");
            test("/a", "/b");
            test("/a/c", "/b");
            test("/a/c", "/a");
            test("/a/c", "/a/c/d");
            test("/a/c/d", "/a/c");
            test("/a/c/d", "/a/c/e");
            test("/a/c/d", "/a/c/e/f");
            test("c:/", "c:/");
            test("c:/", "d:/");
            test("c:/a", "c:/b");
            test("c:/a/c", "c:/b");
            test("c:/a/c", "c:/a");
            test("c:/a/c", "c:/a/c/d");
            test("c:/a/c/d", "c:/a/c");
            test("c:/a/c/d", "c:/a/c/e");
            test("c:/a/c/d", "c:/a/c/e/f");
            test("c:/a", "d");
            test("c:/a/b/c", "d/e");
            test("E:\\usuarios\\usuario1\\proyectos\\componentes\\frawa\\project", "E:\\usuarios\\usuario1\\proyectos\\componentes\\frawart\\project\\prototipo\\WEB-INF\\project\\Prototipo.dd");

            // Cambio de extensión de un fichero
            String f1 = "c:/pepe/juan/fichero.fpr";
            String newExtension = "dd";
            System.out.println("Renombrando extensi\u00f3n de " + f1 + " a " + newExtension);
            String f2 = TdiFileUtilities.renameExtension(f1, newExtension);
            System.out.println("RESULTADO:" + f2);
        }
        catch(Exception e) {
            System.out.println("Exception : " + e.toString());
            e.printStackTrace();
        }   
    }

}
