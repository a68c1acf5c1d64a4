/*
 * A serializable record for an asynchronous task: an action code, an instant, a priority, a count
 * of remaining attempts and an optional key string, shown by toString as one line.
 */
package tdi.planner;

import java.io.Serializable;

import tdi.time.TdiQuickInstant;

/**
 * Define el concepto de tarea asíncrona
 */
public class Tarea implements Serializable
{
	protected int				_accion;
	protected TdiQuickInstant	_fecha;
	protected int				_prioridad;
	/**
	 * In the scheduler's retry handling, -1 means unlimited retries, 0 means the task is dropped
	 * after a failure, and any other value drops by one on each failed run.
	 */
	protected int				_numIntentos;
	/**
	 * Starts as an empty string rather than null until setCampoClave is called.
	 */
	protected String			_campoClave = "";

	public Tarea ( 	int 	  accion,
					TdiQuickInstant fecha,
					int       prioridad,
					int       numIntentos	)
	{
		_accion = accion;
		_fecha = fecha;
		_prioridad = prioridad;
		_numIntentos = numIntentos;
	}

	public String toString ()
	{
		StringBuffer result = new StringBuffer ();

		result.append ( "Tarea [accion:" );
		result.append ( _accion );
		result.append ( " fecha:" );
		// Calls a method on _fecha, so a task built with a null instant throws here.
		result.append ( _fecha.toISO8601 ());
		result.append ( " prioridad:" );
		result.append ( _prioridad );
		result.append ( " intentos:" );
		result.append ( _numIntentos );
		result.append ( "]" );

		return result.toString ();
	}

	public void setCampoClave ( String v )
	{ _campoClave = v; }
	public String getCampoClave ()
	{ return _campoClave; }

	public int getAccion ()
	{ return _accion; }
	public TdiQuickInstant getFecha ()
	{ return _fecha; }
	public int getPrioridad ()
	{ return _prioridad; }
	public int getNumIntentos ()
	{ return _numIntentos; }
	public void setNumIntentos ( int	numIntentos )
	{ _numIntentos = numIntentos; }
	public void setPrioridad ( int prioridad )
	{ _prioridad = prioridad; }
}
