/*
 * Keeps the pixel layout of a table grid and answers hit tests on it. x holds each column's start
 * at even index 2i and its separator start at 2i+1, the last entry being the total width; y holds
 * row boundaries. findInFocus must run before getIFocus and getJFocus, which clamp the fx and fy
 * it sets. Most methods catch NullPointerException, so they do nothing while the arrays are unset.
 */
package tdi.awt.comp.table;

class TGrid
{
	int[] getXArr(){ return x;}
	int[] getYArr(){ return y;}
	void setXArr(int [] newx){ x = newx;}
	void setYArr(int [] newy){ y = newy;}
	boolean findInFocus(int mousex, int mousey)
	{
		fy=-1;
		// A copy of x is widened around each separator, odd entries 2 pixels left and even ones
		// after 0 2 pixels right, so clicks near a boundary count as separator hits: x
		// {0,49,50,100} gives xi {0,47,52,98}, and mousex 48 gives fy 1.
		int[ ] xi = new int[ x.length];
		for(int i = 0; i < xi.length; i++)	xi[ i]=x[ i];
		for(int i = 1; i < xi.length; i+=2)	xi[ i]-=2;
		for(int i = 2; i < xi.length; i+=2)	xi[ i]+=2;
		for(int i = 0; i < x.length; i++)
			if(mousex > xi[ i]) fy=i;
			fx=-1;
			for(int i = 0; i < y.length; i++)
				if(mousey > y[ i]) fx=i;
				if(mousex > x[ x.length-1] || mousey > y[ y.length-1])
				{fy=-1;fx=-1;}
				if(fx==-1 || fy==-1)
				{return false;}
				return true;
	}
	
	int getIFocus()
	{
		fx=(fx >= y.length-1? y.length-1:fx);
		fx = (fx != -1? fx:0);
		return fx;
	}
	int getJFocus()
	{
		// fy at the last x entry is pulled back to the last even index, so x of length 4 turns fy
		// 3 into 2; -1 becomes 0.
		fy=(fy >= x.length-1? x.length-2:fy);
		fy = (fy != -1? fy:0);
		return fy;
	}
	int getXLength(){ return x.length;}
	int getYLength(){ return y.length;}
	int getX(int idx){ return x[ idx];}
	int getY(int idy){ return y[ idy];}
	void setX(int idx, int a){ x[ idx]=a;}
	void setY(int idy, int a){ y[ idy]=a;}
	int getSepWidth(){ return sepWidth;}
	void setLineHeight(int h)
	{ lineHeight = h;}
	int getLineHeight()
	{
		// Example: lineHeight 12 at spacing 1.5 gives 18; any fraction is truncated.
		int h = (int) (new Integer(lineHeight).floatValue() * lineSpacing);
		return h;
	}
	void setLineSpacing(double s)
	{ lineSpacing = s;}
	double getLineSpacing()
	{ return lineSpacing;}
	void scaleX(float scale)
	{
		try
		{    for(int i = 0; i < x.length; i++)
			x[ i] = (int)(x[ i] * scale);
			for(int i = 1; i < x.length-2; i+=2)
				x[ i]=x[i+1]-1;  //separator ends one pixel before the next column
		}catch(NullPointerException e){};
	}
	
	public String toString()
	{
		try
		{
			StringBuffer ret= new StringBuffer("TGrid\n");
			ret.append("x - [ ");
			for( int i=0; i< x.length; i++)
				ret.append(x[i]+",");
			ret.append("] \n");
			ret.append("y - [ ");
			for( int i=0; i< y.length; i++)
				ret.append(y[i]+", ");
			ret.append("] \n");
			return ret.toString();
		}catch(NullPointerException e){return null;}
	}
	
	int getHeight()
	{
		return getY(getYLength() - 1) - getY(0);
	}
	
	void computeWeights()
	{
		try
		{
			w=new int[x.length/2];
			//obtener pesos absolutos
			for ( int i=0; i < w.length; i++)
			{
				// Each weight is a column's current width, separator start minus column start.
				w[i] = x[2*i + 1 ] - x[2*i];
			}
		}catch(NullPointerException e){};
	}
	
	void setXWidth( int width )
	{
		try
		{
			int total = x[x.length-1 ];
			// Columns laid out while there was no width have none to scale: they share the width
			// equally.
			if (total == 0)
			{
				int n = x.length/2;
				// Example: width 100 and four columns give starts 0, 25, 50, 75, separators at 24,
				// 49, 74, and 100 last.
				for (int i = 0; i < n; i++)
					x[2*i] = i*width/n;
				for (int i = 0; i < n-1; i++)
					x[2*i+1] = x[2*i+2] - getSepWidth();
				x[x.length-1] = width;
				return;
			}
			// Otherwise every entry scales by width/total, e.g. 0.5 when a 200-pixel grid is set
			// to 100.
			float factor = (float) width / (float) total;
			
			scaleX( factor);
		}catch(NullPointerException e){};
	}
	
	void weightX()
	{
		try
		{
			int total = x[x.length-1 ];
			x[0]=0;
			//calc total weight
			int totalWeight=0;
			for( int i=0; i<w.length; i++)
				totalWeight+=w[i];
			//create sepwidth and columns
			int totalCol = x.length/2;
			//create sepwidth and columns
			x[0]=0;
			for (int i = 1; i < totalCol; i++)
			{
				// w[ i-1] * total / totalWeight
				int share=(int)((double) w[i-1] * total / totalWeight);
				x[2*i] = x[2*i-2] + share;
				
			}
			//create separators
			for( int i=0; i<totalCol-1 ; i++)
				x[2*i+1] = x[2*i + 2] - getSepWidth();
			x[x.length-1] = total;
		}catch(NullPointerException e){}
		catch(ArrayIndexOutOfBoundsException e){};
	}
	
	void setWeights(int[] ww)
	{
		try
		{
			w=ww;
			// Too few weights would stop weightX part way, so the grid is then left as it is.
			if (w.length >= x.length/2 - 1) weightX();
		}catch(NullPointerException e){};
	}
	
	int[] getWeights() { return w; }
	
	/* separator width in pixels */
	private final int sepWidth = 1;
	
	/* arrays */
	private int[] x;
	private int[] y;
	/* column weights */
	private int[] w;
	
	private int fx, fy;
	private int lineHeight;
	private double lineSpacing = 1.0;
	/**
	 * Same -1 that fx and fy hold when findInFocus finds no cell.
	 */
	public static final int OUT_OF_FOCUS=-1;
};
