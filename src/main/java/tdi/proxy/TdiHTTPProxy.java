/*
 * Runs a single-threaded HTTP relay: it listens on one port, reads one request per connection,
 * lets the configured plugins inspect or answer it, and otherwise forwards it to a fixed host and
 * port and relays the reply. Construction, from fields or from command-line options, loads the
 * plugins, sets JVM-wide proxy properties when a proxy host is given and binds the listening
 * socket, so the port is taken before run is called. Each connection is closed after one exchange,
 * and a failure in one exchange is printed without stopping the loop.
 */
package tdi.proxy;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import tdi.gen.TdiArgumentParser;

/**
 * Utility to log HTTP messages and optionally modify them. Mandatory parameters are:<UL>
 * <LI>-i: input port</LI>
 * <LI>-o: output port</LI>
 * </UL>
 * Parameters:<UL>
 * <LI>-h: output host (default localhost)</LI>
 * <LI>-p: plugin classes</LI>
 * <LI>-ph: proxy host</LI>
 * <LI>-pp: proxy port</LI>
 * </UL>
 */
public class TdiHTTPProxy {

  private int inputPort;
  private int outputPort;
  private String outputHost;
  private String proxyHost;
  private int proxyPort;
  private String[] pluginClasses;
  private TdiHTTPProxyPlugin[] plugins;
  private ServerSocket inputSocket;

  /**
   * Constructor with arguments
   */
  public TdiHTTPProxy(int inputPort, String outputHost, int outputPort, String[] pluginClasses, String proxyHost, int proxyPort) throws Exception {
    this.inputPort = inputPort;
    this.outputHost = outputHost;
    this.outputPort = outputPort;
    this.pluginClasses = pluginClasses;
    this.proxyHost = proxyHost;
    this.proxyPort = proxyPort;
    init();
  }

  /**
   * Constructor with command line arguments
   */
  public TdiHTTPProxy(String[] args) throws Exception {
    parseArgs(args);
    init();
  }

  private void init() throws Exception {
    createPlugins();
    if (proxyHost != null) {
      // These are JVM-wide system properties, set only when a proxy host was given; with no -pp
      // the port is written as 0.
      System.getProperties().put("proxySet","true");
      System.getProperties().put("proxyHost",proxyHost);
      System.getProperties().put("proxyPort",""+proxyPort);
    }
    // Binding here means a port already in use makes the constructor throw, which main reports
    // together with the usage text.
    inputSocket = new ServerSocket(inputPort);
  }

  private static String syntax() {
    StringBuffer b = new StringBuffer();
    b.append("java ");
    b.append(" [-Dparam=value] [-Dparam=value] ...");
    b.append(TdiHTTPProxy.class.getName());
    b.append(" -i inputPort");
    b.append(" -o outputPort");
    b.append(" -h outputHost");
    b.append(" -p plugins");
    b.append(" -ph proxyHost");
    b.append(" -pp proxyPort");
    return b.toString();
  }

  private void parseArgs(String[] args) throws Exception {
    TdiArgumentParser parser = new TdiArgumentParser(args,"-");
    // Zero stands for an omitted port and is rejected below, so port 0 cannot be chosen.
    inputPort      = parser.getAsInteger("i",0);
    outputPort     = parser.getAsInteger("o",0);
    outputHost     = parser.get("h",     "localhost");
    proxyHost      = parser.get("ph",     null);
    proxyPort      = parser.getAsInteger("pp",  0);
    pluginClasses  = parser.getAll("p");
    // An empty array lets createPlugins and the loops in run work without null checks.
    if (pluginClasses == null) pluginClasses = new String[0];
    if (inputPort == 0)
      throw new Exception("El parámetro -i es obligatorio");
    if (outputPort == 0)
      throw new Exception("El parámetro -o es obligatorio");
  }

  private void createPlugins() throws Exception {
    plugins = new TdiHTTPProxyPlugin[pluginClasses.length];
    for (int i=0; i < pluginClasses.length; i ++) {
      // Each class is loaded by name and built with its no-argument constructor; a missing class,
      // or one not implementing the plugin interface, makes construction fail.
      Class cl = Class.forName(pluginClasses[i]);
      plugins[i] = (TdiHTTPProxyPlugin)cl.newInstance();
    }
  }

  /**
   * Accepts connections and relays each request, passing it through the plugins
   */
  public void run() throws Exception {
    System.out.println("Running " + getClass().getName() + "...");
    System.out.println("    Input Port  : " + inputPort);
    System.out.println("    Output Host : " + outputHost);
    System.out.println("    Output Port : " + outputPort);
    System.out.println("    Plugins     :");
    for (int i=0; i < pluginClasses.length; i ++)
      System.out.println("            " + pluginClasses[i]);
    System.out.println("    Proxy Host  : " + proxyHost);
    System.out.println("    Proxy Port  : " + proxyPort);
    System.out.println();
    while (true) {
      System.out.println("Waiting connections at port " + inputPort + "...");
      // Connections are served one at a time: the next accept happens only after this exchange
      // finishes or fails.
      Socket clientSocket = inputSocket.accept();
      try {
      InputStream clientIn  = null;
      OutputStream clientOut = null;
      InputStream serverIn = null;
      OutputStream serverOut = null;
      clientIn  = clientSocket.getInputStream();
      clientOut = clientSocket.getOutputStream();

      TdiHTTPRequestMessage request = new TdiHTTPRequestMessage();
      request.read(clientIn);

      TdiHTTPResponseMessage response = null;
      // Every plugin's input is called, even after one has answered; a later non-null response
      // replaces an earlier one.
      for (int i=0; i < plugins.length; i ++) {
        TdiHTTPResponseMessage respPlugin = plugins[i].input(request);
        if (respPlugin != null && response != null)
          System.out.println("WARNING: Two plugins returned a response");
        if (respPlugin != null) {
          response = respPlugin;
        }
      }
      if (response == null) {
        // A new outbound connection is opened per request; the response is read until its
        // Content-Length is met or the server closes.
        Socket outputSocket = new Socket(outputHost,outputPort);
        serverIn  = outputSocket.getInputStream();
        serverOut = outputSocket.getOutputStream();
        request.write(serverOut);
        response = new TdiHTTPResponseMessage();
        response.read(serverIn);
        for (int i=0; i < plugins.length; i ++) {
          plugins[i].output(response);
        }
        serverIn.close();
        serverOut.close();
        outputSocket.close();
      } else {
        // Output hooks run in plugin order on both paths, so they also see responses that plugins
        // produced.
        for (int i=0; i < plugins.length; i ++) {
          plugins[i].output(response);
        }
      }

      response.write(clientOut);
      clientIn.close();
      clientOut.close();
      clientSocket.close();
      } catch (Exception e) {
        // The client socket is closed so the caller is not left waiting; the loop then accepts the
        // next connection.
        e.printStackTrace();
        try {
          clientSocket.close();
        } catch (Exception ignored) {
        }
      }
    }
  }

  /**
   * java TdiHTTPProxy
   * See syntax() method to get full information about parameters.
   */
	public static void main(String[] args) {
    TdiHTTPProxy monitor = null;
    try {
      monitor = new TdiHTTPProxy(args);
      monitor.run();
    } catch (Exception e) {
      // A failure during setup or while accepting connections ends the loop, and the usage text is printed.
      e.printStackTrace();
      System.out.println(syntax());
    }
	}
}
