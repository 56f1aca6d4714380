/*
 * Shows a read-only, scrollable text panel that summarises the Dynamic Signatures Script attached
 * to a policy: its name, version and build, target application version, source file name, import
 * time, description, and the new and enhanced protocols it brings. A caller builds the widgets
 * with createControl, supplies state through setPolicy and setScript, then calls updateInfoText.
 * The script field only decides whether the fixed no-script message is shown. Otherwise the text
 * is built from the policy, which supplies both the script details and the protocol lists.
 */
package com.cisco.scasbbc.client.ui.engage.signatures;

import com.cisco.scasbb.backend.classification.Protocol;
import com.lorsaza.apps.engage.policy.DssImporter;
import com.lorsaza.apps.engage.policy.DynamicSignaturesScript;
import com.lorsaza.apps.engage.policy.Policy;

import java.io.File;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DssInfoViewer {
    
    /**
     * Shown in place of details when the script is null or reports itself empty.
     */
    private static final String NO_SCRIPT_MSG = "No Dynamic Signatures Script has been imported.";
    
    protected Text dssInfoText;
    protected Label infoLabel;
    protected Composite composite;
    /**
     * Feeds the details text through getDssInfoText(Policy); must be set before updateInfoText
     * runs on a non-empty script.
     */
    protected Policy policy;
    protected DynamicSignaturesScript script;
    
	public DssInfoViewer() {
	    super();
	}
	
	/**
	 * Must run before setInfoLabelText or updateInfoText, since both use the widgets created here.
	 * The label sits 10 px from the top-left corner, and the text fills the rest of the composite
	 * with 10 px margins.
	 */
	public Control createControl(Composite parent, int style) {
	    this.composite = new Composite(parent, style);
		FormLayout layout = new FormLayout();
		this.composite.setLayout(layout);
		
		this.infoLabel = new Label(this.composite, SWT.NONE);
		this.infoLabel.setText("DSS File Information:");
		FormData data = new FormData(); 
		this.infoLabel.setLayoutData(data);
		data.left = new FormAttachment(0, 10);
		data.top = new FormAttachment(0, 10);
		
		this.dssInfoText = new Text(this.composite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER | SWT.LEFT);
		data = new FormData();
		this.dssInfoText.setLayoutData(data);
		data.left = new FormAttachment(0, 10);
		// Attaching to the label, not the parent, keeps the text 7 px below the label whatever the
		// label's height.
		data.top = new FormAttachment(this.infoLabel, 7);
		data.right = new FormAttachment(100, -10);
		data.bottom = new FormAttachment(100, -10);
		
		return this.composite;
	}
	
    public void setInfoLabelText(String text) {
		this.infoLabel.setText(text);
	}
	
    /**
     * An empty list yields the single line "Enhanced Protocols: none." with no trailing newline;
     * otherwise a heading line followed by the numbered list.
     */
    protected void appendEnhancedProtocolsInfo(StringBuffer sb, List enhancedProtocols) {
        Iterator iter = enhancedProtocols.iterator();
		if (!iter.hasNext()) {
			sb.append("Enhanced Protocols: none.");
			return;
		}
		sb.append("Enhanced Protocols:" + "\n");
		appendProtocolList(sb, iter);
	}
	
    protected void appendNewProtocolsInfo(StringBuffer sb, List newProtocols) {
        Iterator iter = newProtocols.iterator();
		if (!iter.hasNext()) {
			sb.append("New Protocols: none.");
			return;
		}
		sb.append("New Protocols:" + "\n");
		appendProtocolList(sb, iter);
	}

    /**
     * Numbers the remaining elements from 1, each cast to Protocol; for protocols A and B it
     * appends " (1) A\n (2) B\n". An element of any other type throws ClassCastException.
     */
    protected void appendProtocolList(StringBuffer sb, Iterator iter) {
        int i = 0;
		while (iter.hasNext()) {
			Protocol p = (Protocol)iter.next();
			sb.append(" (");
			sb.append((++i) + ") ");
			sb.append(p.getName());
			sb.append("\n");
		}
	}
	
	/**
	 * Takes the script from the policy, not from this viewer's script field.
	 */
	public String getDssInfoText(Policy policy) {
        DynamicSignaturesScript script = policy.getDynamicSignatureScript();
		return getDssInfoText(policy, script);
	}
	
	/**
	 * Sections are separated by the platform line separator, with a blank line before the
	 * description and another before the protocol lists. The protocol lists come from a
	 * DssImporter over the policy, not from the script argument.
	 */
	public String getDssInfoText(Policy policy, DynamicSignaturesScript script) {
	    String newLine = System.getProperty("line.separator");
	    StringBuffer info = new StringBuffer();
	    
	    info.append("Script Name: ");
	    info.append(script.getName());
	    info.append(newLine);
	    
	    info.append("Version: ");
	    info.append(script.getScriptVersion());
	    info.append(" build ");
	    info.append(script.getScriptBuildNo());
	    info.append(newLine);
	    
	    info.append("Created for SCA BB version: ");
	    String appVer = script.getCreatedForAppVer();
        info.append(appVer == null ? "unknown" : appVer);
	    info.append(newLine);
	    
	    info.append("Source File: ");
	    // Keeps only the last path element, so "dir/sub/x.dss" shows as "x.dss".
	    File scriptFile = new File(script.getFilename());	    
	    info.append(scriptFile.getName());
	    info.append(newLine);
	    
        Calendar importTime = script.getImportTime();
	    
	    info.append("Imported On: ");
	    // Appends the Date from the Calendar, formatted by Date's toString.
	    info.append(importTime.getTime());
	    info.append(newLine);
	    
	    info.append(newLine);
	    info.append("Description: ");
	    info.append(newLine);
	    info.append(script.getDescription());
		
		info.append(newLine);
		info.append(newLine);

		DssImporter importer = new DssImporter(policy);
		
		appendNewProtocolsInfo(info, importer.getNewProtocols());
		info.append(newLine);
		appendEnhancedProtocolsInfo(info, importer.getEnhancedProtocols());
		
		return info.toString();
	}
	
	/**
	 * Replaces the whole text on each call rather than appending.
	 */
	public void updateInfoText() {
		if (script == null || script.isEmpty()) {
			this.dssInfoText.setText(NO_SCRIPT_MSG);
			return;
		}
		this.dssInfoText.setText(getDssInfoText(getPolicy()));
	}

    public Policy getPolicy() {
        return this.policy;
    }

    public void setPolicy(Policy policy) {
        this.policy = policy;
    }

    public DynamicSignaturesScript getScript() {
        return this.script;
    }

    public void setScript(DynamicSignaturesScript script) {
        this.script = script;
    }
    
    public Text getDssInfoText() {
        return this.dssInfoText;
    }
    
    public Label getInfoLabel() {
        return this.infoLabel;
    }
    
    public Composite getControl() {
        return this.composite;
    }
}
