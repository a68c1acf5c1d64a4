/*
 * Holds the normal and reverse foreground and background colors that table cells paint with; the
 * no-argument form gives black on white, reversed white on black.
 */
package tdi.awt.comp.table;

import java.awt.Color;

class TColors
{	/* default color attributes */
	TColors( )
	{
		normalFG = Color.black;
		normalBG = Color.white;
		reverseFG = Color.white;
		reverseBG = Color.black;
	}
	
	/**
	 * Arguments come background before foreground; a null one leaves its field null.
	 */
	TColors( Color nbg, Color nfg, Color rbg, Color rfg)
	{
		//only the colors that are given are set
		if(nfg!=null) normalFG=nfg;
		if(nbg!=null) normalBG=nbg;
		if(rfg!=null) reverseFG=rfg;
		if(rbg!=null) reverseBG=rbg;
		
	}
	
	Color getNormalBG()
	{
		return normalBG;
	}
	
	Color getNormalFG()
	{
		return normalFG;
	}
	
	Color getReverseBG()
	{
		return reverseBG;
	}
	
	Color getReverseFG()
	{
		return reverseFG;
	}
	
	/* data */
	private Color normalFG;
	private Color normalBG;
	private Color reverseFG;
	private Color reverseBG;
	
}
