package tdi.time;

/**
 * Definir el callback que invocará el evento de planificación.
 * Se dejará el thread parado hasta que termine el callback.
 */
public interface TdiPlannerCallback
{
  /**
   * Llamada al callback.
   */
  public abstract void plannerEvent( TdiPlanner planner );
}
