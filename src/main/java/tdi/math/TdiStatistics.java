package tdi.math;

import java.io.DataInputStream;

public class TdiStatistics
{
  /**
   * Standard normal cumulative distribution. For |x| of 5.8 or more it returns exactly 0 or 1
   * without summing.
   */
  public static double Normal(double x)
  {
    // Para |x| grande la distribución es prácticamente 0 ó 1

    if (Math.abs(x) < 3)
      return Normal(x, 20);
    else if (Math.abs(x) < 5.8)
      return Normal(x, 100);
    else if (x > 0)
      return 1;
    else
      return 0;
  }

  /**
   * Sums numIterations terms of the power series for the density's integral from 0 to x. For
   * larger |x| the terms grow before they shrink, hence 100 terms between 3 and 5.8.
   */
  public static double Normal(double x, int numIterations)
  {
    if (x == 0) return 0.5;

    double integral = 0;

    for (int n = 0; n < numIterations; n++)
    {
      integral =
          integral + 1.0 / factorial(n) * Math.pow(-0.5, n) *
          Math.pow(x, 2 * n + 1) / (2 * n + 1);
    }
    // The series has only odd powers of x, so for a negative x the integral is already negative.
    integral /= Math.sqrt(2 * Math.PI);
    return 0.5 + integral;
  }

  /**
   * Returned as a double, so the 100-term call (n up to 99) stays finite. An n of 0 or less gives
   * 1.
   */
  public static double factorial(int n)
  {
    double value = 1;

    for (int i = 1; i <= n; i++)
      value *= i;
    return value;
  }

  public static void main(String[] args) throws Exception
  {
    DataInputStream is = new DataInputStream(System.in);

    for (; ; )
    {
      System.out.print("VALOR >");
      double x = new Double(is.readLine()).doubleValue();
      double normal = Normal(x);

      System.out.println("Normal(" + x + ") = " + normal);
      // Upper tail, 1 minus the cumulative value.
      System.out.println("Tabla : " + (1 - normal));
    }
  }
}
