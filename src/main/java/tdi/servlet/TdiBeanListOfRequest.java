/*
 * Maps integer request identifiers to TdiRequestParameters, evicting the oldest once a limit is
 * reached, and uses a Vector to record insertion order. init must run before asociar or
 * parametrosAsociados, and only its first call takes effect.
 */
package tdi.servlet;

import java.util.Hashtable;
import java.util.Vector;

public class TdiBeanListOfRequest
  {
    private boolean _iniciado = false;

    private Hashtable  _requestInfo    = null;
    private Vector _requestControl = null;
    /**
     * Zero or below means no limit, so nothing is ever evicted.
     */
    private int _maxRequestSize;

    public TdiBeanListOfRequest() {}

    public TdiBeanListOfRequest(int maxRequestSize)
      {
        init(maxRequestSize);
      }

    public void init(int maxRequestSize)
      {
        if (!_iniciado)
          {
            _requestInfo    = new Hashtable();
            _requestControl = new Vector();


            _maxRequestSize = maxRequestSize;

            _iniciado = true;
          }
      }

    public void asociar(int identificador,TdiRequestParameters parametros)
      {
        Integer _ident = new Integer(identificador);

        // Removing an existing identifier first moves it to the newest slot without evicting
        // another; with a limit of 2, associating 1, 2, 3 drops 1.
        _requestControl.removeElement(_ident);

        // Eliminar el primero si se excede el tamaño
        if (_maxRequestSize > 0 && _requestControl.size() == _maxRequestSize)
          {
            _requestInfo.remove(_requestControl.elementAt(0));
            _requestControl.removeElementAt(0);
          }
        _requestInfo.put(_ident,parametros);
        _requestControl.addElement(_ident);
      }

    public TdiRequestParameters parametrosAsociados(int identificador)
      {
        Integer _ident = new Integer(identificador);

        return((TdiRequestParameters)_requestInfo.get(_ident));
      }
  }
