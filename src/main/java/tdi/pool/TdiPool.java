package tdi.pool;

public interface TdiPool
{
  public abstract void release () throws Exception;
	public abstract Object lock () throws Exception;
	public abstract void unlock (Object recurso) throws Exception;
  /**
   * Puts a new resource from the factory in the slot of the locked recurso and closes recurso.
   * The slot stays locked, and the new resource is the one to unlock.
   */
  public abstract Object renew (Object recurso) throws Exception;
  /**
   * Index 0 holds the pool's total time, then one entry per slot.
   */
  public abstract long[] getElapsedTimes ();
  public abstract void resetTimes ();
  public abstract int getPoolSize ();
  public abstract int getAvailableResources ();
} // interface TdiPool
