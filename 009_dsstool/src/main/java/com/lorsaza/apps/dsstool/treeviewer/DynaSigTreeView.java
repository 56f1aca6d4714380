/*
 * Shows a DSScript as a tree with a toolbar and context menu, and republishes the tree's selection
 * with itself as source for the workbench and property sheet. createPartControl builds the widgets
 * and must run before setScript. setScript wraps the script in an invisible root, hands it to the
 * viewer and selects it. Property editing goes through getAdapter, which returns a page ordered by
 * position prefix and fed by DynaSigPropertySourceProvider.
 */
package com.lorsaza.apps.dsstool.treeviewer;

import com.lorsaza.apps.dsstool.model.DSScript;
import com.lorsaza.apps.dsstool.model.ITreeElement;
import com.lorsaza.apps.dsstool.model.VersionInfo;
import com.lorsaza.apps.dsstool.properties.DynaSigPropertySourceProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertySheetEntry;

public class DynaSigTreeView 
	extends ViewPart
	implements ISelectionProvider
{
	public static final String ID_VIEW = 
		"com.lorsaza.apps.dsstool.treeviewer.DynaSigTreeView";

	private Composite leftComposite;
	protected TreeViewActionProvider actionManager;
	protected DynaSigTreeLabelProvider labelProvider;
	/**
	 * Receivers of the re-sourced selection events built in handleSelectionChanged.
	 */
	protected List<ISelectionChangedListener> listeners = new ArrayList<ISelectionChangedListener>();
	/**
	 * Invisible wrapper built by newRoot; its only child is the displayed script.
	 */
	protected ITreeElement root;	// info model
	protected TreeViewer treeViewer;
	
	public DynaSigTreeView() {
		super();
	}
	
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);	
	}
	
	public void createPartControl(Composite parent) {
		Composite mainComposite = new Composite(parent, SWT.NONE);
		initializeMainComposite(mainComposite);
		// The toolbar is created in leftComposite before the tree, so it sits above the tree in
		// the single-column grid.
		ToolBarManager toolBarManager = createToolbar(leftComposite);
		treeViewer = new TreeViewer(leftComposite);
		treeViewer.setContentProvider(new DynaSigTreeContentProvider());
		labelProvider = new DynaSigTreeLabelProvider();
		treeViewer.setLabelProvider(labelProvider);
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChanged(event);
			}
		});
		treeViewer.setUseHashlookup(true);
		treeViewer.getControl().setLayoutData(createFillingGridData());
		// The action provider needs the viewer, and the toolbar and menus need the action
		// provider, so this order is required.
		actionManager = new TreeViewActionProvider(treeViewer);
		populateToolBar(toolBarManager);
		createMenus();
		// Registers this view rather than the viewer, so listeners get events sourced from the
		// view.
		getSite().setSelectionProvider(this);  //setting selection provider
	}
	
	@Override
	public Object getAdapter(Class adapter) {
		// Builds a new page on each request. The source provider is set on both the page and its
		// root entry, a SortablePropertySheetEntry, so child names lose their position prefix.
		if (adapter==IPropertySheetPage.class) {
		 	SortablePropertySheetPage propertySheetPage = createPropertySourcePage();
		 	IPropertySourceProvider propertySourceProvider = createPropertySourceProvider();
		 	propertySheetPage.setPropertySourceProvider(propertySourceProvider);
			PropertySheetEntry rootEntry = createPropertySheetEntry();
			propertySheetPage.setRootEntry(rootEntry);
			rootEntry.setPropertySourceProvider(propertySourceProvider);
			return propertySheetPage;
		} 
		return super.getAdapter(adapter);
	}
	
	public DSScript getScript() {
		// Null before any script is set; otherwise the wrapper's single child.
		if (root == null || root.getChildren() == null || root.getChildren().length == 0) 
			return null;
		return (DSScript)root.getChildren()[0];
	}
	
	public ISelection getSelection() {
		return treeViewer.getSelection();
	}

	public ITreeElement newRoot(final ITreeElement rootElement) {
		// The wrapper never changes: add, remove and setParent do nothing and getParent is null,
		// so the script is the top visible node.
		return new ITreeElement() {
			final ITreeElement rootElm = rootElement;
			public void addChild(ITreeElement element) {
			}
			public ITreeElement[] getChildren() {
				return new ITreeElement[] {rootElm};
			}
			public ITreeElement getParent() {
				return null;
			}
			public void removeChild(ITreeElement element) {
			}
			public void setParent(ITreeElement parent) {
			}
		};
	}
	
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}
	
	public void setFocus() {
		treeViewer.getTree().setFocus();
	}
	
	public void setScript(DSScript script) {
		root = newRoot(script);
		// setInput makes the content provider hook listeners and set parent links; only then is
		// the tree expanded and the script selected and revealed.
		treeViewer.setInput(root);
		treeViewer.expandAll();
		treeViewer.setSelection(new StructuredSelection(script),true);
	}

	public void setSelection(ISelection selection) {
		treeViewer.setSelection(selection);
	}
	
	private FormData createAndSetFormData(Control control) {
		// Reuses existing layout data, which must then be a FormData.
		if (control.getLayoutData() != null) 
			return (FormData) control.getLayoutData();
				
		FormData data = new FormData();
		control.setLayoutData(data);
		return data;
	}
		
	private GridData createFillingGridData() {
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment=GridData.FILL;
		layoutData.verticalAlignment=GridData.FILL;
		return layoutData;
	}
	
	private void createLeftComposite(Composite main) {
		leftComposite = new Composite(main, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		// The default GridLayout has one column, so toolbar and tree stack vertically.
		leftComposite.setLayout(new GridLayout());
	}

	private PropertySheetEntry createPropertySheetEntry() {
		return new SortablePropertySheetEntry();
	}
	
	private void initializeMainComposite(Composite mainComposite) {
		mainComposite.setLayout(new FormLayout());
		createLeftComposite(mainComposite);
		FormData data = createAndSetFormData(leftComposite);
		// Attaching all four sides at 0 and 100 percent with no offset stretches leftComposite
		// over the whole main composite.
		data.right = new FormAttachment(100,0);
		data.left = new FormAttachment(0,0);
		data.bottom = new FormAttachment(100,0);
		data.top = new FormAttachment(0,0);
	}

	private void populateToolBar(ToolBarManager toolbarManager) {
		// The additions separator is the anchor. Items inserted before it keep call order, so the
		// bar reads edit attachment (developer mode only), add, remove, then collapse all after
		// it.
		toolbarManager.add(new Separator("additions"));
		if (VersionInfo.isDeveloperMode())
			toolbarManager.insertBefore("additions",actionManager.editScriptAttachment);
		toolbarManager.insertBefore("additions",actionManager.addDropdownAction);
		toolbarManager.insertBefore("additions",actionManager.removeAction);
		toolbarManager.insertAfter("additions",actionManager.collapseAll);
		// Creates the tool items without forcing an update of items already current.
		toolbarManager.update(false);
	}

	protected void createMenus() {
		MenuManager menuManager = new MenuManager("Context Menu");
		Menu popup = menuManager.createContextMenu(treeViewer.getTree());
		treeViewer.getTree().setMenu(popup);
		
		// The menu is emptied before each showing and refilled by the action provider, so its
		// entries are rebuilt on every opening.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
				actionManager.fillPopupMenu(mgr);
			}
		});
	}
	protected SortablePropertySheetPage createPropertySourcePage() {
		SortablePropertySheetPage propertySheetPage = 
			new SortablePropertySheetPage();
		return propertySheetPage;
	}
	
	protected IPropertySourceProvider createPropertySourceProvider() {
		return new DynaSigPropertySourceProvider();
	}
		
	protected ToolBarManager createToolbar(Composite leftComposite) {
		ToolBarManager toolbarManager = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		ToolBar toolBar = toolbarManager.createControl(leftComposite);
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		// Grabbing the spare width while aligning to the end puts the buttons at the right edge.
		layoutData.horizontalAlignment = GridData.END;
		toolBar.setLayoutData(layoutData);
		return toolbarManager;
	}
	
	protected void handleSelectionChanged(SelectionChangedEvent event) {
		// Rebuilt with this view as source and the tree's selection unchanged.
		SelectionChangedEvent myEvent = 
			new SelectionChangedEvent(this,event.getSelection());
		
		for (ISelectionChangedListener listener : listeners) 
			listener.selectionChanged(myEvent);
	}
}
