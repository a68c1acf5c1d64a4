package tdi.pool;

import tdi.time.TdiChronometer;

/**
 * Pool without a waiting list: whichever waiter wins the monitor takes a free slot, and unlock
 * does not check who held the resource.
 */
public class TdiPoolOccam implements TdiPool
{
  private int _maxResources = 1;
  private long _timeout = 0;
  private boolean _createOnInit = true;

  ResourceData[] _pool = null;
  TdiResourceFactory _factoria = null;
  TdiChronometer _cronometro = new TdiChronometer();

  /**
   * These counters only feed the timeout message: free slots, slots holding a resource, and
   * resources handed out.
   */
  private int _conexionesDisponibles = 0;
  private int _conexionesConRecurso = 0;
  private int _conexionesOtorgadas = 0;

	private class ResourceData
  {
    Object _recurso = null;
    boolean _available = false;
    TdiChronometer _cronometro = new TdiChronometer();
  }

	public TdiPoolOccam (TdiResourceFactory factoria,
                                    int maxResources,
                                    long timeout,
                                    boolean createOnInit) throws Exception
	{
	  synchronized (this)
    {
      _factoria = factoria;
      _maxResources = maxResources;
      _timeout = timeout;
      _createOnInit = createOnInit;

      // Chequea la validez de los datos introducidos
      if (_maxResources <= 0)
        _maxResources = 1;
      // Any negative timeout means wait forever. 0 means fail at once.
      if (timeout <= -1)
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
         _conexionesDisponibles++;

    // Si se solicitó que se creasen recursos ya (vez de cuando se requieran)
        if (_createOnInit)
        {
          try
          {
            // A failed creation leaves the slot available and empty, so lock() creates it later.
            _pool[i]._recurso = factoria.createResource();
            _conexionesConRecurso++;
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
          if (_pool[i]._available)
            _conexionesDisponibles--;
          _pool[i]._available = false;
          try
          {
            _factoria.closeResource(r);
          }
          catch (Exception e)
          {
            if (first == null) first = e;
          }
          // The slot stays unavailable and empty, so lock() neither reuses nor recreates it.
          _pool[i]._recurso = null;
          _conexionesConRecurso--;
        }
      }
    }
    if (first != null) throw first;
  } // release

	public Object lock () throws Exception
	{
		synchronized ( this )
		{
			long startTime = System.currentTimeMillis ();

      while (true)
      {
        for (int i = 0; i < _maxResources; i++)
        {
          if (_pool[i]._available && _pool[i]._recurso != null)
          {
            _pool[i]._available = false;
            _conexionesDisponibles--;
            _pool[i]._cronometro.resume();
            _conexionesOtorgadas++;

            return _pool[i]._recurso;
          }
        } // for para ver si hay un recurso creado disponible
        for (int i = 0; i < _maxResources; i++)
        {
          if (_pool[i]._available && _pool[i]._recurso == null)
          {
            try
            {
              _pool[i]._recurso = _factoria.createResource();
              _conexionesConRecurso++;
              _pool[i]._available = false;
              _conexionesDisponibles--;
              _pool[i]._cronometro.start();
              _conexionesOtorgadas++;
              return _pool[i]._recurso;
            }
            catch (Exception e)
            {
              // Creation failed: with nothing lent out no unlock will come, so the error is passed
              // on; otherwise stop trying empty slots this round and go on to wait.
              if (_conexionesOtorgadas == 0)
              {
                this.notify();
                throw e;
              }
              break;
            }
          }
        } // for para ver si hay un recurso que crear

        if (_timeout == -1) // Espera sin limite
          this.wait();
        else if (_timeout != 0)
        {
          // Measured from the first attempt: with 1000 ms and 300 ms gone, the next wait is 700
          // ms.
          long delta = System.currentTimeMillis() - startTime;
          if (_timeout > delta)
            wait(_timeout - delta);
        }

        if ((_timeout == 0) || 
            ( (_timeout != -1) && (startTime + _timeout <= System.currentTimeMillis())))
          break;
      } // while(true)

      // Passes on a notify this thread may have taken without using it, so a freed slot still
      // wakes a waiter.
      this.notify();

      throw new Exception("No pude conseguir recursos y llego el timeout ( " + _timeout +
        " ms); " + _conexionesDisponibles + " disponibles; " + _conexionesOtorgadas + " otorgadas; "  + 
        _conexionesConRecurso + " con recurso");
     }
	} // lock

	public void unlock (Object r) throws Exception
	{
    synchronized (this)
    {
      // Para cada recurso
      for (int j = 0; j < _maxResources; j++)
      {
        // Any thread may return any pooled object. An object not in the pool is ignored.
        if (r == _pool[j]._recurso)
        {
          _pool[j]._available = true;
          _conexionesDisponibles++;
          _pool[j]._cronometro.pause();
          // One slot freed, so one waiter is woken.
          notify();
          _conexionesOtorgadas--;

          break;
        }
      }
    }
	}

	public Object renew (Object r) throws Exception
	{
    synchronized (this)
    {
      for (int j = 0; j < _maxResources; j++)
      {
        if (r == _pool[j]._recurso)
        {
          _pool[j]._recurso = _factoria.createResource();
          try { _factoria.closeResource(r); } catch (Throwable t) {}
          return _pool[j]._recurso;
        }
      }
    }
    throw new Exception("El recurso no es del pool");
	}

  public long[] getElapsedTimes ()
  {
    synchronized (this)
    {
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
