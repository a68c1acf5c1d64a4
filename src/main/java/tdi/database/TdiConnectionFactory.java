/*
 * Opens and closes JDBC connections for a generic resource pool. The constructor loads the driver
 * class, so a bad driver name fails at construction; each createResource call opens a new
 * connection.
 */
package tdi.database;

import java.sql.Connection;
import java.sql.DriverManager;

import tdi.pool.TdiResourceFactory;

public class TdiConnectionFactory implements TdiResourceFactory{

  private String _driver;
  private String _url;	
  private String _user;	
  private String _password;	

  public TdiConnectionFactory(String driver, String url,String user,String password)throws Exception{
    _driver=driver;
    _url=url;
    _user=user;
    _password=password;
    Class.forName(_driver);
  }
  
  public Object createResource()throws Exception{
    return DriverManager.getConnection(_url,_user,_password); 
  } 

  public void closeResource(Object r)throws Exception{
    ((Connection)r).close();
  }
}
