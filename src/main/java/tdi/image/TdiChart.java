/*
 * Draws pie and horizontal bar charts into offscreen AWT images. Both chart methods first reorder
 * the caller's names and values arrays together, in place, through sort. They measure labels with
 * font metrics from a hidden Frame created in the static block, and get a background-filled image
 * from createImage. They then paint each entry, stepping the fill color with rotateColor or
 * rotateBrightness. The bar chart can add a numeric scale whose step comes from the _scales table
 * through getUnitsPerTic.
 */
package tdi.image;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.io.FileOutputStream;

/** Creates pie and bar charts
*/

public class TdiChart {
	/**
	 * Sort modes handled by sort; any other value leaves the arrays in their given order.
	 */
	public static final int NO_SORT = 0;
	public static final int ASCENDENT = 1;
	public static final int DESCENDENT = 2;
	public static final int BY_NAME_ASCENDENT = 3;
	public static final int BY_NAME_DESCENDENT = 4;

	/**
	 * Extra pixels reserved below the bars for the scale line and tick marks; one font height for
	 * the tick labels is added on top.
	 */
	private static final int SCALE_HEIGHT = 16;

	/**
	 * Candidate tick steps in a 1, 2, 2.5, 5 pattern per power of ten; getUnitsPerTic picks the
	 * smallest entry not below a raw step.
	 */
	protected static int[] _scales = new int[] {0,1,2,5,10,20,25,50,100,200,250,500,1000,2000,2500,5000,10000,20000,25000,50000,100000,200000,250000,500000,1000000,2000000,2500000,5000000,10000000,20000000,25000000,50000000,100000000,200000000,250000000,500000000,1000000000,2000000000};
	/**
	 * Hidden component that supplies the font, the font metrics and the image factory for every
	 * chart.
	 */
	private static Component _dummy = null;

	static {
			// addNotify makes the Frame displayable, which AWT requires before
			// Component.createImage returns an image; this needs a non-headless display.
			_dummy = new Frame();
			_dummy.addNotify();
	}

	/** Creates a TDI pie style chart.
		- Width and height of the pie 
		- Foreground color
		- Background color
		- Fill color
		- Use monochrome (types of brightness) or color (hues)
		- String values that will be used to show information in the chart.
		- Integer values used to calculate the proportion.
		- Sort criterium (value and/or name ascendent or descendent).
		- Maximum number of sectors to show
		- Show names with chevrons
	*/

	public static Image createPieChart( int w, int h, Color fgColor, Color bgColor, Color fillColor, boolean monochrome, String[] names, int[] values, int sort, int maxSectors, boolean drawNames ) throws Exception {
		// The arrays must be the same length because they are sorted and read as pairs.
		if ( names.length != values.length )
			throw new Exception( "names and values lengths must be equal" );

		// Reorders the caller's arrays in place, so they stay sorted after the call.
		sort( names, values, sort );

		int maxValue = getMax( values );
	
		int fontHeight = 0;
		int inc = 0;
		int maxNameWidth = 0;
		int incFactor = 0;

		FontMetrics fm = getFontMetrics( getFont() );

		// With names, margins surround the pie: incFactor pixels of padding, a quarter of the
		// width for leader lines, the widest shown name on each side, and one font height above
		// and below.
		if ( drawNames ) {
			incFactor = 8;
			inc = w / 4;
			fontHeight = fm.getHeight();
			for ( int i = 0; i < values.length && i < maxSectors; i++ ) {
				int nameWidth = fm.stringWidth( names[i] );
				if ( nameWidth > maxNameWidth )
					maxNameWidth = nameWidth;
			}
		}

		// Example: w and h of 200, widest name 50 and font height 15 give a 416 by 346 image;
		// without names the image is exactly w by h.
		Image result = createImage( incFactor + maxNameWidth + inc + w + inc + maxNameWidth + incFactor, incFactor + fontHeight + inc + h + inc + fontHeight + incFactor, bgColor );
		Graphics g = result.getGraphics();

		int lastAng = 0;
		int lastVal = 0;
		// Only the first maxSectors values make up the total, so the shown sectors fill the whole
		// circle. A zero total becomes 1 to avoid dividing by zero, which leaves every arc empty.
		int max = getTotal( values, maxSectors );
		if ( max == 0 )
			max = 1;
		for ( int i = 0; i < values.length & i < maxSectors; i++ ) {
			lastVal += values[i];
			// Angles come from the running sum, so rounding never accumulates, and the long cast
			// keeps lastVal*360 from overflowing; values 1, 1, 1 give end angles 120, 240 and 360.
			int actAng = (int)( (long)lastVal*360 / max );
			g.setColor( fillColor );
			// AWT arcs start at three o'clock and run counter-clockwise, matching the cosine and
			// minus-sine used below.
			g.fillArc( incFactor + maxNameWidth + inc, incFactor + fontHeight + inc, w - 1, h - 1, lastAng, actAng - lastAng );
			lastAng = actAng;

			if ( monochrome )
				fillColor = rotateBrightness( fillColor );
				else
					fillColor = rotateColor( fillColor );
		}
		
		g.setColor( fgColor );
		g.drawOval( incFactor + maxNameWidth + inc, incFactor + fontHeight + inc, w - 1, h - 1 );

			// Lines
		lastVal = 0;
		// Radius lines are drawn at each sector's start angle, taken before its value is added; a
		// single value fills the whole pie and needs none.
		if ( values.length > 1 ) {
			for ( int i = 0; i < values.length && i < maxSectors; i++ ) {
				int actAng = (int)( (long)lastVal*360 / max );
				// Screen y grows downward, so the sine term is subtracted to match the
				// counter-clockwise arc angles.
				g.drawLine( incFactor + maxNameWidth + inc + (w - 1) / 2, 
							incFactor + fontHeight + inc + (h - 1) / 2, 
							incFactor + maxNameWidth + inc + (w - 1) / 2 + (int)( w * Math.cos(actAng * Math.PI / 180) / 2 ),
							incFactor + fontHeight + inc + (h - 1) / 2 - (int)( h * Math.sin(actAng * Math.PI / 180) / 2 ));
				lastVal += values[i];
			}
		}

			// Names and chevrons
		if ( drawNames && values.length > 1 ) {
			int actAng;
			lastVal = 0;
			lastAng = 0;
			for ( int i = 0; i < values.length && i < maxSectors; i++ ) {
				lastVal += values[i];
				actAng = (int)( (long)lastVal*360 / max );
				// lastAng becomes the middle of the sector, so a sector from 0 to 120 degrees gets
				// its leader at 60; it is reset to the sector end at the bottom of the loop.
				lastAng += (actAng - lastAng)/2;
		
				// The leader starts inside the pie, about a quarter width in from the edge, and
				// ends inc/2 beyond it, where the name is placed.
				int x1 = incFactor + maxNameWidth + inc + (w - 1) / 2 + (int)( (w - w/4) * Math.cos(lastAng * Math.PI / 180) / 2 );
				int y1 = incFactor + fontHeight + inc + (h - 1) / 2 - (int)( (h - w/4) * Math.sin(lastAng * Math.PI / 180) / 2 );
				int x2 = incFactor + maxNameWidth + inc + (w - 1) / 2 + (int)( (w + inc) * Math.cos(lastAng * Math.PI / 180) / 2 );
				int y2 = incFactor + fontHeight + inc + (h - 1) / 2 - (int)( (h + inc) * Math.sin(lastAng * Math.PI / 180) / 2 );
				g.drawLine( x1, y1, x2, y2 );
				g.fillOval( x1 - 2, y1 - 2, 4, 4 );
		
				// Names on the left half, 90 to 270 degrees, are right-aligned so they end just
				// before the leader; the others start just after it.
				if ( lastAng >= 90 && lastAng <= 270 ) 
					g.drawString( names[i], x2 - fm.stringWidth( names[i] ) - 2, y2 + fontHeight/2 );
					else
						g.drawString( names[i], x2 + 2, y2 + fontHeight/2 );
				lastAng = actAng;
			}
		}

		return result;
	}

		// Horizontal bar chart
	public static Image createBarChart( int baseWidth, Color fgColor, Color bgColor, Color fillColor, boolean monochrome, String[] names, int[] values, int sort, int numTics, int numRecords ) throws Exception {
		if ( names.length != values.length )
			throw new Exception( "names and values lengths must be equal" );

		sort( names, values, sort );
		// A zero maximum becomes 1 so that bar lengths and tick spacing never divide by zero.
		int maxValue = getMax( values );
		if ( maxValue == 0 )
			maxValue = 1;
	
		FontMetrics fm = getFontMetrics( getFont() );
		int lineHeight = fm.getHeight();

		int maxTextWidth = 0;
		// Only the first numRecords entries get a row, each one font height tall.
		int height = Math.min(values.length,numRecords) * lineHeight;

		for ( int i = 0; i < values.length && i < numRecords; i++ ) {
			int textWidth = fm.stringWidth( names[i] );
			if ( textWidth > maxTextWidth )
				maxTextWidth = textWidth;
		}

		// Names take the left column, half a line height separates them from the bars, and the
		// bars get baseWidth pixels starting at width - baseWidth.
		int width = maxTextWidth + lineHeight/2 + baseWidth;
		Image result;
		if ( numTics > 0 )
			result = createImage( width, height + SCALE_HEIGHT + fm.getHeight(), bgColor );
			else
				result = createImage( width, height, bgColor );
		Graphics g = result.getGraphics();

		int ascent = fm.getAscent();
		int descent = fm.getDescent();
		// y is a text baseline; starting at the max ascent keeps the first row's glyphs inside the
		// image.
		int y = fm.getMaxAscent();

		for ( int i = 0; i < values.length && i < numRecords; i++ ) {	
			g.setColor( fillColor );
			// Bar length scales the value to baseWidth, with a long product against overflow; with
			// baseWidth 500 and maximum 8, a value of 4 gives 250 pixels, minus one for the
			// outline.
			g.fillRect( width - baseWidth, y - ascent, (int)( (long)baseWidth*values[i] / maxValue ) - 1, ascent + descent - 1);
			g.setColor( fgColor );
			// Names are right-aligned to end at maxTextWidth.
			g.drawString( names[i], maxTextWidth - fm.stringWidth( names[i] ), y );
			g.drawRect( width - baseWidth, y - ascent, (int)( (long)baseWidth*values[i] / maxValue ) - 1, ascent + descent - 1);
			y += lineHeight;

			if ( monochrome )
				fillColor = rotateBrightness( fillColor );
				else
					fillColor = rotateColor( fillColor );
		}

		if ( numTics > 0 ) {
			g.drawLine( width - baseWidth, height, width - baseWidth, height + 8 ); // Punto inicio
			g.drawLine( width - baseWidth, height + 8, width, height + 8 ); // Horizontal

				// Marcas de referencia
			int units = (int)Math.floor((double)maxValue / numTics);
			// The raw step is maxValue split into numTics parts, rounded up to a table step. In
			// main, a maximum of 8 over 15 tics gives 0, which becomes 1; a maximum of 730 over 10
			// tics gives 73, rounded up to 100.
			units = getUnitsPerTic( units );
			// Pixels per tick and tick count; for a maximum of 730 with step 100 that is 68 pixels
			// and 7 ticks, labeled 100 to 700.
			int multiplier = (int)( (long)baseWidth * units / maxValue );
			int max = maxValue / units;
			
			// Ticks start at 1 because the origin mark is already drawn; each label is centered
			// under its tick.
			for ( int i = 1; i <= max; i++ ) {
				g.drawLine( width - baseWidth + i*multiplier, height + 4, width - baseWidth + i*multiplier, height + 8 );
				String unit = new Integer( units*i ).toString();
				g.drawString( unit, width - baseWidth + i*multiplier - fm.stringWidth( unit )/2, height + SCALE_HEIGHT + fm.getHeight()/2 );
			}

			return result;
		}
		else
			return result;
	}

	/**
	 * Returns 1 for val up to 1, otherwise the smallest _scales entry not below val; 26 gives 50
	 * and 25 gives 25. A value above the last entry also returns 1.
	 */
	protected static int getUnitsPerTic( int val ) {
		if ( val <= 1 )
			return 1;

		for ( int i = 1; i < _scales.length; i++ )
			if ( _scales[i-1] < val && val <= _scales[i] )
				return _scales[i];

		return 1;
	}

		// Sort criterium
	protected static void sort( String[] names, int[] values, int sort ) {
		int tmpInt;
		String tmpStr;
		if ( sort == NO_SORT )
			return;
		// Exchange sort: each position i is compared with every later j and swapped when out of
		// order. The name moves with its value so pairs stay aligned, and the cost grows with the
		// square of the length.
		for ( int i = 0; i < values.length; i++ ) {
			for ( int j = i + 1; j < values.length; j++ ) {
					// Ascendent values
				if ( sort == ASCENDENT )  {
					if ( values[i] > values[j] ) {
						tmpInt = values[i]; tmpStr = names[i];
						values[i] = values[j]; names[i] = names[j];
						values[j] = tmpInt; names[j] = tmpStr;
					}
				}
				else
					if ( sort == DESCENDENT ) {
						if ( values[i] < values[j] ) {
							tmpInt = values[i]; tmpStr = names[i];
							values[i] = values[j]; names[i] = names[j];
							values[j] = tmpInt; names[j] = tmpStr;
						}
					}
					else 
						if ( sort == BY_NAME_ASCENDENT ) {
							// Name order uses String.compareTo, which compares character codes and
							// so is case-sensitive.
							if ( names[i].compareTo(names[j]) > 0 ) {
								tmpInt = values[i]; tmpStr = names[i];
								values[i] = values[j]; names[i] = names[j];
								values[j] = tmpInt; names[j] = tmpStr;
							}
						}
						else
							if ( sort == BY_NAME_DESCENDENT ) {
								if ( names[i].compareTo(names[j]) < 0 ) {
									tmpInt = values[i]; tmpStr = names[i];
									values[i] = values[j]; names[i] = names[j];
									values[j] = tmpInt; names[j] = tmpStr;
								}
							}
			}
		}
	}

	/**
	 * Sums the first limit values in int arithmetic, so a total past Integer.MAX_VALUE wraps.
	 */
	protected static int getTotal( int[] values, int limit ) {
		int max = 0;
		for ( int i = 0; i < values.length && i < limit; i++ )
			max += values[i];
		return max;
	}
	
	/**
	 * An empty array returns Integer.MIN_VALUE.
	 */
	protected static int getMax( int[] values ) {
		int max = Integer.MIN_VALUE;
		for ( int i = 0; i < values.length; i++ )
			if ( values[i] > max )
				max = values[i];
		return max;
	}

	/**
	 * An empty array returns Integer.MAX_VALUE.
	 */
	protected static int getMin( int[] values ) {
		int min = Integer.MAX_VALUE;
		for ( int i = 0; i < values.length; i++ )
			if ( values[i] < min )
				min = values[i];
		return min;
	}
	
	/**
	 * Both chart methods measure text with the hidden frame's default font.
	 */
	protected static FontMetrics getFontMetrics( Font f ) {
		return _dummy.getFontMetrics( f );
	}

	protected static Font getFont() {
		return _dummy.getFont();
	}

	/**
	 * Paints the whole new image with bgColor before any chart drawing.
	 */
	protected static Image createImage( int w, int h, Color bgColor ) {
		Image result = _dummy.createImage( w, h );
		Graphics g = result.getGraphics();	
		g.setColor( bgColor );
		g.fillRect( 0, 0, w, h );
		return result;
	}

	/**
	 * Steps the hue by 0.095 and wraps it back into range, keeping saturation and brightness; hue
	 * 0.95 becomes 0.045, and about ten steps complete a cycle.
	 */
	protected static Color rotateColor( Color color ) {
		float[] hsb = java.awt.Color.RGBtoHSB( color.getRed(), color.getGreen(), color.getBlue(), null );
		hsb[0] += .095;
		if ( hsb[0] > 1 )
			hsb[0] -= 1;
		return new Color( java.awt.Color.HSBtoRGB( hsb[0], hsb[1], hsb[2] ) );
	}
	
	/**
	 * Darkens by 0.085 brightness per call and wraps to the top below 0; for example, 0.05 becomes
	 * 0.965.
	 */
	protected static Color rotateBrightness( Color color ) {
		float[] hsb = java.awt.Color.RGBtoHSB( color.getRed(), color.getGreen(), color.getBlue(), null );
		hsb[2] -= .085;
		if ( hsb[2] < 0 )
			hsb[2] += 1;
		return new Color( java.awt.Color.HSBtoRGB( hsb[0], hsb[1], hsb[2] ) );
	}

	/**
	 * Sample run that renders 24 labeled counts as a bar chart sorted by name and writes it to a
	 * GIF file through GifEncoder.
	 */
	public static void main( String[] args ) throws Exception {
		String[] names = new String[] { "00", "01", "02", "03", "04", "05", "06", "07", "08", "09", 
										"10", "11", "12", "13", "14", "15", "16", "17", "18", "19", 
										"20", "21", "22", "23" };
		int[] values = new int[] { 0,0,0,0,0,0,1,2,4,6,8,0,0,0,0,4,8,0,0,0,0,0,0,0 };

		Image img = createBarChart( 500, java.awt.Color.black, new java.awt.Color( 11711154 ), new java.awt.Color( 15769760 ), false, names, values, BY_NAME_ASCENDENT, 15, 30 );

		FileOutputStream fos = new FileOutputStream( "pepe.gif" );
		GifEncoder ge = new GifEncoder( img, fos, true, true );
		ge.encode();
		fos.flush();
		fos.close();

		System.out.println( "FIN" );
		// The hidden Frame started the AWT event thread, which would otherwise keep the JVM
		// running.
		System.exit( 0 );
	}
}
