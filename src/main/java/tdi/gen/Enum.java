/*
 * Base class whose instances link themselves, in construction order, into one doubly linked chain.
 * Every subclass shares that chain and the counter that assigns ord.
 */
package tdi.gen;

import java.util.Enumeration;

/**
 * Clase base para los objetos de tipo Enum.
 **/

public class Enum {
  private String     id;
  public  final int  ord;
  private Enum prev, next;
  
  private static int  upperBound = 0;
  private static Enum     first, last;

  protected Enum(String anID) {
    id = anID;
    // ord is taken from a counter shared by all subclasses, so values run 0, 1, 2 across every
    // Enum built.
    ord = upperBound++;
    if(first == null)
      first = this;
    if(last != null){
      prev = last;
      last.next = this;
    }
    last = this;
  }
    
  public static Enumeration elements(){
    return new Enumeration(){
      private Enum curr = first;
      
      public boolean hasMoreElements() {
          if(curr != null)
            return true;
          
          return false;
      }

      // Callers must check hasMoreElements first, because curr is null once the chain is
      // exhausted.
      public Object nextElement(){
          Enum eVal = curr;
          curr = curr.next();
          return eVal;
      }
    };
  }
  
  public String toString(){ return id; }
  public static int size() { return upperBound; }
  public static Enum first() { return first; }
  public static Enum last() { return last; }
  public Enum prev() { return prev; }
  public Enum next() { return next; }
  public int getOrden() { return ord; }
  
}
