package com.lorsaza.apps.console.model;

import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.framework.commons.Filter;
import com.lorsaza.apps.framework.commons.FilteredIterator;
import com.lorsaza.apps.framework.commons.NamedObject;
import com.lorsaza.infra.util.ResourceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

/**
 * List Model wrapper for the protocol list of a policy.
 */

public class ProtocolArrayListModel extends AbstractBasicListModel
{
    /**
     * The filtered and name-sorted view is shown. protocols is the policy's own list, so any
     * change made through it also changes the policy.
     */
    ArrayList displayedProtocols = new ArrayList();
    List protocols;
    Filter protocolsFilter;
    private static Icon icon = null;
    private Policy policy;

    /**
     * Initializes the model with protocols for the specified policy and the
     * specified protocolsFilter.
     * @param policy Policy to get protocols from
     * @param protocolsFilter Filter to apply to the protocol list
     */
    public ProtocolArrayListModel(Policy policy, Filter protocolsFilter) {
        this.policy = policy;
        protocols = policy.getProtocolList().getProtocols();
        this.protocolsFilter = protocolsFilter;

        // Only protocols that pass the filter are shown. The filter is applied once here and never
        // again.
        Iterator iter = new FilteredIterator(protocols, protocolsFilter);
        while (iter.hasNext())
            this.displayedProtocols.add(iter.next());

        // Sorted by name so that list positions follow alphabetical order.
        Collections.sort(displayedProtocols, new Comparator()
        {
            public int compare(Object p1, Object p2) {
                return ((Protocol) p1).getName().compareTo(((Protocol) p2).getName());
            }
        });
    }

    protected Policy getPolicy()
    {
        return policy;
    }

    /**
     * Returns the number of protocols in this model.
     *
     * @return the number of protocols in this model.
     */
    public int getSize()
    {
        return displayedProtocols.size();
    }

    /**
     * Returns the protocol at the specified index.
     *
     * @return the protocol at the specified index.
     */
    public Protocol getProtocolAt(int index)
    {
        return (Protocol) displayedProtocols.get(index);
    }

    /**
     * Returns the protocol name at the specified index.
     *
     * @return the protocol name at the specified index.
     */
    public Object getElementAt(int index)
    {
        return ((NamedObject) displayedProtocols.get(index)).getName();
    }

    /**
     * Returns a standard protocol icon.
     *
     * @return a standard protocol icon.
     */
    public Icon getIconAt(int index)
    {
        // One icon is loaded lazily and shared by all rows and instances.
        if (icon == null)
            icon = ResourceManager.getDefault().getActionSmallIcon("protocols");

        return icon;
    }

    /*
     * Method to add a protocol to the Protocol list of the policy
     * and also to introduce the newly added protocol into this list model
     */
    public void addProtocol(Protocol protocol) throws DuplicateItemException, Exception
	{
        // A new protocol is appended to the end without re-sorting or filtering, so it stays last
        // until the model is rebuilt.
        int index = displayedProtocols.size();
        this.protocols.add(protocol);
        this.displayedProtocols.add(protocol);
        this.fireIntervalAdded(this, index, index);
    }

	public void removeProtocol(int index) throws ItemNotFoundException
	{
		// The protocol is removed from the policy by object, and then from the view by position.
		protocols.remove(displayedProtocols.get(index));
		displayedProtocols.remove(index);
		fireIntervalRemoved(this, index, index);
	}

    public boolean contains(String protocolName){
        // Checks the whole policy list, so names hidden by the filter still count as present.
        Protocol protocol = getPolicy().getProtocolList().findByName(protocolName);
    	if (protocol != null)
            return true;
        else
            return false;
    }

    public Filter getProtocolsFilter() {
        return protocolsFilter;
    }

    public String getToolTipAt(int index)
    {
        Protocol p = getProtocolAt(index);
        return getTooltipForProtocol(p);
    }

    public static String getTooltipForProtocol(Protocol p)
    {
        StringBuffer elemsTooltip = new StringBuffer();
        List elems = p.getProtocolElements();
        for (Iterator iter = elems.iterator(); iter.hasNext(); )
        {
            ProtocolElement element = (ProtocolElement) iter.next();
            // Angle brackets are escaped because the tooltip is rendered as HTML.
            elemsTooltip.append("&lt;");
            elemsTooltip.append(ProtocolTableModel.getValueAt(element, 0) + ",");
            elemsTooltip.append(ProtocolTableModel.getValueAt(element, 1) + ",");
            elemsTooltip.append(ProtocolTableModel.getValueAt(element, 2));
            elemsTooltip.append("&gt;<br>");
        }

        // The tooltip is the bold name and protocol index, followed by one "<a,b,c>" line per
        // element taken from the first three columns of ProtocolTableModel.
        return "<html><b>" + p.getName() + "</b> [" + p.getIndex() + "]<br>" + elemsTooltip + "</html>";
    }
}
