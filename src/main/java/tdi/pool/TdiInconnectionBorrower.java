/*
 * Stress test for a TdiPool. main builds a pool of 50 lazily created Inconnection resources and
 * starts 100 borrower threads, so locks must queue. Each thread runs 10 transactions: it sleeps,
 * locks a resource, reads its salary, sleeps, writes the salary plus one, and unlocks, timing lock
 * and unlock waits. Per-thread results go into static arrays indexed by thread number, and
 * termine, synchronized on the pool, counts finished threads and prints the report once the last
 * one ends.
 */
package tdi.pool;

import java.util.Random;

import tdi.time.TdiChronometer;

public class TdiInconnectionBorrower extends Thread
{
  public TdiPool _ipn;
  public static long _comienzo = System.currentTimeMillis();
  public static int _numeroHilos = 100;
  public static int _terminados = 0;
  public static int _numTransacciones = 10;
  public static int _numConexiones = 50; // < _numeroHilos para testear el semaforo
  public static int _timeOut = 100000;

  private static int _tiempoInactivo = 950;
  private static int _tiempoActivo = 50;

  private static int _varianzaInactivo = 1;
  private static int _varianzaActivo = 1;

  private TdiChronometer _cronometroEsperaLocks = new TdiChronometer();
  private TdiChronometer _cronometroEsperaUnlocks = new TdiChronometer();
  private int _numero;
  /**
   * Sized from _numeroHilos when the class loads, so each thread number must be below it.
   */
  private static long[] _tiempoEsperandoLocks = new long[_numeroHilos];
  private static long[] _tiempoEsperandoUnlocks = new long[_numeroHilos];
  private static long[] _numLocksFallidos = new long[_numeroHilos];

	public TdiInconnectionBorrower (TdiPool p, int numero)
	{
    _ipn = p;
    _numero = numero;
	}

  public void run ()
  {
    Random r = new Random();
    try
    {
      for (int i = 0; i < _numTransacciones; i++)
      {
        // With a variance of 1, r.nextInt(1) is always 0, so this sleeps 950 - 1 = 949 ms; a
        // variance of 0 would make nextInt throw.
        sleep(_tiempoInactivo - _varianzaInactivo + 2 * r.nextInt(_varianzaInactivo));

        _cronometroEsperaLocks.resume();
        Inconnection ic = null;
        try
        {
          ic = (Inconnection) _ipn.lock();
        }
        catch (Exception e)
        {
          System.out.println(e.getMessage());
          _numLocksFallidos[_numero]++;
          System.out.println("NOP consegui conexion");
          // A failed lock is counted and the transaction is skipped; the finally block still
          // pauses the chronometer, so failed waits count in the lock time.
          continue;
        }
        finally
        {
          _cronometroEsperaLocks.pause();
        }

        // Read, sleep and write are not atomic; only the pool lending each resource to a single
        // thread keeps increments from being lost.
        int s = ic.getSalario();
        sleep(_tiempoActivo - _varianzaActivo + 2 * r.nextInt(_varianzaActivo));
        s++;
        ic.setSalario(s);

        _cronometroEsperaUnlocks.resume();
        _ipn.unlock(ic);
        _cronometroEsperaUnlocks.pause();
      }

      _tiempoEsperandoLocks[_numero] = _cronometroEsperaLocks.elapsed();
      _tiempoEsperandoUnlocks[_numero] = _cronometroEsperaUnlocks.elapsed();

      termine(_ipn);
    }
    catch (Exception e)
    {
      System.out.println("Exception en el run: " + e.getMessage());
      e.printStackTrace();
      // Any other exception, such as an interrupted sleep, ends the whole program.
      System.exit(1);
    }
  }

  public static void termine(TdiPool p)
  {
    synchronized(p)
    {
      // Updated under the pool's monitor, so exactly one thread, the last to finish, sees the
      // count equal _numeroHilos.
      _terminados++;
      System.out.println("Ya han terminado " + _terminados + " hilos");
      if (_terminados == _numeroHilos)
      {
        long[] tiempos = p.getElapsedTimes();
        long finalizacion = System.currentTimeMillis();
        System.out.println("----------------------");
        for (int i = 0; i < _numeroHilos; i++)
          {
            System.out.println("El hilo " + i +
                               " ha estado esperando por reservar recursos: " +
                               ((double) _tiempoEsperandoLocks[i] / _numTransacciones) +
                               " ms/trans." + " -- Num locks fallidos: " + i + ": " +
                               _numLocksFallidos[i]);
          }
        System.out.println("----------------------");
        System.out.println("He tardado " + (finalizacion - _comienzo) + " milisegundos");
        System.out.println("Tiempo indicado por el pool: " + tiempos[0] + " milisegundos");
        for (int i = 1; i < tiempos.length; i++)
          {
          // tiempos[0] is the pool's total time and tiempos[i] that of slot i-1, so the share uses
          // integer division, e.g. 3000 * 100 / 60000 = 5.
          System.out.println("Tiempo del recurso " + i + ": " + tiempos[i] + " milisegundos" +
                             " (estuvo el " + (tiempos[i] * 100L / tiempos[0]) + "% del tiempo reservado)");
          }
        System.out.println("----------------------");
        // 100 threads times 10 transactions gives 1000, which holds only if no lock failed.
        System.out.println("Si no hay problema de sicronizacion, la suma de los salarios de la inconexiones deberia ser " + (_numeroHilos * _numTransacciones));
        System.out.println("----------------------");
      }
    }
  }

	public static void main (String[] args) throws Exception
	{
    TdiResourceFactory cf = new TdiInconnectionFactory();
    // createOnInit is false, so each slot gets its resource on the first lock that finds it empty.
    TdiPool p = new TdiPoolOccam(cf, _numConexiones, _timeOut, false);
		for (int i = 0; i < _numeroHilos; i++)
    {
			Thread t = new TdiInconnectionBorrower (p, i);
      t.setName("Soy " + i);
      t.start();
    }
	}
} // class TdiInconnectionBorrower
