package com.lorsaza.infra.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * Lays the visible components of a container out top to bottom, one per line, each as wide as the
 * container less the horizontal gaps and as tall as it prefers, with the vertical gap between
 * them. The alignment places the column at the top, the middle or the bottom of the container.
 */
public class VerticalFlowLayout implements LayoutManager, Serializable
{
	private static final long serialVersionUID = -2906145740290839465L;

	public static final int TOP = 0;

	public static final int MIDDLE = 1;

	public static final int BOTTOM = 2;

	private int hgap = 5;

	private int vgap = 5;

	private int alignment = TOP;

	public VerticalFlowLayout()
	{
	}

	public void setHgap(int hgap)
	{
		this.hgap = hgap;
	}

	public int getHgap()
	{
		return hgap;
	}

	public void setVgap(int vgap)
	{
		this.vgap = vgap;
	}

	public int getVgap()
	{
		return vgap;
	}

	public void setAlignment(int alignment)
	{
		// Any value other than MIDDLE or BOTTOM lays out as TOP.
		this.alignment = alignment;
	}

	public int getAlignment()
	{
		return alignment;
	}

	/**
	 * Components are read from the container at layout time, so nothing is tracked here.
	 */
	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void removeLayoutComponent(Component comp)
	{
	}

	public Dimension preferredLayoutSize(Container target)
	{
		return layoutSize(target, true);
	}

	public Dimension minimumLayoutSize(Container target)
	{
		return layoutSize(target, false);
	}

	/**
	 * The width is the widest component plus both hgaps and the insets. The height is the sum of
	 * the heights plus a vgap above each component and one below the last. For example, heights 20
	 * and 30 with vgap 5 and no insets give 50 + 3 * 5 = 65.
	 */
	private Dimension layoutSize(Container target, boolean preferred)
	{
		synchronized (target.getTreeLock())
		{
			int width = 0;
			int height = 0;
			int visible = 0;
			for (int i = 0; i < target.getComponentCount(); i++)
			{
				Component c = target.getComponent(i);
				if (!c.isVisible())
					continue;
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				width = Math.max(width, d.width);
				height += d.height;
				visible++;
			}
			Insets insets = target.getInsets();
			return new Dimension(width + 2 * hgap + insets.left + insets.right,
					height + (visible + 1) * vgap + insets.top + insets.bottom);
		}
	}

	public void layoutContainer(Container target)
	{
		synchronized (target.getTreeLock())
		{
			Insets insets = target.getInsets();
			// This can go negative in a narrow container; setBounds clamps it to 0.
			int width = target.getWidth() - insets.left - insets.right - 2 * hgap;
			// MIDDLE and BOTTOM align against the preferred height, gaps and insets included. The
			// offset is clamped to 0, so a column taller than the container starts at the top.
			int used = preferredLayoutSize(target).height;
			int y = insets.top + vgap;
			if (alignment == MIDDLE)
				y += Math.max(0, (target.getHeight() - used) / 2);
			else if (alignment == BOTTOM)
				y += Math.max(0, target.getHeight() - used);
			for (int i = 0; i < target.getComponentCount(); i++)
			{
				Component c = target.getComponent(i);
				if (!c.isVisible())
					continue;
				// Each component always gets its preferred height, even when the column overruns
				// the container.
				int h = c.getPreferredSize().height;
				c.setBounds(insets.left + hgap, y, Math.max(0, width), h);
				y += h + vgap;
			}
		}
	}
}
