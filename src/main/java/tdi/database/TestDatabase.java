package tdi.database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Vector;

import tdi.time.TdiChronometer;
import tdi.time.TdiQuickInstant;
import tdi.trazas.Trazador;

/**
 * Clase para probar la velocidad de una base de datos.
 * La clase realiza las operaciones que se indiquen en el fichero de consultas y guarda el tiempo de respuesta
 * de cada operación en el fichero de resultados.
 * Se puede configurar una periodicidad con la que se ejecutará todo el bloque de sentencias a probar
 */
public class TestDatabase {
	/**
	 * Ruta al fichero de entrada donde están descritas las sentencias a probar
	 */
	private static String _inputFile=null;
	/**
	 * Ruta al fichero de salida donde se guardarán los tiempos obtenidos de ejecutar las consultas del fichero de entrada
	 */
	private static String _outputFile=null;
	/**
	 * Ruta al fichero de configuración del Pool<br>
	 * Ver clase <code>TdiPoolDatabase</code>
	 */
	private static String _configurationFile=null;
	/**
	 * Tiempo en <em>milisegundos</em> entre ejecuciones de todas las consultas
	 */
	private static int _millis=10000;
	/**
	 * Limite en <em>milisegundos</em> utilizado como referencia para marcar requests lentas
	 */
	private static int _limit=Integer.MAX_VALUE;

	/**
	 * Reads the statements, opens the output and the pool, then repeats every statement forever
	 * until one fails. Every early exit uses status 0.
	 */
	public static void main(String[] args) throws java.lang.Exception {
		// desactivando el Trazador
		Trazador.instancia().desactivar();

		if (!parseArguments(args)) {
			System.out.println("Finalizando...");
			System.exit(0);
		}
		
		// leer el fichero de entrada
		Vector SQLsentences = new Vector();

		try {
			BufferedReader fileinput = new BufferedReader( new InputStreamReader( new FileInputStream(_inputFile)));
			
			String line;
			// Each line is one statement, including empty lines.
			while ((line=fileinput.readLine())!=null) {
				SQLsentences.addElement( line);
			}
			
			fileinput.close();

			if (SQLsentences.size()<=0) {
				System.out.println("No se han especificado sentencias SQL en el fichero de entrada");
				System.out.println("Finalizando...");
				System.exit(0);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("Finalizando...");
			System.exit(0);
		}
		
		// preparar el fichero de salida
		PrintWriter output=null;

		if (_outputFile==null) {
			// Without -o the results go to standard output.
			output = new PrintWriter( System.out);
		}
		else {
			try {
				output = new PrintWriter( new FileOutputStream(_outputFile));
			}
			catch (Exception e) {
				e.printStackTrace();
				
				System.out.println("Finalizando...");
				System.exit(0);
			}
		}
		
		// cargar el fichero de configuración
		TdiPoolDatabase pool = null;
		
		try {
			pool = new TdiPoolDatabase(_configurationFile);
		}
		catch (Exception e) {
			e.printStackTrace();
			
			System.out.println("Finalizando...");
			System.exit(0);
		}

		// print header
		output.println("// TestDatabase");
		if (_outputFile!=null) {
			output.println("// " +_outputFile); 
		}
		
		output.println("// " + new TdiQuickInstant());
		output.println("// Configuration file : " + _configurationFile);
		output.println("// Input file : " + _inputFile);
		
		output.println("// SQL sentences :");
		for (int i=0; i<SQLsentences.size(); i++) {
			String sentence = (String)SQLsentences.elementAt(i);
			
			output.println( "//      [" + i + "] " + sentence);
		}
		output.println( "");
		
		// ejecución periodica
		TdiDatabaseTransaction t = null;
		
		try {
			int counter=0;
			
			for (;;) {
				// The sleep comes first, so the first round starts only after _millis.
				Thread.sleep( _millis);
	
				counter++;
				
				System.out.print( "EJECUCIÓN NÚMERO " + counter + "...");
				System.out.flush();
	
				output.println();
				output.println( new TdiQuickInstant().toISO8601() + " - EJECUCIÓN NÚMERO " + counter);
	
				TdiChronometer cronoTotal = new TdiChronometer();
				cronoTotal.start();
				
				// All statements of one round run in a single transaction that is committed only
				// after the last one.
				t = pool.begin();
				
				for (int i=0; i<SQLsentences.size(); i++) {
					String sql = (String)SQLsentences.elementAt(i);
					
					TdiChronometer cronoSentence = new TdiChronometer();
					cronoSentence.start();
					
					// A line containing "select" or "SELECT" anywhere is run as a query; other
					// casings such as "Select" go to update.
					if (sql.indexOf("select")<0 && sql.indexOf("SELECT")<0)
						t.update( sql);
					else
						t.query( sql);
					
					cronoSentence.pause();
					
					String limit = "";
					// Only times strictly above the limit are marked: with -l 500, 501 ms is
					// marked and 500 ms is not.
					if (cronoSentence.elapsed()>_limit)
						limit = " ***";
					
					output.println( "      [" + i + "] " + cronoSentence.elapsed() + limit);
				}
	
				t.commit();
				
				cronoTotal.pause();
	
				output.println("TOTAL " + cronoTotal.elapsed());
				output.flush();
	
				System.out.println( cronoTotal.elapsed() + " milisegundos");
			}
		}
		catch(Throwable e) {
			// Any failure ends the program: what was written is flushed and the output closed, the
			// open transaction, if any, is rolled back and the pool closed.
			e.printStackTrace();
			output.close();
			if (t!=null && !t.isFinished())
				t.rollback();
			pool.close();
		}

	}
	
	/**
	 * Parsea los argumentos y extraé la información de configuración con la que se ejecutará el programa
	 * @param args String[] con los argumentos
	 * @return boolean indicando si todos los datos necesarios se han podido obtener 
	 */
	public static boolean parseArguments(String[] args) {
		// leer los argumentos
		for (int i=0; i<args.length; i++) {
			// -h prints the syntax but parsing continues.
			if (args[i].equals("-h")) {
				printSintax();
			}
			else if (args[i].equals("-c")) {
				i++;
				
				// Each option that takes a value consumes the next argument; a missing value stops
				// parsing.
				if (i>=args.length) {
					printSintax();
					
					System.out.println("ERROR: Despues de -c hay que especificar un fichero");
					return false;
				}
				
				_configurationFile = args[i];
			}
			else if (args[i].equals("-i")) {
				i++;
				
				if (i>=args.length) {
					printSintax();
					
					System.out.println("ERROR: Despues de -i hay que especificar un fichero");
					return false;
				}
				
				_inputFile = args[i];
			}
			else if (args[i].equals("-o")) {
				i++;
				
				if (i>=args.length) {
					printSintax();
					
					System.out.println("ERROR: Despues de -o hay que especificar un fichero");
					return false;
				}
				
				_outputFile = args[i];
			}
			else if (args[i].equals("-t")) {
				i++;
				
				if (i>=args.length) {
					printSintax();
					
					System.out.println("ERROR: Despues de -t hay que especificar un timeout en milisegundos");
					return false;
				}
				
				try {
					_millis = Integer.parseInt(args[i]);
				}
				catch (NumberFormatException nfe) {
					System.out.println("ERROR: Tiempo en milisegundos incorrecto: " + args[i]);;
					
					return false;
				}
			}
			else if (args[i].equals("-l")) {
				i++;
				
				if (i>=args.length) {
					printSintax();
					
					System.out.println("ERROR: Despues de -l hay que especificar un límite en milisegundos");
					return false;
				}
				
				try {
					_limit = Integer.parseInt(args[i]);
				}
				catch (NumberFormatException nfe) {
					System.out.println("ERROR: Límite en milisegundos incorrecto: " + args[i]);;
					
					return false;
				}
			}
		}
		
		// validar los argumentos
		if (_inputFile==null) {
			printSintax();
			
			System.out.println("ERROR: Es obligatorio especificar un fichero de entrada");
			return false;
		}
		
		if (_configurationFile==null) {
			printSintax();
			
			System.out.println("ERROR: Es obligatorio especificar un fichero de configuracion");
			return false;
		}
		
		File file = new File(_inputFile);
		// A missing file only prints a warning; true is still returned and the later open fails.
		if (!file.exists()) {
			System.out.println("ERROR: El fichero de entrada " + _inputFile + " no existe");
		}

		file = new File(_configurationFile);
		if (!file.exists()) {
			System.out.println("ERROR: El fichero de configuracion " + _configurationFile + " no existe");
		}
		
		return true;
	}
	
	/**
	 * Muestra la sintáxis para ejecutar este programa
	 */
	public static void printSintax() {
		System.out.println("java -classpath tdi.jar;jdbc_driver.jar tdi.database.TestDatabase -c configuration_file -i input_file [-o output_file] [-t millis] [-l limit] [-h]");;
	}
}
