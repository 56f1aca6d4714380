/*
 * Exports the services named in a list into table rows. Each service is looked up by name in the
 * policy's service array and passed to the inherited row handling. For a service row, the first
 * five element columns are formatted generically. The global and subscriber counter indexes are
 * then read from the service itself and inserted as columns 5 and 6.
 */
package com.lorsaza.apps.engage.util;

import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.management.TableData;
import com.lorsaza.apps.engage.policy.AccountingScope;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.apps.engage.policy.ServiceArray;
import com.lorsaza.apps.framework.commons.NamedObject;

import java.util.List;
import java.util.Vector;

public class ServiceExportHandler extends ExportHandler
{
	ServiceArray serviceArray;
	/**
	 * Only columns 0 to 4 are formatted from the descriptor; the two counter columns come from
	 * Service.getCounterIndex instead.
	 */
	int numOfStandardElementDescriptors = 5;
	
	public ServiceExportHandler(ServConfRowDescriptor rowDesc, Policy policy)
	{
		super(rowDesc);
		serviceArray = policy.getServiceList();
	}
	/**
	 * exportList must be a List of NamedObject; a name that is missing from the policy stops the
	 * whole export with a RuntimeException rather than skipping that row.
	 */
	protected void exportElements(TableData table, Object exportList)
	{
		for (int i=0 ; i<((List)exportList).size() ; ++i)
		{
			String serviceName = ((NamedObject)((List)exportList).get(i)).getName();
			try
			{
				Service ser = serviceArray.getService(serviceName);
				handleRow(table, ser);
			}
			catch(ItemNotFoundException e)
			{
				throw new RuntimeException("Service " + serviceName + " not found in policy");
			}
		}		
	}
	
	protected List getItemsList(Object element)
	{
		return ((Service)element).getServiceElements();
	}
	
	protected void setElementProperties(Object element, Vector row, boolean isEmpty)
	{
	    // An empty row gets every element column formatted generically, with no counter lookup.
	    if (isEmpty)
	    {
			formatProperties(rowDescriptor.getElementDescriptor(), elementColumnCount, 0, element, row, isEmpty);
	    }
	    else
	    {
			formatProperties(rowDescriptor.getElementDescriptor(), numOfStandardElementDescriptors, 0, element, row, isEmpty);

			Object property = new Integer(((Service)element).getCounterIndex(AccountingScope.GLOBAL));
			String s;
			try
			{
				s = formatProperty(property, element);
				// Inserted at index 5, which relies on formatProperties having left exactly five
				// cells in row; the subscriber index then lands at 6.
				row.add(5, s);
			}
			catch (Exception e)
			{
				throw new RuntimeException("Internal error while trying to get property " + property.getClass().getName());
			}
	
			property = new Integer(((Service)element).getCounterIndex(AccountingScope.SUBSCRIBER));
			try
			{
				s = formatProperty(property, element);
				row.add(6, s);
			}
			catch (Exception e)
			{
				throw new RuntimeException("Internal error while trying to get property " + property.getClass().getName());
			}
	    }
	}
}
