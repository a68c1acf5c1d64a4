/*
 * Carries a failed filter's cause message together with the filter that threw it.
 */
package tdi.servlet.pattern;

public class FilterException extends Exception {

private Filter _filter;

public FilterException(Exception e, Filter filter) {
  super(e.getMessage());
  _filter = filter;
}

public Filter getFilter () {
  return _filter;
}

}
