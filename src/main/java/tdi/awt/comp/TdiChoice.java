package tdi.awt.comp;

import java.awt.Choice;
import java.util.Vector;

import tdi.gen.TdiSorter;

public class TdiChoice extends Choice
{
	public TdiChoice()
	{
		super();
	}
	/*
	 * TdiChoice sets the contents of the list
	 * @pre Vector v is a list of String objects
	 * @post the items in the Choice are set
	 */
	public void setData(Vector v)
	{
		// This clears both the Choice and vecData, then add refills both, so item indexes and
		// vecData indexes match. The items are read from a copy, since v may be vecData itself.
		Vector datos = (Vector) v.clone();
		removeAll();
		for( short i=0; i<datos.size(); i++)
			add((String) datos.elementAt(i));
		
		// From here on, the caller's vector is the backing list, so later add and remove calls
		// change it too.
		vecData=v;
	}
	
	/*
	 * TdiChoice returns the index of a String in the Choice
	 */
	public int indexOf(String buscar)
	{
		// Because vecData mirrors the items, this is also the Choice index. It returns -1 when the
		// string is absent.
		return vecData.indexOf(buscar);
	}
	
	
	/*
	 * these methods keeps a vector with the data
	 */
	public void add(String s)
	{
		// This calls super.addItem because addItem is overridden to call add, and going through it
		// would recurse.
		super.addItem(s);
		vecData.addElement(s);
	}
	
	public void addItem(String s)
	{
		add(s);
	}
	
	public void insert(String s, int i)
	{
		super.insert(s, i);
		vecData.insertElementAt(s,i);
	}
	
	public void remove(int i)
	{
		super.remove(i);
		vecData.removeElementAt(i);
	}
	
	public void remove(String s)
	{
		super.remove(s);
		vecData.removeElement(s);
	}
	
	public void removeAll()
	{
		super.removeAll();
		vecData.removeAllElements();
	}
	
	public void sort()
	{
		// The data is cloned because setData clears vecData before it copies v.
		Vector v = (Vector) vecData.clone();
		SorterVector sorter = new SorterVector();
		
		sorter.quicksort(v);
		setData(v);
	}
	
	Vector vecData = new Vector();
	
	/* class that sorts a vector of strings */
	class SorterVector extends TdiSorter
	{
		public int compare(Object a, Object b)
		{
			return ((String) a).compareTo( (String) b );
		}
	}
	
}
