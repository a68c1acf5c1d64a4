/*
 * Sorts object arrays and Vectors in place with several quicksort variants, all ordering elements
 * only through the abstract compare method that subclasses supply. Each public entry point passes
 * the full inclusive index range to a private worker of the same name. quicksort and quicksort3
 * recurse, while quicksort2 and quicksort4 keep pending segments on an explicit stack. Two nested
 * subclasses compare Strings and byte arrays, and main times quicksort3 over many random
 * byte-array batches. The sorter holds no fields, so one instance can sort any number of inputs in
 * turn.
 */
package tdi.gen;

import java.util.Comparator;
import java.util.Stack;
import java.util.Vector;

import tdi.math.TdiRandomGenerator;
import tdi.time.TdiChronometer;

public abstract class TdiSorter 
{
        /**
         * Every variant uses only the sign of the result: negative when left sorts before right,
         * zero when equal, positive when after.
         */
        public abstract int compare(Object left, Object right);

public final void quicksort(Object[] arr)
{
	quicksort(arr,0,arr.length-1);
}

private final void quicksort(Object[] arr,int from,int to)
{
	if (from<to)
	{
		int pivote=partition(arr,from,to);
		// The split index is kept in the left call because this partition only guarantees
		// arr[from..pivote] <= x <= arr[pivote+1..to], not that x ends up at pivote.
		quicksort(arr,from,pivote);
		quicksort(arr,pivote+1, to);
	}
}

/**
 * Hoare partition around the first element: j scans down past elements greater than x, i scans up
 * past elements less than x, and the pair is swapped until they cross. The returned j is below to,
 * so both recursive ranges shrink. Example: [3,1,2] swaps positions 0 and 2 to give [2,1,3], then
 * j stops at 1 and i at 2, so 1 is returned.
 */
private final int partition(Object[] arr, int from, int to)
{
	Object x=arr[from];
	int i=from-1;
	int j=to+1;
	do
	{
		// The scans need no bounds checks because x, and each element already swapped, stops them
		// inside the segment.
		do
		{
			--j;
		} while (compare(x,arr[j])<0);
		do
		{
			i++;
		} while (compare(arr[i],x)<0);
		if (i<j) swap(arr,i,j); else return j;
	} while (true);
}

private final static void swap(Object[] arr,int i,int j)
{
	Object temp=arr[i];
	arr[i]=arr[j];
	arr[j]=temp;
}

public final void quicksort(Vector v)
{
	quicksort(v,0,v.size()-1);
}

private final void quicksort(Vector v,int from,int to)
{
	if (from<to)
	{
		int pivote=partition(v,from,to);
		quicksort(v,from,pivote);
		quicksort(v,pivote+1, to);
	}
}

/**
 * Same partition as the array version, reading and writing through elementAt and setElementAt.
 */
private final int partition(Vector v, int from, int to)
{
	Object x=v.elementAt(from);
	int i=from-1;
	int j=to+1;
	do
	{
		do
		{
			--j;
		} while (compare(x,v.elementAt(j))<0);
		do
		{
			i++;
		} while (compare(v.elementAt(i),x)<0);
		if (i<j) swap(v,i,j); else return j;
	} while (true);
}

private final static void swap(Vector v,int i,int j)
{
	Object temp=v.elementAt(i);
	v.setElementAt(v.elementAt(j),i);
	v.setElementAt(temp,j);
}

public final void quicksort3(Object[] arr)
{
	// An empty array has no middle element to take, so there is nothing to do.
	if (arr.length>0) quicksort3(arr,0,arr.length-1);
}

/**
 * Partitions around the middle element. Elements equal to middle stop both scans and are swapped,
 * which keeps i and j inside the segment and splits runs of equal keys evenly.
 */
private final void quicksort3(Object[] arr,int first,int last)
{
	int i=first,j=last;
	Object middle=arr[(first+last)/2];
	do
	{
		while (compare(arr[i],middle)<0)
		{
			i++;
		}
		while (compare(middle,arr[j])<0)
		{
			--j;
		}
		if (i<=j)
		{
			// When i equals j the element equals middle and stays put, but both indices still move
			// so the loop can end.
			if (i<j) swap(arr,i,j); 
			i++;
			j--;
		}
	} while(i<=j);
	// After the loop j < i, and anything strictly between them equals middle, so only [first..j]
	// and [i..last] are sorted further.
	if (first<j)
	{
		quicksort3(arr,first,j);
	}
	if (i<last)
	{
		quicksort3(arr,i,last);
	}
}

public final void quicksort3(Vector v)
{
	if (v.size()>0) quicksort3(v,0,v.size()-1);
}

private final void quicksort3(Vector v,int first,int last)
{
	int i=first,j=last;
	Object middle=v.elementAt((first+last)/2);
	do
	{
		while (compare(v.elementAt(i),middle)<0)
		{
			i++;
		}
		while (compare(middle,v.elementAt(j))<0)
		{
			--j;
		}
		if (i<=j)
		{
			if (i<j) swap(v,i,j); 
			i++;
			j--;
		}
	} while(i<=j);
	if (first<j)
	{
		quicksort3(v,first,j);
	}
	if (i<last)
	{
		quicksort3(v,i,last);
	}
}

public final void quicksort2(Object[] arr)
{
	quicksort2(arr,0,arr.length-1);
}

// Bounds of a segment pending to be sorted
class Limit
{
        /**
         * Inclusive bounds of the segment.
         */
        int _eizq;
        int _eder;
        public Limit(int izq,int der)
        {
                _eizq=izq;
                _eder=der;
        }
        public Limit(Limit l)
        {
                _eizq=l._eizq;
                _eder=l._eder;
        }
}

private final void quicksort2(Object[] arr,int izq,int der)
{
        Limit ext;
        Stack pila=new Stack();
        pila.push(new Limit(izq,der));
        while (!pila.empty())
        {
				// The popped bounds are copied into ext, and the lo and hi cursors below start
				// from them.
				ext=new Limit((Limit)pila.pop());
                int lo0=ext._eizq;
                int hi0=ext._eder;
                int lo=lo0;
                int hi=hi0;
                if (hi0>lo0)
                {
                	Object mid=arr[(lo0+hi0)/2];
                	while (lo<=hi)
                	{
                		// The lo < hi0 and hi > lo0 guards keep the scans inside the segment even
                		// when no element stops them.
                		while (lo<hi0 && compare(arr[lo],mid)<0)
                		{      
                			lo++;
                		}
                		while (hi>lo0 && compare(arr[hi],mid)>0)
                		{
                			hi--;
                		}
                		if (lo<=hi)
                		{
                			Object aux=arr[lo];
                			arr[lo]=arr[hi];
                			arr[hi]=aux;
                			lo++;
                			hi--;
                		}
                	}
                	// Both parts are pushed once the segment is split
                	if (lo0<hi)
                	{
                		// Only parts with at least two elements are pushed; after the loop hi <
                		// lo, so the two parts never overlap.
                		Limit e1=new Limit(lo0,hi);
                		pila.push(e1);
                	}
                	if (lo<hi0)
                	{
                		Limit e2=new Limit(lo, hi0);
                		pila.push(e2);
                	}
                }
        }
}

public final void quicksort2(Vector v)
{
	quicksort2(v,0,v.size()-1);
}

private final void quicksort2(Vector v,int izq,int der)
{
        Limit ext;
        Stack pila=new Stack();
        pila.push(new Limit(izq,der));
        while (!pila.empty())
        {
			ext=new Limit((Limit)pila.pop());
            int lo0=ext._eizq;
            int hi0=ext._eder;
            int lo=lo0;
            int hi=hi0;
            if (hi0>lo0)
            {
               	Object mid=v.elementAt((lo0+hi0)/2);
              	while (lo<=hi)
               	{
               		while (lo<hi0 && compare(v.elementAt(lo),mid)<0)
               		{      
               			lo++;
               		}
               		while (hi>lo0 && compare(v.elementAt(hi),mid)>0)
               		{
               			hi--;
               		}
               		if (lo<=hi)
               		{
               			Object aux=v.elementAt(lo);
               			v.setElementAt(v.elementAt(hi),lo);
               			v.setElementAt(aux,hi);
               			lo++;
               			hi--;
               		}
               	}
               	if (lo0<hi)
               	{
               		Limit e1=new Limit(lo0,hi);
               		pila.push(e1);
               	}
               	if (lo<hi0)
               	{
               		Limit e2=new Limit(lo,hi0);
               		pila.push(e2);
               	}
           	}
        }
}

public final void quicksort4(Object[] arr)
{
	if (arr.length>0) quicksort4(arr,0,arr.length-1);
}

private final static void swap(int[] data,int i,int j)
{
	int tmp=data[i];
	data[i]=data[j];
	data[j]=tmp;
}

// Iterative quicksort: pending segments are kept in an explicit stack,
// segments of at most two elements are ordered with a single comparison
private final void quicksort4(Object[] ar, int left, int right)
{
	int n = (right-left+1);
	n = (right-left+1);
	int[] indx = new int[n+1];

	// M and NSTACK size the work: a part whose length minus one is below M has at most two
	// elements and is ordered by one comparison. Slot 0 of each stack is never written because k1
	// is raised before every push, so at most 32 segments can be pending.
	final int M=2,NSTACK=33;
	int i,k,k1,k2,ir,kz,feld1,feld2;

	int[] pilaIzq=new int[NSTACK];
	int[] pilaDer=new int[NSTACK];

	ir=right;
	// Any nonzero value lets the first pass through the outer loop run; that pass then sets k1 to
	// 0 and sorts left..right itself.
	k1=1;
	k2=left;

	Object z;

	boolean primera_vez=true;
	bucle:
	while (true)
	{
		// k1 counts pending segments, so zero means nothing is left to sort.
		if (k1==0) return;

		if (primera_vez)
		{
			primera_vez=false;
			k1=0;
		}
		else
		{
			k2=pilaIzq[k1];
			ir=pilaDer[k1];
			k1=k1-1;
		}

		while (true)
		{
			i=k2;
			k=ir;
			kz=(k2+ir)/2;
			z=ar[kz];
			while (true)
			{
				while (compare(ar[i],z)<0)
				{
					i++;
				}
				while (compare(ar[k],z)>0) 
				{
					k--;
				}
				if (k>=i)
				{
					swap(indx,i,k);
					swap(ar,i,k);
					i++;k--;
				}
				if (k<i) break;
			}
			// feld1 and feld2 are each one less than the lengths of the left part k2..k and the
			// right part k+1..ir.
			feld1=k-k2;
			feld2=ir-k-1;
			// The larger part is pushed and the smaller one is sorted next in the inner loop.
			// Example: k2=0, k=6, ir=9 gives feld1=6 and feld2=2, so 0..6 is pushed and 7..9 is
			// partitioned next.
			if (feld1>=feld2)
			{
				if (feld1>=M)
				{
					k1=k1+1;
					pilaIzq[k1]=k2;
					pilaDer[k1]=k;
					if (feld2>=M)
					{
						k2=k+1;
						continue;
					}
					if (compare(ar[ir],ar[k+1])<0)
					{
						swap(indx,k2,ir);
						swap(ar,k+1,ir);
					}
					continue bucle;
				}
				if (compare(ar[k2],ar[k])>0)
				{
					swap(indx,k2,k);
					swap(ar,k2,k);
				}
				if (compare(ar[ir],ar[k+1])<0)
				{
					swap(indx,k+1,ir);
					swap(ar,k+1,ir);
				}
				continue bucle;
			}
			if (feld2>=M)
			{
				k1=k1+1;
				pilaIzq[k1]=k+1;
				pilaDer[k1]=ir;
				if (feld1>=M)
				{
					ir=k;
					continue;
				}
				if (compare(ar[k2],ar[k])>0)
				{
					swap(indx,k2,k);
					swap(ar,k2,k);
				}
				continue bucle;
			}
			if (compare(ar[ir],ar[k+1])<0)
			{
				swap(indx,k+1	,ir);
				swap(ar,k+1,ir);
			}
			continue bucle;
		}
	}
}

public final void quicksort4(Vector v)
{
	if (v.size()>0) quicksort4(v,0,v.size()-1);
}

/**
 * Same algorithm as the array version, reading and writing through elementAt and setElementAt.
 */
private final void quicksort4(Vector v, int left, int right)
{
	int n = (right-left+1);
	n = (right-left+1);
	int[] indx = new int[n+1];

	final int M=2,NSTACK=33;
	int i,k,k1,k2,ir,kz,feld1,feld2;

	int[] pilaIzq=new int[NSTACK];
	int[] pilaDer=new int[NSTACK];

	ir=right;
	k1=1;
	k2=left;

	Object z;

	boolean primera_vez=true;
	bucle:
	while (true)
	{
		if (k1==0) return;

		if (primera_vez)
		{
			primera_vez=false;
			k1=0;
		}
		else
		{
			k2=pilaIzq[k1];
			ir=pilaDer[k1];
			k1=k1-1;
		}

		while (true)
		{
			i=k2;
			k=ir;
			kz=(k2+ir)/2;
			z=v.elementAt(kz);
			while (true)
			{
				while (compare(v.elementAt(i),z)<0)
				{
					i++;
				}
				while (compare(v.elementAt(k),z)>0) 
				{
					k--;
				}
				if (k>=i)
				{
					swap(indx,i,k);
					swap(v,i,k);
					i++;k--;
				}
				if (k<i) break;
			}
			feld1=k-k2;
			feld2=ir-k-1;
			if (feld1>=feld2)
			{
				if (feld1>=M)
				{
					k1=k1+1;
					pilaIzq[k1]=k2;
					pilaDer[k1]=k;
					if (feld2>=M)
					{
						k2=k+1;
						continue;
					}
					if (compare(v.elementAt(ir),v.elementAt(k+1))<0)
					{
						swap(indx,k2,ir);
						swap(v,k+1,ir);
					}
					continue bucle;
				}
				if (compare(v.elementAt(k2),v.elementAt(k))>0)
				{
					swap(indx,k2,k);
					swap(v,k2,k);
				}
				if (compare(v.elementAt(ir),v.elementAt(k+1))<0)
				{
					swap(indx,k+1,ir);
					swap(v,k+1,ir);
				}
				continue bucle;
			}
			if (feld2>=M)
			{
				k1=k1+1;
				pilaIzq[k1]=k+1;
				pilaDer[k1]=ir;
				if (feld1>=M)
				{
					ir=k;
					continue;
				}
				if (compare(v.elementAt(k2),v.elementAt(k))>0)
				{
					swap(indx,k2,k);
					swap(v,k2,k);
				}
				continue bucle;
			}
			if (compare(v.elementAt(ir),v.elementAt(k+1))<0)
			{
				swap(indx,k+1,ir);
				swap(v,k+1,ir);
			}
			continue bucle;
		}
	}
}

static class StringSorter extends TdiSorter
{
/**
 * Uses String.compareTo, which orders by UTF-16 code units, so case and accents are not folded.
 */
public final int compare(Object left,Object right)
{
	String l=(String)left;
	String r=(String)right;
	return l.compareTo(r);
}
}
static class ByteArraySorter extends TdiSorter
{
/**
 * Lexicographic order over signed bytes; when one array is a prefix of the other, the shorter
 * sorts first. Example: {65} against {65,66} returns -1.
 */
public final int compare(Object left,Object right)
{
	byte[] bl=(byte[])left;
	byte[] br=(byte[])right;
	int bl_l=bl.length;
	int br_l=br.length;
	int min=Math.min(bl_l,br_l);
	for (int i=0; i<min; i++)
	{
		if (bl[i]<br[i]) return -1;
		if (bl[i]>br[i]) return 1;
	}
	if (bl_l<br_l) return -1;
	if (bl_l>br_l) return 1;
	return 0;
}
}

/**
 * Sorts one batch with quicksort3; this is the unit timed by main.
 */
private static void test(TdiSorter sorter,Object[] cadenas,TdiRandomGenerator random)
{
	sorter.quicksort3(cadenas);
}

public static void main(String[] arg)
{
	String[] cadenas={"Adrian","Ines Maria","Inés Maria","Inés María","inés maría","ines maria","adrián"};
	// Uppercases both strings before comparing, so names that differ only in case sort together.
	class StringComparator implements Comparator
	{
		public int compare(Object o1,Object o2)
		{
			String str1=(String)o1; str1=str1.toUpperCase();
			String str2=(String)o2; str2=str2.toUpperCase();
			return str1.compareTo(str2);
		}
	}
	java.util.Arrays.sort(cadenas,new StringComparator());
	for (int i=0; i<cadenas.length; i++)
	{
		System.out.println(cadenas[i]);
	}
	final int NUM_CADENAS=100;
	final int MAX_LONGITUD=20;
	final int NUM_ORDENACIONES=5000;
	final int NUM_CARACTERES='Z'-'A'+1;
	TdiChronometer crono=null;
	TdiRandomGenerator random=new TdiRandomGenerator(29,false);
	// All batches are built before the chronometer starts, so only the sorting is timed.
	byte[][][] bytes=new byte[NUM_ORDENACIONES][NUM_CADENAS][];
	int i,j,k;
	for (i=0; i<NUM_ORDENACIONES; i++)
	{
		for (j=0; j<NUM_CADENAS; j++)
		{
			int len=1+(int)(random.uniform01()*MAX_LONGITUD);
			byte[] cadena=new byte[len];
			for (k=0; k<len; k++)
			{
				// Each byte is 'A' plus an offset scaled from uniform01 by NUM_CARACTERES.
				byte c=(byte)((int)'A'+(int)(random.uniform01()*NUM_CARACTERES));
				cadena[k]=c;
			}
			bytes[i][j]=cadena;
		}
	}
	ByteArraySorter byte_sorter=new ByteArraySorter();
	crono=new TdiChronometer();
	System.out.println("Empieza la ordenación...");
	crono.start();
	for (i=0; i<NUM_ORDENACIONES; i++)
	{
		test(byte_sorter,bytes[i],random);
	}
	crono.pause();
	System.out.println("Fin de la ordenación en "+crono+" segundos");
	// Prints one sorted element as a spot check, decoding the bytes with the platform charset.
	System.out.println("bytes[1234][56] = "+(new String(bytes[1234][56])));
}

}
