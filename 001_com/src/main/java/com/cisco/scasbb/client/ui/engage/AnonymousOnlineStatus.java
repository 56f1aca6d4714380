/*
 * Shows a two-column Property/Value table in a workbench view whose part name is taken from the
 * static field s. createPartControl first builds the viewer with its columns, content provider and
 * label provider, then sets the viewer's input from
 * AnonymousSubscriberStatusModelProvider.getSubscriberStatus(). The viewer is also registered as
 * the site's selection provider, and handleDispose hides the view through the site's page.
 */
package com.cisco.scasbb.client.ui.engage;

import com.lorsaza.apps.console.action.SubscriberStatus;
import com.lorsaza.apps.console.action.SubscriberStatusModelProvider;

import java.util.ArrayList;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.part.ViewPart;

public class AnonymousOnlineStatus extends ViewPart {

	public static final String ID = "com.lorsaza.apps.console.action.AnonymousOnlineStatus";

	private TableViewer viewer;
	public static String s = "Online status";
	public ArrayList items = new ArrayList();
	
	/**
	 * The constructor.
	 */
	public AnonymousOnlineStatus() {
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		// createViewer has to run first, because the setInput call below uses the viewer field
		// that it assigns.
		createViewer(parent);
		SubscriberStatus ss = new SubscriberStatus();
		ss.setSusName("Test1");
		ss.setSusValue("TestValue1");
		SubscriberStatusModelProvider ssModelProv = new SubscriberStatusModelProvider();
		ssModelProv.add(ss);
		// The table rows come from the static AnonymousSubscriberStatusModelProvider, not from
		// ssModelProv built just above.
		viewer.setInput(AnonymousSubscriberStatusModelProvider.getSubscriberStatus());
		setPartName(s);
	}

	private void createViewer(Composite parent) {
		viewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		createColumns(viewer);
		
		viewer.setContentProvider(new AnonymousSubscriberStatusContentProvider());
		viewer.setLabelProvider(new AnonymousSubscriberStatusLabelProvider());
		// Registering the viewer lets other workbench parts see its selection through this site.
		getSite().setSelectionProvider(viewer);
		viewer.getControl().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
			}
		});
	}

	private void setValues() {		
	}

	private void createColumns(final TableViewer viewer) {
		// titles and bounds are parallel arrays, so index i gives column i both its header and its
		// width. The loop runs to titles.length, so bounds must be at least as long.
		String[] titles = { "Property", "Value" };
		int[] bounds = { 250, 250 };

		for (int i = 0; i < titles.length; i++) {
			TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
			column.getColumn().setText(titles[i]);
			column.getColumn().setWidth(bounds[i]);
			column.getColumn().setResizable(true);
			column.getColumn().setMoveable(true);
		}

		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		// The viewer is null until createPartControl has run.
		viewer.getControl().setFocus();
	}

	/**
	 * Disposing this view releases nothing.
	 */
	@Override
	public void dispose() {
	}

	/**
	 * Hides this view in its page.
	 */
	public void handleDispose() {
		getSite().getPage().hideView(this);
	}
}
