/*
 * Carries one subscriber's redirection profile as two 64-bit words, together with a flag that
 * marks whether storing it means creating or updating the database record.
 */
package com.lanravo.redirection;

import com.lorsaza.management.common.changeable.ChangeableLong;

import java.io.Serializable;

public class RedirectionState implements Serializable
{
	private static final long serialVersionUID = -1245122077332983688L;

	public static final short OPERATION_CREATE = 0;
	public static final short OPERATION_UPDATE = 1;
	
	/**
	 * The update default is always replaced, because the only constructor sets the operation.
	 */
	private short dbOperation = OPERATION_UPDATE;
	
	/**
	 * Both words start at 0 and are held in ChangeableLong wrappers, which the setters update in
	 * place.
	 */
	private ChangeableLong redirectProfilePart1 = 
		           new ChangeableLong(0L);
	private ChangeableLong redirectProfilePart2 = 
        new ChangeableLong(0L);
	
	
	public RedirectionState(short operation)
	{
		// Any value other than the two operation constants is rejected with
		// IllegalArgumentException.
		if (operation == OPERATION_CREATE
				|| operation == OPERATION_UPDATE){
			this.dbOperation = operation;
		}else{
			throw new IllegalArgumentException(operation + " is an invalid oepration value");
		}
	}
	
	public final boolean isCreate(){
		return (dbOperation == OPERATION_CREATE);
	}
	
	public final boolean isUpdate(){
		return (dbOperation == OPERATION_UPDATE);
	}

	public void setRedirectedProfilePart1(long profile_part1){
		redirectProfilePart1.setValue(profile_part1);
	}

	public void setRedirectedProfilePart2(long profile_part2){
		redirectProfilePart2.setValue(profile_part2);
	}
	
	public final long getRedirectedProfilePart1() {
		return redirectProfilePart1.getValue();
	}
	
	public final long getRedirectedProfilePart2() {
		return redirectProfilePart2.getValue();
	}
}
