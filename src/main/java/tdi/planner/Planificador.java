package tdi.planner;

import java.util.Properties;

import tdi.trazas.Trazador;

/**
 * <p>Title: Planificador de Tareas</p>
 * <p>Description: Implementación de un planificador de tareas.
 * <BR>
 * No tendrá más de una tarea a la vez en ejecución. Si una tarea produce
 * una excepción y se puede intentar de nuevo, se vuelve a insertar en la
 * cola con la prioridad mínima.
 * <BR>
 * En el Planificador, una prioridad más pequeña indica
 * más posibilidades de ser elegido antes.
 * <BR>
 * Si no hay ninguna tarea, se pondrá en wait().
 * Al insertar una nueva tarea realizará notifyAll().</p>
 */
public abstract class Planificador extends Thread
{
  /**
   * Null until start(pathTareas, ...) or the Properties constructor runs, so insertarTarea and
   * getNumTareasPendientes throw before that.
   */
  protected ColaTareas _tareas                    = null;
  protected int _numPrioridades;
  protected int _numReintentos                    = 0;
  protected static final String DEFAULT_PROPERTY_NAME  = "tdi.planner.pathTareas";

  /**
   * Prioridad máxima (la de menor valor)
   */
  public static final int         MAX_PRIORIDAD   = 1;

  /**
   * Does not start the thread; start(pathTareas, numReintentos, numPrioridades) must be called
   * afterwards.
   */
  public Planificador()
  {
  };
  public void start(String pathTareas, int numReintentos, int numPrioridades)
  {
    _numReintentos=numReintentos;
    _numPrioridades=numPrioridades;
    _tareas=new ColaTareas(pathTareas,_numPrioridades);
    // Thread.start can run only once, so a second call to this method throws
    // IllegalThreadStateException.
    start();
  }
  public Planificador(Properties properties) throws Exception
  {
    this (properties,DEFAULT_PROPERTY_NAME);
  }
  /**
   * Does not start the thread, so subclass fields are assigned before realizarTarea first runs;
   * start() must be called afterwards.
   */
  public Planificador(Properties properties, String propertyPathTareas) throws Exception
  {
    // Se mira el número de reintentos. Si no existe será "0".

    String strNumReintentos=properties.getProperty("tdi.planner.numReintentos");
    
    // A non-numeric value throws NumberFormatException from the constructor.
    if (strNumReintentos!=null)
      _numReintentos=Integer.parseInt(strNumReintentos);
    else
      _numReintentos=0;

    // Se mira el número de prioridades. Si no existe será "MAX_PRIORIDAD".

    String strNumPrioridades=properties.getProperty("tdi.planner.numPrioridades");
    
    if (strNumPrioridades!=null)
      _numPrioridades=Integer.parseInt(strNumPrioridades);
    else
      _numPrioridades=MAX_PRIORIDAD;

    // Se mira de la configuración dónde se encuentra la cola de tareas del planificador.

    String pathTareas=properties.getProperty(propertyPathTareas);
    _tareas=new ColaTareas(pathTareas,_numPrioridades);
  };

  /**
   * DESCRIPCION: Dejar de hacer el resto de tareas que le queden en la cola,
   * cuando acabe la actual.
   */
  public void pararOrdenado(boolean esperarTerminacion)
  {
    // The interrupt wakes the planner from wait(). A running task finishes first, and tasks still
    // queued stay in the file. With esperarTerminacion it polls every 100 ms until run sets the
    // flag, so calling it with true from inside realizarTarea would never return.
    Trazador.instancia().log(1,getClass().getName()+".pararOrdenado() "+
                      "Interrumpiendo planificador"+
                      " (esperar? "+esperarTerminacion+")");
    interrupt();
    if (esperarTerminacion)
    {
      Trazador.instancia().log(1,getClass().getName()+".pararOrdenado() "+
                        "Esperando a que termine el thread planificador...");
      while (!getTerminado())
      {
        Trazador.instancia().log(1,getClass().getName()+".pararOrdenado() "+
                          "Todavía no ha terminado el thread planificador. "+
                          "Esperando 100 ms...");
        try
        {
          sleep(100);
        } catch (InterruptedException e)
        {
          // An interrupt of the calling thread is only logged, and polling goes on.
          Trazador.instancia().log(1,getClass().getName()+".pararOrdenado() "+
                            "InterruptedException...");
        }
      }
      Trazador.instancia().log(1,getClass().getName()+".pararOrdenado() "+
                        "Planificador ha terminado");
    }
  };
  /**
   * Synchronized so that the flag set by the planner thread is seen by the polling caller.
   */
  private synchronized boolean getTerminado(){ return(terminado); };
  private synchronized void setTerminado(){ terminado=true; };
  private boolean terminado                       = false;

  public int getMinPrioridad(){ return(_numPrioridades); };
  public int getNumTareasPendientes(){ return(_tareas.getSize()); };
  /**
   * DESCRIPCION: Inserción de una tarea en el planificador
   */
  public void insertarTarea(Tarea tarea) throws Exception
  {
    synchronized (_tareas)
    {
      // notifyAll requires holding the monitor of _tareas. pushTarea locks the same object, which
      // is reentrant here.
      _tareas.pushTarea(tarea);
      // Despierta al thread planificador si está esperando en wait()
      _tareas.notifyAll();
    }
  };

  public abstract void realizarTarea(Tarea tarea) throws Exception;

  /**
   * Planificador de Tareas
   */
  public void run()
  {
    // Below normal priority, so task work yields to other threads.
    setPriority(NORM_PRIORITY-1);

    while (true)
    {
      Tarea tarea=null;

      try 
      {
        // Drains the queue. The interrupt flag is checked only after each task, so a stop waits
        // for the current task to finish.
        do
        {
          tarea=_tareas.popTarea();
          if (tarea!=null)
          {
            Trazador.instancia().log(1,getClass().getName()+".run() "+"Comienza tarea...");
            realizarTarea(tarea);
            Trazador.instancia().log(1,getClass().getName()+".run() "+"Termina tarea");
          } else
            Trazador.instancia().log(1,getClass().getName()+" No hay mas tareas");
        } while (!isInterrupted() && tarea!=null);
        // isInterrupted does not clear the flag, so this sees the same state as the loop
        // condition.
        if (isInterrupted())
        {
          Trazador.instancia().log(1,getClass().getName()+
                            ".run() "+
                            "Thread planificador interrumpido después de una tarea");
          setTerminado();
          Trazador.instancia().log(1,getClass().getName()+".run() "+
                            "TERMINA");
          return;
        }

        Trazador.instancia().log(1,getClass().getName()+" Esperando nuevas tareas...");
        synchronized (_tareas)
        {
          // wait throws at once if the interrupt flag is already set. An interrupt arriving
          // between the check above and here therefore still ends the thread. The queue is
          // looked at again under the monitor, so a task inserted since the drain is not left
          // waiting for the next insert.
          if (_tareas.getSize()==0)
            _tareas.wait();
          Trazador.instancia().log(1,getClass().getName()+
                            " Finaliza la espera, hay "+
                            "una nueva tarea...");
        }
      } catch (InterruptedException e)
      {
        // An InterruptedException thrown by realizarTarea also lands here. The thread ends and
        // that task is not requeued.
        Trazador.instancia().log(1,getClass().getName()+
                          ".run() "+
                          "Thread planificador interrumpido en el wait()");
        setTerminado();
        Trazador.instancia().log(1,getClass().getName()+
                          ".run() "+
                          "TERMINA");
        return;
      } catch (Exception e)
      {
        // Also reached when popTarea itself fails, with tarea null; that case is only logged.
        Trazador.instancia().log(3,"SE PRODUCE EXCEPCION");
        Trazador.instancia().log(3,"Tarea = "+tarea);
        if (tarea!=null)
          Trazador.instancia().log(3,"tarea.getNumIntentos = "+tarea.getNumIntentos());
        // A task with 0 remaining attempts is dropped. -1 means retry without limit and is never
        // decremented.
        if (tarea==null || tarea.getNumIntentos()==0)
        {
          Trazador.instancia().log(3,getClass().getName()+
                            " Excepción: "+e.toString());
          e.printStackTrace();
        }
        else
        {
          if (tarea.getNumIntentos()!=-1)
            tarea.setNumIntentos(tarea.getNumIntentos()-1);
          // The task is requeued behind every task with a smaller priority number. The loop then
          // pops again immediately, so a lone failing task is retried with no delay.
          tarea.setPrioridad(_numPrioridades); // El mayor valor, la prioridad más baja.
          // Insertar la misma tarea otra vez con menor prioridad
          try
          {
            Trazador.instancia().log(3,getClass().getName()+
                              " Se volverá a intentar");
            // No notify is needed, because this thread goes straight back to popTarea. If
            // requeueing fails, the task is lost and the error is logged.
            _tareas.pushTarea(tarea);
          } catch (Exception e2)
          {
            Trazador.instancia().log(3,getClass().getName()+
                              " No se pudo reinsertar la tarea "+tarea+
                              ": "+e2.toString());
            e2.printStackTrace();
          }
        }
      }
    }
  }
}
