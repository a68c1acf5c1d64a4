/*
 * Fixed-size JDBC connection pool that hands out connections in arrival order, using this object's
 * monitor. Each lock call appends the calling thread to a waiting list and waits until it is the
 * earliest entry not yet granted. It then takes the first available open slot or, failing that,
 * opens a connection in an available empty slot. unlock marks the slot available, removes the
 * entry holding that slot and wakes all waiters. A thread may hold only one lock at a time, and
 * release closes every open connection.
 */
package tdi.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Vector;

import tdi.trazas.Trazador;

public class TdiConnectionPoolNotify implements TdiConnectionPool{

  private TdiPoolDatabase _poolDatabase;

  private String _driver;
  private String _url;	
  private String _user;	
  private String _password;	

  private int _maxConnections=1;
  private int _maxRetries=0;
  private long _retryTimeout=0;
  private boolean _createOnInit=true;

  /**
   * Slots indexed 0 to _maxConnections-1. Inside this class the name refers to the private nested
   * ConnectionData below, not to the package class.
   */
  ConnectionData []_pool=null;

  /**
   * Waiting list kept in arrival order. It holds the pool so that findMe can build a probe entry
   * for the current thread.
   */
  private static class ModifiedWaitingList extends Vector{
    final TdiConnectionPoolNotify pool;
    private ModifiedWaitingList(TdiConnectionPoolNotify p){
      pool=p;
    }

    /**
     * Position of the earliest waiter still without a connection, or -1 if every entry is granted.
     */
    int firstNotGrantedIndex(){
      for(int i=0;i<size();i++) if(!((WaitingListElement)elementAt(i))._granted) return i;
      return -1;
    }

    /**
     * Position of the latest granted entry, or -1 if none is granted.
     */
    int lastGrantedIndex(){
      for(int i=size()-1;i>=0;i--) if(((WaitingListElement)elementAt(i))._granted) return i;
      return -1;
    }

    /**
     * Builds a throwaway entry keyed by the calling thread and finds it through equals, which
     * compares only the thread; -1 means the thread is not in the list.
     */
    int findMe(){
      return indexOf(pool.new WaitingListElement());
    }

    /** Index of the entry that holds the given slot, whichever thread it belongs to. */
    int findHolder(int slot){
      for(int i=0;i<size();i++) if(((WaitingListElement)elementAt(i))._slot==slot) return i;
      return -1;
    }
  }
  
  /**
   * One waiter or holder: the thread that created it, whether it has a connection, and the slot it
   * got.
   */
  private class WaitingListElement{
    Thread _key=Thread.currentThread();
    boolean _granted=false;
    int _slot=-1;
    public boolean equals(Object o){
      if(!(o instanceof WaitingListElement)) return false;
      WaitingListElement wl=(WaitingListElement)o;
      if(wl._key==_key) return true;
      return false;
    }
  }
      
  private ModifiedWaitingList _waitingList=new ModifiedWaitingList(this);

  /**
   * Per-slot state; _available is false while a thread holds the slot or after release.
   */
  private class ConnectionData{
    Connection _connection=null;
    boolean _available=false;
  }

  TdiConnectionPoolNotify(TdiPoolDatabase poolDatabase,String driver, String url,
    String user,String password,int maxConnections,int maxRetries,long retryTimeout,boolean createOnInit) throws Exception{
    _poolDatabase=poolDatabase;
    init(driver,url,user,password,maxConnections,maxRetries,retryTimeout,createOnInit);
  }

  private void init(String driver, String url,String user,String password,int maxConnections,int maxRetries,long retryTimeout,boolean createOnInit) throws Exception{
   synchronized(this){
    _driver=driver;
    _url=url;
    _user=user;
    _password=password;
    _maxConnections=maxConnections;
    _maxRetries=maxRetries;
    _retryTimeout=retryTimeout;
    _createOnInit=createOnInit;
    // Control de parametros.
    if(_maxConnections<=0){
      _poolDatabase.warning(this.getClass().getName()+" El número máximo de conexiones tiene que ser mayor que cero");
      _maxConnections=1;
    }
    if(_maxRetries<0){
      _poolDatabase.warning(this.getClass().getName()+" El número de reintentos tiene que ser mayor o igual a cero");
      _maxRetries=1;
    }
    if(_retryTimeout<=0){
      _poolDatabase.warning(this.getClass().getName()+" El timeout de reintentos tiene que ser mayor que cero");
      _retryTimeout=10;
    }
    // The timeout becomes the total wait for one lock call: for example, 10 ms with 2 retries
    // gives 30 ms.
    _retryTimeout=_retryTimeout*(_maxRetries+1);
   // Instanciar_driver y crear conexiones
    _poolDatabase.warning(this.getClass().getName()+" Instanciando "+_driver);
    Class.forName(_driver);
    _pool=new ConnectionData[_maxConnections];
    for(int i=0;i<_maxConnections;i++){
      _pool[i]=new ConnectionData();
      _pool[i]._available=true;
      // With createOnInit, a connection that fails now leaves its slot empty but available, so
      // lock opens it later; without it, every slot starts empty.
      if(_createOnInit){
        _poolDatabase.warning(this.getClass().getName()+"Conectando a "+_url+"...");
        try{
          _pool[i]._connection=DriverManager.getConnection(_url,_user,_password);
          _poolDatabase.warning(this.getClass().getName()+"OK");
         }
        catch(Throwable t){
          _poolDatabase.warning(this.getClass().getName()+" No se puede establecer la conexión, se reintentará más tarde..."+t.getMessage());
          Trazador.instancia().logStack(3,t);
	  _pool[i]._connection=null;
        }
      }
    }
   }
  }

  public void release() throws Exception{
   // A close that throws does not stop the loop; the first such exception is thrown at the end.
   Exception first=null;
   synchronized(this){
    for(int i=0;i<_maxConnections;i++)
     if(_pool[i]._connection!=null){
       // Marking the slot unavailable stops lock from handing it out or reopening it.
       _pool[i]._available=false;
      try{ _pool[i]._connection.close(); }catch(Exception e){ if(first==null) first=e; }
      _pool[i]._connection=null;
    }
   }
   if(first!=null) throw first;
  }
  
  public Connection lock() throws Exception{
    synchronized(this){
      int index=-1;
      // A thread already in the list, waiting or holding, cannot lock again, which keeps findMe's
      // match on the thread unique.
      index=_waitingList.findMe();
      if(index!=-1){
        _poolDatabase.error(this.getClass().getName()+" Un mismo thread no puede llamar dos veces a lock");
        throw new Exception("Dos llamadas seguidas a lock sin llamar unlock");
      }
      // The entry is appended, so this thread waits behind every earlier caller.
      WaitingListElement w=new WaitingListElement();
      _waitingList.addElement(w);
      long startTime=System.currentTimeMillis();
      while(true){
        int siguiente=_waitingList.firstNotGrantedIndex();
        index=_waitingList.findMe();
        // Only the earliest ungranted waiter may take a connection. Others fall through to wait,
        // and are woken by unlock or by a waiter that leaves.
        if(index==siguiente) {
          for(int i=0;i<_maxConnections;i++){
            if(_pool[i]._available&&_pool[i]._connection!=null){
              _pool[i]._available=false;
              w._granted=true;
              w._slot=i;
              return _pool[i]._connection;
            }
          }
          // No open slot was free, so try opening a connection in an available empty slot. A
          // failed open ends this pass and the thread waits, retrying on its next turn.
          for(int i=0;i<_maxConnections;i++){
            if(_pool[i]._available&&_pool[i]._connection==null){
              try{
                _poolDatabase.debug(this.getClass().getName()+"Conectando a "+_url+"...");
                _pool[i]._connection=DriverManager.getConnection(_url,_user,_password);
                _poolDatabase.debug(this.getClass().getName()+"OK");
                _pool[i]._available=false;
                w._granted=true;
                w._slot=i;
                return _pool[i]._connection;
              }
              catch(Exception e){
                Trazador.instancia().logStack(3,e);
                break;
              }
            }
          }
        }
        // The remaining wait is the total timeout minus the time already spent; Math.abs keeps the
        // elapsed time non-negative if the clock steps back.
        long delta=Math.abs(System.currentTimeMillis()-startTime);
        // si ya se agoto el tiempo no se espera (wait(0) esperaria indefinidamente)
        try{
          if(_retryTimeout-delta>0) wait(_retryTimeout-delta);
        }
        catch(InterruptedException e){
          // An interrupted waiter leaves the list as a timed-out one does.
          _waitingList.removeElement(w);
          notifyAll();
          throw e;
        }
        // Leaves the loop once the deadline has passed; a wake-up before then loops again to
        // recheck the queue position and the slots.
        if(!((startTime+_retryTimeout)>System.currentTimeMillis())) break;
      }
      // A timed-out waiter removes itself and notifies, since the next waiter may now be first in
      // line.
      _waitingList.removeElement(w);
      notifyAll();
      _poolDatabase.warning(this.getClass().getName()+" No hay conexiones con "+_url+" disponibles");
      throw new Exception("No hay conexiones con "+_url+" disponibles");
    }
  }
  
  /**
   * Replaces the pooled connection matching c by reference with a new one in the same slot, then
   * closes the old one, ignoring errors. The slot's availability and the waiting list are
   * unchanged. If opening fails, the old connection stays in place.
   */
  public synchronized Connection reconnect(Connection c) throws Exception{
    for(int i=0;i<_maxConnections;i++){
      if(_pool[i]._connection==c){
        _poolDatabase.warning(this.getClass().getName()+"Reconectando a "+_url+"...");
        _pool[i]._connection=DriverManager.getConnection(_url,_user,_password);
        _poolDatabase.warning(this.getClass().getName()+"OK");
        try{ c.close(); }catch(Throwable t){}
        return _pool[i]._connection;
      }
    }
    throw new Exception(this.getClass().getName()+" conexión no existente");
  }

  public void unlock(Connection con) throws Exception{
    synchronized(this){
      for(int i=0;i<_maxConnections;i++){
        // Matches by reference, so only a connection returned by lock or reconnect is found.
        if(con==_pool[i]._connection) {
          _pool[i]._available=true;
          // The slot is already marked available before these checks, so a throw here still leaves
          // the slot free.
          if(_waitingList.isEmpty()) throw new Exception("Pero bueno si no tienes el lock, como vas a hacer unlock");
          // The entry removed is the one holding this slot, whichever thread unlocks it: the
          // transaction killer unlocks for the thread it has taken the transaction over from.
          int index=_waitingList.findHolder(i);
          if(index==-1) throw new Exception("Pero bueno si no tienes el lock, como vas a hacer unlock");
          // Removing the holder's entry and notifying lets the next waiter move to the front of
          // the queue.
          _waitingList.removeElementAt(index);
          notifyAll();
          return;
        }
      }
    }
    _poolDatabase.error(this.getClass().getName()+" Intentando liberar una conexión que no existe en el pool");
    throw new Exception("Intentando liberar una conexión que no existe en el pool");
  }

  public synchronized int getPoolSize(){
    return _maxConnections;
  }

  /**
   * Counts available slots, including empty ones that lock would still have to open.
   */
  public synchronized int getAvailableConnections(){
    int count=0;
    for(int i=0;i<_maxConnections;i++){
      if(_pool[i]._available) count++;
    }
    return count;
  }

  
}
