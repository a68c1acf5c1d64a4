package tdi.planner;

import java.util.ArrayList;

/**
 * <p>Title: Planificador de Tareas</p>
 * <p>Description: Conjunto de tareas pendientes de realizar por el
 * planificador. Las tareas se guardan en la memoria de la aplicación,
 * por lo que si el proceso finaliza, deja de continuar con las tareas.
 * </p>
 */
public class ColaTareasMemoria
{
  /**
   * Plain first-in, first-out queue with no priorities. Tasks are lost when the process ends.
   */
  private ArrayList   tareas        = null;

  public ColaTareasMemoria() 
  { 
    tareas=new ArrayList(); 
  };
  public synchronized void pushTarea(Tarea tarea) throws Exception
  {
    tareas.add(tarea);
  };
  public synchronized Tarea popTarea() throws Exception
  {
    Tarea tarea=null;
    
    if (tareas.size()>0)
      tarea=(Tarea)tareas.remove(0);
    return(tarea);
  };
  public synchronized Tarea[] getTareas()
  {
    // Returns a copy, so changing the array does not change the queue.
    Tarea[] tareas=new Tarea[this.tareas.size()];
    
    for (int i=0;i<tareas.length;i++)
      tareas[i]=(Tarea)this.tareas.get(i);
    return(tareas);
  };
  public synchronized int getSize(){ return(tareas.size()); };
}
