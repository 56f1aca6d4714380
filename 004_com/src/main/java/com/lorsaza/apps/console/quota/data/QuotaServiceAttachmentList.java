/*
 * Keeps every attachment for one interface type in three structures: an ordered list, a
 * per-service index into that list, and a set of attachments now in use. Add, attach, release and
 * listing calls raise a dirty flag that isDirty reads and clears, so a caller can poll for
 * changes. Service change events edit the list in blocks whose size is the factor
 * QuotaServiceAttachmentFactory gives for the type. Each service owns a run of that many
 * consecutive entries, which addService expects in ascending numeric service id so it can step
 * from one block start to the next.
 */
package com.lorsaza.apps.console.quota.data;

import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.apps.engage.policy.ServiceChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public class QuotaServiceAttachmentList
{

	/**
	 * This is a set, so attaching the same attachment twice keeps one entry.
	 */
	private HashSet<QuotaServiceAttachment> myUsedQuotaServiceAttachment = new HashSet<QuotaServiceAttachment>();
	
	private ArrayList<QuotaServiceAttachment> myQuotaServiceAttahment = new ArrayList<QuotaServiceAttachment>();

	/**
	 * The per-service lists hold the same objects as the main list. An object already in a
	 * service's list is not added to it again, but the main list still takes it a second time.
	 */
	private HashMap<Service, LinkedList<QuotaServiceAttachment>> myAttacmentByServiceMap = new HashMap<Service, LinkedList<QuotaServiceAttachment>>();

	private boolean isDirty = false;

	private QuotaInterfaceType myType = null;
	
	public QuotaServiceAttachmentList(QuotaInterfaceType type)
	{
		myType = type;
	}

	public void addQuotaServiceAttachment(QuotaServiceAttachment quotaServiceAttahment)
	{
		isDirty = true;
		
		myQuotaServiceAttahment.add(quotaServiceAttahment);

		LinkedList<QuotaServiceAttachment> l = null;

		if (myAttacmentByServiceMap.containsKey(quotaServiceAttahment.getService()) )
		{
			l = myAttacmentByServiceMap.get(quotaServiceAttahment.getService());
			if (l.contains(quotaServiceAttahment) == false)
			{
				l.add(quotaServiceAttahment);
			}
		}
		else
		{
			l = new LinkedList<QuotaServiceAttachment>();
			l.add(quotaServiceAttahment);
			myAttacmentByServiceMap.put(quotaServiceAttahment.getService(), l);
		}
	}
	
	public void attached(QuotaServiceAttachment quotaServiceAttahment)
	{
		isDirty = true;
		
		myUsedQuotaServiceAttachment.add(quotaServiceAttahment);
	}
	
	public void release(QuotaServiceAttachment quotaServiceAttahment)
	{
		isDirty = true;
		// The attachment leaves the used set only once it reports no remaining attachments, so a
		// partial release keeps it counted as used.
		if (quotaServiceAttahment.isAnyAttachmentsExits() == false)
		{
			myUsedQuotaServiceAttachment.remove(quotaServiceAttahment);
		}
	}
	
	public int getNumOfAttachments()
	{
		return myQuotaServiceAttahment.size();
	}

	public QuotaServiceAttachment[] getAttachment(Service s)
	{
		// Returns a new array; an unknown service gives an empty array, never null.
		if (myAttacmentByServiceMap.containsKey(s))
		{
			LinkedList<QuotaServiceAttachment> l = myAttacmentByServiceMap.get(s);
			return l.toArray(new QuotaServiceAttachment[l.size()]);
		}

		return new QuotaServiceAttachment[0];
	}



	public QuotaServiceAttachmentList duplicate()
	{
		QuotaServiceAttachmentList toRet = new QuotaServiceAttachmentList(myType);
		
		int size = myQuotaServiceAttahment.size();
		for ( int i = 0 ; i < size ; i++ )
		{
			QuotaServiceAttachment dup = myQuotaServiceAttahment.get(i).duplicate();
			toRet.addQuotaServiceAttachment(dup);
			
			if (dup.isAttached())
			{
				toRet.attached(dup);
			}
			
			// attached adds to a set, so several attached slots on one duplicate still give one
			// used entry.
			for ( int j = 0 ; j < 4 ; j++ )
			{
				if ( dup.isAttached(j) )
				{
					toRet.attached(dup);
				}
			}
		}
		
		return toRet;
	}
	
	public ArrayList<QuotaServiceAttachment> getAllServieAttahmnets(QuotaServieAttachmentFilter filter)
	{
		isDirty = true;
		ArrayList<QuotaServiceAttachment> toRet = new ArrayList<QuotaServiceAttachment>();
		Iterator<QuotaServiceAttachment> iter = myQuotaServiceAttahment.iterator();
		QuotaServiceAttachment next = null;
		while (iter.hasNext() )
		{
			next = iter.next();
			// A null filter keeps everything; otherwise an entry the filter returns true for is
			// left out.
			if (filter == null || filter.filter(next) == false)
			{
				toRet.add(next);
			}
		}
		return toRet;
	}
	
	public QuotaServiceAttachment [] getAllUsedAttahments()
	{
		return myUsedQuotaServiceAttachment.toArray( new QuotaServiceAttachment[myUsedQuotaServiceAttachment.size() ] );
	}

	public int getNumOfUsedAttachments()
	{
		return myUsedQuotaServiceAttachment.size();
	}
	
	/**
	 * Read-and-reset: a second call in a row returns false unless something changed in between.
	 */
	public boolean isDirty()
	{
		boolean toRet = isDirty;
		isDirty = false;
		return toRet;
	}
	
@Override
	public String toString() {
		return myQuotaServiceAttahment.toString();
	}

// sid1 * factor < sid2 * factor or   sid1 < sid2 * factor --> attachment index 2 > attachment index 1
//sid1 * factor < (sid2 + 1 ) * factor or   sid1 < sid2 * factor + fac --> attachment index 2 + 1 > attachment index 1

// sid1 * factor > sid2 * factor or sid1 > sid2 * fac --> attachment index 1 >  attachment index 2

	
	private void addService(Service service)
	{	
		
		int factor = QuotaServiceAttachmentFactory.getAttachmentsFactor(myType);
		int size = getNumOfAttachments();
		
		Service last = myQuotaServiceAttahment.get(size-1).myService;
		
		// Fast path: a service whose numeric id is above the last entry's id is appended at the
		// end.
		if (last.getNumericId() < service.getNumericId())
		{
			myQuotaServiceAttahment.addAll(QuotaServiceAttachmentFactory.generateAttachments(myType, service));
			return;
		}
		
		int sid = service.getNumericId();
		// Guesses a start slot from the id times factor, clamped to the start of the last block.
		int index = sid  * factor;
		if ( index >= size-1)
		{
			index = size - factor;
		}
		
		// Example with factor 2 and blocks for ids 1, 3, 5 (size 6): adding id 4 gives index 8,
		// clamped to 4. Id 5 is not below 4, so the downward scan runs.
		boolean isUp = myQuotaServiceAttahment.get(index).myService.getNumericId() < sid;
		
		if (isUp)
		{
			// Walks forward block by block to the first start with a larger id, or to size, which
			// appends.
			for ( ; index < size ; index += factor )
			{
				if (myQuotaServiceAttahment.get(index).myService.getNumericId() > sid)
				{
					break;
				}
			}
			
			myQuotaServiceAttahment.addAll( index, QuotaServiceAttachmentFactory.generateAttachments(myType, service) );
			return;
		}
		else
		{
			// Walks back to the last block start whose id is at most sid. Stepping below 0 ends at
			// -factor, so the new block goes in at 0.
			for ( ; index >= 0  ; index -= factor )
			{
				if (myQuotaServiceAttahment.get(index).myService.getNumericId() <= sid)
				{
					break;
				}
			}
			
			// In the example the scan stops at index 2 (id 3), so the new block lands at 4, before
			// id 5.
			index = index + factor;
			
			myQuotaServiceAttahment.addAll( index, QuotaServiceAttachmentFactory.generateAttachments(myType, service) );
			return;
		}
	}
	
	private void indexService(Service service)
	{
		LinkedList<QuotaServiceAttachment> l = new LinkedList<QuotaServiceAttachment>();
		for (QuotaServiceAttachment a : myQuotaServiceAttahment)
		{
			if (service.equals(a.getService()))
			{
				l.add(a);
			}
		}
		myAttacmentByServiceMap.put(service, l);
	}
	
	private void removeService(Service service)
	{
		int factor = QuotaServiceAttachmentFactory.getAttachmentsFactor(myType);
		
		// Counts blocks, not entries; each block start i*factor is matched by service name.
		int size = getNumOfAttachments()/factor;
		
		String name = service.getName();
			
		
		for ( int i = 0 ; i < size ; i++ )
		{			
			if (myQuotaServiceAttahment.get( i*factor ).getService().getName().equals(name)  )
			{
				for ( int j= 0 ; j <factor ; j++ )
				{
					// Removing at the same index factor times deletes the whole block, because
					// later entries shift down.
					myQuotaServiceAttahment.remove(i*factor);
					
				}
				myAttacmentByServiceMap.remove(service);
				return;
			}			
		}
	}
	
	protected void serviceChanged(ServiceChangeListener.ActionType type,Service service)	
	{		
		switch ( type )
		{
		case ADD:
			addService(service);
			// addService changes only the list, so the per-service index is rebuilt by scanning
			// for entries equal to this service.
			indexService(service);
			break;
			
		case REMOVE:
			removeService(service);
			break;
			
		case INDEX_CHANGE:
			// Removing and re-adding moves the block to the slot that the service's new numeric id
			// sorts into.
			removeService(service);
			addService(service);
			indexService(service);
			break;
			
		default:
			throw new IllegalArgumentException("None supported change type:"+type);
			
		}	
	}
}
