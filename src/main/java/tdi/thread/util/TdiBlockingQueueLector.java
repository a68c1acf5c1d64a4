/*
 * Consumer thread that loops forever, taking the oldest element from the shared queue (blocking
 * while it is empty), printing it and then sleeping three seconds.
 */
package tdi.thread.util;

/**
 * Clase que lee los datos almacenados en la cola
 */
class TdiBlockingQueueLector extends Thread
{  
  private final TdiBlockingQueue cola;

  TdiBlockingQueueLector( TdiBlockingQueue queue ) 
  {
	cola = queue;
  }

  public void run()
  {
	while(true)
	{
	  String str = (String)cola.remove();	
      System.out.println( "RECOGIENDO "+this.getName()+" -->"+str   );
      try
      {
        Thread.sleep( 3000 );
      }catch ( Exception ie )
      {    
      }
	}
  }
}
