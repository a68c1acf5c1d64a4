/*
 * Producer thread that puts fifty strings, its name plus an index, into the shared queue, sleeping
 * a random 0 to 999 ms after each.
 */
package tdi.thread.util;

/**
 * Clase que escribe datos en una cola
 */
class TdiBlockingQueueEscritor extends Thread
{
  private final TdiBlockingQueue cola;

  TdiBlockingQueueEscritor( TdiBlockingQueue queue )
  {
    cola = queue;
  }

  public void run()
  {
    for(int i=0;i<50;i++)
    {
      String str = this.getName()+" "+String.valueOf(i);
    
      System.out.println( "INSERTANDO "+str );
    
      // False means the queue stayed full for 4000 ms or the wait was interrupted, and the string
      // is dropped.
      if ( ! cola.add( str ,4000))
        System.out.println( "ERROR insertando "+str );
      
      try
      {
        Thread.sleep( (int)(1000*Math.random()) );
      }catch ( Exception ie )
      {    
      }
    }
  }
}
