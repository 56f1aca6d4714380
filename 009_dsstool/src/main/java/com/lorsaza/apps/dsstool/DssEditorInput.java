/*
 * Holds the script shown in the tree view and the file it came from or was last saved to. The file
 * is null for a new script until a save sets it.
 */
package com.lorsaza.apps.dsstool;

import com.lorsaza.apps.dsstool.model.DSScript;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class DssEditorInput implements IEditorInput {
	
	protected DSScript script;
	protected File sourceFile;

	public DssEditorInput(DSScript script, File file) {
		this.script = script;
		this.sourceFile = file;
	}
	
	public DssEditorInput(DSScript script) {
		this.script = script;
	}
	
	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return script.getName().toString();
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		// The tooltip is the file's absolute path when a file is known, and otherwise the script
		// name.
		return sourceFile == null? getName() : sourceFile.getAbsolutePath(); 
	}

	public Object getAdapter(Class adapter) {
		return null;
	}

	public DSScript getScript() {
		return script;
	}
	
	public File getFile() {
		return sourceFile;
	}

	/**
	 * Set by DssEditorPart after a save, so that later plain saves write to the new file.
	 */
	public void setFile(File sourceFile) {
		this.sourceFile = sourceFile;
	}
}
