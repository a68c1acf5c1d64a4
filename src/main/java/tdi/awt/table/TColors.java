package tdi.awt.table;

import java.awt.Color;

/**
 * Encapsulates colours and their selection/hightliting.
 *
 */

class TColors {

  private Color normalFG;
  private Color normalBG;
  private Color reverseFG;
  private Color reverseBG;

  
  
  /**
   * Defaults to black text on white, with highlighted cells inverting to white on black.
   */
  TColors() {
  	// default colours
  	normalFG = Color.black;
  	normalBG = Color.white;
  	reverseFG = Color.white;
  	reverseBG = Color.black;
  }
  
  /**
   * creates a TColors object with specified foreground and background colors.
   * a null value leaves the corresponding color unset.
   *
   * @param normalFG the text color in unhighlighted cells
   * @param normalBG the background color in unhighlighted cells
   * @param reverseFG the text color in highlighted cells
   * @param reverseBG the background color in highlighted cells
   */

  TColors(Color normalFG, Color normalBG, Color reverseFG, Color reverseBG) {
    // A null argument leaves that field null, because this constructor does not apply the defaults
    // of the no-argument one.
    if (normalFG != null) this.normalFG = normalFG;
    if (normalBG != null) this.normalBG = normalBG;
    if (reverseFG != null) this.reverseFG = reverseFG;
    if (reverseBG != null) this.reverseBG = reverseBG;
  }
  
  
  Color getNormalBG(){
  	return normalBG;
  }
  
  
  Color getNormalFG(){
  	return normalFG;
  }
  
  
  Color getReverseBG(){
  	return reverseBG;
  }
    
  
  Color getReverseFG(){
  	return reverseFG;
  }
}
