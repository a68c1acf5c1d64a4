/*
 * Builds a small find panel with a labelled text field on top and a "Match case" check box below.
 * Both rows use border layouts with 5-pixel gaps and a 5-pixel empty margin. Subclasses and
 * callers read the protected fields directly. main only shows the panel alone in a frame for a
 * quick look.
 */
package tdi.xml.comp;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class GFindText extends JPanel
{
	protected JPanel _paneltop;
	protected JLabel _lblfind;
	
	protected JTextField _txtfind;	

	protected JCheckBox _sensitive;
	
	public GFindText() 
	{
		init();
	}
	
	private void init()
	{
		setLayout(new BorderLayout(5,5));
		setBorder(new EmptyBorder(5,5,5,5));
		
		// Minimum and maximum are both 100 by 50, so layouts that honour these sizes keep the
		// panel at that size.
		setMaximumSize(new Dimension(100,50));
		setMinimumSize(new Dimension(100,50));		

		//.......ELEMENTOS DEL PANEL.......
		_paneltop= new JPanel();
			_paneltop.setLayout(new BorderLayout(5,5));	
		
		_lblfind	   = new JLabel("Text to find: ");
		_paneltop.add(_lblfind, BorderLayout.WEST);

		_txtfind	 = new JTextField();
		_paneltop.add(_txtfind, BorderLayout.CENTER);
		
		add(_paneltop, BorderLayout.NORTH);

		_sensitive   = new JCheckBox("Match case", false);
		add(_sensitive, BorderLayout.SOUTH);
	}

	//-----------------------------------------------------------------------------
	public static void main(String[] args) 
	{
		JFrame cont = new JFrame ("GFindText");
		
		cont.getContentPane().add("Center", new GFindText());
		
		cont.pack();
		cont.setVisible(true);
	}
}
