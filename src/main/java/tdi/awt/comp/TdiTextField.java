/*
 * TextField that refuses typed characters once its text reaches maxLength, beeping instead; a
 * maxLength of 0 means no limit.
 */
package tdi.awt.comp;

import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class TdiTextField extends TextField implements KeyListener
{
	public TdiTextField(String strIni, int numCols, int maxLen)
	{
		super(strIni, numCols);
		maxLength=maxLen;
		addKeyListener(this);
	}
	
	public TdiTextField(int numCols, int maxLength)
	{
		this("", numCols, maxLength);
	}
	public TdiTextField(int maxLength)
	{
		this ("", 0, maxLength);
	}
	
	public TdiTextField()
	{
		// Zero maxLength leaves typing unlimited.
		this("", 0, 0);
	}
	
	public void setMaxLength(int maxlen)
	{
		maxLength=maxlen;
	}
	
	public int getMaxLength()
	{
		return maxLength;
	}
	
	
	public void keyPressed(KeyEvent event)
	{;}
	
	/**
	 * The character arrives in KEY_TYPED, so that is the event consumed to keep it out.
	 */
	public void	keyTyped(KeyEvent event)
	{
		char key;
		String text=getText();
		int len=text.length();
		key=event.getKeyChar();
		// The length is checked before the new character goes in: with maxLength 3 and text "abc",
		// typing 'd' is consumed, while backspace, delete, enter, tab and action keys still pass.
		if( maxLength!=0 && len>=maxLength )
		{
			if((key!=KeyEvent.VK_DELETE) && (key!=KeyEvent.VK_BACK_SPACE ) && (key!=KeyEvent.VK_ENTER) && (key!=KeyEvent.VK_TAB) && (!event.isActionKey())  )
			{
				Toolkit.getDefaultToolkit().beep();
				event.consume();
			}
			return;
		}
	}
	
	public void keyReleased(KeyEvent event)
	{;}
	
	
	private int maxLength;
}
