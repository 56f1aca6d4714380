/*
 * Swing tree model that mirrors a policy's service list as a hierarchy of ServiceTreeNode objects
 * under one root service node. The policy is reached through the root node, so the list and the
 * tree stay tied to it. Methods that change the list then adjust the tree and call reload, which
 * notifies listeners. A node is found by mapping a numeric id to a name through the list's name
 * array and then searching the tree breadth-first by name.
 */
package com.lorsaza.apps.console.model;

import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.AccountingScope;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.apps.engage.policy.ServiceArray;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.TimeFrame;

import java.util.Enumeration;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class ServiceArrayTreeModel extends DefaultBasicTreeModel {

	// All modifications of serviceList/serviceTreeNode should be done
	// through this class, to keep the two in sync.
	
	public static ServiceArrayTreeModel createFromPolicy(Policy policy) {
		Service defaultService = getConsoleServiceList(policy).getDefaultService();
		ServiceTreeNode serviceTreeRoot =  new ServiceTreeNode(policy, defaultService);
		return new ServiceArrayTreeModel(serviceTreeRoot);
	}
    
	/**
	 * The root is the named service, and ItemNotFoundException is thrown if it is absent. The
	 * filter accepts a child service whose effective state is not 1, using the time-frame state
	 * and falling back to the default rule's state when that is 0; for example, state 2 is
	 * accepted and state 1 is rejected. A service with no service rule is accepted.
	 */
	public static TreeModel createFromServiceRule(final com.lorsaza.apps.engage.policy.Package pkg, final String selectedService, final TimeFrame timeFrame) throws ItemNotFoundException {
		Service defaultService = getConsoleServiceList(pkg.getPolicy()).getService(selectedService);
			
        ServiceTreeNode.ServiceFilter serviceRuleFilter = new ServiceTreeNode.ServiceFilter() {
            public boolean accept(Service childServices) {
                try {
                    ServiceRule serviceRule = pkg.getServiceRuleList().getServiceRule(childServices.getName());
                    short ruleState;
                            
                    if (timeFrame == null) {
                        ruleState = serviceRule.getDefaultRule().getState();
                    }
                    else {
                        // Fall back to the default rule when no time frame state is set.
                        ruleState = serviceRule.getRuleForTimeFrame(timeFrame).getState();
                        if (ruleState==0) 
                            ruleState = serviceRule.getDefaultRule().getState();
                    }
                    
                    if (ruleState!=1)
                        return true;
                    return false;    
                } catch (ItemNotFoundException e) {
                    return true;
                }                
             }             
                               
        };

		ServiceTreeNode serviceTreeRoot =  new ServiceTreeNode(pkg.getPolicy(), defaultService,serviceRuleFilter);
		
		return new ServiceArrayTreeModel(serviceTreeRoot);
	}
	
	private static ServiceArray getConsoleServiceList(Policy policy) {
		return policy.getServiceList();
	}
	

	/**
	 * Constructor.
	 */
	public ServiceArrayTreeModel(ServiceTreeNode root) {
		super(root);
	}

	/**
	 * The list is changed first, so a DuplicateItemException leaves the tree untouched.
	 */
	public ServiceTreeNode addService(Policy policy, Service service) throws DuplicateItemException {
		getServiceList().add(service);
		return addServiceToTree(policy, service);
	}
	/**
	 * The parent is looked up by its numeric id, so the parent's node must already be in the tree,
	 * or the lookup throws IllegalArgumentException. This changes only the tree, for a service the
	 * list already holds.
	 */
	public ServiceTreeNode addServiceToTree(Policy policy, Service service) {
		ServiceTreeNode serviceTreeNode = new ServiceTreeNode(policy, service);
		int parentServiceIndex = service.getParentServiceNumericId();
		ServiceTreeNode parentServiceTreeNode = getServiceTreeNodeByServiceNumericId(parentServiceIndex);
		parentServiceTreeNode.add(serviceTreeNode);
		reload();
		return serviceTreeNode;
	}
	public boolean contains(String serviceName) {
		return getServiceList().contains(serviceName);
	}

	/**
	 * The default service is skipped. Other services are re-parented when their parent id points
	 * to a different node, and the tree is reloaded in either case.
	 */
	public void editService(Service service) {
		if(service.isDefaultService())
			return;
		moveFromCurrentParentTreeNodeToNewParentTreeNode(service);
		reload();
	}
    public TreePath getServicePathToRoot(Service service) {
        return new TreePath(getPathToRoot(getServiceTreeNodeByServiceNumericId(service.getNumericId())));
    }
    public ServiceTreeNode getServiceTreeNode() {
        return (ServiceTreeNode) getRoot();
    }
    public int getSize() {
        return getServiceList().getNumOfUsedServices();
    }

	/**
	 * The tree step runs first because it finds the node by name through the list, which must
	 * still hold that name. The removed service's children are reattached to its parent.
	 */
	public void removeService(String serviceName) throws ItemNotFoundException {
		moveChildrenTreeNodesToParentTreeNode(serviceName);
		getServiceList().remove(serviceName);
		reload();
	}

	private Policy getPolicy() {
		return getServiceTreeNode().getPolicy();
	}

	private ServiceArray getServiceList() {
		return getPolicy().getServiceList();
	}

	private ServiceTreeNode getServiceTreeNodeByServiceName(String serviceName) {
		int serviceIndex = getServiceList().getIndexOfItem(serviceName);
		return getServiceTreeNodeByServiceNumericId(serviceIndex);
	}
	
	/**
	 * The numeric id indexes the list's name array, and a breadth-first search then matches by
	 * name, so the cost grows with the node count.
	 */
	private ServiceTreeNode getServiceTreeNodeByServiceNumericId(int serviceIndex) {
		String serviceName = getServiceList().getServiceNames()[serviceIndex];
		ServiceTreeNode root = (ServiceTreeNode)getRoot();
		for(Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements(); ) {
			ServiceTreeNode serviceTreeNode = (ServiceTreeNode)e.nextElement();
			if(serviceTreeNode.getService().getName().equals(serviceName)) return serviceTreeNode;
		}
		throw new IllegalArgumentException("service not found in tree: " + serviceIndex + "; "+ serviceName);
	}
	private void moveChildrenTreeNodesToParentTreeNode(String serviceName) {
		// get service 
		ServiceTreeNode thisServiceTreeNode = getServiceTreeNodeByServiceName(serviceName);
		ServiceTreeNode parentServiceTreeNode = (ServiceTreeNode)thisServiceTreeNode.getParent();
		// move all children serviceTreeNode under parentServiceTreeNode
		while (thisServiceTreeNode.getChildCount() > 0) {
			ServiceTreeNode childServiceTreeNode = (ServiceTreeNode)thisServiceTreeNode.getFirstChild();
			thisServiceTreeNode.remove(childServiceTreeNode);
			parentServiceTreeNode.add(childServiceTreeNode);
		}
		parentServiceTreeNode.remove(thisServiceTreeNode);
	}

	private void moveFromCurrentParentTreeNodeToNewParentTreeNode(Service service) {
		ServiceTreeNode thisTreeNode = getServiceTreeNodeByServiceNumericId(service.getNumericId());
		ServiceTreeNode currentParentTreeNode = (ServiceTreeNode)thisTreeNode.getParent();
		ServiceTreeNode newParentTreeNode = getServiceTreeNodeByServiceNumericId(service.getParentServiceNumericId());
		if(currentParentTreeNode == newParentTreeNode)
			return;

		currentParentTreeNode.remove(thisTreeNode);
		newParentTreeNode.add(thisTreeNode);
	}
    /**
     * Builds an HTML tooltip with the name in bold, the numeric id in brackets, and the global and
     * subscriber counter indexes. Nodes without a service, and values that are not nodes, fall
     * back to convertValueToText.
     */
    public String convertValueToTooltip(Object value,boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		StringBuilder tooltip = new StringBuilder();
        
		if (value instanceof ServiceTreeNode) {
			ServiceTreeNode node = (ServiceTreeNode)value;
			Service svc = node.getService();
			if (svc!=null) {
				tooltip.append("<html><b>");			
				tooltip.append(svc.getName());
				tooltip.append("</b>");
				tooltip.append(" [");
				tooltip.append(svc.getNumericId());
				tooltip.append("]");		
				tooltip.append("<br>Global Counter: "+svc.getActualCounterIndex(AccountingScope.GLOBAL));
				tooltip.append("<br>Subscriber Counter: "+svc.getActualCounterIndex(AccountingScope.SUBSCRIBER));
				tooltip.append("</html>");
								
				return tooltip.toString();
			}
		}

        return convertValueToText(value, sel,expanded, leaf, row,hasFocus);
    }

}
