/*
 * Wraps one JDBC connection lent by a TdiPoolDatabase to the thread that created the transaction.
 * Each query, update and binary read or write hands the work to the pool, passing this
 * transaction. Each one times the pool call with a shared chronometer and logs the elapsed time at
 * debug level. commit or rollback ends the transaction by clearing the owner thread. After that,
 * any later commit, rollback, destroy or getConnection call is rejected. The package-private
 * constructor, destroy, getConnection and setOwner are reached only from code in the same package.
 */
package tdi.database;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import tdi.time.TdiChronometer;

/**
 * Class for database transactions (the connection is valid until the commit or rollback)
 */
public class TdiDatabaseTransaction
{
	/**
	 * Thrown by getConnection when the transaction is no longer valid or is used from a thread
	 * other than its owner; it keeps a reference to the refused transaction.
	 */
	public static class NotOwnerException extends Exception
	{
		final TdiDatabaseTransaction transaction;
		public NotOwnerException(TdiDatabaseTransaction transaction,String message)
		{
			super(message);
			this.transaction=transaction;
		}// NotOwnerException
	}// NotOwnerException

	/**
	 * One chronometer serves every operation. It is started just before each pool call and paused
	 * just after, and elapsed() is then written to the debug log.
	 */
	private TdiChronometer _crono=new TdiChronometer();  // cronometro para medir tiempos de respuesta de la base de datos
	
	public int getDBMS() {return _pool.getDBMS();}
	
	public void commit() throws Exception
	{
		// A null owner means commit or rollback has already run, or setOwner(null) was called, so
		// a second commit fails here.
		if (_owner==null)
		{
			_pool.error(this.getClass().getName()+".commit() Transacci\u00f3n no v\u00e1lida");
			throw new Exception(this.getClass().getName()+".commit() Transacci\u00f3n no v\u00e1lida");				
		}// if		
		// else
		_crono.start();
		// If the pool's commit throws, the fields below are never reached. The owner stays set and
		// _finished stays false, so a rollback can still be tried.
		_pool.commit(this);
		_crono.pause();
		_pool.debug(this.getClass().getName()+".commit() DB elapsed time:"+_crono.elapsed());
		// Clearing the owner is what invalidates the transaction for every later owner check.
		_owner=null;
		_committed=true;
		_finished=true;
	}// commit
	
	public void rollback() throws Exception
	{
		if (_owner==null)
		{
			_pool.error(this.getClass().getName()+".rollback() Transacci\u00f3n no v\u00e1lida");
			throw new Exception(this.getClass().getName()+".rollback() Transacci\u00f3n no v\u00e1lida");				
		}// if		
		// else
		_crono.start();
		_pool.rollback(this);
		_crono.pause();
		_pool.debug(this.getClass().getName()+".rollback() DB elapsed time:"+_crono.elapsed());
		_owner=null;
		_committed=false;
		_finished=true;
	}// rollback

	/**
	 * Only true after a successful commit. It is false both while the transaction is open and
	 * after a rollback, so use isFinished to tell those two cases apart.
	 */
	public boolean isCommitted() {return _committed;}
	
	/**
	 * The query, update and binary methods below all follow this pattern: time the pool call, log
	 * it, and return the pool's result unchanged.
	 */
	public TdiQueryResult query(String sql,long max_result) throws Exception
	{
		_crono.start();
		TdiQueryResult result=_pool.query(this,sql,max_result);
		_crono.pause();
		_pool.debug(this.getClass().getName()+".query() DB elapsed time:"+_crono.elapsed());		
		return result;
	}
	
	public TdiQueryResult query(String sql) throws Exception
	{
		_crono.start();
		TdiQueryResult result=_pool.query(this,sql);
		_crono.pause();
		_pool.debug(this.getClass().getName()+".query() DB elapsed time:"+_crono.elapsed());
		return result;
	}

	public TdiQueryResult query(String sql,Object[] params) throws Exception
	{
		_crono.start();
		TdiQueryResult result=_pool.query(this,sql,params);
		_crono.pause();
		_pool.debug(this.getClass().getName()+".query() DB elapsed time:"+_crono.elapsed());
		return result;
	}
	
	public TdiQueryResult query(String sql,Object[] params,long max_result) throws Exception
	{
		_crono.start();
		TdiQueryResult result=_pool.query(this,sql,params,max_result);
		_crono.pause();
		_pool.debug(this.getClass().getName()+".query() DB elapsed time:"+_crono.elapsed());
		return result;
	}	
			
	public void update(String sql) throws Exception
	{
		_crono.start();
		_pool.update(this,sql);
		_crono.pause();
		_pool.debug(this.getClass().getName()+".update() DB elapsed time:"+_crono.elapsed());
	}
				
	public void update(String sql, Object[] params) throws Exception
	{
		_crono.start();
		_pool.update(this,sql,params);
		_crono.pause();
		_pool.debug(this.getClass().getName()+".update() DB elapsed time:"+_crono.elapsed());
	}
	
	public void readBinary(String sql,OutputStream os) throws Exception
	{
		_crono.start();
		_pool.readBinary(this,sql,os);
		_crono.pause();
		_pool.debug(this.getClass().getName()+".readBinary() DB elapsed time:"+_crono.elapsed());
	}
	
	public boolean readNotNullBinary(String sql,OutputStream os) throws Exception
	{
		_crono.start();
		boolean r=_pool.readNotNullBinary(this,sql,os);
		_crono.pause();
		_pool.debug(this.getClass().getName()+".readBinary() DB elapsed time:"+_crono.elapsed());
		return r;
	}
		
	public byte[] readBinary(String sql) throws Exception
	{
		_crono.start();
		byte[] bytes=_pool.readBinary(this,sql);
		_crono.pause();
		_pool.debug(this.getClass().getName()+".readBinary() DB elapsed time:"+_crono.elapsed());
		return bytes;
	}
	
	public byte[] readNotNullBinary(String sql) throws Exception
	{
		_crono.start();
		byte[] bytes=_pool.readNotNullBinary(this,sql);
		_crono.pause();
		_pool.debug(this.getClass().getName()+".readBinary() DB elapsed time:"+_crono.elapsed());
		return bytes;
	}
	
	public void writeBinary(String sql,InputStream is) throws Exception
	{
		_crono.start();
		_pool.writeBinary(this,sql,is);
		_crono.pause();
		_pool.debug(this.getClass().getName()+".writeBinary() DB elapsed time:"+_crono.elapsed());				
	}
	
	public void writeBinary(String sql,byte[] data) throws Exception
	{
		_crono.start();
		_pool.writeBinary(this,sql,data);
		_crono.pause();
		_pool.debug(this.getClass().getName()+".writeBinary() DB elapsed time:"+_crono.elapsed());				
	}
		
	public boolean isFinished() {return _finished;}	

	public String getURL() {return _url;}	
	public String getUser() {return _user;}
	public String getPassword() {return _password;}
	

	/**
	 * The creating thread becomes the owner, so only it may obtain the connection. The URL, user
	 * and password are copied from the pool at this moment.
	 */
	TdiDatabaseTransaction(TdiPoolDatabase pool,Connection connection,long maxLockTime)
	{
		_connection=connection;
		_pool=pool;
		_owner=Thread.currentThread();
		_maxLockTime=maxLockTime;
		_committed=false;
		_creationTime=System.currentTimeMillis();
		_url=pool.getURL();
		_user=pool.getUser();
		_password=pool.getPassword();
		_finished=false;
	}// TdiDatabaseTransaction
	
	/**
	 * Refuses an already finished transaction, then rolls back, which repeats the same owner
	 * check.
	 */
	void destroy() throws Exception
	{
		if (_owner==null)
		{
			_pool.error(this.getClass().getName()+".destroy() Transacci\u00f3n no v\u00e1lida");
			throw new Exception(this.getClass().getName()+".destroy() Transacci\u00f3n no v\u00e1lida");				
		}// if		
		// else
		rollback();
	}// destroy
			
	Connection getConnection() throws NotOwnerException
	{ 
		// Checked before the thread comparison, so a finished transaction is reported as invalid
		// rather than as belonging to another thread.
		if (_owner==null)
		{
			_pool.error(this.getClass().getName()+".getConnection() transacci\u00f3n no v\u00e1lida");
			throw new NotOwnerException(this,this.getClass().getName()+".getConnection() Transacci\u00f3n no v\u00e1lida");			
		}// if		
		// Compares thread identity, so a connection obtained by the owner must not be handed to
		// another thread through this method.
		if (Thread.currentThread()==_owner) return _connection;
		else
		{
			_pool.error(this.getClass().getName()+".getConnection() La conexi\u00f3n no pertenece a este thread");
			throw new NotOwnerException(this,this.getClass().getName()+".getConnection() La conexi\u00f3n no pertenece a este thread");
		}// else
	}// getConnection

	public Thread getOwner() {return _owner;}
	public long getMaxLockTime() {return _maxLockTime;}
	public long getCreationTime() {return _creationTime;}
	/**
	 * Lets package code move the transaction to another thread. Passing null fails the owner
	 * checks in commit, rollback, destroy and getConnection, but leaves _finished unchanged.
	 */
	void setOwner(Thread owner) {_owner=owner;}
	public TdiPoolDatabase getPool() {return _pool;}

	// datos que identifican la transaccion
	private Connection _connection=null;
	/**
	 * Doubles as the validity marker: non-null only while the transaction is open.
	 */
	private Thread _owner=null;
	private TdiPoolDatabase _pool=null;
	/**
	 * Stored and exposed through getMaxLockTime; no method in this class uses it.
	 */
	private long _maxLockTime=0;
	private long _creationTime=0;
	private boolean _committed=false;
	private String _url="";
	private String _user="";
	private String _password="";
	private boolean _finished=false;
	
	//--------------------------------------------------------------------------------
	// SOLO PARA PRUEBAS
	//--------------------------------------------------------------------------------
	public static void main(String[] args)
	{
		// Manual timing test that does not use the pool. It opens its own connection, runs one
		// fixed query 10000 times, and commits after each run.
		try
		{
			String url="jdbc:oracle:thin:@10.95.67.148:1521:biblus";
			
			Connection con=null;
		    try 
		    {
				// Loads the Oracle driver by class name; if it is missing, the message is printed
				// and the test stops.
				Class.forName("oracle.jdbc.driver.OracleDriver");		        
		      } 
		      catch (ClassNotFoundException e) 
		      {
		        System.err.print("ClassNotFoundException: ");
		        System.err.println(e.getMessage());
		        return;
		      } 
		      	
		    	try 
			    {
			      con=DriverManager.getConnection(url,"<db-user>","<db-password>");		      
			      // With auto-commit off, each loop iteration's work stays open until the explicit
			      // commit below.
			      con.setAutoCommit(false);
			      
			      System.out.println("EMPEZAMOS");			      
			      for (int i=0;i<10000;i++)
			      {
			      
			      long start,end;
			      start=System.currentTimeMillis();
			      
			      String sql="SELECT PERMISOS FROM GU_PERMISOS WHERE CODIGO_OBJ = ? AND CODIGO_MOD = ? AND CODIGO_USR IN('grupoPorDefecto','grupoAdministradores','usuario01')";
			      
			      // A new statement is prepared on every iteration and closed in the finally
			      // block, so statements do not pile up over 10000 runs.
			      PreparedStatement ps=con.prepareStatement(sql);
			      try
			      {
			      ps.setString(1,"00000000");
			      ps.setString(2,"Gesti\u00f3n Documental");
			      
			      ResultSet rs=ps.executeQuery();
			      
			      // Counts the rows by walking the result set; no row data is read.
			      int c=0;
			      
			      while(rs.next()) c++;
			      
			      System.out.println("RECORDS="+c);			      
			      }
			      finally
			      {
			      ps.close();
			      }
			      con.commit();
			      
			      end=System.currentTimeMillis();
			      
			      // Milliseconds divided by 1000 give seconds, e.g. 1250 ms prints as 1.25.
			      System.out.println("-------------------"+i+" ELAPSED:"+(((double)(end-start))/1000)+"-----------------");			      
			      }
			      
			    } 
			    catch (Exception e)
			    {
			      e.printStackTrace();
			    }
			    finally
			    {
			      // Closes the connection however the loop ended, including when a query throws.
			      if (con!=null) con.close();
			    }
						
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}// main
}// TdiDatabaseTransaction
