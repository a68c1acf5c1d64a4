package tdi.thread.util;

import java.util.Vector;

/**
 * Clase que gestiona la sincronización entre la lectura y la escritura de un conjunto de
 * elementos así como el acceso concurrente de lectores o escritores. Los lectores y los escritores 
 * se bloquean si en la lectura la cola está vacía y en la escritura la cola se encuentra llena.
 */
public class TdiBlockingQueue
{
  /**
   * add blocks while size() >= maxSize, so a maxSize of 0 means add(Object) never returns and only
   * addOutOfBand can insert. The no-argument constructor passes Integer.MAX_VALUE, so that queue
   * is in practice unbounded.
   */
  private int maxSize;
  private Vector elements;

  /**
   * Crear la BlockingQueue con un tamańo máximo
   * @param maxSize el tamańo máximo pudiendo ser 0 
   */
   public TdiBlockingQueue( int maxSize)
     {
       this.maxSize = maxSize;
       elements = new Vector();
     }

  /**
   * Crear la BlockingQueue sin tamańo máximo
   */
   public TdiBlockingQueue()
     {
       this(Integer.MAX_VALUE);
     } 

  /**
   * Obtener el tamańo de la cola
   * @return el número de elementos de la cola
   */
   public synchronized int size()
     {
       return elements.size();
     }
  /**
   * Añadir un elemento en la cola. Si está llena se bloquea.
   * @param obj el elemento
   * @return true si todo va bien
   */
   public synchronized boolean add( Object obj )
     {
       // A while, not an if, because notifyAll wakes readers and writers alike and another writer
       // may take the freed slot first. An interrupt is swallowed and the wait resumes.
       while( size() >= maxSize )
       {
         try
         {
           wait();
         }catch(InterruptedException e )
         {
         }
       }

       elements.addElement( obj );
     
       // notifyAll rather than notify: readers and writers wait on the same monitor, and a single
       // notify could wake a thread of the same side, leaving the other side asleep.
       notifyAll();

       return true;
     }

  /**
   * Recoger el primer elemento de la cola. Si está vacía se bloquea.
   * @return el elemento a retornar
   */
  public synchronized Object remove()
    {
      // Rechecked after every wake-up for the same reason as in add; interrupts are swallowed here
      // too.
      while( size() <= 0 )
      {
        try
        {
          wait();
        }catch(InterruptedException e )
        {
        }
      }

      // Elements leave from the front, so the order is first in, first out.
      Object obj = elements.elementAt( 0 );
      elements.removeElementAt( 0);

      notifyAll();

      return obj;
    }

  /**
   * Añadir un elemento en la cola. El thread se duerme mientras no puede insertarlo. La unidad
   * de tiempo es en Milisegundos. Si agota el timeout el elemento no se inserta.
   * @param obj el elemento a insertar
   * @param timeout El tiempo máximo en que debe bloquearse si la cola está llena
   * @return true si todo va bien
   */
   public synchronized boolean add( Object obj , int timeout )
     {
       // A zero or negative timeout falls back to the untimed add, which can block indefinitely.
       if( timeout <= 0 )
         return add( obj );

       long start_time = System.currentTimeMillis();
       long current_time = start_time;
       while( size() >= maxSize )
       {
         try
         {
           // This check keeps the argument to wait positive, since wait(0) would wait with no
           // limit. Example: with a timeout of 4000 and 1500 ms already elapsed, the call is
           // wait(2500).
           if ( (current_time - start_time) >= timeout )
             return false;
           
           wait( timeout - (current_time - start_time));

           current_time = System.currentTimeMillis();

           // Past the deadline but with space freed, the loop exits and the element is still
           // inserted.
           if (( current_time-start_time) >= timeout && size() >= maxSize )
             return false;
         }catch(InterruptedException e )
         {
           // An interrupt makes the timed add give up and return false, unlike the untimed add.
           return false;
         }
       }

       elements.addElement( obj );
      
       notifyAll();

       return true;
     }

  /**
   * Obtener el primer elemento sacándolo de la cola. Si está vacía el thread se bloquea.
   * La unidad de tiempo es en Milisegundos. Si agota el timeout retornará un null
   * @param timeout El tiempo máximo en que debe bloquearse si la cola está vacía
   * @return el elemento a retornar o null si se agota el timeout
   */
  public synchronized Object remove(int timeout)
    {
      if( timeout <= 0 )
        return remove();

      long start_time = System.currentTimeMillis();
      long current_time = start_time;
      while( size() <= 0 )
      {
        try
        {
          if ( (current_time - start_time) >= timeout )
            return null;

          // The wait is for the remaining time only, computed the same way as in the timed add.
          wait( timeout - (current_time - start_time));

          current_time = System.currentTimeMillis();

          // Past the deadline, an element that arrived meanwhile is still taken rather than
          // dropped.
          if (( current_time - start_time) >= timeout )
            if ( size() > 0 )
              break;
            else
              return null;
        }catch(InterruptedException e )
        {
          return null;
        }
      }

      Object obj = elements.elementAt( 0 );

      elements.removeElementAt( 0);
      
      notifyAll();

      return obj;  
    }

  /**
   * Añadir un elemento en la cola. No comprueba si la cola está llena.
   * @param obj el elemento a insertar
   */
   public synchronized void addOutOfBand( Object obj )
     {       
       // maxSize is not checked, so size can exceed it; add then blocks until size falls back
       // below maxSize.
       elements.addElement( obj );
      
       notifyAll();
     }
  
  
  public static void main(String args[])
  {
	  // Demo with capacity 3, one writer and four readers. The readers loop forever, so the
	  // program does not end by itself.
	  TdiBlockingQueue cola = new TdiBlockingQueue( 3 );
	  
	  try
	  {
	    TdiBlockingQueueEscritor[] escritores = new TdiBlockingQueueEscritor[1];
	    TdiBlockingQueueLector[] lectores = new TdiBlockingQueueLector[4];

	    for(int i=0;i<escritores.length;i++)
	    {
	      escritores[i] = new TdiBlockingQueueEscritor( cola );
	      escritores[i].start();
	    }
	    
	    for(int i=0;i<lectores.length;i++)
	    {
	      lectores[i] = new TdiBlockingQueueLector( cola );
	      lectores[i].start();
	    }

	  }catch ( Exception e )
	  {
	    e.printStackTrace();
	  }
  }
}
