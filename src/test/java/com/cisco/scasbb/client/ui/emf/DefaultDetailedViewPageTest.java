package com.cisco.scasbb.client.ui.emf;

import static org.junit.Assert.assertEquals;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.cisco.scasbb.backend.classification.provider.ClassificationItemProviderAdapterFactory;
import com.lorsaza.apps.framework.commons.IPRange;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The detailed view page on a real display (Xvfb in the build), given one object and then another, as a dialog
 * shows the object picked in its tree.
 */
public class DefaultDetailedViewPageTest {
	private Shell shell;

	@Before
	public void openShell() {
		// Each test gets its own shell, so closeShell disposes whatever the page left on it.
		shell = new Shell(Display.getDefault());
	}

	@After
	public void closeShell() {
		shell.dispose();
	}

	/**
	 * One zone item per zone: after any setInput the items table should hold exactly one row.
	 */
	private static Zone zone(String name, String range) {
		Zone zone = ClassificationFactory.eINSTANCE.createZone();
		zone.setName(name);
		ZoneItem item = ClassificationFactory.eINSTANCE.createZoneItem();
		item.setIpRange(IPRange.valueOf(range));
		zone.getZoneItems().add(item);
		return zone;
	}

	@Test
	public void aSecondInputShowsOneSetOfItemColumnsAndToolBarActions() {
		ClassificationItemProviderAdapterFactory adapterFactory = new ClassificationItemProviderAdapterFactory();
		DefaultDetailedViewPage page = new DefaultDetailedViewPage();
		page.createControl(shell, SWT.NONE);
		page.setAdapterFactory(adapterFactory);
		page.setEditingDomain(new AdapterFactoryEditingDomain(adapterFactory, new BasicCommandStack()));
		DetailedViewComposite composite = (DetailedViewComposite) page.getContents();
		Table table = composite.getItemsTable();

		page.setInput(zone("Office", "10.1.0.0/16"));
		// Counts after the first input are the baseline; a second input that added its columns or
		// tool items again would raise them.
		int columns = table.getColumnCount();
		int tools = composite.getItemsToolBarManager().getItems().length;
		page.setInput(zone("Lab", "10.2.0.0/16"));

		assertEquals(columns, table.getColumnCount());
		assertEquals(tools, composite.getItemsToolBarManager().getItems().length);
		// One row, the second zone's item, with the first zone's row gone.
		assertEquals(1, table.getItemCount());
		page.dispose();
	}
}
