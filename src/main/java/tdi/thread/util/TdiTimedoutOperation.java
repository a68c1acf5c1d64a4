package tdi.thread.util;

/**
 * Objeto que ejecuta un metodo durante un tiempo determinado.
 * Si cumple dicho tiempo el metodo no esta ejecutado o lo esta parcialmente.
 */
public class TdiTimedoutOperation implements Runnable
{

  /**
   * Ejecuta una operacion durante un tiempo que se pasa como parámetro.
   * No se tiene garantía de que la operacion se complete. 
   * Por tanto solo se hacen operaciones txt o existan garantes de integridad 
   *
   * @param <BR>
   * operation : operacion a ejecutar. <BR>
   * timeout : tiempo asignado a la operacion. <BR>
   * interruptOperation : si el tiempo del timeout ha acabado, interrumpir el thread lanzado.
   *         Si no se llama al interrupt igualmente el timeout hara que el metodo execute termine el join
   *         Si se llama al interrupt el metodo que se está ejecutando en el operation comprobará Thread.interrupted()  
   *         para abandonar la operacion.
   */
  public static boolean execute(Runnable operation, int timeout, boolean interruptOperation )
  {
    // The operation runs on a new thread so the caller can stop waiting after timeout ms.
    TdiTimedoutOperation to = new TdiTimedoutOperation( operation , timeout , interruptOperation );

    Thread thread = new Thread(to);
    
    thread.start();
    
    try
    {
      // join waits at most timeout ms; a timeout of 0 makes join wait until the operation ends.
      thread.join(to.timeout);
      // The interrupt is only a request: the worker keeps running unless the operation checks
      // Thread.interrupted(), and it is sent even when the operation already finished.
      if ( to.interruptOperation )
        thread.interrupt();
    }catch(InterruptedException e )
    {      
    }
    
    // true only if the operation returned before this read; on timeout, or if operation.run()
    // throws, the flag stays false.
    return to.result;
  }


  /** 
   * Metodo que ejecuta una operacion dentro de un tiempo definido.
   */
  public void run()
  {    
    // result is set to true only after run() returns normally.
    result = false;
    operation.run();
    result = true;    
  } 
  

  private Runnable operation;  
  private int timeout;  
  private boolean result;
  private boolean interruptOperation; 
  
  private TdiTimedoutOperation( Runnable operation, int timeout, boolean interruptOperation )
  {
    this.operation = operation;    
    this.timeout = timeout;
    result = false;
    this.interruptOperation = interruptOperation;
  }
  
  
  ///////////////////////////////////////////////////////////////////////////////////////////////
  // SACAMOS AQUI EL METODO MAIN
  ///////////////////////////////////////////////////////////////////////////////////////////////
  
  public static void main(String args[])
  {
    try
    {
      
      class Operation implements Runnable
      {
        public void run()
        {
          System.out.println(Thread.currentThread().getName()+" ejecutando "+numIter+"...");
          // Thread.interrupted() is checked on every iteration, so an interrupt from execute ends
          // the loop early.
          for(int i=0;i<numIter && !Thread.interrupted();i++)     
          {
            total++;
          }
          System.out.println(Thread.currentThread().getName()+" fin de la ejecución "+total);
        }
        
        
        public int numIter = 0;
        public int total = 0;
      }    
      
      Operation op = new Operation();
      op.numIter = 90000000;
      System.out.println("Ejecutando "+op.numIter+"...");
      // A 100 ms limit on 90000000 iterations, against 1000 ms for 900000 below, to contrast a
      // cut-short and a completed run.
      boolean result = TdiTimedoutOperation.execute(op,100,true);
      System.out.println("Resultado:"+result+" Total:"+op.total);
      
      op = new Operation();
      op.numIter = 900000;
      System.out.println("Ejecutando "+op.numIter+"...");
      result = TdiTimedoutOperation.execute(op,1000,true);
      System.out.println("Resultado:"+result+" Total:"+op.total);

    }catch ( Exception e )
    {
      e.printStackTrace();
    } 
  }
}
