/*
 * A BoxLayout fixed to stack the target container's children top to bottom.
 */
package com.lorsaza.infra.swing;

import java.awt.Container;

import javax.swing.BoxLayout;

public class VerticalFlowLayout2 extends BoxLayout
{
	private static final long serialVersionUID = 8476362801385847430L;

	public VerticalFlowLayout2(Container target)
	{
		super(target, BoxLayout.Y_AXIS);
	}

}
