package tdi.servlet;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import tdi.gen.TdiProperties;
import tdi.text.Base64Encoder;
import tdi.trazas.Trazador;

/**
 * Clase abstracta que representa un buscador de Internet.
 */
public abstract class TdiInternetSearchAgent {
	
	/**
	 * Inicializa el paquete mediante un fichero de parámetros.
	 */
	public static void init(String file) throws Exception {
		if (_initialized) return;
		TdiProperties p = new TdiProperties(file);
		if (!p.exists("tdi.proxy.host")) {
			Trazador.instancia().log(2,
			                         "tdi.servlet.TdiInternetSearchAgent.init()"+
			                         " WARNING. No existe la propiedad "+
			                         "tdi.proxy.host");
		}
		else {
			_proxyHost = p.getString("tdi.proxy.host");
			Trazador.instancia().log(2,
			                         "tdi.servlet.TdiInternetSearchAgent.init()"+
			                         " propiedad "+
			                         "tdi.proxy.host"+
			                         " = "+_proxyHost);
		}
		if (!p.exists("tdi.proxy.port")) {
			Trazador.instancia().log(2,
			                         "tdi.servlet.TdiInternetSearchAgent.init()"+
			                         " WARNING. No existe la propiedad "+
			                         "tdi.proxy.port");
		}
		else {
			_proxyPort = p.getString("tdi.proxy.port");
			Trazador.instancia().log(2,
			                         "tdi.servlet.TdiInternetSearchAgent.init()"+
			                         " propiedad "+
			                         "tdi.proxy.port"+
			                         " = "+_proxyPort);
		}
		if (!p.exists("tdi.proxy.user")) {
			Trazador.instancia().log(2,
			                         "tdi.servlet.TdiInternetSearchAgent.init()"+
			                         " WARNING. No existe la propiedad "+
			                         "tdi.proxy.user");
		}
		else {
			_proxyUser = p.getString("tdi.proxy.user");
			Trazador.instancia().log(2,
			                         "tdi.servlet.TdiInternetSearchAgent.init()"+
			                         " propiedad "+
			                         "tdi.proxy.user"+
			                         " = "+_proxyUser);
		}
		if (!p.exists("tdi.proxy.password")) {
			Trazador.instancia().log(2,
			                         "tdi.servlet.TdiInternetSearchAgent.init()"+
			                         " WARNING. No existe la propiedad "+
			                         "tdi.proxy.password");
		}
		else {
			_proxyPassword = p.getString("tdi.proxy.password");
			Trazador.instancia().log(2,
			                         "tdi.servlet.TdiInternetSearchAgent.init()"+
			                         " propiedad "+
			                         "tdi.proxy.password"+
			                         " = ********");
		}
		init(_proxyHost,_proxyPort,_proxyUser,_proxyPassword);
	}
	
	/**
	 * Inicializa el paquete con los par&aacute;metros indicados.
	 */
	protected static void init(String proxyHost,
	                           String proxyPort,
	                           String proxyUser,
	                           String proxyPassword) throws Exception {
		if (_initialized) return;

		//
		// configurar proxy
		//
       	if (proxyHost != null && proxyHost.length() > 0 &&
       	    proxyPort != null && proxyPort.length() > 0)
       	{
           System.getProperties().put("proxySet", "true");
           System.getProperties().put("proxyHost",proxyHost);
           System.getProperties().put("proxyPort",proxyPort);
           System.getProperties().put("http.proxyHost",proxyHost);
           System.getProperties().put("http.proxyPort",proxyPort);
       	}
       	if (proxyUser != null && proxyUser.length() > 0 &&
       	    proxyPassword != null && proxyPassword.length() > 0)
       	{
       		// la autenticación en el proxy se envía en cada petición desde getHTML()
       		_proxyUser = proxyUser;
       		_proxyPassword = proxyPassword;
       	}
       	_initialized = true;
       	return;
	}
	
        protected static String getProxyHost() {
		return _proxyHost;
	}
	
        protected static String getProxyPort() {
		return _proxyPort;
	}
	
        protected static String getProxyUser() {
		return _proxyUser;
	}
	
        protected static String getProxyPassword() {
		return _proxyPassword;
	}
	
	/**
	 * Genera una cadena que describe el agente.
	 *
	 * @return Texto con una descripción del agente.
	 */
    public String toString() {
 		return getURL("Query+String");		   
    }
    
	/**
	 * Devuelve el protocolo de comunicación por defecto.
	 * La respuesta más habitual es: "http".
	 *
	 * @return Protocolo.
	 */
    public String getProtocol() {
 		return _protocol;
    }
    
	/**
	 * Devuelve el host del motor de búsqueda.
	 *
	 * @return Host del buscador.
	 */
    public String getHost() {
 		return _host;
    }
    
	/**
	 * Devuelve el número del puerto TCP/IP.
	 *
	 * @return Número del puerto TCP/IP.
	 */
    public int getPort() {
 		return _port;
    }
    
	/**
	 * Devuelve el "Mapping" del CGI por defecto.
	 *
	 * @return "Mapping"
	 */
    public String getCGI() {
 		return _cgi;
    }
    
	/**
	 * Devuelve la URL del buscador.
	 *
	 * @return La URL.
	 */
    public String getURL(String queryString) {
 		return _protocol+"://"+_host+":"+_port+_cgi+queryString;
    }

	/**
	 * Devuelve el nombre del agente
	 *
	 * @return Nombre.
	 */
	public String getName() {
		return _name;
	}


	/**
	 * Obtiene la página especificada.
	 *
	 * @param url URL de la página HTML.
	 * @return Contenido de la página HTML obtenida.
	 * @exception Exception
	 */
	protected String getHTML(URL url) throws Exception {
		BufferedReader reader = null;
		StringBuffer buffer = new StringBuffer();

		try {
			// Abrir una conexion con el servidor para usar streams
			URLConnection connection = url.openConnection();
			connection.setDoInput(true);

			//
			// Implementar autenticación básica si procede
			// IMPORTANTE: primero UserName luego Password.
			//
			if (_proxyUser.length() > 0 &&
			    _proxyPassword.length() > 0)
			{
			    Trazador.instancia().log(3,"Autenticando "+_proxyUser);
                String up = _proxyUser+":"+_proxyPassword;
                String authentication = "Basic " +new Base64Encoder(up.getBytes()).processString();
                connection.setRequestProperty("Proxy-Authorization",authentication);
			}

			// Conectar
    		connection.connect();

			// Obtener un stream para leer de él con el protocolo HTTP
			InputStream is = connection.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			reader = new BufferedReader(isr);

			// Obtener el HTML y concatenarlo al buffer
			String line;
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
				buffer.append('\n');
			}

		}
		catch(Throwable t) {
			Trazador.instancia().log(3,t.toString());
			throw new Exception(this.getClass().getName()+".doSearch() Error leyendo en "+getURL(url.toString()));
		}
		finally {
			if (reader != null) reader.close();
		}
		return buffer.toString();
	}

	/**
	 * Realiza una búsqueda y devuelve los resultados obtenidos.
	 */
	public abstract TdiInternetSearchResult doSearch(String queryString) throws Exception;

	/**
	 * Realiza una búsqueda y devuelve los resultados obtenidos.
	 * <P>
	 * @param url URL de la página que recibe los datos del formulario.
	 * @param queryString Cadena con los parámetros en formato "URL encoded".
	 */
	public abstract TdiInternetSearchResult doSearch(URL url, String queryString) throws Exception;

	/**
	 * Código del contructor.
	 */
	protected TdiInternetSearchAgent(String name,
	                                 String protocol,
	                                 String host,
	                                 int port,
	                                 String cgi) throws Exception {
		if (!_initialized) throw new Exception(this.getClass().getName()+
		                                       " Es necesario invocar el método estático init()");
		_protocol = protocol==null ? "http" : protocol;
		_name     = name;
		_host     = host;
    	_port     = port==0 ? 80 : port;
    	_cgi      = cgi;
	}
  		   
	private static boolean _initialized=false;
	private static String _proxyHost="";
	private static String _proxyPort="";
	private static String _proxyUser="";
	private static String _proxyPassword="";
	private String _protocol;
	private String _host;
	private String _name;
    private int _port;
    private String _cgi;

} // de la clase
