package tdi.time;

/**
 * Clase que facilita la medida de tiempos de ejecución así como 
 * del número de veces que se ejecuta un bloque de código.
 */
public class TdiChronometer
{
  /**
   * Constructor del cronómetro sin empezar a cronometrar
   */
  public TdiChronometer()
  {
  }
  
  /**
   * Constructor del cronómetro y empezar a cronometrar si empezar = true
   */
  public TdiChronometer( boolean empezar )
  {
    if ( empezar )
      start();
  }
  
  /**
   * Resetear el cronómetro (no afecta a los totales acumulados)
   */
  public void reset()
  {
    // _totalTime and _numExecutions are left untouched.
    _status = TdiChronometerStatus.STOPPED;
    _elapsed = 0;
  } 
  
  /**
   * Empezar el cronómetro
   */
  public void start()
  {
    // Each start discards the current _elapsed and counts one more execution; resume does neither.
    _elapsed = 0;
    _initcount = System.currentTimeMillis();
    _status = TdiChronometerStatus.RUNNING;
    _numExecutions++;
  } 
  
  /**
   * Parar el cronometro
   */
  public void stop()
  {
    // The time is read before the status check so that the state change does not add to the
    // measurement.
    long ahora = System.currentTimeMillis();
    
    if ( _status == TdiChronometerStatus.RUNNING )
    {
      _elapsed = _elapsed + ( ahora - _initcount ); 
      _status = TdiChronometerStatus.PAUSED;
    }
    
    // Only a running or paused chronometer adds its _elapsed to _totalTime; stopping again adds
    // nothing.
    if ( _status != TdiChronometerStatus.STOPPED )
    {
      _status = TdiChronometerStatus.STOPPED;
      _totalTime += _elapsed;
    }
  }
  
  
  /**
   * Pausar el cronometro
   */
  public void pause()
  {
    long ahora = System.currentTimeMillis();
    
    if ( _status == TdiChronometerStatus.RUNNING )
    {
      // Pausing when not running changes nothing.
      _elapsed = _elapsed + ( ahora - _initcount ); 
      _status = TdiChronometerStatus.PAUSED;
    }
  }
  
  /**
   * Resumir el cronometro
   */
  public void resume()
  {
    long ahora = System.currentTimeMillis();
    
    if ( _status == TdiChronometerStatus.PAUSED ||                  
         _status == TdiChronometerStatus.STOPPED )
    {
      // A new starting point is taken; the time already in _elapsed is kept and added to.
      // Coming from STOPPED, _elapsed was already added to _totalTime, so it is taken out
      // again until the next stop adds it once.
      if ( _status == TdiChronometerStatus.STOPPED )
        _totalTime -= _elapsed;
      _initcount = ahora; 
      
      
      _status = TdiChronometerStatus.RUNNING;
    }
  }
  
  /**
   * Obtener el tiempo transcurrido en milisegundos
   * @return tiempo transcurrido
   */
  public long elapsed()
  {
    // The accumulated time plus the current run, if running. Example: 400 ms stored and 150 ms
    // since the last start or resume gives 550.
    return ( _elapsed + ( isRunning() ?
                          ( System.currentTimeMillis() - _initcount ) :
                          0
                        )
           );
  }
  
  /**
   * Obtenemos el tiempo medio de cada ejecucion desde la creacion del cronometro
   * @return tiempo medio de cada ejecucion
   */
  public double meanElapsed()
  {
    if (_numExecutions == 0)
      return 0.0D;
    // Example: 3 starts with 600 ms in _totalTime give 200.0. Only stop feeds _totalTime, while
    // every start counts.
    return (double) _totalTime / (double) _numExecutions;
  }
  
  /**
   * ¿El cronometro se esta ejecutando?
   * @return true si esta en marcha
   */
  public boolean isRunning()
  {
    if ( _status == TdiChronometerStatus.RUNNING )                  
      return true;
    else
      return false;
  }
  
  public String toString()
  {
    long el = elapsed();
    // Milliseconds to seconds, so 1234 becomes "1.234".
    double ef = el/1000D;  
    return (new Double(ef)).toString();
  }
  
  protected TdiChronometerStatus _status = TdiChronometerStatus.STOPPED; 
  protected long _elapsed = 0;
  protected long _initcount =	0;
  protected int _numExecutions = 0;
  protected long _totalTime = 0;
  
  public static void main( String[] arg)
  {
    TdiChronometer c = new TdiChronometer();
    
    System.out.print("Creando 1000000 de Object's... ");
    c.start();
    for(int i=0;i<1000000;i++)
    {
      Object o = new Object();
    } 
    c.pause();
    System.out.println("Tiempo : "+c+" segundos" );
    
    System.out.print("Creando 1000000 de arrays...");
    c.start();
    for(int i=0;i<1000000;i++)
    {
      Object os[] = new Object[5];
    } 
    c.pause();
    System.out.println("Tiempo : "+c+" segundos" );    
    
    System.out.print("Incrementando 10000000 de veces un int...");
    c.start();
    int n = 0;
    for(int i=0;i<10000000;i++)
    {
      n += 1;
    } 
    c.pause();
    System.out.println("Tiempo : "+c+" segundos "+n );
  }
}
