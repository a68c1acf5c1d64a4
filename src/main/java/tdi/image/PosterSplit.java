/*
 * Declares a constructor taking a file name and page count, and main.
 */
package tdi.image;

public class PosterSplit {	
	public PosterSplit( String fileName, int pages ) throws Exception {

	}

	public static void main( String[] args ) {
	}
}
