package tdi.trazas;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tdi.file.TdiFileUtilities;
import tdi.gen.TdiProperties;
import tdi.gen.TdiSorter;
import tdi.text.StringUtil;
import tdi.text.TextFormatter;
import tdi.time.TdiQuickInstant;
import tdi.time.TdiQuickTimeOperations;

public class Trazador 
{

	
	////////////////////////////////////////////////////////
	// ESTAS LÍNEAS DE LOG SON DE DESARROLLO
	/**
	* Escribe una línea en el LOG con el punto de la llamada en el código
	* Sólo se añade al log si el nivel de la traza es aceptado por el trazador
	*/
	public void current(int level)
	{
		
		Exception e = new Exception();
		
		StackTraceElement[] stack;

		stack = e.getStackTrace();
		
		if ( stack.length > 1 ) {
			// stack[0] is current() itself; stack[1] is the code that called it.
			log(level, stack[1].toString() );
		} else {
			log(level, this.getClass().getName() + "current() Pila no disponible");
		}
		
	}
	public String getDirectorio() {
		return _directorio;
	}	
	////////////////////////////////////////////////////////
	
	
	
	////////////////////////////////////////////////////////
	// Estas líneas son de desarrollo
	/**
	 * Traza a los distintos outputs tan solo la línea de código desde donde se llama. Es útil cuando 
	 * queremos mantener depuración sin llenar el log de información. 
	 * 
	 * Para facilitar el trazado se añade a cada línea el instante en milisegundos en el que
	 * se vuelca la traza. Esto permite calcular fácilmente la cantidad de tiempo que se ha invertido
	 * en la ejecución de tareas concretas.
	 * 
	 */
	public static void f(String message) {

		// Este if permite aumentar el rendimiento al evitarnos la creación de la traza
	    if ( !instancia().isLoggable(1) ) return;
		
	    try {
			throw new Exception();
		  } 
		  catch (Exception e) {
		    
			  ByteArrayOutputStream baos = new ByteArrayOutputStream();
		      PrintWriter pw = new PrintWriter(baos);
		      e.printStackTrace(pw);
		      pw.close();
	    	    	    	    	
		      String cadena = baos.toString();
		      StringTokenizer st = new StringTokenizer(cadena, "\n");
		      ArrayList lineas = new ArrayList();
		      while ( st.hasMoreTokens() ) {
		    	  String linea = st.nextToken();
		    	  lineas.add(linea);
		      }
		      
		      String msg = "";
		      if ( message != null && message.length() > 0 ) {
		    	  msg = "   [" + message + "]";
		      }
		      
		      // Si hay un error en la pila, lineas tendrá menos de tres elementos
		      String traza;
		      if ( lineas.size() < 3 ) {
		    	  traza = " >>> DEBUG (" + System.currentTimeMillis() + "): ERROR. PILA NO VALIDA"
		    	  	+ msg;
		      } else {
		    	  // Index 0 is the exception header and index 1 is this method's own frame, so
		    	  // index 2 is the caller of f().
		    	  traza = " >>> DEBUG (" + System.currentTimeMillis() + "):" + (String) lineas.get(2)
		          	+ msg;
		      }
		      
		      instancia().log(1, traza);
		      
		  }
		
	}
	////////////////////////////////////////////////////////	
	
	
	////////////////////////////////////////////////////////
	/**
	 * Traza a los distintos outputs tan solo la línea de código desde donde se llama. Es útil cuando 
	 * queremos mantener depuración sin llenar el log de información. 
	 * 
	 * Para facilitar el trazado se añade a cada línea el instante en milisegundos en el que
	 * se vuelca la traza. Esto permite calcular fácilmente la cantidad de tiempo que se ha invertido
	 * en la ejecución de tareas concretas.
	 * 
	 */
	public static void f() {
		
		// Este if permite aumentar el rendimiento al evitarnos la creación de la traza		
	    if ( !instancia().isLoggable(1) ) return;
		
	    try {
			throw new Exception();
		  } 
		  catch (Exception e) {
		    
			  ByteArrayOutputStream baos = new ByteArrayOutputStream();
		      PrintWriter pw = new PrintWriter(baos);
		      e.printStackTrace(pw);
		      pw.close();
	    	    	    	    	
		      String cadena = baos.toString();
		      StringTokenizer st = new StringTokenizer(cadena, "\n");
		      ArrayList lineas = new ArrayList();
		      while ( st.hasMoreTokens() ) {
		    	  String linea = st.nextToken();
		    	  lineas.add(linea);
		      }
		      
		      // Si hay un error en la pila, lineas tendrá menos de tres elementos
		      String traza;
		      if ( lineas.size() < 3 ) {
		    	  traza = " >>> DEBUG (" + System.currentTimeMillis() + "): ERROR. PILA NO VALIDA";
		      } else {
		    	  traza = " >>> DEBUG (" + System.currentTimeMillis() + "):" + (String) lineas.get(2);
		      }
		      
		      instancia().log(1, traza);
		      
		  }
		
	}
	///////////////////////////////////////////////////////
	
	/**
	 * Devuelve un objeto Trazador para trazar globalmente en todo el programa.
	 * Con esta función se consigue un patrón singleton. La configuración de
	 * este objeto está dentro del fichero "trazas.properties" que debe estar accesible
	 * desde el classpath.
	 * En "trazas.properties" se configuran todas las posibles trazas.
	 * 
	 */
	private static Trazador _instancia = null;
	static final String _properties = "/trazas.properties";
	/**
	 * Created on first use from the classpath resource /trazas.properties.
	 */
	public static synchronized Trazador instancia() {
		
		if ( _instancia == null ) {
			_instancia = new Trazador(_properties);
		}
		
		return _instancia;
		
	}
	
	/**
	 * Devuelve true si el nivel especificado es válido
	 * El uso adecuado es el siguiente
	 * 
	 * 		if ( !instancia().isLoggable(nivel) ) return;
	 * 		instancia().log(nivel, "Mensaje con mucho detalle " + ...)
	 */
	public boolean isLoggable(int level) {
	   
		// Comprobar si el nivel es aceptado
		if ( !_activar ) return false;
		
		// A level equal to _nivelMinimo is accepted.
		if ( level < _nivelMinimo ) return false;
		else return true;
		
	}
	
/**
 * ACCESO A NIVEL DE TRAZA
 */
	
	/**
	 * Escribe un mensaje como traza de máxima prioridad. Se usará normalmente para
	 * pequeñas trazas de depuración.
	 * 
	 */
	public void log(String texto) {
		// Integer.MAX_VALUE passes any minimum level and, with the default _nivelPila, always
		// appends the call stack.
		this.log(Integer.MAX_VALUE, texto);
	}
	
	/**
	 * Este método es el básico de traza. Será llamado por todos los demás
	 * y permite generar trazas con un nivel de actividad.
	 * 
	 * Dependiendo de si la traza está activa o no el mensaje se escribirá.
	 */
	public void log(int nivel, String texto) {
		
		// ¿Está habilitado el log a este nivel?
		if ( !isLoggable(nivel) ) return;
		
		if ( nivel >= _nivelPila ) {
			// Generar traza de la pila de llamadas. Se obtiene con la siguiente instrucción y se añade
			// a la traza.
			try {
				// The exception is created only to capture the current call stack. Its text
				// follows the message on separate lines, which readTraceLines later joins into the
				// same entry.
				throw new PilaDeLlamadas("TRAZA DE LA PILA DE LLAMADAS");
			} catch (Exception e) {
				texto += "\n"; 
				
				texto += exception2String(e);
			}
		}
		
		// getThreadGroup returns null once a thread has terminated, and the text "null" is used
		// then.
		String tg = "null";
		if ( Thread.currentThread().getThreadGroup() != null ) {
			tg = Thread.currentThread().getThreadGroup().getName(); 
		}
		
		Traza traza = new Traza(
				new TdiQuickInstant().toISO8601(),
				Thread.currentThread().getName(),
				tg,
				nivel,
				texto
				);
		
		// Any failure while writing is discarded so log never throws into the caller.
		try {
			log(traza);
		} catch (Throwable e) {
		}
		
		
	}
	
	/**
	 * Para sacar trazas en formato de pila se puede utilizar esta función. Ésta función está
	 * preparada para trabajar de varias maneras:
	 * 
	 * . Con situaciones que se detectan pero no se lanzan como excepciones. En este caso se
	 * pasa null como argumento y se formatea como una PilaDeLlamadas.
	 * 
	 * . En el caso en el que tengamos una Exception o cualquier tipo de error
	 * se guarda su pila completa.
	 * 
	 */
	public void logStack(int nivel, Throwable t) {
		
		// ¿Está habilitado el log a este nivel?
		if ( !isLoggable(nivel) ) return;		
		
		
		// Tratar el caso de los errores NO generados como excepciones
		if ( t == null ) {
			// Se pone una pila 'virtual'
			try {
				// Thrown only to capture the stack here, so a null argument is recorded as the
				// place where logStack was called.
				throw new PilaDeLlamadas("TRAZA DE LA PILA DE LLAMADAS");
			} catch (Exception e) {
				t = e;
			}
		}
		
		String tg = "null";
		if ( Thread.currentThread().getThreadGroup() != null ) {
			tg = Thread.currentThread().getThreadGroup().getName(); 
		}
		
		Traza traza = new Traza(
				new TdiQuickInstant().toISO8601(),
				Thread.currentThread().getName(),
				tg,
				nivel,
				exception2String(t)
				);
		
		log(traza);
				
	}		
	
	
	/**
	 * Writing and rotation share the instance lock, so no line is written while reciclar swaps the
	 * writer. reciclar runs after every line; with _reciclar 10000 the file changes after every
	 * 10000 writes.
	 */
	private synchronized void log(Traza traza) {

		_salida.println(traza.toString());
		_salida.flush();
		
		reciclar(false);
		
	}		
	
	public static String exception2String(Throwable t) {
		
	      ByteArrayOutputStream baos = new ByteArrayOutputStream();
	      PrintWriter pw = new PrintWriter(baos);
	      t.printStackTrace(pw);
	      pw.close();
	      
	      return baos.toString();		
		
	}
	
/**
 * CONTROL DEL LOGGER
 */
	public synchronized void activar() {
		_activar = true;
	}
		
	/**
	 * Desactiva las trazas.
	 */
	public synchronized void desactivar() {
		_activar = false;
	}
	
	public boolean activado() {
		return _activar;
	}
	
	/**
	 * Cambia el nivel de las trazas que se van a monitorizar.
	 * El nivel se controla por medio de números enteros.
	 * 
	 * El nivel por omisión es el 0. Se aceptará cualquier entero.
	 * 
	 * @param nivelMinimo Nivel mínimo para sacar una traza. No sacará trazas de un
	 * 		  nivel menor.
	 */
	public synchronized void cambiarNivel(int nivelMinimo) {
		_nivelMinimo = nivelMinimo;
	}		
	
	//////////////////////////////////////////////////////
	/**
	 * Devuelve el nivel de trazado mínimo.
	 * 
	 * @return int Nivel mínimo que tiene configurado el trazador.
	 */
	public int getNivel() {
		return _nivelMinimo;
	}		
	
	
/**
 * RECICLADO
 */
	private int _suf = 1;
	private synchronized String buscarNombreFichero() {
				
		boolean ok = false;
		String sufijo = "";
		String nombreFichero = null;
		
		while ( !ok ) {
			// Names start with the creation timestamp. borraFicherosAntiguos and the range queries
			// rely on name order following creation order.
			nombreFichero = (new TdiQuickInstant().toISO8601()) + sufijo + ".log";
			if ( !exists(nombreFichero) ) {
				ok = true;
			} else {
				// _suf persists between calls and wraps to 0 once it reaches 1000000, keeping the
				// suffix at six digits. For example, _suf 1 gives the suffix "_000001".
				if ( _suf >= 1000000 ) {
					_suf = 0;
				}
				sufijo = "_" + TextFormatter.AlignNumberRight(_suf, 6, '0');
				_suf ++;
			}
		}
		
		return nombreFichero;
		
	}
	
	/**
	 * Informa si existe el fichero especificado en el directorio de trazas
	 * 
	 * @param nombre Filename (solo filename, sin directorio, con extensión)
	 * @return boolean True si el fichero especificado existe
	 */
	private boolean exists(String nombre) {
		
		File f = new File( _directorio + nombre);
		return f.exists();
		
	}
	
	/**
	 * Se encarga de cerrar el archivo actual y de abrir otro nuevo.
	 * @param forceClose Cierra forzosamente independientemente si el contador llegó a su fin.
	 * private - Se llama en cada vuelta con el contador
	 */
	private synchronized void reciclar(boolean forceClose) {
		
		_contador ++;		
		
		if ( _contador >= _reciclar || forceClose ) {
			_contador = 0;
	
			// In console mode nothing is rotated; only the counter is reset.
			if ( !_directorio.equals(CONSOLA) ) {
				
				// _console wraps System.out and is never closed here.
				if ( _salida != null && _salida != _console ) {
					_salida.close();
				}
				
				String nombreFichero = buscarNombreFichero();
				setFicheroActual(nombreFichero);
				
				String ficheroActual = _directorio + getFicheroActual();
				try {
					// The new file is created before the cleanup below, so it counts toward
					// _max_ficheros. Because it sorts last by name, it is never one of those
					// deleted.
					_salida = new PrintWriter( new FileOutputStream(ficheroActual) );	
				} catch (Exception e) {
					// Si no se puede abrir el nuevo fichero se sigue trazando por consola
					_salida = _console;
					_salida.println(this.getClass().getName() + " ERROR: No se puede crear el fichero de trazas " +
							e.getMessage());
					_salida.flush();
				}
				
				// Borrar ficheros antiguos en la carpeta
				borraFicherosAntiguos();
			}
		}
		
	}
	
	
	/**
	 * Borra los ficheros antiguos. Devuelve cuántos ha borrado
	 * @return int Número de ficheros borrados
	 */
	private int borraFicherosAntiguos() {
		
		File d = new File(_directorio);
		if ( !d.exists() ) {
			// Error por haber borrado el directorio de trazas
			return 0;
		}
		
		File[] files = d.listFiles( new FileFilter() {
			public boolean accept(File f) {
				return esFicheroTrazas(f.getName());
			}
		});

		// Only the trace files named by buscarNombreFichero are counted or deleted; other .log
		// files in the same directory (the pool's <iso>_db.log, tdiconsole.log) are left alone.
		if ( files.length > _max_ficheros ) {
			// Eliminar ficheros
			
			Arrays.sort(files, new Comparator() {  
			    public int compare(Object first, Object second) {
			    	// Orden ascendente por nombre: los más antiguos quedan primero
			    	File f1 = (File) first;
			    	File f2 = (File) second;			    	
			    	
			        return f1.getName().compareTo(f2.getName() );
			    }
			});
			
			
			// Example: 12 .log files with _max_ficheros 10 gives sobran 2, and the two names that
			// sort first are deleted.
			int sobran = files.length - _max_ficheros;
			
			for ( int i=0; i < sobran; i++ ) {
				files[i].delete();
			}
			
			return sobran;
			
		} else {
			return 0;
		}
		
	}
	
	
	/**
	 * Nombre de un fichero de trazas tal y como lo genera buscarNombreFichero: <iso>[_nnnnnn].log
	 */
	private static boolean esFicheroTrazas(String nombre) {
		return nombre.matches("\\d{8}T\\d{6}(_\\d{6})?\\.log");
	}
	
	private String getFicheroActual() {
		return _ficheroActual;
	}
	private void setFicheroActual(String newName) {
		_ficheroActual = newName;		
	}
	
/**
 * Constructor privado de la clase. Esta clase sólo puede ser instanciada desde
 * el método estático instancia().
 * 
 * @param properties Fichero que contiene la configuración de trazas (ahora sólo se usa el valor
 * {@link _properties}).
 */
String _ficheroProperties = null;
	
private Trazador(String properties) {

	// Any failure while reading the configuration is swallowed. Settings not yet read keep their
	// defaults: active, minimum level 0, console output.
	try {
		_ficheroProperties = properties;
		
		TdiProperties props = new TdiProperties(properties);
		
		_activar = props.getBoolean("tdi.trazas.activar", _activar);
		
		String directorio = props.getString("tdi.trazas.directorio");
		
		if ( directorio == null || directorio.equals("") || directorio.equals(Trazador.CONSOLA) ) {
			// Sacar las trazas por consola
			_directorio = CONSOLA;
		} else {
			
			TdiFileUtilities.createDirectory(directorio);
			// exists() and reciclar() append file names to _directorio with no separator, so they
			// depend on the form directoryFormat returns.
			_directorio = TdiFileUtilities.directoryFormat(directorio);
			File d = new File(_directorio);
			
			// ¿Existe? ¿Es un directorio? ¿Se puede escribir?
			// Se acumulan los errores para mostrarlos todos al mismo tiempo
			Vector errores = new Vector();
			
			if ( !d.exists() ) {
				errores.addElement(this.getClass().getName() + " ERROR: Directorio de trazas " + _directorio + 
						" no existe");
			}
			if ( !d.isDirectory() ) {
				errores.addElement(this.getClass().getName() + " ERROR: Directorio de trazas " + _directorio + 
						" no es un directorio");
			}
			if ( !d.canWrite() ) {
				errores.addElement(this.getClass().getName() + " ERROR: Directorio de trazas " + _directorio + 
						" no tiene permisos de escritura");				
			}
			
			// All errors are printed together, and the logger falls back to the console instead of
			// failing.
			if ( errores.size() > 0 ) {
				// Hay errores y se sacarán todos juntos
				try {
										
					PrintWriter pw = null;
					try {
						pw = new PrintWriter( new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), "trazas_errores.txt")) );					
						} catch (Exception e) {
					}
					
					for ( int i=0; i<errores.size(); i++ ) {
						System.out.println( (String) errores.elementAt(i) );
						if ( pw != null ) {
							pw.println( (String) errores.elementAt(i) );
						}
					}
					
					if ( pw != null ) {
						pw.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				_directorio = CONSOLA;
			}			
						
		}		
		
		Integer reciclar = props.getInteger("tdi.trazas.reciclar");
		if ( reciclar != null ) {
			_reciclar = reciclar.intValue();
		}	
		
		// Si se define un nivel de traza lo establecemos ahora
		Integer nivel = props.getInteger("tdi.trazas.nivel");
		if ( nivel != null ) {
			_nivelMinimo = nivel.intValue();			
		}
		
		// Si se define un nivel de pila de llamadas a partir del cual se envían al trazado también lo establecemos
		Integer nivelpila = props.getInteger("tdi.trazas.nivelpila");
		if ( nivelpila != null ) {
			_nivelPila = nivelpila.intValue();			
		}
		
		// Número máximos de ficheros que se mantendrán en un directorio
		_max_ficheros = props.getInteger("tdi.trazas.max_ficheros", _max_ficheros);
		
			
		_sondeo_properties = props.getInteger("tdi.trazas.sondeo_properties", _sondeo_properties);
		
		// The polling thread starts only for a positive interval; 0, the default, disables it.
		if ( _sondeo_properties > 0 ) {
			
			SondeoProperties sondeo = new SondeoProperties(this, _sondeo_properties);
			sondeo.start();
			
		}
								
	} catch (Throwable e) {
		
		// GESTION DE ERRORES
		// ASÍ SE GESTIONAN LOS ERRORES EN CLASES STATIC QUE NO DEBEN LANZAR EXCEPTIONS
	}
	
	// Runs even if the configuration failed, so a file is opened whenever _directorio was set to a
	// directory.
	reciclar(false);
	
	try {
		// Loguear la información de properties
		log(2147483644, this.toString() );
	} catch (Throwable t2) {
		// GESTION DE ERRORES
		t2.printStackTrace();
	}	
	
}

public String toString() {
	
	String msg;
	msg = this.getClass().getName() + "\n" +
	"\tTrazas activas:" + _activar + "\n" +
	"\tReciclar cada:" + _reciclar + "\n" +	
	"\tDirectorio de trazas:" + _directorio
	;	
	
	return msg;
	
}

	   
/**
 * Devuelve un array de String con los nombres de los ficheros de trazas que pueden contener
 * trazas entre las dos fechas que se pasan como argumento.
 * 
 * El fichero que se encuentra abierto en el momento de lanzar la operación se elimina
 * de la lista final.
 * 
 * Devuelve un array con 0 Strings si alguno de los parámetros es null.
 * 
 */
public String[] getFicherosTrazasEntreFechas(TdiQuickInstant desde, TdiQuickInstant hasta) 
{		
	if ( desde == null || hasta == null ) {
		return new String[0];
	}
	
	String isoDesde = desde.toISO8601();
	String isoHasta = hasta.toISO8601();
	
	// Si el rango alcanza al fichero actual se recicla para cerrarlo
	if ( isoHasta.compareTo( getFicheroActual() ) >= 0 ) { 
		reciclar(true);
	}		
	
	File directorioTrazas = new File(_directorio);
	String[] ficherosTrazas = directorioTrazas.list (new FilenameFilter() {
	      public boolean accept(File dir, String name) {
	    				    	  
	    	  // Sólo ficheros de trazas anteriores a hasta. Los demás nombres se descartan
	    	  if ( !esFicheroTrazas(name) ) {
	    		  return false;
	    	  }
			  try {
				  // The name starts with the 15-character ISO instant of its creation.
				  TdiQuickInstant fechaFichero = new TdiQuickInstant(name.substring(0, 15), true);
				  if ( !TdiQuickTimeOperations.Greater(fechaFichero, hasta) ) {
					  return true;
				  } else {
					  return false;
				  }			  							  
			  } catch (Exception e) {
				  return false;
			  }
	
	      }
	});
	
	// Si el directorio no existe se devuelve un array con longitud 0.
	if ( ficherosTrazas == null ) {
		return new String[0];
	}
	
	// Ordenar por nombre para acotar desde
	if ( ficherosTrazas.length >= 2 ) {
		class FicherosTrazasSorter extends TdiSorter
		{
			public int compare(Object l, Object r)
			{
				String left = (String)l;
				String right = (String)r;
		
				return left.compareTo(right);
				
			}
			
		} 
		
		
		FicherosTrazasSorter sorter = new FicherosTrazasSorter();
		sorter.quicksort2(ficherosTrazas);
	}
	
	
	// Quitar los ficheros que terminan antes de desde y el fichero actual
	ficherosTrazas = eliminarFicherosAnteriores(ficherosTrazas, isoDesde);
	
	return ficherosTrazas;
	
}

public File getFicherosTrazasComprimidos(TdiQuickInstant desde, TdiQuickInstant hasta) 
throws Exception
{
	
	String[] ficherosTrazas = getFicherosTrazasEntreFechas(desde, hasta);
	
	// No matching files gives null instead of an empty archive.
	if ( ficherosTrazas.length == 0 ) {
		return null;
	}
	
	// The archive is named after the current millisecond in the temporary directory. It is left
	// for the caller to use and delete.
	String filename = System.getProperty("java.io.tmpdir") + "/" +
		System.currentTimeMillis() + ".zip";
	
    ZipOutputStream zos = null;
    
    try {
	    zos = new ZipOutputStream( new FileOutputStream(filename) );
	    
	    if ( ficherosTrazas.length == 0 ) {
	    	
	    	return new File(filename);
	    	
	    } else {

	    	byte[] buf = new byte[8192];
		    
		    for ( int i=0; i<ficherosTrazas.length; i++ ) {
				
				String f = _directorio + "/" + ficherosTrazas[i];
		    	
				ZipEntry entry = new ZipEntry(ficherosTrazas[i]);
				// Entries use the bare file name, so the archive is flat.
				zos.putNextEntry(entry);
				
				FileInputStream fis = new FileInputStream(f);
				
				try {
					int len;
					while ((len = fis.read(buf)) > 0) {
						zos.write(buf, 0, len);
					}
					
					// La operación closeEntry se encarga de cerrar la entrada aún si
					// se hubiera leido sólo parte de ella
					zos.closeEntry();
				} finally {
					fis.close();
				}
		    	
		    }    
	    	
	    }
    } finally {
    	if ( zos != null ) {
    		zos.close();
    	}
    }
	
	return new File(filename);
	
	
}

/**
 * Devuelve las trazas entre fechas que cumplen los filtros indicados.
 * Un maxTrazas negativo indica sin límite.
 */
public Traza[] getTrazasEntreFechas(
		TdiQuickInstant desde, 
		TdiQuickInstant hasta, 
		String[] patrones, 
		boolean condicionANDparaPatrones, 
		int nivelMinimo, 
		String thread, 
		int maxTrazas) {			
	
	// A negative value means no limit.
	if ( maxTrazas < 0 ) {
		// cargamos todo lo posible
		maxTrazas = Integer.MAX_VALUE;
	}
	
	String[] ficherosTrazas = getFicherosTrazasEntreFechas(desde, hasta);

	if ( ficherosTrazas.length == 0 ) {
		return new Traza[0];
	}
	
	// desde and hasta are non-null here: getFicherosTrazasEntreFechas returns an empty array for
	// null, which already returned above.
	String isoDesde = desde.toISO8601();
	String isoHasta = hasta.toISO8601();
	
	Vector trazas = new Vector();
	
	for ( int i = 0; i < ficherosTrazas.length; i++ ) {
		BufferedReader reader = null;
		try {
			
			String directorioFichero = _directorio + "/" + ficherosTrazas[i];
			reader = new BufferedReader( new FileReader(directorioFichero) );
			
			readTraceLines(reader, trazas, isoDesde, isoHasta, patrones, condicionANDparaPatrones, thread, nivelMinimo, maxTrazas);
			
			// readTraceLines fills the shared vector, so maxTrazas limits the total across all
			// files, not each file.
			if ( trazas.size() >= maxTrazas ) {
				break;
			}
		} catch (Exception e) {
			// Error leyendo el fichero de trazas: se pasa al siguiente
		}
		finally { 
			if ( reader != null ) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}	
	
	// Devolver las trazas del vector
	Traza[] resultado = new Traza[trazas.size()];
	for ( int i=0; i<resultado.length; i++ ) {
		resultado[i] = (Traza) trazas.elementAt(i);
	}
	
	return resultado;
	
}

/**
 * private
 */
private String[] eliminarFicherosAnteriores(String[] ficheros, String isoDesde) {
	
	Vector validos = new Vector();
	String ficheroActual = this.getFicheroActual();
	
	for ( int i=0; i<ficheros.length; i++ ) {
		
		// Precondition: ficheros is sorted ascending. A file holds traces from its own start until
		// the next file starts, so it is kept only if the next name sorts after isoDesde. Example:
		// files 10:00, 11:00 and 12:00 with desde 11:30 drop 10:00 and keep 11:00 and 12:00. The
		// last file is always kept unless it is the one being written.
		if ( i < (ficheros.length - 1) ) {
			
			// El fichero se conserva si el siguiente empieza después de isoDesde
			if ( ficheros[i+1].compareTo(isoDesde) > 0 && !ficheros[i].equals(ficheroActual) ) {
				validos.addElement(ficheros[i]);
			}
			
		} else {
			if ( !ficheros[i].equals(ficheroActual) ) {
				validos.addElement(ficheros[i]);
			}
		}
		
	}
	
	String[] resultado = new String[validos.size()];
	for ( int i=0; i<resultado.length; i++ ) {
		resultado[i] = (String) validos.elementAt(i);
	}
	
	return resultado;
	
}

private void readTraceLines(
		BufferedReader reader, 
		Vector lines, 
		String isoDesde, 
		String isoHasta, 
		String[] patrones, 
		boolean operacionANDparaPatrones, 
		String thread, 
		int nivelMinimo, 
		int maxTrazas) throws Exception {

	if ( maxTrazas < 0 ) {
		// sin límite
		maxTrazas = Integer.MAX_VALUE;
	}	
	
    String line = reader.readLine();
    
    while ( line != null ) {
    	
    	StringBuffer sb = new StringBuffer(line);
    	
    	// Las líneas que no empiezan por "[F:" pertenecen a la traza anterior
    	while ( (line = reader.readLine()) != null && !line.startsWith("[F:") ) {
    		sb.append("\n").append(line);
    	}

    	Traza t = new Traza(sb);

    	boolean trazaValida = true;
    	
    	// Orden de comparación: La fecha es el campo primordial porque siempre
    	// estará presente y su comparación es muy rápida.
    	
    	trazaValida = (isoDesde.compareTo( t.getFecha() ) <= 0);
    	if ( !trazaValida ) {
    		continue;
    	}
    	
    	trazaValida = (isoHasta.compareTo( t.getFecha() ) >= 0);
    	if ( !trazaValida ) {
    		continue;
    	}    	
    	
    	// Condición 3
    	if ( thread != null && thread.length() > 0 ) {
    		trazaValida = thread.equals( t.getThread() );
    	}
    	if ( !trazaValida ) {
    		continue;
    	}
    	
    	// Condición 4
    	if ( nivelMinimo > 0 ) {
    		trazaValida = (t.getNivel() >= nivelMinimo);
    	}
    	if ( !trazaValida ) {
    		continue;
    	}
    	
    	// OR mode stops at the first match and AND mode at the first mismatch. Null and empty
    	// patterns are skipped, so if every pattern is skipped the trace is accepted.
    	if ( patrones != null && patrones.length > 0 ) {			
			
			for ( int i=0; i<patrones.length; i++ ) {
				
				if ( patrones[i] != null && patrones[i].length() != 0 ) {
					boolean ok = StringUtil.match(patrones[i], t.getTexto().toString() );
					
					if ( ok && !operacionANDparaPatrones ) {
						// Basta uno para la condición
						trazaValida = true;
						break;
					} else if ( !ok && operacionANDparaPatrones ) {
						// Basta uno (negadamente) para ser invalido
						trazaValida = false;
						break;
					} else {
						// Ninguna de las anteriores
						if ( !ok && !operacionANDparaPatrones ) {
							// Sino se cumple en una limitación OR esta condición no es válida
							trazaValida = false;
						}
						if ( ok && operacionANDparaPatrones ) {
							trazaValida = true;
						}
					}
				}
				
			}			
		
		}    	
    	
    	if ( !trazaValida ) {
    		continue;
    	}
    	
    	if ( !trazaValida ) {
    		continue;
    	}
    	
    	
    	lines.addElement(t);
    	
    	if ( lines.size() >= maxTrazas ) {
    		break;
    	}		
    	
    }
    
}

public static void main(String[] args) throws Exception {
	
	System.out.println("TRAZADOR");
	
	int nivel = 0;
	int max = 5;
	
	for ( int j = 0; j < 1000; j++ ) {
		Thread.sleep(2000L);
		System.out.println("Vuelta " + j);
		for ( int i = 0; i < 1000; i++ ) {
			instancia().log(nivel, "Vuelta " + j + " Iteración " + i);
			// Cycles through levels 0 to 5 so each level is exercised.
			if ( ++nivel > 5 ) {
				nivel = 0;
			}
		}
	}
	
}

	private static final String CONSOLA = "consola";
		
	private boolean _activar = true; 
	int _nivelMinimo = 0;
	
	/**
	 * Only levels at or above this get a call stack appended in log(int, String). By default that
	 * means 2147483646 and Integer.MAX_VALUE, which covers every log(String) call.
	 */
	private int _nivelPila = 2147483646;
	private int _max_ficheros = Integer.MAX_VALUE;
	private int _sondeo_properties = 0;
	
	private int _reciclar = 10000; // Por omisión
	/**
	 * Starts one below Integer.MAX_VALUE so the first reciclar(false), made by the constructor,
	 * increments it to MAX_VALUE. That reaches any _reciclar and opens the first log file at once.
	 * Starting at MAX_VALUE would overflow to MIN_VALUE and delay the first rotation.
	 */
	private int _contador = 2147483646;
	
	/**
	 * _console keeps this System.out writer so reciclar can tell it apart from file writers.
	 */
	private PrintWriter _salida = new PrintWriter( System.out );
	private PrintWriter _console = _salida;
	
	private String _directorio = CONSOLA;
	private String _ficheroActual = "";
	
}
