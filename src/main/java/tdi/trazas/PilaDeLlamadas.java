/*
 * Checked exception that carries only the message given to its constructor and adds no state of
 * its own.
 */
package tdi.trazas;

class PilaDeLlamadas extends java.lang.Exception
{
	public PilaDeLlamadas(String msg)
	{
		super(msg);
	}
}
