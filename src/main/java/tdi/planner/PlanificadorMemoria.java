package tdi.planner;

import tdi.time.TdiQuickInstant;
import tdi.trazas.Trazador;

/**
 * Planifica y ejecuta tareas que se encuentran almacenadas
 * en memoria.
 *
 * Cada clase que quiera extender esta debe definir el método realizarTarea().
 */

public  abstract class PlanificadorMemoria extends Thread
{
	/**
	 * start() replaces this queue, so insert tasks only after start(). Anything queued earlier
	 * goes away with the old queue and is never run.
	 */
	protected ColaTareasMemoria _tareas;

	/**
	 * Se inicializa el vector de tareas pendientes
	 */
	public PlanificadorMemoria ()
	{
		_tareas = new ColaTareasMemoria ();
	}

	/**
	 * Inicializa la cola de tareas y lanza el hilo.
	 */
	public void start ()
	{
		_tareas = new ColaTareasMemoria ();
		super.start ();
	}

	/**
	 * Synchronized on the planner, not on _tareas, so it does not exclude insertarTarea() or
	 * run().
	 */
	public synchronized Tarea [] getTareas()
	{
		return _tareas.getTareas ();
	}

	/**
	 * Elimina el thread planificador de forma gradual.
	 * Se envía una señal de interrupción y, si se pide, se espera hasta que el
	 * planificador termine.
	 * @param esperarTerminacion Si true el método espera a que termine el
	 * planificador.
	 */
	public void pararOrdenado ( boolean esperarTerminacion )
	{
		// interrupt() either wakes run() from _tareas.wait() or is seen once the current task
		// ends. A running task is cut short only if realizarTarea reacts to interrupts itself.
		Trazador.f();
		interrupt ();
		if ( esperarTerminacion )
		{
			// Call with true only from another thread. terminado is set only by run() as it
			// returns, and it is polled every 100 ms.
			Trazador.instancia().log ( 1,
				getClass().getName() +
				".pararOrdenado() Esperando a que termine el thread planificador...");

			// Espera hasta que el thread planificador termine
			while ( ! getTerminado() )
			{
				Trazador.instancia().log ( 1,
					getClass().getName() +
						".pararOrdenado() Todavía no ha terminado el thread planificador. Esperando 100 ms...");

				try
				{
					Thread.sleep ( 100 );
				}
				catch ( InterruptedException e )
				{
					// An interrupt of the calling thread is only logged, and the wait goes on.
					Trazador.instancia().log ( 1,
						getClass().getName() +
							".pararOrdenado() InterruptedException...");
				}
			}
			Trazador.instancia().log ( 1,
				getClass().getName() +
					".pararOrdenado() Planificador ha terminado");
		}
	}

	/**
	 * Both accessors are synchronized so the polling thread sees the flag written by the planner
	 * thread.
	 */
	private synchronized boolean getTerminado ()
	{
		return terminado;
	}

	private synchronized void setTerminado ()
	{
		terminado = true;
	}

	/**
	 * Indica si el thread planificador ha terminado
	 */
	private boolean terminado = false;

	/**
	 * Devuelve el número de tareas pendientes de realizar
	 */
	public int getNumTareasPendientes ()
	{
		return _tareas.getSize ();
	}

	/**
	 * Añade una tarea al vector de tareas pendientes
	 */
	public void insertarTarea ( Tarea tarea )
		throws Exception
	{
		// The task is pushed before the notify so a woken planner finds it in the queue.
		_tareas.pushTarea ( tarea );
		// Notifica al planificador que hay nuevas tareas
		synchronized (_tareas)
		{
			_tareas.notifyAll ();
		}
	}

	abstract public void realizarTarea ( Tarea tarea )
		throws Exception;

	/**
	 * Selecciona la tarea para ser ejecutada
	 */
	public void run ()
	{
		Trazador.f();
		// Prioridad algo inferior a la normal
		setPriority ( 4 );

		for (;;)
		{
			Tarea tarea = null;
			try
			{
				// Mientras que quede alguna tarea que ejecutar
				do
				{
					// Drains the queue. Interruption is checked only between tasks, never during
					// one.
					tarea = _tareas.popTarea ();

					if ( tarea!= null )
					{
						Trazador.f ( "Comienza " + tarea );
						realizarTarea ( tarea );
						Trazador.f ( "Termina " + tarea );
					}
					else
						Trazador.f ( "No hay mas tareas" );
				} while ( ! this.isInterrupted() && tarea != null );

				// Si se ha producido un interrupt() termina el thread
				if ( this.isInterrupted () )
				{
					Trazador.f ( "Thread planificador interrumpido después de una tarea" );
					setTerminado ();
					Trazador.f ( "Termina" );
					return;
				}

				Trazador.f ( "Esperando nuevas tareas..." );
				// Cuando no halla más tareas, espera...
				synchronized (_tareas)
				{
					// There is no timeout here. A task inserted since the drain is seen here
					// under the monitor; otherwise only the notifyAll in insertarTarea() or
					// interrupt() ends this wait.
					if ( _tareas.getSize () == 0 )
						_tareas.wait ();
				}
				Trazador.f ( "Finaliza la espera, hay una nueva tarea" );
			}
			// Si un thread ha interrumpido a éste en el wait
			// termina su ejecución
			catch ( InterruptedException e )
			{
				Trazador.f ( "Thread planificador interrumpido en el wait()" );
				setTerminado ();
				Trazador.f ( "Termina" );
				return;
			}
			catch ( Exception e )
			{
				Trazador.f ( "Excepción: " +
							e.getMessage () + " " + tarea );
				// A failure with no task in hand is only logged, and the loop starts again.
				if ( tarea == null )
				{
					Trazador.instancia ().logStack ( 3, e );
					continue;
				}

				// Si no se ha especificado que sean un número infinito de reintentos
				// (-1) y ya no quedan intentos
				if ( ( tarea.getNumIntentos () == 0 ) )
				{
					Trazador.instancia ().logStack ( 3, e );
					continue;
				}

				// Si no se ha especificado que sean un número infinito
				// de reintentos. Decrementa el número de intentos pendientes
				if ( ( tarea.getNumIntentos () != -1 ))
					tarea.setNumIntentos ( tarea.getNumIntentos () - 1 );

				// Sube su prioridad a 1
				tarea.setPrioridad ( 1 );
				// Example: numIntentos 2 is re-queued as 1, then as 0, and the third failure drops
				// it, so it runs at most three times. -1 retries forever.
				try
				{
					Trazador.f ( "Se volverá a intentar " + tarea );

					// If the task cannot be re-queued, it is logged and dropped.
					_tareas.pushTarea ( tarea );
				}
				// Si no se puede volver a encolar, se descarta
				catch ( Exception e2 )
				{
					Trazador.f ( "No se puede volver a encolar, se descarta " + tarea );
					Trazador.instancia ().logStack ( 3, e2 );
				}
			} // try catch
		} // for
	} // run

	/**
	 * Prueba del planificador
	 */
	public static void main ( String[] args )
	{
		// Planificador que suma el número de tareas que realiza
		PlanificadorMemoria pm = new PlanificadorMemoria ()
		{
			// Touched only by the planner thread, so it needs no lock.
			private int numTareas = 0;

			public void realizarTarea ( Tarea tarea )
				throws Exception
			{
				Trazador.f ( "Realizando " + tarea );
				// Simula que realiza una tarea de 300 ms
				try {
					Thread.sleep ( 300 );
				} catch ( Exception e ) {}
				++numTareas;
				Trazador.f ( "Número de tareas realizadas: " + numTareas );
			}
		};
		// Three writers insert 25 tasks each, 75 in all, every 50, 90 and 74 ms. Each task takes
		// 300 ms, so the queue grows. The planner is never stopped, and as a non-daemon thread it
		// keeps the JVM alive.
		pm.start ();

		// Instancia escritores y genera en cada uno de ellos 25 tareas
		class Escritor extends Thread
		{
			private PlanificadorMemoria pm;
			private int timeout;
			public Escritor ( PlanificadorMemoria pm, int timeout, String name )
			{
				super ( name );
				this.pm = pm;
				this.timeout = timeout;
			}

			public void run ()
			{
				for ( int i = 0; i< 25; i++ )
				{
					try
					{
						// Genera cada timeout ms una inserción y la mete en el
						// planificador
						Thread.sleep ( timeout );

						// Action 1, priority 1, -1 for unlimited retries.
						Tarea tarea = new Tarea ( 1,
								new TdiQuickInstant (),
								1, -1 );
						Trazador.f ( "Insertando " + tarea );
						pm.insertarTarea ( tarea );
					}
					catch ( Exception e ) {}
				}
			}
		};


		Escritor escritor1 = new Escritor ( pm, 50, "THREAD 1" );
		Escritor escritor2 = new Escritor ( pm, 90, "THREAD 2" );
		Escritor escritor3 = new Escritor ( pm, 74, "THREAD 3" );

		escritor1.start ();
		escritor2.start ();
		escritor3.start ();
	} // Main
}
