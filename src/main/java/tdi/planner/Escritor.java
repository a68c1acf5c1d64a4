/*
 * Background thread that fills a PlanificadorBD with test tasks. It opens one transaction from the
 * named pool and sleeps timeout milliseconds before each of 25 inserts. It commits them together
 * and only then wakes the planner, so either all 25 rows land or the finally block rolls them all
 * back.
 */
package tdi.planner;

import tdi.database.TdiDatabaseTransaction;
import tdi.database.TdiPoolFactory;
import tdi.time.TdiQuickInstant;
import tdi.trazas.Trazador;

class Escritor extends Thread
{
    private PlanificadorBD pm;
    private int timeout;
    private final String nombrePoolBD;

    public Escritor(PlanificadorBD pm, int timeout, String name, String nombrePoolBD)
    {
        super(name);
        this.nombrePoolBD = nombrePoolBD;
        this.pm = pm;
        this.timeout = timeout;
    }

    public void run()
    {
        TdiDatabaseTransaction t = null;
        try
        {
            t = TdiPoolFactory.getInstance(this.nombrePoolBD).begin();
            for (int i = 0; i < 25; i++)
            {
                // With timeout 50, the last insert comes after about 1.25 seconds of sleeping.
                Thread.sleep(timeout);
                Tarea tarea = new Tarea(1, new TdiQuickInstant(), 1, -1);
                Trazador.instancia().log(1,
                        new StringBuffer("Insertando ").append(tarea).toString());
                pm.insertarTarea(tarea, t);
            }
            t.commit();
            pm.notificarNuevasTareas();
        }
        catch (Exception e) { e.printStackTrace(); }
        finally
        {
            if (t != null && !t.isCommitted())
                try { t.rollback(); } catch (Exception e) { }
        }
    }

}
