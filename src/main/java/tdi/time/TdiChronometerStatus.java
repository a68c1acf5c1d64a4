/*
 * Three instances serve as chronometer states and are compared by identity; the private
 * constructor allows no others.
 */
package tdi.time;

class TdiChronometerStatus
{
  private TdiChronometerStatus() {}
  
  static final TdiChronometerStatus STOPPED = new TdiChronometerStatus();
  static final TdiChronometerStatus RUNNING = new TdiChronometerStatus();
  static final TdiChronometerStatus PAUSED = new TdiChronometerStatus();
}
