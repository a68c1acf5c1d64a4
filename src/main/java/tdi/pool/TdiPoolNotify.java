package tdi.pool;

import java.util.Vector;

import tdi.time.TdiChronometer;

public class TdiPoolNotify implements TdiPool
{
  private int _maxResources = 1; // Por defecto: un recurso en el pool
  private long _timeout = 0; // Por defecto: sin cola
  private boolean _createOnInit = true;

  ResourceData[] _pool = null;
  TdiResourceFactory _factoria = null;
  TdiChronometer _cronometro = new TdiChronometer();


  // Para llevar los threads que estan esperando por lockar
  private ModifiedWaitingList _waitingList = new ModifiedWaitingList (this);

	/**
	 * Lista de hilos en espera, en orden de llegada.
	 * findMe localiza la entrada del hilo actual comparando
	 * por hilo mediante equals.
	 */
	private static class ModifiedWaitingList extends Vector
	{
		final TdiPoolNotify pool;
		private ModifiedWaitingList (TdiPoolNotify notify)
		{
			pool = notify;
		}

		/**
		 * Entries before this index already hold a resource. Only the thread at this index may
		 * take one, which keeps arrival order.
		 */
		int firstNotGrantedIndex ()
		{
			for ( int i = 0; i < size (); i++ )
				if ( ! (( WaitingListElement ) elementAt ( i ))._granted )
					return i;
			return -1;
		}

		int findMe ()
		{
			// A fresh element carries the current thread, and equals compares only threads, so
			// this finds the caller's entry.
			return indexOf ( pool.new WaitingListElement () );
		}

		/** Index of the granted entry that holds recurso, whichever thread it belongs to. */
		int findHolder ( Object recurso )
		{
			for ( int i = 0; i < size (); i++ )
			{
				WaitingListElement element = ( WaitingListElement ) elementAt ( i );
				if ( element._granted && element._recurso == recurso )
					return i;
			}
			return -1;
		}
	}

	/**
	 * An entry stays in the list after its grant until unlock, which checks ownership against
	 * _recurso.
	 */
	private class WaitingListElement
	{
		Thread _key;
		boolean _granted = false;
		Object _recurso = null;

		WaitingListElement ()
		{
			_key = Thread.currentThread ();
		}

		public boolean equals ( Object o )
		{
			if ( ! ( o instanceof WaitingListElement ))
				return false;
			WaitingListElement element = ( WaitingListElement ) o;
			if ( element._key == _key )
				return true;
			else
				return false;
		}
	} // class WaitingListElement

  private class ResourceData
  {
    // Controla el recurso propiamente dicho. Se crea mediante la factoria.
    Object _recurso = null;
    // Controla si el recurso está libre o ocupado.
    boolean _available = false;

    // Tiempo que el recurso ha estado reservado
    TdiChronometer _cronometro = new TdiChronometer();
  }

	/**
   * Si maxResources es menor a 1, se asignará por defecto 1
	 * @param timeout Si es menor a cero, asume toda la eternidad.
   */
	public TdiPoolNotify ( 	TdiResourceFactory factoria,
                          int maxResources,
                          long timeout,
                          boolean createOnInit ) throws Exception
	{
		synchronized ( this )
		{
			_factoria = factoria;
      _maxResources = maxResources;
			_timeout = timeout;
      _createOnInit = createOnInit;

			// Chequea la validez de los datos introducidos
      if (_maxResources <= 0)
        _maxResources = 1;
			// Any negative timeout means wait forever. 0 means fail at once when nothing is free.
			if ( timeout <= -1 )
				_timeout = -1;


      // Crear el pool
      _pool = new ResourceData[_maxResources];

      // Para cada recurso
      for (int i = 0; i < _maxResources; i++)
			{
        // Crear un nuevo recurso
        _pool[i] = new ResourceData();

        // Dejarlo disponible todavía x si las moscas
        _pool[i]._available = true;

        // Si se solicitó que se creasen recursos ya (vez de cuando se requieran)
				if ( _createOnInit )
        {
          try
          {
            // A failed creation leaves the slot available and empty, so lock() creates it later.
            _pool[i]._recurso = factoria.createResource();
          }
          catch (Throwable e)
          {
            // Si por lo que sea no se pudo crear el recurso
            // dejar el hueco reservado, de tal forma que cuando
            // alguien controle if (_pool[x]._recurso == null) &&
            // if (_pool[x]._available)
            // sabrán que está vacío y se podrá intentar crear de nuevo.
            _pool[i]._recurso = null;
          }
        }
			} // for

			_cronometro.start();
		} // synchronized
	} // constructor

  /**
   * Each created slot is marked unavailable, so lock() no longer hands it out.
   */
  public void release () throws Exception
  {
    // A close that throws does not stop the loop; the first such exception is thrown at the end.
    Exception first = null;
    synchronized (this)
    {
      // Para cada recurso
      for (int i = 0; i < _maxResources; i++)
      {
        Object r = _pool[i]._recurso;
        if (r != null)
        {
          _pool[i]._available = false;
          try
          {
            _factoria.closeResource(r);
          }
          catch (Exception e)
          {
            if (first == null) first = e;
          }
          // The slot is emptied, so unlock() no longer makes the closed resource available.
          _pool[i]._recurso = null;
        }
      }
    }
    if (first != null) throw first;
  }

	public Object lock () throws Exception
	{
		synchronized ( this )
		{
			int index; // Para saber donde estoy
			WaitingListElement elem; // Para elemento auxiliar

			// Si el hilo ya está en la lista devolvemos la referencia
			// que tuviesemos almacenada.
			index = _waitingList.findMe ();

			// Si soy yo mismo
			if ( index != -1 )
			{
				// Consigo en que posicion estoy en la lista
				elem = ( WaitingListElement )
					_waitingList.elementAt ( index );
				// A thread that already holds a resource gets the same one back, and no second
				// slot is taken.
				return elem._recurso;
			}
			// Si no estoy, entonces creo un nuevo WaitingList
			else
			{
				// Cada hilo en espera se guarda en la lista
				WaitingListElement element = new WaitingListElement ();
				// Appended at the end, so waiters are served first come, first served.
				_waitingList.addElement ( element );

				long startTime = System.currentTimeMillis ();

				// Espera hasta conseguir un recurso o que venza el timeout
				while ( true )
				{
					// Obtiene la posicion del primero que no este `granted`
					int siguiente = _waitingList.firstNotGrantedIndex ();

					// Si soy yo el primero que no he sido concedido, me dan la conexion
					index = _waitingList.findMe ();
					// Only the first ungranted waiter may take a resource. Others keep waiting
					// even while a slot is free.
					if ( index == siguiente )
          {
            // Buscamos un recurso que este libre y ya creado sin ejecutar
            // la factoria.
            for (int i = 0; i < _maxResources; i++)
            {
              if (_pool[i]._available && _pool[i]._recurso != null)
              {
                _pool[i]._available = false;
                _pool[i]._cronometro.resume();

  						  element._granted = true;
                element._recurso = _pool[i]._recurso;
                // The next waiter is now the first ungranted one and may find another free slot.
                notifyAll ();
                return _pool[i]._recurso;
              }
            }
            // Si no hay ninguno libre ya creado, buscamos un hueco libre para crearlo.
            Exception creationError = null;
            for (int i = 0; i < _maxResources; i++)
            {
              if (_pool[i]._available && _pool[i]._recurso == null)
              {
                try
                {
                  _pool[i]._recurso = _factoria.createResource();
                  _pool[i]._available = false;

  						    element._granted = true;
                  _pool[i]._cronometro.start();
                  element._recurso = _pool[i]._recurso;
                  notifyAll ();
                  return _pool[i]._recurso;
                }
                catch (Exception e)
                {
                  creationError = e;
                }
                // Reached only when creation failed: stop scanning empty slots.
                break;
              }
            }
            // Granted entries come first in the list, so at index 0 nothing is lent out and no
            // unlock will come: the failure is reported. Otherwise this waits as if none were free.
            if (creationError != null && index == 0)
            {
              _waitingList.removeElement ( element );
              notifyAll ();
              throw creationError;
            }
          }

					try
					{
						if ( _timeout == -1 )
							this.wait ();
						else if ( _timeout != 0 )
						{
							// The timeout counts from the first attempt across all wakeups. With 1000
							// ms and a wakeup at 300 ms, the next wait is 700 ms.
							long delta = Math.abs ( System.currentTimeMillis () -
								startTime );
							if ( _timeout > delta )
								wait ( _timeout - delta );
						}
					}
					catch ( InterruptedException e )
					{
						// An interrupted waiter leaves the list as a timed-out one does.
						_waitingList.removeElement ( element );
						notifyAll ();
						throw e;
					}

					if ( _timeout == 0 || ( (_timeout != -1) && (startTime + _timeout <= System.currentTimeMillis()) ))
						break;
				} // while

				// Lo quita de la lista y despierta a los demas
				_waitingList.removeElement ( element );
				// Removing this entry can make another waiter the first ungranted one, so all are
				// woken to recheck.
				notifyAll ();
			} // else de no soy yo mismo

			// Llego el timeOut y nadie me desperto para darme lo mio
			throw new Exception ( "No pude conseguir recursos y llego el timeout" );
    }
	}

	/**
	 * Libera el recurso reservado, sea cual sea el hilo que lo libere
	 * (el matador de transacciones libera por el hilo que lo reservó),
	 * y despierta a los hilos en espera.
	 */
	public void unlock (Object r) throws Exception
	{
		synchronized ( this )
		{
      // Para cada recurso
      for (int i = 0; i < _maxResources; i ++)
      {
        // Only a resource that some entry holds may be unlocked. An object not in the pool is
        // ignored without error.
        if (r == _pool[i]._recurso)
        {
          if (this._waitingList.isEmpty ())
            throw new Exception("No tiene el lock, no puede hacer unlock");

          // Compruebo que alguien tiene el lock de este recurso
          int index = _waitingList.findHolder ( r );
          if ( index == -1 )
            throw new Exception("No tiene el lock, no puede hacer unlock");

          // Ya ha sido usada, se borra su lock y se notifica a los demas
          _waitingList.removeElementAt(index);

          _pool[i]._available = true;

          _pool[i]._cronometro.pause();

          // Queda libre un hueco, se despierta a los hilos en espera
          notifyAll();
          break;
        }
      }
		} // synchronized
	}

	public Object renew (Object r) throws Exception
	{
		synchronized ( this )
		{
      for (int i = 0; i < _maxResources; i ++)
      {
        if (r == _pool[i]._recurso)
        {
          _pool[i]._recurso = _factoria.createResource();
          // The holder's entry must match the new resource, or unlock would refuse it.
          int index = _waitingList.findHolder ( r );
          if ( index != -1 )
            (( WaitingListElement ) _waitingList.elementAt ( index ))._recurso = _pool[i]._recurso;
          try { _factoria.closeResource(r); } catch (Throwable t) {}
          return _pool[i]._recurso;
        }
      }
		} // synchronized
    throw new Exception("El recurso no es del pool");
	}

  public long[] getElapsedTimes ()
  {
    synchronized (this)
    {
      // maxResources + 1 entries: the total first, then one per slot.
      long[] tiempos = new long[_maxResources + 1];
      tiempos[0] = _cronometro.elapsed();

      for (int i = 0; i < _maxResources; i++)
      {
        tiempos[i+1] = _pool[i]._cronometro.elapsed();
      }
      return tiempos;
    }
  }

  public void resetTimes ()
  {
    synchronized (this)
    {
      _cronometro.reset();

      for (int i = 0; i < _maxResources; i++)
      {
        _pool[i]._cronometro.reset();
      }
    }
  }

	/*
	 * Devuelve el número de recursos del pool
	 */
	public synchronized int getPoolSize ()
	{
		return _maxResources;
	}

  /**
   * Slots not yet created count as available too.
   */
  public synchronized int getAvailableResources ()
  {
    int count = 0;
    for (int i = 0; i < _maxResources; i++)
    {
      if (_pool[i]._available)
        count++;
    }
    return count;
  }
}
