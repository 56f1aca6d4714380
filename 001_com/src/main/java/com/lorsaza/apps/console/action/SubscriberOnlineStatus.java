/*
 * An Eclipse view that shows a subscriber's status rows as a two-column Property/Value table. When
 * created, it binds the viewer to the shared list from SubscriberStatusModelProvider, so that list
 * must be filled, for example by SubscriberData.getData, before the view opens. It also names the
 * part after the first selected subscriber.
 */
package com.lorsaza.apps.console.action;

import com.cisco.scasbb.client.ui.engage.SubscriberManagerView;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.part.ViewPart;

public class SubscriberOnlineStatus extends ViewPart {
	
public static final String ID = "com.lorsaza.apps.console.action.SubscriberOnlineStatus";
	
public TableViewer viewer;

/**
 * Static, so it is shared by every open status view and holds the part name of the one that took
 * focus last.
 */
public static String selectedSubscriber;

String name=null;

	@Override
	public void createPartControl(Composite parent) {
		createViewer(parent);
		viewer.setInput(SubscriberStatusModelProvider.getSubscriberStatus());
		// get(0) needs at least one selected subscriber in the manager view, and the title becomes
		// "<name> - OnlineStatus".
		name=SubscriberManagerView.getViewInstance().getSelectedSubscribers().get(0).getName()+" - OnlineStatus";
		this.setPartName(name);
	}
		
	private void createViewer(Composite parent) {
		
	
		viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION
				| SWT.V_SCROLL | SWT.H_SCROLL);
		createColumns(viewer);
		viewer.setContentProvider(new SubscriberStatusContentProvider());
		viewer.setLabelProvider(new SubscriberStatusLabelProvider());

		// Make the selection available to other views
		getSite().setSelectionProvider(viewer);
		viewer.getControl().addDisposeListener(new DisposeListener(){

			@Override
			public void widgetDisposed(DisposeEvent e) {
							
			}			
		});
	}

	private void createColumns(TableViewer viewer) {
		String[] titles = { "Property", "Value" };
		// Column widths in pixels, one per title at the same index.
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

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
		selectedSubscriber = name;
	}
	
	@Override
	public void saveState(IMemento memento) {
		super.saveState(memento);
		// The view hides itself whenever the workbench saves its state.
		getSite().getPage().hideView(this);
	}
	
	@Override
	public void dispose() {
		getSite().getPage().hideView(this);
	}

	
}
