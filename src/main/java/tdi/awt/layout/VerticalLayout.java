/*
 * Stacks a container's components top to bottom, each as wide as the widest preferred width and as
 * tall as its own preferred height, with hgap on both sides and vgap after each row. The size
 * methods sum the children's sizes and add the container's insets. layoutContainer recomputes the
 * preferred size first because it takes the column width from that stored result.
 */
package tdi.awt.layout;

public class VerticalLayout implements
		java.awt.LayoutManager {
	/**
	 * The preferred dimensions of the layout
	 */
	private java.awt.Dimension preferred;

	/**
	 * The minimum dimensions of the layout
	 */
	private java.awt.Dimension minimum;

	/**
	 * The vertical component gap
	 */
	private int vgap;

	/**
	 * The horizontal component gap
	 */
	private int hgap;

	public VerticalLayout() {
		this(0, 0);
	}

	public VerticalLayout(int hgap, int vgap) {
		this.vgap = vgap;
		this.hgap = hgap;
	}

	/**
	 * No per-component state is kept; every method reads the container's children directly.
	 */
	public void addLayoutComponent(String name,
			java.awt.Component comp) {
	}

	public void removeLayoutComponent(java.awt.Component comp) {
	}

	public java.awt.Dimension preferredLayoutSize(java.awt.Container target) {
		java.awt.Dimension d = new java.awt.Dimension();
		int width = 0;
		int height = vgap;
		java.awt.Component c;

		// Height sums each child's height plus vgap, e.g. children 20 and 30 high with vgap 5 give
		// 60, and width is the widest child plus 2*hgap. With no children the result is 0 by 0
		// plus insets.
		for (int i = 0; i < target.getComponentCount(); i++) {
			c = target.getComponent(i);
			width = c.getPreferredSize().width + 2 * hgap;
			height = c.getPreferredSize().height + vgap;

			d.width = Math.max(d.width, width);
			d.height += height;
		}

		preferred = d;

		// layoutContainer places the components inside the container's insets
		java.awt.Insets in = target.getInsets();
		return new java.awt.Dimension(d.width + in.left + in.right, d.height + in.top + in.bottom);

	}

	public java.awt.Dimension minimumLayoutSize(java.awt.Container target) {
		java.awt.Dimension d = new java.awt.Dimension();
		int width = 0;
		int height = vgap;
		java.awt.Component c;

		for (int i = 0; i < target.getComponentCount(); i++) {
			c = target.getComponent(i);
			width = c.getMinimumSize().width + 2 * hgap;
			height = c.getMinimumSize().height + vgap;

			d.width = Math.max(d.width, width);
			d.height += height;
		}

		minimum = d;
		java.awt.Insets in = target.getInsets();
		return new java.awt.Dimension(d.width + in.left + in.right, d.height + in.top + in.bottom);

	}

	public void layoutContainer(java.awt.Container target) {
		java.awt.Component c;
		// The first child starts vgap below the top inset.
		int posY = target.getInsets().top + vgap;

		// the width comes from the preferred sizes of this container's components
		preferredLayoutSize(target);

		for (int i = 0; i < target.getComponentCount(); i++) {
			c = target.getComponent(i);

			// preferred.width minus both gaps equals the widest child's preferred width, so every
			// child gets the same width.
			c.setBounds(target.getInsets().left + hgap, posY,
					preferred.width - 2 * hgap,
					c.getPreferredSize().height);
			posY += c.getPreferredSize().height + vgap;
		}

	}

}
