package tdi.proxy;

/**
 * Plugin for the TdiHTTPProxy class.<P>
 * The input() is called with an HTTP request message received by the
 * proxy at input port.<BR>
 * The output() is called with the HTTP response before it is returned
 * to the caller.<P>
 * The input() method can return an HTTP response message. In this case
 * no communication with the proxy output port is performed and the response
 * is returned to the caller. If more than one plugin returns a response a
 * warning is printed and the last returned response is used.<P>
 * In the input() and output() methods the messages can be modified before they
 * are returned.<P>
 */
public interface TdiHTTPProxyPlugin {
  /**
   * Return null to let the request be forwarded. The request may be changed in place first.
   */
  public TdiHTTPResponseMessage input(TdiHTTPRequestMessage message);
  /**
   * May change the response in place before it reaches the caller.
   */
  public void output(TdiHTTPResponseMessage message);
}
