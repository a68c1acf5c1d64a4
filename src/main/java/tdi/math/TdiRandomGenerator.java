/*
 * Produces pseudo-random doubles in [0,1), either from an in-house subtractive generator over a
 * 55-entry table or, when useSystem is set, from java.util.Random. Integers, scaled doubles,
 * exponential and normal variates are derived from that stream. Every public draw goes through
 * generate(1), and setSeed clears state so that the next generate call rebuilds the table or
 * reseeds Random. normal01 computes values in pairs, keeps the second in _w2 and returns it on the
 * next call.
 */
package tdi.math;

import java.util.Random;

import tdi.time.TdiChronometer;

public final class TdiRandomGenerator {
  private final int MSEED            = 161803398;
  private final int MBIG             = 1000000000;
  private final int MZ               = 0;
  private final double FAC           = (1.0 / MBIG);
  boolean _useSystem                 = false;
  Random _random                     = null;
  int _inext                         = 0;
  int _inextp                        = 0;
  /**
   * Lagged table using slots 1 to 55; slot 0 is never read because both indices wrap from 56 to 1.
   */
  int[] _ma                          = new int[56];
  /**
   * Zero means the table must be rebuilt on the next generate call.
   */
  int _iff                           = 0;
  /**
   * 1 while _w2 holds a normal value not yet returned.
   */
  int _a                             = 0;
  double _w2                         = 0;
  
  /**
   * As with the own algorithm, a seed and its negation give the same sequence.
   */
  public TdiRandomGenerator(int seed, boolean useSystem) { _useSystem=useSystem;  setSeed(seed); };
  /***********************************************************************
  Para obtener una semilla interesante (dependiente de la hora actual) se puede usar seedvalue=(int) new Date().getTime(); (OJO: debe declararse "int seedvalue" para que quede asignado con un int)
  ************************************************************************/
  public void setSeed(int seed)
  {
    // Clearing _iff and _random makes generate rebuild its state for either sign. The value drawn
    // here is discarded, so seeding also advances the sequence by one.
    _iff=0;
    _random=null;
    generate(seed);
  }

  public int generateInt(int max)
  {
    // Maps [0,1) onto 1..max for a positive max: with max=6, a draw of 0.5 gives 1+3=4, and draws
    // just under 1 give 6.
    return(1+(int)(max*generate(1)));
  }
  public double generateDouble(double max){ return(max*generate(1)); };
  public double uniform01(){ return(generate(1)); };
  public double exponential1(){ return(-Math.log(uniform01())); };
  public double normal01()
  {
    double w1=0;
    double w2=0;
    
    if (_a!=0)
    {
      _a=0;
      return(_w2);
    }
    while (true)
    {
      _a=1;
      double u=2*uniform01();
      int s=1;
      // u and v are drawn in [0,2); the upper half is folded back into [0,1] and remembered as a
      // sign flag, giving a point in the unit square plus a quadrant.
      if (u>1)
      {
        u-=1;
        s=0;
      }
      double v=2*uniform01();
      int t=1;
      if (v>1)
      {
        v-=1;
        t=0;
      }
      w1=u*u;
      w2=v*v;
      double w=w1+w2;
      // Points outside the unit circle are rejected and redrawn.
      if (w<=1)
      {
        w=exponential1();
        // sqrt(2E), with E exponential, is the radius and (u,v)/sqrt(w) the direction, so both
        // coordinates come out as independent standard normals.
        double r=Math.sqrt(2*w/(u*u+v*v));
        w1=u*r;
        _w2=v*r;
        if (s==0)
          w1=-w1;
        if (t==0)
          _w2=-_w2;
        return(w1);
      }
    }
  }
  public void resetNormal(){ _a=0; };
  
  private double generate(int idum)
  {
    if (_useSystem)
    {
      // Reseeds only on a negative argument or on first use; public callers pass 1, so Random
      // keeps running between reseeds.
      if (idum<0 || _random==null)
      {
        if (_random==null)
          _random=new Random();
        _random.setSeed(idum < 0 ? -idum : idum);
      }
      return(_random.nextDouble());
    }

    int mj;
    int mk;
    int i;
    int ii;
    int k;

    if (idum < 0 || _iff == 0) 
    {
      _iff=1;
      // Starts from the seed's magnitude, so seeds s and -s build the same table.
      mj=Math.abs(MSEED-(idum < 0 ? -idum : idum));
      mj %= MBIG;
      _ma[55]=mj;
      mk=1;
      for (i=1;i<=54;i++)
      {
        // Fills the slots in the scattered order 21*i mod 55, each from the difference of the two
        // previous values.
        ii=(21*i) % 55;
        _ma[ii]=mk;
        mk=mj-mk;
        if (mk < MZ)
          mk += MBIG;
        mj=_ma[ii];
      }
      // Four mixing passes, each subtracting the entry 31 places ahead (mod 55), run before any
      // value is handed out.
      for (k=1;k<=4;k++)
        for (i=1;i<=55;i++)
        {
          int val1=1+(i+30) % 55;
          _ma[i]-=_ma[val1];
          if (_ma[i] < MZ)
            _ma[i] += MBIG;
        }
      _inext=0;
      // The read positions stay 31 apart, so each draw combines entries that lag by 31 slots.
      _inextp=31;
    }
    if (++_inext == 56)
      _inext=1;
    if (++_inextp == 56)
      _inextp=1;
    mj=_ma[_inext]-_ma[_inextp];
    if (mj < MZ)
      mj += MBIG;
    // The difference is stored back so the table evolves; it stays in [0, MBIG), so the scaled
    // result is in [0,1).
    _ma[_inext]=mj;

    double result=( (double) mj)*FAC;
    if (result==1)
      return(generate(1));
    return(result);
  }

  public static void main(String[] arg)
  {
    // Times 2,000,000 draws in each mode with seed 29 and prints entry 0 and entries 1,000,000 to
    // 1,000,010 of the in-house run.
    TdiRandomGenerator rg=new TdiRandomGenerator(29,false);
    int loops=2000000;
    double drand[]=new double[loops];
    TdiChronometer c=new TdiChronometer();

    System.out.print("Generando "+loops+" números aleatorios (0,1) con algoritmo propio : ");
    c.start();
    for (int i=0;i<loops;i++)
      drand[i]=rg.uniform01();
    c.pause();
    System.out.println(""+c+" segundos");
    for (int i=0;i<=0;i++)
      System.out.println(""+i+" "+drand[i]);
    for (int i=1000000;i<=1000010;i++)
      System.out.println(""+i+" "+drand[i]);

    rg=new TdiRandomGenerator(29,true);
    c.reset();
    System.out.print("Generando "+loops+" números aleatorios (0,1) con algoritmo del sistema : ");
    c.start();
    for (int i=0;i<loops;i++)
      drand[i]=rg.uniform01();
    c.pause();
    System.out.println(""+c+" segundos");
  };
}
