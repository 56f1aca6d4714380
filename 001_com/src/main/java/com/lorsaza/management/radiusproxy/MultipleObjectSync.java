/*
 * Lets one waiting thread pick among a fixed number of slots that other threads fire, a little
 * like a wait-for-multiple-objects call. Each slot is first registered once, through
 * setBooleanObject or setLongObject, as either a flag (0 or 1) or a long counter. fire sets the
 * flag or increments the counter and then puts mainSync. waitForMultipleObjects gets mainSync,
 * scans the slots while holding updateSync, uses up one unit of the lowest-index slot that is set
 * and returns that index. If any set slot remains, it puts mainSync back so that the next wait can
 * also proceed.
 */
package com.lorsaza.management.radiusproxy;

import com.lorsaza.management.smm.common.SyncHandle;

public class MultipleObjectSync
{
	private static final int TRUE_VAL = 1;
	private static final int FALSE_VAL = 0;
	private static final int NO_OPERATION = 0;
	private static final int BOOLEAN_OPERATION = 1;
	private static final int INTEGER_OPERATION = 2;

	/**
	 * The constructor gets this handle, fire puts it, and the waiter gets it; the waiter puts it
	 * back itself when more fired slots are still pending.
	 */
	SyncHandle mainSync = new SyncHandle();
	SyncHandle updateSync = new SyncHandle();
	SyncHandle fireSync = new SyncHandle();
	/**
	 * Holds the value of each slot: 0 or 1 for a boolean slot, or the pending count for an integer
	 * slot.
	 */
	long updateArray[] = null;
	/**
	 * Stays NO_OPERATION until the slot is registered; fire ignores slots in that state.
	 */
	int operationType[] = null;

	public MultipleObjectSync(int numOfObjects)
	{
		updateArray = new long[numOfObjects];
		operationType = new int[numOfObjects];
		for (int i=0;i<numOfObjects;i++)
		{
			updateArray[i] = FALSE_VAL;
			operationType[i] = NO_OPERATION;
		}
		// Taking mainSync here puts the handle in the same state that resetObjects restores,
		// before any fire has happened.
		mainSync.get();
	}
	public boolean setBooleanObject(int index,boolean obj)
	{
		long val;
		if (obj == false)
			val = FALSE_VAL;
		else
			val = TRUE_VAL;
		return setObject(index,BOOLEAN_OPERATION,val);
	}
	public boolean setLongObject(int index,long obj)
	{
		return setObject(index,INTEGER_OPERATION,obj);
	}
	/**
	 * A slot can be registered only once. The call returns false for an index out of range, a slot
	 * that already has a type, or a type other than the two known ones. It locks on this object,
	 * not on the SyncHandles.
	 */
	private synchronized boolean setObject(int index,int type,long obj)
	{
		if (index >= updateArray.length || index < 0 || operationType[index] != NO_OPERATION 
			|| (type != BOOLEAN_OPERATION && type != INTEGER_OPERATION))
			return false;
		updateArray[index] = obj;
		operationType[index] = type;
		return true;
	}
	public int waitForMultipleObjects()
	{
		mainSync.get();
		updateSync.get();
		boolean lookingForFirstObj = true;
		int result = -1;
		boolean otherObjects = false;
		// Slots are scanned from index 0, so the lowest fired index wins. For example, with slot 0
		// unset, slot 1 an integer at 3 and slot 2 a flag at 1, the result is 1 and the counter
		// drops to 2.
		for (int i=0;i<updateArray.length;i++)
		{
			long obj = updateArray[i];
			int type = operationType[i];
			if (type == NO_OPERATION)
				continue;

			if (lookingForFirstObj == true)
			{
				if (type == BOOLEAN_OPERATION)
				{
					if (obj == TRUE_VAL)
					{
						result = i; 
						updateArray[i] = FALSE_VAL;
						lookingForFirstObj = false;
					}
				}
				else if (type == INTEGER_OPERATION)
				{
					if (obj > 0)
					{
						result = i;
						updateArray[i]--;
						lookingForFirstObj = false;
						if (updateArray[i] > 0) // do not consider other objects.
						{
							mainSync.put();
							break;
						}
					}
				}
				else
				{
					// A slot with an unknown type releases both handles and fails the whole wait
					// with -1.
					mainSync.put();
					updateSync.put();
					return -1;
				}
			}
			else // not looking for first obj. if some other objects are fired. put it back into mainSync.
			{
					if (type == BOOLEAN_OPERATION)
					{
						if (obj == TRUE_VAL)
						{
							// Finding one more fired slot is enough to put mainSync back once, so
							// the scan stops there.
							mainSync.put();
							break;
						}
					}
					else if (type == INTEGER_OPERATION)
					{
						if (obj > 0)
						{
							mainSync.put();
							break;
						}
					}
					else
					{
						mainSync.put();
						updateSync.put();
						return -1;
					}				
			}
		}	
		// The result stays -1 when no slot was set, for example after resetObjects.
		updateSync.put();
		return result;
	}
	public long fire(int index)
	{
		// Returns -1 for a bad index or an unregistered slot. Otherwise it returns the new value:
		// 1 for a flag, the new count for a counter.
		if (index >= updateArray.length || index < 0 || operationType[index] == NO_OPERATION)
			{
				return -1;
			}
		int type = operationType[index];
		// fireSync allows one fire at a time, and updateSync keeps the change from running during
		// a scan or a reset.
		fireSync.get();
		updateSync.get();
		if (type == BOOLEAN_OPERATION)
		{
			// Firing a flag twice before a wait leaves it at 1, so the waiter takes it only once;
			// a counter instead keeps every fire.
			updateArray[index] = TRUE_VAL;
		}
		else if (type == INTEGER_OPERATION)
		{
			updateArray[index]++;
		}
		long result = updateArray[index];
		mainSync.put();
		updateSync.put();
		fireSync.put();
		
		return result;
	}
	public void resetObjects()
	{
		updateSync.get();
		// Puts mainSync until a getNoWait call succeeds, which leaves the handle held, as the
		// constructor leaves it.
		while (mainSync.getNoWait() != true)
		{
			mainSync.put();
		}
		// Both kinds of slot go back to 0, but their registered types stay, so the slots need no
		// new registration.
		for (int i=0;i<updateArray.length;i++)
		{
			if (operationType[i] == BOOLEAN_OPERATION)
			{
				updateArray[i] = FALSE_VAL;
			}
			else if (operationType[i] == INTEGER_OPERATION)
			{
				updateArray[i] = FALSE_VAL;
			}
		}
		updateSync.put();
	}
	public String debugToString()
	{
		String info = new String("main: locked=" + mainSync.isLocked() + " pending=" + mainSync.getPending() 
			+ "\n"+
			"update: locked=" + updateSync.isLocked() + " pending=" + updateSync.getPending() 
			+ "\n"+
			"fire: locked=" + fireSync.isLocked() + " pending=" + fireSync.getPending()
			+ "\n"+
			"update array:");
		for (int i=0;i<updateArray.length;i++)
		{
			info += new String("\n" + i + ": type=" + operationType[i] + " val=" + updateArray[i]);
		}
		return info;
	}
}
