/*
 * Builds a Swing tree node for a service and, recursively, one child node for each child service
 * that an optional filter accepts. A node stores only the service name; getService and toString
 * look the Service up again in the policy's service list on each call. The small icon is loaded
 * once and shared by every node.
 */
package com.lorsaza.apps.console.model;

import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.infra.util.ResourceManager;

import javax.swing.Icon;

import org.apache.log4j.Category;

public class ServiceTreeNode extends AbstractBasicTreeNode {
	/**
	 * Decides which child services get nodes; the root service passed to the constructor is never
	 * filtered.
	 */
	public interface ServiceFilter {
		public boolean accept(Service service);
	}
	
	/**
	 * Loaded lazily by getIcon and shared across all instances.
	 */
	private static Icon icon = null;
	private static Category logcat = Category.getInstance(ServiceTreeNode.class);
	
	private Policy policy;
	
	public ServiceTreeNode(Policy policy, Service service) {
		this(policy, service, null);		
	}
	
	protected ServiceTreeNode(Policy policy, Service service, ServiceFilter serviceFilter) {
		super(service.getName());
		this.policy = policy;
		
		Service[] children = service.getChildrenServices();
		for (int svcIdx=0; svcIdx < children.length; svcIdx++) {
			Service childService = children[svcIdx];
			// A rejected child is skipped with its whole subtree, since its own children are never
			// visited.
			if (serviceFilter == null || serviceFilter.accept(childService)) {
				ServiceTreeNode childServiceTreeNode = new ServiceTreeNode(policy, childService, serviceFilter);
				add(childServiceTreeNode);
			}
		}
	}	
	
	public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		return value.toString();
	}	
	
	public Icon getIcon() {
		if (icon == null) {
			icon = ResourceManager.getDefault().getActionSmallIcon("services");
		}		
		return icon;
	}
	
	public Service getService() {
		try {
			// The user object is the service name given to the superclass constructor; a lookup
			// failure is logged and rethrown unchecked.
			return policy.getServiceList().getService((String)getUserObject());
		}
		catch (ItemNotFoundException e) {			
			logcat.error(e.getMessage(), e);
			throw new RuntimeException(e.toString());
		}
	}
	
	public String toString() {
		return getService().getName();
	}

	public Policy getPolicy() {
		return policy;
	}	
}
