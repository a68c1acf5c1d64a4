package tdi.swing.comp;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel de formulario: coloca cada componente con su etiqueta a la izquierda en una
 * rejilla de filas y columnas numeradas desde 1.
 * Los huecos internos separan etiquetas, campos y filas; los externos rodean el formulario.
 */
public class FormPanel extends JPanel
{
	public FormPanel()
	{
		super(new GridBagLayout());
	}

	public void setInternalHGap(int gap)	{_internalHGap = gap;}
	public void setInternalVGap(int gap)	{_internalVGap = gap;}
	public void setExternalHGap(int gap)	{_externalHGap = gap; updateBorder();}
	public void setExternalVGap(int gap)	{_externalVGap = gap; updateBorder();}

	/**
	 * Añade un componente con su etiqueta en la celda (row, col).
	 */
	public void add(Component comp, String label, int row, int col)
	{
		GridBagConstraints c = new GridBagConstraints();
		int top = row > 1 ? _internalVGap : 0;
		c.gridy = row - 1;
		c.gridx = (col - 1) * 2;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(top, col > 1 ? _internalHGap : 0, 0, 0);
		add(new JLabel(label), c);

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.insets = new Insets(top, _internalHGap, 0, 0);
		add(comp, c);
	}

	private void updateBorder()
	{
		setBorder(BorderFactory.createEmptyBorder(_externalVGap, _externalHGap, _externalVGap, _externalHGap));
	}

	private int _internalHGap = 0;
	private int _internalVGap = 0;
	private int _externalHGap = 0;
	private int _externalVGap = 0;
}
