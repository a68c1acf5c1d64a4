package tdi.time;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;

import tdi.trazas.Trazador;

/**
 * Clase que gestiona las planificaciones diarias, fijas y periódicas mediante un Thread.
 * Entre las funcionalidades destacamos:<BR>
 * <UL>
 * <LI>Ejecutar el thread en la planificación más próxima <BR> 
 * Si coinciden dos planificaciones en el tiempo se ejecuta
 * sólo la más prioritaria. Orden de prioridad: PERIODICA --> FECHAS --> DIARIAS</LI>
 * <LI>Notificar los diversos eventos de planificación mediante un callback </LI>
 * <LI>Notificar centralizadamente el logging de los eventos mediante Trazador <BR> del FW</LI>
 * <LI>Invocar el callback notificando el evento mediante el log</LI>
 * <LI>Es completamente thread-safe </LI> 
 * </UL>
 * Para crear un planificador se debe hacer: <BR>
 * <PRE>
 *   TdiPlanner planificador = new TdiPlanner("planner.properties", null);
 *   planificador.begin( callback );
 * </PRE>
 *
 */
public class TdiPlanner extends Thread
{  
  /**
   * Crear un planificador pasando los parametros en un fichero de propiedades.
   * Dichos parámetros son:
   * <PRE>
   * tdi.time.planner.fixed= // Planificaciones fijas
   * tdi.time.planner.daily= // Planificaciones diarias
   * tdi.time.planner.periodic= // Planificación periodica en segundos
   * </PRE>
   * Si se pasa un sufijo, se leen los parámetros terminados en "."+sufijo.
   * Por ejemplo para obtener directamente el parámetro tdi.time.planner.fixed.ds1
   * <PRE>
   * Para ello se llamaría así: 
   *   TdiPlanner otroplan = new TdiPlanner("planner.properties", "ds1" );
   * </PRE>
   */
  public TdiPlanner( String propFile, String suffix ) throws Exception
  {
    // The file path is tried first, then a classpath resource relative to this class; any failure
    // of both becomes one Exception.
    Properties props = new Properties();
    
    try 
    {
      InputStream is = new FileInputStream( propFile );
      try
      {
        props.load(is);
      }
      finally
      {
        is.close();
      }
    } catch (Exception e)
    { 
    	 
	    try 
	    {
	      // getResourceAsStream returns null when the resource is absent, so load then fails and
	      // the catch below reports the file as not found.
	      InputStream is = this.getClass().getResourceAsStream( propFile ) ;
	      props.load(is);
	      is.close();
	    } catch (Throwable t) 
	    { 
	      throw new Exception(this.getClass().getName()+" No se encuentra el fichero de propiedades "+propFile );
	    }
    }    	
    
    // With suffix "ds1" the key read is "tdi.time.planner.daily.ds1"; a null suffix reads the bare
    // key. A missing key becomes "", which nextDaily treats as no daily plan.
    _daily = props.getProperty("tdi.time.planner.daily"+(suffix!=null?"."+suffix:""));
    if ( _daily == null ) 
      _daily = "";
    
    _fixed = props.getProperty("tdi.time.planner.fixed"+(suffix!=null?"."+suffix:""));
    if ( _fixed == null ) 
      _fixed = "";
    
    // A missing or non-numeric value yields a zero duration, which nextPeriodic treats as no
    // periodic plan.
    String periodicStr = props.getProperty("tdi.time.planner.periodic"+(suffix!=null?"."+suffix:""),"0");          
    try
    { 
      _periodic = new TdiQuickDuration(Integer.parseInt(periodicStr));
    }catch(Exception e)
    {
      _periodic = new TdiQuickDuration(0L);
    }    
  }  
  
  /**
   * Crear un planificador pasando las programaciones en el constructor.
   * @param daily Planificaciones diarias separadas por comas.
   * @param fixed Planificaciones fijas en formato TdiQuickInstant separadas por comas.
   * @param periodic Planificaciones cada X segundos. 
   */
  public TdiPlanner( String daily, String fixed, int periodic )
  throws Exception
  {    
    // Stored as given; null strings are accepted because nextDaily and nextFixed check for null.
    _daily = daily;    
    _fixed = fixed;
    _periodic = new TdiQuickDuration( periodic );
  }
  
  /**
   * Describir el planificador para ver las programaciones
   * @return Descripción en formato String.
   */
  public String toString()
  {
    return "FIXED AT "+_fixed+" DAILY AT "+_daily+" PERIODIC EVERY "+_periodic+" SECONDS\n"+
           "Running: "+isRunning()+" InCallback: "+isInCallback()+" Finalized: "+isFinalized();
  }
  
  /**
   * Comenzar la planificación.
   * Se cargará el thread con un callback.
   */
  public void begin( TdiPlannerCallback callback )
  {
    // The periodic count starts from this moment. setDaemon must precede start, and a second call
    // to begin fails in start with IllegalThreadStateException.
    _callback = callback;
    _lastPeriodic = new TdiQuickInstant();
    setDaemon(true);
    start();
  }
  
  /**
   * Parar el planificador y por tanto el thread.
   * Si el thread no está en el callback se interrumpe en ese mismo momento.
   * Si en caso contrario, se va a esperar a que se termine de ejecutar el callback
   * y después se comprobará si ha sido invocado el end. Si es así el thread morirá.
   */
  public synchronized void end()
  {
    // The flag is cleared first so the loop ends at its next check. A callback in progress is not
    // interrupted and finishes; an interrupt during the sleep ends it at once.
    setRunning(false);
    if ( ! isInCallback() )
      interrupt(); 
  }
  
  /**
   * Comprobar si el thread está ejecutándose.
   * Implementación thread-safe.
   * @return true : Está en ejecución
   */
  public synchronized boolean isRunning()
  {
    return _running;
  }
  
  /**
   * Comprobar si el thread ha terminado.
   * Implementación thread-safe.
   * @return true : Terminado
   */
  public synchronized boolean isFinalized()
  {
    return _finalized;
  }
    
  /**
   * Comprobar si está ejecutando el callback.
   * Implementación thread-safe.
   * @return true : Está en el callback
   */
  public synchronized boolean isInCallback()
  {
    return _inCallback;
  }
  
  /**
   * The setters and getters share the monitor, so flags written by the planner thread are seen by
   * other threads.
   */
  private synchronized void setRunning( boolean v )
  {
    _running = v;
  }
  
  private synchronized void setInCallback( boolean v )
  {
    _inCallback = v;
  }
  
  private synchronized void setFinalized( boolean v )
  {
    _finalized = v;
  }
  
  /**
   * Ciclo de ejecución del thread. 
   */
  public void run()
  {    
	try
	{
	  setRunning(true);
	  while( isRunning() )
	  {
	    TdiQuickInstant current = new TdiQuickInstant();	 
	    TdiQuickInstant next = nextPlan();
	    if ( next == null )
	    {
	      String msg = getClass().getName()+".run() No hay mas programaciones";
	      System.out.println( msg );
	      Trazador.instancia().log( 1, getClass().getName()+".run() No hay mas programaciones" );
	      break;
	    }
	    // A negative wait would mean a wrong calculation; the planner then stops.
	    TdiQuickDuration diff = TdiQuickTimeOperations.Minus( next , current );
	    if ( diff.getSeconds() < 0 )
	    {
	    	System.out.println("ERROR en el calculo de la siguiente planificacion");
	    	Trazador.instancia().log( 1, getClass().getName()+".run() Error en el calculo de la siguiente planificacion" );	
	    	break;    	
	    }
	    System.out.println("Esperando "+diff.getSeconds()+" segundos...");
	    Trazador.instancia().log( 1, getClass().getName()+".run() Esperando "+	diff.getSeconds()+" segundos...");
	    try
	    {	    	
	      // Example: a difference of 90 seconds sleeps 90000 ms.
	      Thread.sleep( diff.getSeconds() * 1000 );
	      System.out.println("Fin de la espera: "+new TdiQuickInstant().toISO8601());
	      Trazador.instancia().log( 1, getClass().getName()+".run() Fin de la espera: "+new TdiQuickInstant().toISO8601() );
	    }catch ( InterruptedException ie )
	    {
	      // An interrupt, as sent by end, leaves the loop without running the callback.
	      break;
	    }
	    if ( _callback != null )
	    {
	      System.out.println("Invocando el callback...");
	      Trazador.instancia().log( 1, getClass().getName()+".run() Invocando el callback..." );
	      // While this flag is set, end does not interrupt the thread. If the callback throws, the
	      // finally below still clears the flags.
	      setInCallback(true);
	      _callback.plannerEvent(this);
	      setInCallback(false);
	      System.out.println("Callback invocado");
	      Trazador.instancia().log( 1, getClass().getName()+".run() Callback invocado" );
	    }
	  } 
	}finally
	{
	  // This runs on every exit (no plans left, negative wait, interrupt, end or a callback
	  // exception), so isFinalized always becomes true.
	  setRunning(false);
	  setInCallback(false);	  
	  setFinalized(true);
	  System.out.println( "Fin del planificador: "+this.toString() );  
	  Trazador.instancia().log( 1, getClass().getName()+".run() Fin del planificador "+this.toString() );
	}	
  }  

  private TdiQuickInstant nextPlan()
  { 
    TdiQuickInstant nextPeriodic = nextPeriodic();    
    System.out.println(getClass().getName()+".nextPlan() nextPeriodic = "+nextPeriodic);
    Trazador.instancia().log( 1, getClass().getName()+".nextPlan() nextPeriodic = "+nextPeriodic );
    
    TdiQuickInstant nextFixed = nextFixed();
    System.out.println(getClass().getName()+".nextPlan() nextFixed = "+nextFixed);
    Trazador.instancia().log( 1,  getClass().getName()+".nextPlan() nextFixed = "+nextFixed );

    TdiQuickInstant nextDaily = nextDaily();
    System.out.println(getClass().getName()+".nextPlan() nextDaily = "+nextDaily);
    Trazador.instancia().log( 1,  getClass().getName()+".nextPlan() nextDaily = "+nextDaily );
    
    TdiQuickInstant next = findCloserPlan(nextPeriodic,nextFixed,nextDaily);
    System.out.println(getClass().getName()+".nextPlan() nextCloser = "+next);
    Trazador.instancia().log( 1,  getClass().getName()+".nextPlan() nextCloser = "+next );  
    // _lastPeriodic advances only when the periodic plan wins; otherwise the same periodic instant
    // is computed again on the next round.
    if ( nextPeriodic != null && nextPeriodic.equals( next ) )
      _lastPeriodic = nextPeriodic;
    return next;
  }
  
  /**
   * Obtener la siguiente ejecución periódica.
   */
  private TdiQuickInstant nextPeriodic()
  {
    // A period of zero seconds disables periodic plans.
    if ( _periodic.getSeconds() == 0 )
      return null;
    // Counted from the last periodic instant, not from now. Example: begin at 10:00:00 with 300
    // seconds gives 10:05:00, then 10:10:00. A callback longer than the period can leave this
    // instant before now; it is then moved to now so the plan runs at once.
    TdiQuickInstant next = TdiQuickTimeOperations.Plus( _lastPeriodic, _periodic );
    TdiQuickInstant now = new TdiQuickInstant();
    if ( _periodic.getSeconds() > 0 && TdiQuickTimeOperations.Less( next , now ) )
      next = now;
    return next;    
  }
  
  /**
   * Obtener la siguiente ejecución fixed.
   */  
  private TdiQuickInstant nextFixed()
  {
    // The entries are separated by commas. Those at or before now are skipped, so once all have
    // passed this returns null and, with no other plan, run ends.
    if ( _fixed == null || _fixed.length() == 0 )
      return null;
    StringTokenizer st = new StringTokenizer( _fixed ,",");
    TdiQuickInstant closer = null;
    TdiQuickInstant current = new TdiQuickInstant();
    while ( st.hasMoreTokens() )
    {
      String token = st.nextToken();
      TdiQuickInstant i = new TdiQuickInstant( token );
      // Las fechas fijas ya pasadas se descartan
      if ( i == null || TdiQuickTimeOperations.LessOrEqual( i , current ) ) 
      {   
      }else if ( closer == null )
        closer = i;
      else if ( i != null && TdiQuickTimeOperations.Less( i , closer ) )
        closer = i;       
    }    
    return closer;    
  }  
  
  /**
   * Obtener la siguiente ejecución daily.
   */  
  private TdiQuickInstant nextDaily()
  {
    // A daily entry at or before now is shifted by TdiQuickDuration.A_DAY instead of being
    // discarded, so daily plans never run out.
    if ( _daily == null || _daily.length() == 0 )
      return null;
    StringTokenizer st = new StringTokenizer( _daily ,",");
    TdiQuickInstant closer = null;
    TdiQuickInstant current = new TdiQuickInstant();
    while ( st.hasMoreTokens() )
    {
      String token = st.nextToken();
      TdiQuickInstant i = new TdiQuickInstant( token );
   
      if ( i == null )
        continue;
      if ( TdiQuickTimeOperations.LessOrEqual( i , current ) ) 
      {
        i = TdiQuickTimeOperations.Plus( i , TdiQuickDuration.A_DAY );        
      }
      if ( closer == null )
        closer = i;
      else if ( i != null && TdiQuickTimeOperations.Less( i , closer ) )
        closer = i;             
    }    
    return closer;    
  }  
  
  /**
   * Encontrar la siguiente ejecución.
   */    
  private TdiQuickInstant findCloserPlan( TdiQuickInstant t1 , 
                                          TdiQuickInstant t2 , TdiQuickInstant t3 )
  {
    // Less is strict, so on equal instants the earlier argument wins; with the call order in
    // nextPlan, periodic beats fixed, which beats daily. Null arguments are skipped, and all null
    // gives null.
    TdiQuickInstant closer = null;
    
    if ( t1 != null )
      closer = t1;
    
    if ( closer == null && t2 != null )
      closer = t2;
    else if ( t2 != null && TdiQuickTimeOperations.Less( t2 , closer ) )
      closer = t2;
    
    if ( closer == null && t3 != null )
      closer = t3;
    else if ( t3 != null && TdiQuickTimeOperations.Less( t3 , closer ) )
      closer = t3;
    
    return closer;
  }
  
  private TdiQuickDuration _periodic = null;
  private String _daily = "";
  private String _fixed = "";
  private TdiPlannerCallback _callback = null;
  private boolean _running = false;
  private boolean _finalized = false;
  private boolean _inCallback = false;
  private TdiQuickInstant _lastPeriodic = null;
  
  /**
   * Método main de testeo.
   */
  public static void main( String args[] ) throws Exception
  {
    try
    {  
      DataInputStream dis = new DataInputStream( System.in );      
      System.out.println( "Programaciones diarias: " );
      String daily = dis.readLine();
      System.out.println( "Programaciones fijas: " );
      String fixed = dis.readLine();
      System.out.println( "Programacion periodica en segundos: " );
      String periodic = dis.readLine();
      // A non-numeric periodic line makes parseInt throw, which is caught below.
      TdiPlanner planner = new TdiPlanner( daily , fixed , Integer.parseInt(periodic) );
      
      class Callback implements TdiPlannerCallback 
      {
        public Callback()
        {
        }

        public void plannerEvent( TdiPlanner planner )
        {
          System.out.println( "****** INICIO Evento de planificacion:"+new TdiQuickInstant().toString()+"" );
          System.out.println( planner );
          try
          {  
            for(int i=0;i<10;i++)
            {
          	  // The callback polls isRunning every 300 ms, up to about 3 seconds, because end does
          	  // not interrupt a running callback.
          	  if ( ! planner.isRunning() )
          	  {
          	    System.out.println( "****** INTERRUPCI\u00d3N Evento de planificaci\u00f3n"+new TdiQuickInstant().toString()+"" );
          	    break;      	   
          	  }
              Thread.sleep( 300 );
            }    
          }catch (InterruptedException ie )
          {      	  
          }  
          System.out.println( "****** FIN Evento de planificacion:"+new TdiQuickInstant().toString()+"" );
        }    
      }
      
      planner.begin( new Callback() );
      System.out.println( "PULSE PARA TERMINAR" );
      dis.readLine();
      System.out.println( "PARANDO EL PLANIFICADOR..." );
      planner.end();
      System.out.println( planner );      
      System.out.println( "ESPERANDO A QUE PARE... 0" );
      int c=0;
      // Polls every 100 ms until the planner thread has run its finally block.
      while ( ! planner.isFinalized() ) 
      {
        c++;
        System.out.println( "ESPERANDO A QUE PARE... "+c );
        Thread.sleep( 100 );
      }      
      System.out.println( "FINAL DEL PROGRAMA" );           
    }catch ( Throwable t )
    {
      t.printStackTrace();
    } 
  }  
}
