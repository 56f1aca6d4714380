package com.cisco.scasbb.client.ui.engage;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A field of the status line: a label of a fixed width (in characters) showing a text and image, or its error
 * text and image while one is set. A double click on it runs the action handler.
 */
public class StatusLineContributionItem extends ContributionItem
		implements IStatusField, IStatusFieldExtension {

	private final int widthInChars;
	private CLabel label;
	private String text = "";
	private Image image;
	private String errorText;
	private Image errorImage;
	private String toolTipText;
	private IAction actionHandler;

	public StatusLineContributionItem(String id, boolean visible, int widthInChars) {
		super(id);
		setVisible(visible);
		this.widthInChars = widthInChars;
	}

	public void setText(String text) {
		// Null becomes empty so that update never hands a null text to the label.
		this.text = text == null ? "" : text;
		update();
	}

	public void setImage(Image image) {
		this.image = image;
		update();
	}

	public void setErrorText(String text) {
		this.errorText = text;
		update();
	}

	public void setErrorImage(Image image) {
		this.errorImage = image;
		update();
	}

	public void setToolTipText(String text) {
		this.toolTipText = text;
		update();
	}

	public void setVisible(boolean visible) {
		// Only a real change reaches the parent manager, which is then asked to lay out again;
		// with no parent the flag is just stored.
		if (isVisible() != visible) {
			super.setVisible(visible);
			if (getParent() != null)
				getParent().update(true);
		}
	}

	public void setActionHandler(IAction actionHandler) {
		this.actionHandler = actionHandler;
	}

	public void fill(Composite parent) {
		new Label(parent, SWT.SEPARATOR);
		label = new CLabel(parent, SWT.SHADOW_NONE);
		label.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				if (actionHandler != null && actionHandler.isEnabled())
					actionHandler.run();
			}
		});
		// The width is counted in the font's average characters, rounded up, plus 8 pixels. For
		// example, 10 chars at 6.4 px give 10 * 7 + 8 = 78 px. The GC is disposed at once because
		// it holds a system resource.
		GC gc = new GC(parent);
		int charWidth = (int) Math.ceil(gc.getFontMetrics().getAverageCharacterWidth());
		gc.dispose();
		StatusLineLayoutData data = new StatusLineLayoutData();
		data.widthHint = widthInChars * charWidth + 8;
		label.setLayoutData(data);
		// Setters may have run before fill; this pushes the values already stored.
		update();
	}

	public void update() {
		// Before fill or after disposal the setters only store their value.
		if (label == null || label.isDisposed())
			return;
		// An error text or an error image alone switches to error mode; the other half is then
		// empty or no image, not the normal one.
		boolean error = errorText != null || errorImage != null;
		label.setText(error ? (errorText == null ? "" : errorText) : text);
		label.setImage(error ? errorImage : image);
		label.setToolTipText(toolTipText);
	}
}
