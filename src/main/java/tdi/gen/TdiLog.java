package tdi.gen;

import java.io.FileOutputStream;
import java.io.PrintWriter;

import tdi.time.TdiQuickInstant;

/**
 * Three shared logs that append to files named relative to the working directory.
 */
public class TdiLog
{
	//------------------------------------------------------------------
	//
	// Static entries
	//
	// e.g. TdiLog.info.log("Comentario que va al fichero info");
	//
	//------------------------------------------------------------------

	static public TdiLog info = new TdiLog("tdiinfo.log");
	static public TdiLog warning = new TdiLog("tdiwarn.log");
	static public TdiLog error = new TdiLog("tdierror.log");

	/**
	 * Obtener el nivel de depuración activo.
	 */
	public int getLevel()
	{
		return _level;
	}

	/**
	 * Establecer el nivel de depuración que se utilizará
	 * para rechazar/aceptar las peticiones de depuración.
	 * Se rechazan los mensajes con un nivel menor.
	 */
	public void setLevel(int level) 
	{
		_level = level;
		// Logged at level 0, so after setLevel(5) this line itself is dropped, since 0 < 5.
		log("Setting log level to " + level, 0);
	}

	/**
	 * Depurar un mensaje sin comprobar el nivel activo.
	 */
	public void log(String message)
	{

		// The writer is null when the file could not be opened; logging then does nothing.
		if(_writer == null) 
		{
			return;
		}

		TdiQuickInstant current = new TdiQuickInstant();
		String date = current.getFormattedDate(true, true, '/', false, true, false, false, false, 0);
		String time = current.getFormattedTime(true, true, ':', true, false, true, false);
		_writer.print(date);
		_writer.print(',');
		_writer.print(time);
		_writer.print("    ");
		_writer.println(message);
		_writer.flush();		
	}

	/**
	 * Depurar un mensaje a partir de un nivel dado.
	 */
	public void log(String message, int level)
	{
		if (_writer == null) 
		{
			return;
		}
		// Messages with a level below _level are dropped; log(String) ignores the level entirely.
		if(level < _level ) 
		{
			return;
		}
		log(message);
	}


	/**
	 * Constructor privado
	 */
	private TdiLog(String filename)
	{
		try
		{
			// Opened in append mode, so earlier runs' entries are kept.
			_writer = new PrintWriter(new FileOutputStream(filename, true));
		}
		catch(Exception e) {}
		log("*** Initiating log " + filename);
	}	

	private int _level = 0;
	PrintWriter _writer = null;
	
	public static void main(String[] args)
	{
		TdiLog.info.log("Prueba",10);
	}
	
}
