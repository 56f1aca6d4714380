package com.lorsaza.apps.engage.management;

import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.ProtocolRedirectIndexNameArray;

import org.apache.log4j.Category;

/**
 * there are 50 redirection sets, each one is an index entry with names in an array in policy.
 * Element[i] holds the RedirectionParams for the set with the same index.
 * So when traversing the Redirection array - we need to use the name of the set in this order.
 *  ...
 *  String redirectionName = policy.getProtocolRedirectIndexNameArray().getName(i);
 *	RedirectSetParametersModel redirectSetParam = policy.getRedirectSetParamsList().get(i);
 *	      ....  and so on -
 */
public class RedirectSetParamsList  extends PrimitiveList
{
	/*logger*/
	private static Category logcat =  Category.getInstance(RedirectSetParamsList.class);

	/**
	 * Fills the list with Policy.MAX_REDIRECT_STRING_ARRAY default entries, so get(i) works for
	 * every set index before any load.
	 */
	public RedirectSetParamsList()
	{
		super(new ElementType("redirectionSetParams", RedirectSetParametersModel.class)); //$NON-NLS-1$
		if(logcat.isDebugEnabled())
		 {
		 	logcat.debug("creating all 50 redirect set params" );
		 }
		for (int i = 0; i < Policy.MAX_REDIRECT_STRING_ARRAY; i++)
		{
			add(new RedirectSetParametersModel());
		}
	}
	/**
	 * Resets only the sets that have a name at the same index; sets without a name keep their
	 * current settings. The name array must hold at least Policy.MAX_REDIRECT_STRING_ARRAY
	 * entries.
	 */
	public void convertOldRedirectSetToNew(ProtocolRedirectIndexNameArray protocolRedirectIndexNameArray)
	{
		String redirectNames[] = protocolRedirectIndexNameArray.getRedirectIndexNames();
		RedirectSetParametersModel rspm;
		for (int i = 0; i < Policy.MAX_REDIRECT_STRING_ARRAY; i++)
		{
			if (redirectNames[i] != null)
			{
				rspm = (RedirectSetParametersModel)get(i);
				rspm.resetRedirectSetParamsWhenConvertingOldPqb();
			}
		}
	}
	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		return null;
	}
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return super.toString();
	}

    /**
     * the UniqueID
     */
    private static final long serialVersionUID = -1;
}
