/*
 * Reads an iteration count from standard input, evaluates TdiStatistics.Normal that many times on
 * Math.random values in [0,1), and prints the elapsed milliseconds. It repeats while the user
 * answers exactly "s".
 */
package tdi.math;

import java.io.DataInputStream;

public class TestTdiStatistics
{
  public static void main(String[] args)
  {
    DataInputStream dis = new DataInputStream(System.in);
    String response = "";
    boolean continuar = true;

    while (continuar)
    {
      try
      {
        System.out.print("¿Número de iteraciones? ");
        response = dis.readLine();

        // A non-numeric count throws NumberFormatException; the catch reports it and ends the
        // loop.
        int numIter = Integer.parseInt(response.trim());

        long start = System.currentTimeMillis();

        System.out.println("Calculando...");

        for (int i = 0; i < numIter; i++)
        {
          TdiStatistics.Normal(Math.random());
        }

        long total = System.currentTimeMillis() - start;

        System.out.println("Tiempo empleado en calcular la Normal de " +
                           numIter + " números aleatorios = " + total +
                           " milisegundos.");
        System.out.println();
        System.out.print("¿Desea hacer un nuevo cálculo? (s/n) ");
        // At end of input readLine returns null, so equals throws and the catch ends the loop.
        response = dis.readLine();

        continuar = (response.equals("s"));
        System.out.println();
      }
      catch (Exception e)
      {
        System.out.println("Excepción: " + e);
        continuar = false;
      }
    }
  }
}
