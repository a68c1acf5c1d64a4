/*
 * Shows one component at a time under a row of buttons, one button per tab, and a button click
 * shows the matching card of a CardLayout panel. Buttons and components sit in two parallel
 * vectors, so index i names the same tab in both, and itemSelected holds the current index or -1.
 * Each selection change tells the registered ItemListeners, first DESELECTED for the old
 * component, then SELECTED for the new one.
 */
package tdi.awt.comp;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.ItemSelectable;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

public class TabPanel extends Container implements ActionListener, ItemSelectable
{
	/** Creates a new instance of TabPanel */
	public TabPanel()
	{
		super();
		this.setLayout(new BorderLayout());
		// Field initializers run before this body, so both inner panels already exist here.
		this.add(PnlBotones, BorderLayout.NORTH);
		this.add(PnlTabs, BorderLayout.CENTER);
		PnlBotones.setLayout( new FlowLayout(FlowLayout.LEFT, 0, 0));
		PnlTabs.setLayout(new CardLayout(10, 10));
	}
	
	public void setSelColor(Color _color)
	{
		selColor = _color;
		// Recoloring goes through selectTab, so listeners get a DESELECTED and then a SELECTED
		// event for the same, unchanged tab.
		if ( itemSelected != -1 )
		{
			selectTab(itemSelected);
		}
	}
	
	public void setBgColor(Color _color)
	{
		bgColor = _color;
		if ( itemSelected != -1 )
		{
			selectTab(itemSelected);
		}
	}
	
	public void addTab(String nombreTab, Component control)
	{
		//crear el boton con el nombre del tab
		Button btn = new Button( nombreTab );
		vecBotones.addElement(btn);
		vecTabs.addElement(control);
		PnlBotones.add( btn );
		// The tab name is also the card name, which selectTab later reads back from the button
		// label.
		PnlTabs.add( control, nombreTab);
		this.repaint();
		btn.addActionListener(this);
		btn.setForeground(Color.black);
		btn.setBackground(Color.lightGray);
		btn.setFont(new Font("Helvetica", Font.BOLD, 12));
		// Only the first tab added is selected automatically; later tabs leave the selection
		// alone.
		if (vecBotones.size() == 1) {
			selectTab(0);
		}
	}
	
	public void removeTab(Component control)
	{
		//quitar el boton y el componente del tab
		int idx = vecTabs.indexOf( control );
		Button btn = (Button) vecBotones.elementAt( idx );
		btn.removeActionListener(this);
		vecBotones.removeElement(btn);
		vecTabs.removeElement(control);
		PnlTabs.remove( control );
		PnlBotones.remove( btn );
		// la seleccion sigue en su pestaña; si era la quitada, pasa a la que ocupa su lugar
		if ( idx < itemSelected )
			itemSelected--;
		else if ( idx == itemSelected )
		{
			itemSelected = -1;
			if ( vecBotones.size() > 0 )
				selectTab( Math.min( idx, vecBotones.size() - 1 ) );
		}
		this.repaint();
	}
	
	public void actionPerformed(ActionEvent evt)
	{
		Button btn = (Button) evt.getSource();
		selectTab( vecBotones.indexOf(btn));
	}
	
	public void selectTab( int idx )
	{
		//disparar los listeners de deselect
		if (itemSelected != -1)
		{
			ItemEvent evt = new ItemEvent( this, ItemEvent.ITEM_STATE_CHANGED, vecTabs.elementAt(itemSelected), ItemEvent.DESELECTED);
			for ( int i=0; i<vecListeners.size(); i++)
			{
				ItemListener listener = (ItemListener) vecListeners.elementAt(i);
				listener.itemStateChanged(evt);
			}
		}
		//mostrar el nuevo componente
		((CardLayout) PnlTabs.getLayout()).show(PnlTabs, ( (Button) vecBotones.elementAt( idx )).getLabel());
		//marcar como seleccionado el boton en el array por el indice que nos pasan
		for (int i=0; i<vecBotones.size(); i++)
		{
			Button btn = (Button) vecBotones.elementAt(i);
			if ( i==idx )
			{
				btn.setBackground( selColor );
				btn.setForeground(Color.black);
				// The current tab's button is disabled, so clicking it again fires no action.
				btn.setEnabled(false);
				
			}
			else
			{
				btn.setBackground(bgColor );
				btn.setForeground(Color.black);
				btn.setEnabled(true);
			}
		}
		itemSelected = idx;
		//disparar los listeners de select
		ItemEvent evt = new ItemEvent( this, ItemEvent.ITEM_STATE_CHANGED, vecTabs.elementAt(itemSelected), ItemEvent.SELECTED);
		for ( int i=0; i<vecListeners.size(); i++)
		{
			ItemListener listener = (ItemListener) vecListeners.elementAt(i);
			listener.itemStateChanged(evt);
		}
	}
	
	public void addItemListener(ItemListener listener)
	{
		vecListeners.addElement(listener);
	}
	
	public void removeItemListener(ItemListener listener)
	{
		vecListeners.removeElement(listener);
	}
	
	public Object[] getSelectedObjects()
	{
		Object[] arrObj = new Object[1];
		
		if (itemSelected == -1)
			return null;
		
		arrObj[0] = vecTabs.elementAt(itemSelected);
		return arrObj;
	}
	
	public int getSelectedIndex()
	{
		return itemSelected;
	}
	
	Panel PnlBotones = new Panel();
	Panel PnlTabs = new Panel();
	Vector vecTabs = new Vector();
	Vector vecBotones = new Vector();
	Vector vecListeners = new Vector();
	int itemSelected = -1;
	Color selColor = new Color(203, 204, 250);
	Color bgColor = Color.lightGray;
}
