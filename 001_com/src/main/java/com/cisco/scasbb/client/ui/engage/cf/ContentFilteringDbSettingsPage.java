/*
 * Shows a read-only view of content filtering database settings: vendor name, vendor information,
 * what content is categorized by, and the category list. Settings arrive through setPolicy, which
 * reads them from the policy's classification config, or directly through setSettings.
 * createControl builds the widgets. updateView then copies the current settings into them, or
 * clears them when settings is null. createControl must run before updateView or clear, because
 * both touch widgets that are null until then.
 */
package com.cisco.scasbb.client.ui.engage.cf;

import com.cisco.scasbb.backend.classification.ContentFilteringDbSettings;
import com.cisco.scasbb.backend.classification.provider.ClassificationItemProviderAdapterFactory;
import com.lorsaza.apps.engage.policy.Policy;

import java.util.Collections;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryContentProvider;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ContentFilteringDbSettingsPage {
	
	Policy policy;
	ContentFilteringDbSettings settings;
	
	AdapterFactoryLabelProvider adapterFactoryLabelProvider;
	AdapterFactoryContentProvider adapterFactoryContentProvider;
	
	Label vendorNameLabel;
	Label vendorName;
	
	Label vendorInfoLabel;
	Label classifyByLabel;
	Text vendorInfo;
	
	Label categoriesLabel;
	
	Label classifyBy;
	
	TableViewer categoriesViewer;
	
	Composite pageComposite;
	
	/**
	 * A single item-provider factory backs both providers. The table uses both of them, and the
	 * classify-by text uses the label provider.
	 */
	public ContentFilteringDbSettingsPage() {
		AdapterFactory factory = new ClassificationItemProviderAdapterFactory();
		adapterFactoryLabelProvider = new AdapterFactoryLabelProvider(factory);
		adapterFactoryContentProvider = new AdapterFactoryContentProvider(factory);
	}
	
	public Policy getPolicy() {
		return policy;
	}
	
	public void setPolicy(Policy policy) {
		this.policy = policy;
		// Replaces settings from the policy; policy must be non-null here.
		settings = policy.getClassificationCfg().getContentFilteringSettings(); 
	}
	
	public Composite createControl(Composite parent, int style) {
	
		Composite c = new Composite(parent,style);
		c.setLayout(new FormLayout());
	
		// These two widgets come from overridable hooks and must exist before their layout data is
		// assigned below.
		createVendorInfoText(c,SWT.NONE);
		createCategoriesViewer(c,SWT.BORDER);
		
		FormData data;
		vendorNameLabel = new Label(c,SWT.NONE);
		vendorNameLabel.setText("Vendor Name:");
		data = new FormData();
		vendorNameLabel.setLayoutData(data);
		data.left = new FormAttachment(0,10);
		data.top = new FormAttachment(0,10);
		
		vendorName = new Label(c,SWT.NONE);
		data = new FormData();
		vendorName.setLayoutData(data);
		// Each value widget sits 5 pixels to the right of its caption on the same row, while the
		// captions are left-aligned with vendorNameLabel.
		data.left = new FormAttachment(vendorNameLabel,5,SWT.RIGHT);
		data.top = new FormAttachment(0,10);
		
		vendorInfoLabel = new Label(c,SWT.NONE);
		vendorInfoLabel.setText("Vendor Information:");
		data = new FormData();
		vendorInfoLabel.setLayoutData(data);
		data.left = new FormAttachment(vendorNameLabel,0,SWT.LEFT);
		data.top = new FormAttachment(vendorNameLabel,10);
		
		data = new FormData();
		vendorInfo.setLayoutData(data);
		data.left = new FormAttachment(vendorInfoLabel,5,SWT.RIGHT);
		data.top = new FormAttachment(vendorInfoLabel,0,SWT.TOP);
		data.right = new FormAttachment(100,-10);
		// The vendor info box spans to 10 pixels from the right edge with a 30-pixel height.
		data.height=30;
		
		classifyByLabel = new Label(c,SWT.NONE);
		classifyByLabel.setText("Categorize Content by:");
		data = new FormData();
		classifyByLabel.setLayoutData(data);
		data.left = new FormAttachment(vendorNameLabel,0,SWT.LEFT);
		data.top = new FormAttachment(vendorInfo,10);
		
		classifyBy = new Label(c,SWT.NONE);
		data = new FormData();
		classifyBy.setLayoutData(data);
		data.left = new FormAttachment(classifyByLabel,5,SWT.RIGHT);
		data.top = new FormAttachment(classifyByLabel,0,SWT.TOP);
		
		categoriesLabel = new Label(c,SWT.NONE);
		categoriesLabel.setText("Content Categories:");
		data = new FormData();
		categoriesLabel.setLayoutData(data);
		data.left = new FormAttachment(vendorNameLabel,0,SWT.LEFT);
		data.top = new FormAttachment(classifyBy,10);
		
		data = new FormData();
		categoriesViewer.getControl().setLayoutData(data);
		data.left = new FormAttachment(categoriesLabel,5,SWT.RIGHT);
		data.top = new FormAttachment(categoriesLabel,0,SWT.TOP);
		data.right = new FormAttachment(100,-10);
		// The table stretches to 10 pixels from the right and bottom edges of the page.
		data.bottom = new FormAttachment(100,-10);
		data.height=150;
		
		pageComposite = c;
		return pageComposite;
	}
	
	protected void createVendorInfoText(Composite parent, int style) {
		// The caller's style is combined with a bordered, wrapping, read-only multi-line box that
		// has a vertical scrollbar.
		vendorInfo = new Text(parent,style | 
				              SWT.BORDER | SWT.V_SCROLL |
                              SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.LEFT);
	}
	
	protected void createCategoriesViewer(Composite parent, int style) {
		// Rows in the category list are built and labelled by the shared adapter-factory
		// providers.
		categoriesViewer = new TableViewer(parent, style | SWT.V_SCROLL);
		categoriesViewer.setLabelProvider(adapterFactoryLabelProvider);
		categoriesViewer.setContentProvider(adapterFactoryContentProvider);
	}
	
	/**
	 * A null settings value clears the widgets instead of filling them.
	 */
	public void updateView() {
		
		if (settings==null) {
			clear();
			return;
		}
		
		categoriesViewer.setInput(settings.getContentCategoryList());
		vendorName.setText(settings.getDbVendorName());
		vendorInfo.setText(settings.getDbVendorInfo());
		// The classify-by value is turned into display text by the same label provider the table
		// uses.
		classifyBy.setText(adapterFactoryLabelProvider.getText(settings.getClassifyContentBy()));
		// pack(true) resizes the labels to their new text, since their layout data sets no width.
		vendorName.pack(true);
		classifyBy.pack(true);
		pageComposite.redraw();
		
	}
	
	/**
	 * Empties the table and blanks the vendor name and vendor info fields.
	 */
	public void clear() {
		categoriesViewer.setInput(Collections.EMPTY_LIST);
		vendorName.setText("");
		vendorInfo.setText("");
	}
	
	public ContentFilteringDbSettings getSettings() {
		return settings;
	}
	
	/**
	 * Does not refresh the widgets; call updateView afterwards to show the new settings.
	 */
	public void setSettings(ContentFilteringDbSettings settings) {
		this.settings = settings;
	}
}
