/*
 * Turns the DynaSig tree view into a saveable editor for one script. setInput supplies the script
 * and file, and setLifecycleManager supplies the manager that saves run through. A dirty flag is
 * set by tree changes, by property edits that change a value and by script-added events, and
 * cleared by open, import, close and save events. Each flag change fires PROP_DIRTY and rebuilds
 * the title with a leading "*". Title and property notifications are posted to the UI thread
 * asynchronously.
 */
package com.lorsaza.apps.dsstool;

import com.lorsaza.apps.dsstool.model.DSScript;
import com.lorsaza.apps.dsstool.model.DeltaEvent;
import com.lorsaza.apps.dsstool.model.IDeltaListener;
import com.lorsaza.apps.dsstool.model.Name;
import com.lorsaza.apps.dsstool.properties.ProtocolProperties;
import com.lorsaza.apps.dsstool.treeviewer.DynaSigTreeContentProvider;
import com.lorsaza.apps.dsstool.treeviewer.DynaSigTreeView;

import java.beans.PropertyChangeEvent;
import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.WorkbenchPart;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;

public class DssEditorPart extends DynaSigTreeView
	implements ISaveablePart2, LifecycleEventListener {

	/**
	 * Set by DSSToolApp and needed before doSave or doSaveAs are called.
	 */
	LifecycleActionManager lifecycleManager;
	IEditorInput input;
	/**
	 * Wraps each property source from the base provider so that edits can mark the part dirty; a
	 * null source stays null.
	 */
	protected class ChangeNotifierPropertySourceProvider implements IPropertySourceProvider {
		
		private IPropertySourceProvider provider;

		
		public ChangeNotifierPropertySourceProvider(IPropertySourceProvider provider) {
			this.provider = provider;
		}
		
		public IPropertySource getPropertySource(Object object) {
			IPropertySource propertySource = provider.getPropertySource(object);
			
			return propertySource!=null?new ChangeNotifierPropertySource(propertySource):null;
			
		}
		
	}
	
	protected class ChangeNotifierPropertySource implements IPropertySource {

		private IPropertySource propSrc;
		
		protected ChangeNotifierPropertySource(IPropertySource propSrc) {
			this.propSrc = propSrc;
		}
		
		public Object getEditableValue() {
			return propSrc.getEditableValue();
		}

		public IPropertyDescriptor[] getPropertyDescriptors() {
			return propSrc.getPropertyDescriptors();
		}

		public Object getPropertyValue(Object id) {
			return propSrc.getPropertyValue(id);
		}

		public boolean isPropertySet(Object id) {
			return propSrc.isPropertySet(id);
		}

		public void resetPropertyValue(Object id) {
			propSrc.resetPropertyValue(id);
		}

		/**
		 * Values are read before and after the delegate sets them, so an edit that leaves the
		 * stored value unchanged keeps the part clean. For example, "A" to "A" does nothing, while
		 * "A" to "B" or "A" to null marks it dirty.
		 */
		public void setPropertyValue(Object id, Object value) {
			Object oldValue = getPropertyValue(id);
			propSrc.setPropertyValue(id, value);
			Object newValue = getPropertyValue(id);

			// A protocol name edit is also copied to the script's protocol collection as a Name,
			// which requires the new value to be a String.
			if( propSrc instanceof ProtocolProperties && id.equals("name") ) {
				getDSScript().getProtocols().setName( new Name ( (String) value ) );
			}
			// Marks dirty when the new value differs from the old one, including a change to or
			// from null.
			if( newValue==null && oldValue != null || newValue != null && !newValue.equals( oldValue ) ) {
				setDirty(true);
			}
		}
	}
	
	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		// Runs after super has built the viewer; the viewer's content provider must be a
		// DynaSigTreeContentProvider for the cast to hold.
		DynaSigTreeContentProvider contentProvider = (DynaSigTreeContentProvider) treeViewer.getContentProvider();
		
		contentProvider.addDeltaEventListsner( createDeltaListener() );
	}

	protected IDeltaListener createDeltaListener() {
		return new IDeltaListener() {
			
			public void add(DeltaEvent event) {
				setDirty(true);
			}

			public void remove(DeltaEvent event) {
				setDirty(true);
			}

			public void propertyChanged(PropertyChangeEvent event) {
				setDirty( true );	
			}
		};
	}

	
	// #################### ISaveablePart2
	
	public void doSave(IProgressMonitor monitor) {
		// A script never saved has no file, so saving becomes Save As; otherwise it writes to the
		// input's file. The last argument is false once promptToSaveOnClose has run.
		File file = getDSSFile();
		if( file==null ) {
			doSaveAs();
		} else {
			this.lifecycleManager.doSave( getDSScript(), getDSSFile(), monitor, !isClosing);
		}
	}

	public void doSaveAs() {
		this.lifecycleManager.doSaveAs(
				getSite().getWorkbenchWindow(),
				getDSScript()
		);
	}

	public void setInput(IEditorInput input) {
		this.input = input;
		this.setScript( ((DssEditorInput)input).getScript() );
	}

	public boolean isDirty() {
		return this.dirty;
	}

	public boolean isSaveAsAllowed() {
		return true;
	}
	
	private File getDSSFile() {
		return getDssEditorInput()==null?null:getDssEditorInput().getFile();
	}
	
	private DSScript getDSScript() {
		return this.getDssEditorInput()==null?null:getDssEditorInput().getScript();
	}

	@Override
	protected IPropertySourceProvider createPropertySourceProvider() {
		return new ChangeNotifierPropertySourceProvider(super.createPropertySourceProvider());
	}

	private DssEditorInput getDssEditorInput() {
		return (DssEditorInput) getEditorInput();
	}

	// ################### LifecycleEventListener
	
	public void lifecycleEvent(LifecycleEvent event) {
		switch( event.getType() ) {
			// A save stores the new file, then falls through like open and import: it clears the
			// dirty flag and rebuilds the title from that file.
			case 2 : // save: remember the new file, then falls through
				getDssEditorInput().setFile( event.getFile() );
			case 0 : // open
			case 4 : // import from PQB
				setDirty(false);
				updatePartName( getDisplayPartName( event.getFile() ) );
				break;
			case 1 : // close
				setDirty(false);
				break;
			case 3 : // script added
				setDirty(true);
				break;
		}
	}

	// #################### IEditorPart

	public boolean isSaveOnCloseNeeded() {
		return true;
	}

	public IEditorInput getEditorInput() {
		return input;
	}

	// ############### my own stuff	
	
	protected LifecycleActionManager getLifecycleManager() {
		return lifecycleManager;
	}

	protected void setLifecycleManager(LifecycleActionManager lifecycleManager) {
		this.lifecycleManager = lifecycleManager;
		lifecycleManager.addListener(this);
	}

	private boolean dirty = false;
	private String internalPartName;
	private boolean isClosing = false;
	
	/**
	 * Records that the part is closing so a following doSave passes false as its last argument;
	 * DEFAULT leaves the save prompt to the workbench.
	 */
	public int promptToSaveOnClose() {
        isClosing = true;
        
		return ISaveablePart2.DEFAULT;
	}
	
	/**
	 * Acts only on a real change. It strips any leading "*" and lets updatePartName add it back if
	 * the part is now dirty, so "a.dss" becomes "*a.dss" and then "a.dss" again.
	 */
	protected void setDirty(boolean dirty) {
		if( dirty != this.dirty ) {
			this.dirty = dirty;
			asyncExecFirePropertyChange(ISaveablePart2.PROP_DIRTY);
			String name = getPartName();
			updatePartName(name.startsWith("*")?name.substring(1):name);
		}
	}
	
	/**
	 * The title runnable reads internalPartName when it runs, not when it is posted, so when
	 * several updates are queued each one applies the latest name.
	 */
	private void asyncExecFirePropertyChange(final int propId) {
		PlatformUI.getWorkbench().getDisplay().asyncExec( new Runnable() {
			public void run() {
				if( propId == WorkbenchPart.PROP_TITLE ) {
					DssEditorPart.this.setPartName(DssEditorPart.this.internalPartName);
				}
				DssEditorPart.this.firePropertyChange(propId);
			}
		});

	}
	
	protected void updatePartName( String name ) {
		final String dirtyIndicator = isDirty()?"*":"";
		internalPartName = dirtyIndicator + name;
		asyncExecFirePropertyChange( WorkbenchPart.PROP_TITLE);
	}
	
	/**
	 * "rules.pqb" gives "[Extracted from rules.pqb]", "a.dss" gives "a.dss", and a null file gives
	 * "<new DSS>".
	 */
	private String getDisplayPartName(File f) {
		if( f!= null && f.getName().endsWith(".pqb") ) {
			return "[Extracted from "+f.getName()+"]";
		}
		return f==null?"<new DSS>":f.getName();
	}

}
