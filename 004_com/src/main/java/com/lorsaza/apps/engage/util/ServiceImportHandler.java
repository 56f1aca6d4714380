/*
 * Imports service rows into a policy. For each new Service it adds the service to the policy's
 * service list, fills the generic columns, and then handles three columns by hand: parent service
 * name, global counter index and subscriber counter index. When a row names a parent that is not
 * yet in the policy, it searches the following table rows for that parent and recursively creates
 * it first. A service element is added only when no existing element compares equal to it.
 */
package com.lorsaza.apps.engage.util;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.util.ComparatorSwitch;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.TableData;
import com.lorsaza.apps.engage.policy.AccountingScope;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.apps.engage.policy.ServiceArray;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

public class ServiceImportHandler extends ImportHandler
{
	Policy policy;
	/**
	 * The first four columns go through setObjectProperties; columns 4 to 6 are handled by hand in
	 * addNewElement.
	 */
	int numOfStandardElementDescriptors = 4;
	
	public ServiceImportHandler(ServConfRowDescriptor rowDesc, ServConfColumnValidator validator, Policy policy)
	{
		super(rowDesc, validator);
		this.policy = policy;
	}
	/**
	 * Any failure in the lookup, including a missing name or a collection that is not a
	 * ServiceArray, is returned as null, which callers treat as not found.
	 */
	protected Object findElement(Object collection, String name)
	{
		try
		{
			ServiceArray list = (ServiceArray)collection;
			return list.getService(name);
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/**
	 * The service's numeric id serves as its element index.
	 */
	protected int getElementIndex(Object element)
	{
		return ((Service)element).getNumericId();
	}

	/**
	 * Adds the service before its properties are set; a duplicate is only printed, and later
	 * failures inside the outer try, other than import errors, are printed too, so the element
	 * is returned even if partly configured.
	 */
	protected Object addNewElement(Object elementsCollection, TableData table, int row) throws ImportExportException
	{
		int id = -1;
		Service element = new Service(policy);
		try
		{
			policy.getServiceList().add(element);
		}
		catch(DuplicateItemException e)
		{
			e.printStackTrace();
		}
		setObjectProperties(table, row, element, numOfStandardElementDescriptors, 0, rowDescriptor.getElementDescriptor());

		try
		{
			{
				// Column 4 holds the parent name. Its validator resolves the name against the
				// policy's services, and FeatureNotFoundException means the parent does not exist
				// yet.
				String property = (String)table.getValueAt(row, 4);

				if (property != null)
				{
					Object tmp;
					try
					{
						tmp = validator.getCellValidator(4).constructObject(property, ClassificationPackage.eINSTANCE.getServiceList_Services());
					}
					catch (ServConfColumnValidator.FeatureValidator.FeatureNotFoundException e)
					{
						// add a service whose name is 'property': 
						int pos = searchForServiceInTable(table, property, row);
						// The search scans column 0 from this row to the end; for row 3 naming a
						// parent found on row 9, pos is 9 and row 9 is imported right here.
						if (pos == -1)
						{
							throw new ImportExportException("The parent-service " + property + "At row number: " + (row+1) + " is not found in the policy ");
						}
						tmp = addNewElement(elementsCollection, table, pos);
						// Counts the recursively created parent as an extra imported element.
						count++;
					}

					if (tmp != null)
					{
						element.setParentServiceByName(property);
					}

				}

				property = (String)table.getValueAt(row, 5);

				if (property != null)
				{
					// A value of -1 from the counter validator means no counter is wanted.
					// Otherwise a counter is allocated and then moved to the requested index, and
					// a failed move is silently ignored.
					id = (Integer)validator.getCellValidator(5).constructObject(property, null);
					if(id != -1)
					{
						try
						{
							element.allocateCounter(AccountingScope.GLOBAL);
						}
						catch(Exception e)
						{
							throw new ImportExportException("There are no more available global-counters to allocate");
						}
						try
						{
							element.moveCounter(AccountingScope.GLOBAL, id);
						}
						catch(Exception e)
						{
						}
					}
				}

				// Same steps for the subscriber counter in column 6; id is reused from the global
				// step.
				property = (String)table.getValueAt(row, 6);

				if (property != null)
				{
					id = (Integer)validator.getCellValidator(6).constructObject(property, null);
					if(id != -1)
					{
						try
						{
							element.allocateCounter(AccountingScope.SUBSCRIBER);
						}
						catch(Exception e)
						{
							throw new ImportExportException("There are no more available subscriber-counters to allocate");
						}
						try
						{
							element.moveCounter(AccountingScope.SUBSCRIBER, id);
						}
						catch(Exception e)
						{
						}
					}
				}
			}
		}
		catch (ImportExportException e)
		{
			// Import errors propagate and stop the import; any other failure is only printed, and
			// the element is still returned.
			throw e;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return element;
	}

	/**
	 * Items that the comparator picked by ComparatorSwitch treats as equal to an existing one are
	 * dropped, so importing the same row twice adds no duplicate service element.
	 */
	protected void addNewItem(Object element, EObject item)
	{
		List items = ((Service)element).getServiceElements();

		ComparatorSwitch cs = ComparatorSwitch.INSTANCE;
		Comparator c = (Comparator)cs.doSwitch(item);

		Iterator iter = items.iterator();
		while (iter.hasNext())
		{
			if (c.compare(iter.next(), item) == 0)
			{
				return;
			}
		}
		
		items.add(item);
	}

	/**
	 * Returns the first row at or after startPos whose column 0 equals service ignoring case, or
	 * -1 when there is none.
	 */
	private int searchForServiceInTable(TableData table, String service, int startPos) {
		int pos = -1;
		
		for (int i = startPos; i < table.getRowCount(); i++) {
			if (service.equalsIgnoreCase((String)table.getValueAt(i, 0))) {
				pos = i;
				break;
			}
		}
	
		return pos;
	}
}
