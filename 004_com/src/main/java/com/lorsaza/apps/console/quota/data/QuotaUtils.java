/*
 * Bucket id check: accepts 0 through 127 inclusive, so 128 and -1 fail.
 */
package com.lorsaza.apps.console.quota.data;

public class QuotaUtils 
{

	public static boolean isValidBucketId( int idx) 
	{
		if ( idx >= 0 && ( idx <= 16 || idx <= 127 || idx <= 127 ) )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
}
