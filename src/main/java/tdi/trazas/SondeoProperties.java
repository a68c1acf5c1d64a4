/*
 * Daemon thread that polls the Trazador's properties file at a fixed interval. Each pass sleeps,
 * reloads the file, and when tdi.trazas.nivel is present and differs from the current minimum
 * level, logs the change and calls cambiarNivel. Any exception is printed and the loop continues.
 */
package tdi.trazas;

import tdi.gen.TdiProperties;

class SondeoProperties extends Thread
{
	private Trazador trazador = null;
	private int timeoutSegundos = 0;

	public SondeoProperties(Trazador t,int timeoutSegundos)
	{
		trazador = t;

		this.timeoutSegundos = timeoutSegundos;

		setDaemon(true);
	}

	public void run()
	{
		while (true)
		{

			try 
			{
			
				// A timeout of zero makes sleep return at once, so the file is reloaded in a tight
				// loop.
				Thread.sleep(timeoutSegundos*1000);

				TdiProperties props = new TdiProperties(trazador._ficheroProperties);
		
				Integer nivel = props.getInteger("tdi.trazas.nivel");

				if (nivel!=null && nivel.intValue() != trazador._nivelMinimo)
				{
					// Logged at Integer.MAX_VALUE so the message is written at any level setting.
					trazador.log(Integer.MAX_VALUE,
						"TRAZADOR: Cambiando nivel de trazas de "
						+trazador._nivelMinimo+" a "+nivel.intValue());
					trazador.cambiarNivel(nivel);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
