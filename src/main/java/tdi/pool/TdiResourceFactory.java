/*
 * Pools call createResource to fill empty slots and closeResource on release or renew.
 */
package tdi.pool;

public interface TdiResourceFactory
{
  public abstract Object createResource   (   ) throws Exception ;
  public abstract void   closeResource    (Object object) throws Exception;
} // interface TdiResourceFactory
