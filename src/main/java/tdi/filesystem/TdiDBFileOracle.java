package tdi.filesystem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import tdi.database.TdiDatabaseTransaction;
import tdi.database.TdiQueryResult;
import tdi.time.TdiQuickInstant;

/**
 * Esta clase implementa una serie de métodos para el tratamiento de ficheros
 * mediante base de datos Oracle.
 */
public class TdiDBFileOracle implements TdiFile {
  /**
   * Each instance stands for one row of TdiFicheros, found by its path. The fields hold the last
   * loaded copy of that row.
   */
  TdiDatabaseTransaction _trans;
  /**
   * Stays -1 until a row is loaded; see getCodigo.
   */
  int _codigo = -1;
  int _parent;
  int _tipo;
  String _nombre;
  String _pathAbs;
  Hashtable _htAttributes;
  TdiQuickInstant _lastModified;

  int _length;
  String _parentPath;

  // Constantes necesarias para el acceso a BBDD
  public static final String TABLENAME = "TdiFicheros";
  public static final String SEQNAME = "SeqFicheros";

  // Constantes generales
  public static final int TYPE_FOLDER = 1;
  public static final int TYPE_FILE = 2;
  /**
   * Code of the root, which has no row, and the PARENT value of top-level rows.
   */
  public static final int INVALID_CODE = -1;

  /**
   * Returned by the load methods when no row matches; they return 0 when a row was loaded.
   */
  public static final int SQL_NOT_FOUND = 100;


  /**
   * Crea una instancia del fichero. El path absoluto es el nombre interno
   * de la clave; un path vacío representa la raíz.
   *
   * @param pathAbs   path absoluto del fichero que se desea construir.
   */
  public TdiDBFileOracle(TdiDatabaseTransaction trans, String pathAbs) {
    _trans = trans;
    _pathAbs = pathAbs;

    String path = pathAbs;

    // Backslashes become '/' only to split the path; _pathAbs keeps the text as given and is what
    // PATHABS is matched against. For example "docs\a.txt" gives parent "docs" and name "a.txt",
    // "/a" gives parent "" (the root), and "a" gives no parent. pathAbs must not be null.
    path = path.replace('\\', '/');
    int idx = path.lastIndexOf("/");
    if (idx > -1) { // Si la ruta no tiene directorio padre, entonces es la raíz del sistema,
      //que no existe como padre (al menos en este tipo de sistemas)
      _parentPath = path.substring(0, idx);
      _nombre = path.substring(idx + 1, path.length());
    } else {
      _parentPath = null;
      _nombre = pathAbs;
    }

    _htAttributes = new Hashtable();
  }

  /**
   * Elimina el fichero o carpeta.
   *
   * @param recursive La forma en que se eliminarán las carpetas,
   *        cuando no se indica eliminarlo recursivamente solo se elimina
   *        si el directorio está vacío.
   */
  public void delete(boolean recursive)throws IOException{
    if (_trans == null) {
      throw new IOException("El objeto se debe crear con una transacción");
    }
    try {
      if (!exists()) {
        throw new IOException("El fichero no existe");
      }

      if (isDirectory()) {
        // Children are read directly from the table, so a failed listing raises an error here.
        String[] hijos = readChildren();
        if (!recursive && hijos.length > 0) {
          // Si se ha indicado no ser recursivo y la carpeta tiene ficheros colgando,
          // se lanza la excepción
          throw new IOException(
              "No se puede borrar el directorio porque tiene ficheros colgando");
        } else {
          // Se borran todos los ficheros que cuelgan recursivamente
          for (int i = 0; i < hijos.length; i++){
            // Children are removed before this row, so no row is left pointing at a removed
            // parent. Each child removes its own subtree the same way.
            new TdiDBFileOracle(_trans, hijos[i]).delete(true);
          }
        }
      }

        // Se borra el registro del propio fichero
        StringBuffer sqlStr = new StringBuffer();
        // The row is removed by the code that exists() just loaded.
        sqlStr.append("DELETE FROM ").append(TABLENAME).append(" WHERE CODIGO = ?");
        Object[] params = new Object[1];
        params[0] = new Integer(_codigo);
        _trans.update(new String(sqlStr), params);
    }catch(Throwable t){
      // Any failure, including SQL errors, surfaces as an IOException carrying only the message of
      // the cause.
      throw new IOException(t.getMessage());
    }
  }

  /**
   * Devuelve true si existe el fichero o carpeta.
   * Carga los datos del fichero desde BBDD.
   *
   * @return  <code>true</code> si existe, <code>false</code> que no.
   */
  public boolean exists() throws IOException{
    if (_trans == null){
      throw new IOException("El objeto se debe crear con una transacción");
    }
    try{
      // Every call re-reads the row by path and overwrites the type, name, attributes, date and
      // length held here. The getters that call it therefore reflect the table, and each call
      // costs one query.
      boolean retVal = (loadFromAbsolutePath() != SQL_NOT_FOUND);
      return retVal;
    }catch(Throwable t){
      throw new IOException(t.getMessage());
    }
  }

  /**
   * Devuelve el path absoluto de este fichero.
   *
   * @return  El path absoluto de este fichero.
   */
  public String getAbsolutePath(){
    return _pathAbs;
  }

  /**
   * Devuelve el nombre del archivo.
   *
   * @return  El nombre
   */
  public String getName(){
    return _nombre;
  }

  /**
   * Obtiene el path del padre de este fichero.
   *
   * @return  El path absoluto del padre de este fichero.
   */
  public String getParent(){
    return _parentPath;
  }

    /**
   * Obtiene el fichero padre.
   *
   * @return  Un fichero con el padre de este, si no existe devuelve null.
   */
  public TdiFile getParentFile()throws IOException{
    if(this._parentPath == null){
      return null;
    }
    return new TdiDBFileOracle(_trans, _parentPath);
  }

  /**
   * Devuelve <code>true</code> si este fichero es un directorio.
   *
   * @return  <code>true</code> si es un directorio, <code>false</code> si no.
   */
  public boolean isDirectory()throws IOException{
    if (_trans == null) {
      throw new IOException("El objeto se debe crear con una transacción");
    }
    try {
      if (!exists()) {
        return false;
      }

      if (_tipo == TYPE_FOLDER){
        return true;
      }else {
        return false;
      }
    } catch (Throwable t) {
      throw new IOException(t.getMessage());
    }
  }

  /**
   * Devuelve <code>true</code> si este fichero es un fichero.
   *
   * @return  <code>true</code> si es un fichero, <code>false</code> si no.
   */
  public boolean isFile()throws IOException{
   if (_trans == null) {
      throw new IOException("El objeto se debe crear con una transacción");
    }
    try {
      if (!exists()) {
        return false;
      }

      if (_tipo == TYPE_FILE){
        return true;
      }else {
        return false;
      }
    } catch (Throwable t) {
      throw new IOException(t.getMessage());
    }
  }

  /**
   * Devuelve la última fecha de modificación del fichero.
   * La fecha se devuelve como un número de segundos
   * desde 1/1/70
   *
   * @return  Una fecha con el último momento de modificación de este fichero,
   *  0L se no existe el fichero
   */
  public long lastModified()throws IOException{
    if (_trans == null) {
      throw new IOException("El objeto se debe crear con una transacción");
    }
    try {
      if (!exists()) {
        return 0L;
      }

      // For the root this is the time of the last load, since the root has no row.
      return _lastModified.getSecondsFrom1970();

    } catch (Throwable t) {
      throw new IOException(t.getMessage());
    }
  }

  /**
   * Devuelve el tamaño del fichero.
   *
   * @return  Devuelve 0 si el fichero no existe.
   */
  public long length()throws IOException{
    if (_trans == null) {
      throw new IOException("El objeto se debe crear con una transacción");
    }
    try {
      if (!exists()) {
        return 0L;
      }

      return (long)_length;

    } catch (Throwable t) {
      throw new IOException(t.getMessage());
    }
  }

  /**
   * Listado de archivos y carpetas que cuelgan de la carpeta.
   * Devuelve los paths absolutos de cada fichero.
   *
   * @return  Un array con los paths absolutos de los ficheros
   *          que cuelgan de este directorio,
   *          vacío si no tiene hijos
   */
  public String[] list(){
    // Any failure, including a missing transaction, yields an empty array rather than an
    // exception.
    try{
      if(!isDirectory()){
        return new String[0];
      }
      return readChildren();
    }catch(Exception e){
      return new String[0];
    }
  }

  /**
   * Listado de archivos y carpetas que cuelgan de la carpeta.
   *
   * @return  Un array con cada uno de los ficheros
   *          que cuelgan de este directorio,
   */
  public TdiFile[] listFiles(){
    String[] strAux = list();
    // Built from the paths only; each entry loads its own row when first queried.
    TdiDBFileOracle[] retVal = new TdiDBFileOracle[strAux.length];
    for(int i=0; i<strAux.length; i++){
      retVal[i] = new TdiDBFileOracle(_trans, strAux[i]);
    }
    return retVal;
  }

  /**
   * Listado de archivos y carpetas que cuelgan de la carpeta que cumplan
   * con el filtro
   * Devuelve los paths absolutos de cada fichero.
   *
   * @param   filter     FilenameFilter  Filtro.
   * @return  Un array con los paths absolutos de los ficheros
   *          que cuelgan de este directorio,
   *          vacío si no tiene hijos
   */
  public String[] list(java.io.FilenameFilter filter){
    String[] strAux = list();
    Vector vecValores = new Vector();
    for (int i = 0; i < strAux.length; i++) {
      // java.io.File is used only to split the stored path into parent and name for the filter.
      java.io.File fileAux = new java.io.File(strAux[i]);
      if (filter.accept(fileAux.getParentFile(), fileAux.getName())) {
        vecValores.addElement(strAux[i]);
      }
    }
    String[] retVal = new String[vecValores.size()];
    for (int i=0; i < retVal.length; i++){
      retVal[i] = (String)vecValores.elementAt(i);
    }
    return retVal;
  }

  /**
   * Listado de archivos y carpetas que cuelgan de la carpeta que cumplan
   * con el filtro.
   *
   * @param   filter  FilenameFilter  Filtro.
   * @return  Un array con cada uno de los ficheros
   *          que cuelgan de este directorio,
   */
  public TdiFile[] listFiles(java.io.FilenameFilter filter){
    String[] strAux = list(filter);
    TdiDBFileOracle[] retVal = new TdiDBFileOracle[strAux.length];
    for(int i=0; i<strAux.length; i++){
      retVal[i] = new TdiDBFileOracle(_trans, strAux[i]);
    }
    return retVal;
  }

  /**
   * Crea el directorio con el nombre especificado.
   */
  public void mkdir()throws IOException{

    TdiDBFileOracle parentFile = (TdiDBFileOracle)getParentFile();
    // A path with no '/' has no parent and needs no parent check.
    if (parentFile != null) { // El padre de la raíz es null
      if (!parentFile.exists()) {
        throw new IOException("La carpeta padre no existe");
      } else if (!parentFile.isDirectory()){
        throw new IOException("La carpeta padre no es un directorio");
      }
    }

    if (exists()) {
      if (isFile()) {
        throw new IOException("Ya existe un fichero con ese nombre");
      }
      else {
        throw new IOException("Ya existe un directorio con ese nombre");
      }
    }

    // create reads _tipo, so it must be set before the insert.
    this._tipo = TYPE_FOLDER;

    try {
      this.create();
    } catch (Exception e) {
      e.printStackTrace();
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Crea el directorio con el nombre especificado.
   */
  public void mkdirs()throws IOException{
    TdiDBFileOracle parentFile = (TdiDBFileOracle)getParentFile();
    if (parentFile != null) { // El padre de la raíz es null
      if (!parentFile.exists()) {
        // Missing ancestors are created first, recursively, up to a path with no parent.
        parentFile.mkdirs();
      }
      if (!parentFile.isDirectory()) {
        throw new IOException("La carpeta padre no es un directorio");
      }
    }

    if (exists()) {
      if (isFile()) {
        throw new IOException("Ya existe un fichero con ese nombre");
      } else {
        throw new IOException("Ya existe un directorio con ese nombre");
      }
    }

    this._tipo = TYPE_FOLDER;

    try {
      create();
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Mueve el fichero/directorio con el nombre especificado, por lo
   * tanto cambia el path también.
   * Si se desea que el fichero se elimine del origen se debe usar
   * setParent.
   *
   * @param name      Nuevo nombre de fichero.
   * @see #setParent(TdiFile parent)
   */
  public void rename(String name)throws IOException{
    // The target keeps the same parent, and renaming onto an existing path is refused. A path
    // without '/' has no parent and the new name is the whole path.
    String pathNuevo = (getParent() == null) ? name : getParent() + "/" + name;
    TdiDBFileOracle fAux = new TdiDBFileOracle(_trans, pathNuevo);
    if(fAux.exists()){
      throw new IOException("El fichero destino ya existe");
    }
    try{
      // The stored path is rebuilt from the parent path. The fields below change only after the
      // row is updated.
      update(null, null, name, pathNuevo, null, null);
      _nombre = name;
      _pathAbs = pathNuevo;

      // Si es un directorio se tienen que actualizar recursivamente
      // todos los colgantes
      if(isDirectory()){
        TdiFile[] arrFiles = listFiles();
        for(int i=0; i<arrFiles.length; i++){
          // Passing this makes each child take this folder's code and new path as its prefix. A
          // child folder then does the same for its own children, rewriting PATHABS down the whole
          // tree.
          arrFiles[i].setParent(this);
        }
      }
    }catch(Exception e){
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Pone la última fecha de modificación del fichero.
   * La fecha se indica como un número desde 1/1/70.
   *
   * @param time      La nueva fecha.
   */
  public void setLastModified(long time)throws IOException{
    try{
      if(exists()){
        // Only an existing row is updated; otherwise the value is just kept in this object. exists
        // has already reloaded the other fields from the table.
        update(null, null, null, null, new TdiQuickInstant(time), null);
      }
      _lastModified = new TdiQuickInstant(time);
    }catch(Exception e){
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Mueve el fichero a un nuevo fichero padre.
   *
   * @param parent       Nuevo padre
   */
  public void setParent(TdiFile parent)throws IOException{
    if (parent instanceof TdiDBFileOracle) {
      try {
        // No se permite mover un directorio a uno de sus hijos
        if (isDirectory() && (parent.getAbsolutePath().equals(getAbsolutePath())
            || parent.getAbsolutePath().startsWith(getAbsolutePath() + "/"))) {
          throw new Exception("No se puede mover a un hijo de su mismo árbol");
        }
        update(new Integer(((TdiDBFileOracle)parent).getCodigo()),
               null, null, parent.getAbsolutePath()+"/"+_nombre,
               null, null);
        // The in-memory fields change only after the row update has gone through, so a failed
        // update leaves this object on its old path.
        _parentPath = parent.getAbsolutePath();
        _parent = ((TdiDBFileOracle)parent).getCodigo();
        _pathAbs = parent.getAbsolutePath()+"/"+_nombre;
        // Si es un directorio se tienen que actualizar recursivamente
        // todos los colgantes
        if (isDirectory()) {
          TdiFile[] arrFiles = listFiles();
          for (int i = 0; i < arrFiles.length; i++) {
            // Same recursive rewrite as in rename: each child gets this folder's code and path as
            // its new parent.
            arrFiles[i].setParent(this);
          }
        }
      } catch (Exception e) {
        throw new IOException(e.getMessage());
      }
    }
    else {
      throw new IOException("El fichero parent no es un TdiDBFileOracle");
    }
  }

  /**
   * Copia el fichero o árbol de ficheros a un nuevo padre.
   *
   * @param parent       Nuevo padre
   */
  public void copy(TdiFile parent)throws IOException{
    if (parent instanceof TdiDBFileOracle) {
      TdiDBFileOracle fAux = new TdiDBFileOracle(_trans,
                                                 parent.getAbsolutePath() + "/" +
                                                 _nombre);
      if (fAux.exists()) {
        throw new IOException("El fichero destino ya existe");
      }
      // Folders are rebuilt under the target and their children copied into the new folder. Files
      // are copied by streaming the content from read into write.
      if (isDirectory()) {
        // No se permite copiar un directorio a uno de sus hijos
        if (fAux.getAbsolutePath().startsWith(getAbsolutePath() + "/")) {
          throw new IOException("No se puede copiar a un hijo de su mismo árbol");
        }
        fAux.mkdir();
        TdiFile[] arrFiles = listFiles();
        for (int i = 0; i < arrFiles.length; i++) {
          arrFiles[i].copy(fAux);
        }
      } else {
        InputStream is = read();
        fAux.write(is);
        is.close();
      }
    }
    else {
      throw new IOException("El fichero parent no es un TdiDBFileOracle");
    }
  }

  /**
   * Añade nuevos atributos al fichero.
   *
   * @param name       String  Nombre del atributo.
   * @param value      Object  Valor del atributo, se utiliza el resultado de toString.
   */
  public void setAttribute(String name, Object value)throws IOException{
    try{
      // exists() reloads the attributes from the row, so the new one is put after it.
      boolean existe = exists();
      _htAttributes.put(name, value);
      if(existe){
        update(null, null, null, null, null, null);
      }
    }catch(Exception e){
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Obtiene el valor de un atributo.
   *
   * @param name       String  Nombre del atributo.
   * @return   El valor introducido, que se obtiene con toString del registro de la BBDD
   */
  public Object getAttribute(String name){
    return getAttributes().get(name);
  }

  /**
   * Obtiene todos los atributos.
   *
   * @return   La HashTable completa con los atributos y sus valores.
   */
  public Hashtable getAttributes(){
    // Loads the row first, as the other getters do; if it cannot be read the attributes held here
    // are returned.
    try{
      exists();
    }catch(IOException e){
    }
    return _htAttributes;
  }

  /**
   * Abre el fichero especificado y devuelve una entrada para leer su
   * contenido.
   *
   * @return          Flujo de entrada para leer el contenido del fichero.
   */
  public InputStream read()throws IOException{
    if(!exists()){
      throw new IOException("El fichero no existe");
    }
    if(isDirectory()){
      throw new IOException("No se puede abrir para lectura un directorio");
    }
    try{
      StringBuffer sqlStr = new StringBuffer();
      sqlStr.append("SELECT FICHERO FROM ").append(TABLENAME);
      sqlStr.append(" WHERE CODIGO = ").append(_codigo);
      byte[] b = _trans.readBinary(new String(sqlStr));

      return new ByteArrayInputStream(b);
    }catch(Exception e){
      throw new IOException(e.getMessage());
    }
  }

/**
   * Abre el fichero especificado y escribe el contenido del InputStream pasado
   * como parámetro.
   * Lanza una IOException si existe un directorio con el mismo nombre.
   *
   * @param is  flujo de entrada con el contenido que se desea guardar en el fichero.
   */
  public void write(InputStream is)throws IOException{
    boolean existe = exists();
      if (existe && isDirectory()) {
        throw new IOException("Existe un directorio con ese nombre");
      }
      try {
        // The content is read first, so _length is the number of bytes written. The row fields are
        // written first and the content separately afterwards.
        byte[] datos = is.readAllBytes();
        _lastModified = new TdiQuickInstant();
        _length = datos.length;
        // Si se quiere crear se lanza el comando insert en cambio si
        // existe se actualiza
        _tipo = TYPE_FILE;
        // An existing file keeps its row and is updated; a new one gets a row from create.
        if(existe){
          update(null, null, null, null, new TdiQuickInstant(), new Integer(_length));
        }else{
          create();
        }

        // Además de guardar los datos correspondientes del registro, cuando
        // se guarda el fichero se guarda asimismo su contenido
        StringBuffer sqlStr = new StringBuffer();
        sqlStr.append("UPDATE ").append(TABLENAME);
        sqlStr.append(" SET FICHERO = ? WHERE CODIGO = ").append(_codigo);

        _trans.writeBinary(new String(sqlStr), new ByteArrayInputStream(datos));
      } catch (Exception e) {
        throw new IOException(e.getMessage());
    }
  }

  /***************************************************************************/
  /*                         MÉTODOS PRIVADOS                                        */
  /***************************************************************************/

  /**
   * Carga desde BBDD a partir del código
   */
  private int loadFromCode() throws Exception{

    StringBuffer sqlStr = new StringBuffer();
    sqlStr.append("SELECT PARENT, TIPO, NOMBRE, PATHABS, ATTRIBUTES, ");
    sqlStr.append("LASTMODIFIED, LENGTH FROM ").append(TABLENAME).append(" WHERE CODIGO = ?");
    Object[] params = new Object[1];
    params[0] = new Integer(_codigo);
    TdiQueryResult rs = _trans.query(new String(sqlStr), params);
    if (rs.getNumRecords() > 0) {
      _parent = rs.getInt(0,0);
      _tipo = rs.getInt(0,1);
      _nombre = rs.getString(0,2);
      _pathAbs = rs.getString(0,3);
      loadAttributesFromString(rs.getString(0,4));
      _lastModified = rs.getInstant(0,5);
      _length = rs.getInt(0,6);
      return 0;
    }else{
      return SQL_NOT_FOUND;
    }
  }

  /**
   * Carga desde BBDD a partir del path absoluto
   */
  private int loadFromAbsolutePath() throws Exception{
    // El path puede ser vacío, se considera que es la raíz, y ésta BBDD,
    // no existe como tal, de forma que se entiende que el fichero existe,
    // pero simplemente se cargan todas sus características dando valores
    // predeterminados
    if(getAbsolutePath() == null || getAbsolutePath().equals("")){
      // The empty path is the root, which has no row. It always reports as an existing folder with
      // code -1, and top-level rows store -1 as PARENT, so readChildren on the root finds them.
      _codigo = INVALID_CODE;
      _parent = INVALID_CODE;
      _tipo = TYPE_FOLDER;
      _nombre = "";
      loadAttributesFromString("");
      _lastModified = new TdiQuickInstant();
      _length = 0;
      return 0;
    }

    StringBuffer sqlStr = new StringBuffer();
    sqlStr.append("SELECT CODIGO, PARENT, TIPO, NOMBRE, ATTRIBUTES, ");
    sqlStr.append("LASTMODIFIED, LENGTH FROM ").append(TABLENAME).append(" WHERE PATHABS = ?");
    Object[] params = new Object[1];
    params[0] = getAbsolutePath();
    TdiQueryResult rs = _trans.query(new String(sqlStr), params);
    if (rs.getNumRecords() > 0) {
      _codigo = rs.getInt(0,0);
      _parent = rs.getInt(0,1);
      _tipo = rs.getInt(0,2);
      _nombre = rs.getString(0,3);
      loadAttributesFromString(rs.getString(0,4));
      _lastModified = rs.getInstant(0,5);
      _length = rs.getInt(0,6);
      return 0;
    }else{
      return SQL_NOT_FOUND;
    }
  }

  /**
   * Carga los atributos con el String pasado como parámetro, que sigue las normas:
   * <nombre>=<valor>
   * <salto de línea>
   */
  private void loadAttributesFromString(String attributes){
    _htAttributes = new Hashtable();
    if(attributes == null){
      return;
    }
    // One "name=value" per line, and the key ends at the first '='. So "a=1=2" gives key "a" and
    // value "1=2". Lines without '=' and empty lines are dropped, and every value comes back as a
    // String.
    StringTokenizer st = new StringTokenizer(attributes, "\n");
    while(st.hasMoreTokens()){
      String strToken = st.nextToken();
      int idx = strToken.indexOf("=");
      if(idx > -1){
        _htAttributes.put(strToken.substring(0, idx), strToken.substring(idx+1));
      }
    }
  }

  /**
   * Utilizando el mismo formato que para loadAttributesFromString devuelve un String
   * con los atributos actuales, para ser guardado en BBDD
   */
  private String getStringFromAttributes(){
    StringBuffer retVal = new StringBuffer();
    Enumeration e = _htAttributes.keys();
    while(e.hasMoreElements()){
      // Keys must be Strings, and values are written with toString. A key holding '=', or a key or
      // value holding a newline, will not read back the same.
      String key = (String)e.nextElement();
      retVal.append(key).append("=").append(_htAttributes.get(key)).append("\n");
    }
    return new String(retVal);
  }






  /********************************/
  /*        MÉTODOS SQL          */
  /******************************/

  /**
   * Crea una fila en la tabla de ficheros
   */
  private void create()throws Exception{
    StringBuffer sqlStr = new StringBuffer();

    sqlStr.append("INSERT INTO ").append(TABLENAME).append("(CODIGO, PARENT, TIPO, NOMBRE, PATHABS, ");
    sqlStr.append("ATTRIBUTES, LASTMODIFIED, LENGTH) VALUES (");
    // CODIGO comes from the sequence, and LASTMODIFIED is set to now rather than to the value held
    // here.
    sqlStr.append(SEQNAME).append(".NEXTVAL, ?, ?, ");
    sqlStr.append("?, ?, ?, ?, ?)");

    Object[] params = new Object[7];
    // The parent's code is looked up by its path. A path without '/' has no parent file and gets
    // -1, the same code the root uses.
    if (getParentFile() != null) {
      TdiDBFileOracle parentFile = (TdiDBFileOracle)getParentFile();
      if (!parentFile.exists()) {
        throw new IOException("La carpeta padre no existe");
      }
      params[0] = new Integer(parentFile.getCodigo());
    } else {
      params[0] = new Integer(INVALID_CODE);
    }

    params[1] = new Integer(_tipo);
    params[2] = _nombre;
    params[3] = getAbsolutePath();
    params[4] = getStringFromAttributes();
    params[5] = new TdiQuickInstant();
    params[6] = new Integer(_length);

    _trans.update(new String(sqlStr), params);
    // Lee la fila nueva para conocer el CODIGO que ha dado la secuencia
    loadFromAbsolutePath();
  }

  /**
   * Actualiza una fila en la tabla de ficheros
   */
  private void update(Integer parentNew, Integer tipoNew, String nombreNew,
                      String pathAbsNew,
                      TdiQuickInstant lastModifiedNew,
                      Integer lengthNew)
                      throws Exception {
    // Every column is rewritten. A null argument keeps the value held in this object; an object
    // whose row was never loaded (e.g. from listFiles) loads it first. ATTRIBUTES always comes
    // from the in-memory table.
    getCodigo();
    StringBuffer sqlStr = new StringBuffer();

    sqlStr.append("UPDATE ").append(TABLENAME);
    sqlStr.append(" SET PARENT = ?, TIPO = ?, NOMBRE = ?, ");
    sqlStr.append("PATHABS = ?, ATTRIBUTES = ?, LASTMODIFIED = ?, LENGTH = ? WHERE CODIGO = ?");


    Object[] params = new Object[8];
    if(parentNew != null){
      params[0] = parentNew;
    }else if(getParentFile() != null){
      params[0] = new Integer(((TdiDBFileOracle)getParentFile()).getCodigo());
    }else{
      params[0] = new Integer(INVALID_CODE);
    }

    if(tipoNew != null){
      params[1] = tipoNew;
    }else{
      params[1] = new Integer(_tipo);
    }

    if(nombreNew != null){
      params[2] = nombreNew;
    }else{
      params[2] = _nombre;
    }

    if(pathAbsNew != null){
      params[3] = pathAbsNew;
    }else{
      params[3] = getAbsolutePath();
    }

    params[4] = getStringFromAttributes();

    if(lastModifiedNew != null){
      params[5] = lastModifiedNew;
    }else{
      params[5] = this._lastModified;
    }

    if(lengthNew != null){
      params[6] = lengthNew;
    }else{
      params[6] = new Integer(_length);
    }

    params[7] = new Integer(_codigo);


    _trans.update(new String(sqlStr), params);
  }

  /**
   * Carga todos los hijos de una carpeta.
   * Se debe conocer previamente el código padre
   */
  private String[] readChildren()throws Exception{
    StringBuffer sqlStr = new StringBuffer();
    sqlStr.append("SELECT PATHABS FROM ").append(TABLENAME);
    sqlStr.append(" WHERE PARENT = ?");
    Object[] params = new Object[1];
    params[0] = new Integer(_codigo);
    TdiQueryResult rs = _trans.query(new String(sqlStr), params);
    // The query uses _codigo, so the row must be loaded first; list does that through isDirectory.
    String[] retVal = new String[rs.getNumRecords()];
    for (int i = 0;i < rs.getNumRecords(); i++){
      retVal[i] = rs.getString(i, 0);
    }
    return retVal;
  }

  /*          GETTERS AND SETTERS             */

  protected int getCodigo()throws IOException{
    try{
      // The code is loaded lazily from the path. For the root it stays -1 after loading.
      if(_codigo == INVALID_CODE){
        loadFromAbsolutePath();
      }
      return _codigo;
    }catch(Exception e){
      throw new IOException(e.getMessage());
    }
  }

}
