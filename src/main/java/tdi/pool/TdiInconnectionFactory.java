/*
 * Creates Inconnection objects numbered from 0 in creation order, and closes them by casting and
 * calling close.
 */
package tdi.pool;

class TdiInconnectionFactory implements TdiResourceFactory
{
  private int contador = 0;
 
  public Object createResource () throws Exception
  {
     return new Inconnection(contador++);
  }

  public void closeResource (Object o) throws Exception
  {
      Inconnection ic = (Inconnection) o;
      ic.close ();
  }
}
