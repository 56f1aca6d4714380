/*
 * Labels package elements by name and gives every element the same package icon. The icon is
 * created on the first request and released when the provider is disposed.
 */
package com.cisco.scasbb.client.ui.engage.provider;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class PackageLabelProvider extends LabelProvider{
	Image pkgImage = null;
	
	@Override
	public String getText(Object element) {
		// Every element must be a Package, or this cast fails.
		com.lorsaza.apps.engage.policy.Package pkg = (com.lorsaza.apps.engage.policy.Package) element;
		return pkg.getName();
	}

	public Image getImage(Object element) {
		if (pkgImage == null)
			pkgImage = EngagePlugin.getImageDescriptor("icons/package.gif").createImage();
		
		return pkgImage;
	}
	
	public void dispose(){
		super.dispose();
		if (pkgImage != null)
			pkgImage.dispose();
	}
}
