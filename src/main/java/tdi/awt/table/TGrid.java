package tdi.awt.table;

/**
 * Holds the x and y pixel positions used when TObjects are drawn.
 *
 * @see TObject
 */
class TGrid {

    public static final int OUT_OF_FOCUS = -1;

    private final int sepWidth = 1;    // 1 pixel wide separators
    private int  [] x;   // actual pixel locations of vertical columns
    private int  [] y;   // actual pixel locations of horizontal rows
    private int  [] w;   // relative weights of cells
    private int  fx;     // indices of focus grid
    private int  fy;
    private int  lineHeight;  // the height in pixels of a row
    private double lineSpacing = 1.2f;

    /**
     * fy indexes x (columns) and fx indexes y (rows). Each ends up as the last boundary strictly
     * left of or above the point, or OUT_OF_FOCUS.
     */
    boolean findInFocus(int mx, int my) {
        fy = OUT_OF_FOCUS;

        int []tx = new int [x.length];

        for (int ij=0; ij<tx.length; ij++)
            tx[ij] = x[ij];

        // Odd boundaries move left by 2 and even ones right by 2, which widens each separator's
        // hit zone. A separator at 100..101 is hit for mx from 99 to 103.
        for (int ij=1; ij<tx.length; ij+=2)      // only the odd separators
            tx[ij] = tx[ij] - 2;

        for (int ij=2; ij<tx.length; ij+=2)      // only even separators
            tx[ij] =  tx[ij] + 2;

        for (int i=0; i<x.length; i++)
            if (mx > tx[i])
                fy = i;

        fx = OUT_OF_FOCUS;
        for (int i=0; i<y.length; i++)
            if (my > y[i])
                fx = i;

        // position is outside grid
        if (mx > x[x.length-1] ||
            my > y[y.length-1]) {
            fy = OUT_OF_FOCUS;
            fx = OUT_OF_FOCUS;
        }

        if (fx != OUT_OF_FOCUS && fy != OUT_OF_FOCUS)
            return (true);
        else
            return (false);
    }

    int getIFocus () {
       // Both getters overwrite the stored focus. Out-of-range rows clamp to the last y index, and
       // OUT_OF_FOCUS becomes 0.
       fx = (fx >= y.length-1) ? y.length-1 : fx;  // boundary cases
       fx = (fx != OUT_OF_FOCUS) ? fx : 0;
       return (fx);
    }

    int getJFocus () {
       // Clamps to x.length - 2 so that boundary fy + 1 still exists.
       fy = (fy >= x.length-1) ? x.length-2 : fy;
       fy = (fy != OUT_OF_FOCUS) ? fy : 0;
       return (fy);
    }

    int getXLength () {
       return (x.length);
    }

    int getYLength () {
       return (y.length);
    }

    int getX (int j) {
        return (x[j]);
    }

    int getY (int i) {
        return (y[i]);
    }

    void setX (int j, int p) {
        x[j] = p;
    }

    void setY (int i, int p) {
        y[i] = p;
    }

    int getSepWidth () {
        return (sepWidth);
    }

    void setXArr (int [] p) {
        x = p;
    }

    void setYArr (int [] p) {
        y = p;
    }

    int [] getXArr () {
        return (x);
    }

    int [] getYArr () {
        return (y);
    }

    void setLineHeight (int h) {
        lineHeight = h;
    }

    int getLineHeight () {
        // The result is truncated, so 15 with the default spacing of 1.2 gives 18.
        int t = (int) (new Integer(lineHeight).floatValue() * lineSpacing);
        return (t);
    }

    double getLineSpacing() {
        return (lineSpacing);
    }

    void scaleX (float scale) {
       try {
          for (int j=0; j<x.length; j++)
          {
              // Every position is scaled and truncated.
              x[j] = (int)(scale * x[j]);
          }

          // reset column separators
          for (int j=1; j<x.length-2; j+=2)
          {
              // This pulls each column end back to one pixel before the next boundary, keeping
              // separators 1 pixel wide.
              x[j] = x[j+1] - 1;
          }
       }
       catch (NullPointerException e) {
           ;
       }
    }

    public String toString() {
        try {
            StringBuffer s = new StringBuffer ("TGrid\n");
            s.append ("x - [ ");
            for (int j=0; j<x.length; j++)
                s.append (x[j] + ",");
            s.append ("] \n");

            s.append ("y - [ ");
            for (int i=0; i<y.length; i++)
                s.append (y[i] + ", ");
            s.append ("] \n");

            return (s.toString ());
        }
        catch (NullPointerException e) {
            return (null);
        }
    }

    int getHeight () {
        return (getY(getYLength() - 1) - getY(0));
    }
    
    void computeWeights() {
    	try {
            // Even x entries start columns and odd entries end them, so x = {0,49,50,99,100} gives
            // w = {49,49}.
            w = new int [x.length / 2];  // one weight per start/end pair
            for (int i=0; i<w.length; i++) {
            	w[i] = x[2 *i + 1] - x[2 * i];
            }
    	}
    	catch (NullPointerException npe) {
    		;
    	}
    }
    
    void setXWidth(int width){	// scales so that outter points are this wide
    	try {
    		float scale;   	
    		// Scales so the last boundary equals width; a last boundary of 200 and a width of 300
    		// give a scale of 1.5.
    		scale = (float)width / (float)x[x.length - 1];
    		scaleX(scale);
    	} 
    	catch (NullPointerException e) {
    		;
    	}
    }

    void weightX () {  // assumes left edge of grid is 0
    	try {
    		// use array of relative weights to generate raw table format

    		int width = x[x.length - 1];    	
    		x[0] = 0;

    		int totWeight = 0;
    		for (int i=0; i<w.length; i++)
    			totWeight += w[i];

    		int points = x.length / 2;
    		// set column start positions
    		x[0] = 0;
    		for (int i=1; i<points; i++){
    			// Each start is the previous start plus the truncated share w[i-1] * width /
    			// totWeight. With w = {1,3}, a width of 100 and five entries, x[2] = 25, x[1] = 24
    			// and x[4] = 100.
    			int tempColWidth = (int)(((double)w[i-1] * (double)width) / (double)totWeight);
    			x[2 * i] = x[2 * i - 2] + tempColWidth;
    		}	
    		for (int i=0; i<points-1; i++){
    			x[2 * i + 1] = x[2 * i + 2] - getSepWidth();
    		}               
    		x[x.length - 1] = width;
    	}	
    	catch (NullPointerException e) {
    		;
    	}
    	catch (ArrayIndexOutOfBoundsException aioobe) {
    		// If w has fewer entries than needed, the loop stops part way and the exception is
    		// swallowed.
    		;
    	}
	}

	
    void setWeights(int [] w){
    	try {
    		// w is kept even if weightX fails.
    		this.w = w;
    		// Too few weights would stop weightX part way, so the grid is then left as it is.
    		if (w.length >= x.length / 2 - 1)
    			weightX();
    	}
    	catch (NullPointerException e) {
    		;
    	}
    }
    
    
	void setLineSpacing(double ls){
		lineSpacing = ls;
	}
    
    
	int [] getWeights(){
		return w;
	}
    
}
