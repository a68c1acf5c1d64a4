/*
 * Runs the added filters over one request in insertion order, stopping at the first one that
 * throws.
 */
package tdi.servlet.pattern;

import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FilterChain {

public void processFilter(HttpServletRequest request, HttpServletResponse response) throws FilterException {
  Iterator it = myFilters.iterator();
  while (it.hasNext()) {
    Filter filter = (Filter)it.next();
    try {
      filter.execute(request, response);
    } catch (Exception e) {
      // Records the failing filter, and any filters after it are skipped.
      throw new FilterException(e, filter);
    }
  }
}

/**
 * Adds a filter in last position
 */
public void addFilter(Filter filter) {
  myFilters.add(filter);
}

private Vector myFilters  = new Vector();
}
