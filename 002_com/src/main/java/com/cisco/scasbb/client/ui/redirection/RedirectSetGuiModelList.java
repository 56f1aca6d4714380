package com.cisco.scasbb.client.ui.redirection;

import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.management.RedirectSetParametersModel;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.ProtocolRedirectIndexNameArray;

import java.beans.PropertyVetoException;
import java.beans.VetoableChangeSupport;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Category;

/**
 * Keeps the GUI list of redirect sets in step with the policy's redirect index array: it loads the
 * sets in the constructor and writes them back in copyGuiModelToPolicyModel.
 */
public class RedirectSetGuiModelList {
	/**
	 * The logcat of this class.
	 */
	private static Category logcat = Category.getInstance(RedirectSetGuiModelList.class);
	
	/**
	 * the error message if cannot delete a set
	 */
	private String cannotDeleteErrorMessage;

	/**
	 * the current Policy Model.
	 */
	private final Policy policy;

	private final String PROTOCOL_HTTP_BROWSING = "HTTP Browsing";

	private final String PROTOCOL_HTTP_STREAMING = "HTTP Streaming";

	private final String PROTOCOL_RTSP_STREAMING = "RTSP Streaming";

	/**
	 * The vetoable object 
	 */
	private VetoableChangeSupport vetoableRemoveNotification;

	/**
	 * The redirect sets.
	 */
	private ArrayList<RedirectSetGUIModel> redirectSetArray;
	
	/**
	 * The policy indexes of the sets written by the last copy to the policy
	 */
    ArrayList<Integer> setIndexes;
    
    /**
     * a hashMap that connects between the original set index in policy to the new set index in the result GUI
     */
	private HashMap<Integer,Integer> mapOriginalsetIndexToNewSetIndex;
    
	/**
	 * The position of each code in this list is not tied to the stored return code anywhere in the
	 * shown code, so the mapping depends on the caller.
	 */
	private String[] responseCodeValues = { "301 Moved Permanently", "302 Found", "303 See Other", "304 Not Modified" };

	/**
	 * The amount of reserved spaces of the notification list
	 */
	private int notificationListSize;


	/**
	 * C'tor
	 * @param policy
	 * @param notificationListSize
	 */
	public RedirectSetGuiModelList(Policy policy,int notificationListSize) {
		this.policy = policy;
		this.notificationListSize = notificationListSize;
		this.redirectSetArray = new ArrayList<RedirectSetGUIModel>();
		this.mapOriginalsetIndexToNewSetIndex=new HashMap<Integer, Integer>();
		ProtocolRedirectIndexNameArray protocolRedirectIndexNameArray= policy.getProtocolRedirectIndexNameArray();
		String redirectNames[] = protocolRedirectIndexNameArray.getRedirectIndexNames();
		this.vetoableRemoveNotification=policy.getProtocolRedirectIndexNameArray().getVetoableRemoveNotification();
		
		// Scans every policy slot; a null name is an unused slot. The GUI index of a set can
		// therefore differ from its policy index, which is kept in originalIndexInPolicy.
		for (int policyIndex = 0; policyIndex < Policy.MAX_REDIRECT_STRING_ARRAY; policyIndex++) {
			if (redirectNames[policyIndex] != null) {
				// Adding resets the set to defaults with a generated name, and the next call then
				// overwrites it with the policy values and name.
				RedirectSetGUIModel redirectSetGUIModel = this.addNewSetModelToGuiOnFreeIndex();
				this.updateSetGuiModelWithPolicyModel(policyIndex, redirectNames[policyIndex], redirectSetGUIModel,
						policy);
			}
		}
	}

	/**
	 * adds another set to the GUI. the GUI description to set name is "Redirection Set" + INDEX
	 * @return the new RedirectionSetModel
	 */
	public RedirectSetGUIModel addNewSetModelToGuiOnFreeIndex() {
		String defaultName = "Redirection Set";
		int unusedIndex = 1;
		int setfreeIndex = 0;
		int size = this.redirectSetArray.size();
		String[] setNames = new String[size];

		// Moves past the non-null entries to the first free position, but stops with null once the
		// index reaches MAX_REDIRECT_STRING_ARRAY minus 1 minus notificationListSize. For example,
		// with a maximum of 10 and 2 reserved slots it stops at index 7, so the limit keeps one
		// slot and the reserved notification slots free.
		while ((setfreeIndex < size) && this.redirectSetArray.get(setfreeIndex) != null) {
			if (setfreeIndex >= Policy.MAX_REDIRECT_STRING_ARRAY
					- 1 - this.notificationListSize) {
				logcat.error("You cannot add more then " 
						+ Policy.MAX_REDIRECT_STRING_ARRAY + " Redirection sets");
				return null;
			}
			setfreeIndex++;

		}

		for (int i = 0; i < size; i++) {
			if (this.redirectSetArray.get(i) != null) {
				RedirectSetGUIModel redirectSetGuiModel = (RedirectSetGUIModel) this.redirectSetArray
				.get(i);
				setNames[i] = redirectSetGuiModel.getSetName();
			}
		}
		// Picks the lowest number that neither a set nor the policy uses. With "Redirection Set1"
		// and "Redirection Set2" present, this gives "Redirection Set3".
		while (containsSet(defaultName + unusedIndex, setNames)
				|| containsSet(defaultName + unusedIndex, this.policy.getProtocolRedirectIndexNameArray().getRedirectIndexNames())) {
			unusedIndex++;
		}
		// Inserts at setfreeIndex, so any later entries shift up by one.
		RedirectSetGUIModel newRedirectSetGuiModel = addNewRedirectSetToGuiModelFromPolicyAt(setfreeIndex);
		newRedirectSetGuiModel.resetRedirectSetParamsToDefault();
		newRedirectSetGuiModel.setSetName(defaultName + unusedIndex);
		return newRedirectSetGuiModel;

	}

	/***
	 * determines if the set can be renamed. only the default set cannot be
	 * renamed.
	 * 
	 * @param selectedRedirectSet
	 *            the set to check.
	 * @return true if the set can be renamed. false otherwise.
	 */
	public boolean canSetBeRenamed(RedirectSetGUIModel selectedRedirectSet) {

		if (checkIfSetIsDefaultSet(selectedRedirectSet)) {
			return false;
		}
		return true;
    }

     
	/**
	 * check if the set is the Default set
	 * @param selectedRedirectSet set model to check
	 * @return if the selectedRedirectSet is the default set.
	 */
	public boolean checkIfSetIsDefaultSet(
			RedirectSetGUIModel selectedRedirectSet) {
		// Matched by name only: a set renamed to "Default set" is treated as the default set as
		// well.
		if (selectedRedirectSet.getSetName().compareTo("Default set") == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * moves the data from the GUI to the policy. the results are updating to the policy. 
	 * in addition, deletes unused data from the policy
	 * @return true if copy properly. false otherwise.
	 */
	public boolean copyGuiModelToPolicyModel(){
		this.setIndexes = new ArrayList<Integer>();
		boolean copyOk = true;
		// Every set must be written before the cleanup below, because the cleanup removes any
		// policy name whose index was not recorded in setIndexes.
		for (int guiRedirectSetIndex=0;guiRedirectSetIndex<this.redirectSetArray.size(); guiRedirectSetIndex++){
			RedirectSetGUIModel redirectSetGuiModel = redirectSetArray.get(guiRedirectSetIndex);
			int copiedBefore = this.setIndexes.size();
			if (redirectSetGuiModel.getOriginalIndexInPolicy()!=-1){
				copyGuiUrlAndParametersToExistingPolicyModel(guiRedirectSetIndex, redirectSetGuiModel);
			} else{
				copyGuiUrlAndParametersToNewPolicyModel(guiRedirectSetIndex, redirectSetGuiModel);
			}
			if (this.setIndexes.size() == copiedBefore) {
				copyOk = false;
				if (redirectSetGuiModel.getOriginalIndexInPolicy() != -1) {
					this.setIndexes.add(redirectSetGuiModel.getOriginalIndexInPolicy());
				}
			}

		}
		String[] redirectIndexNames =policy.getProtocolRedirectIndexNameArray().getRedirectIndexNames();
		for (int redirIndex=0;redirIndex<Policy.MAX_REDIRECT_STRING_ARRAY;redirIndex++){
			// Names recorded in setIndexes are kept, including those of existing sets whose copy
			// threw an exception. Names left out, such as sets deleted in the GUI, are removed.
			if (redirectIndexNames[redirIndex]==null) continue;
			if (!this.setIndexes.contains(redirIndex)){
				try {
					this.policy.getProtocolRedirectIndexNameArray().remove(redirectIndexNames[redirIndex]);
				} catch (IllegalArgumentException e) {
					logcat.error(e,e);
				} catch (ItemNotFoundException e) {
					logcat.error(e,e);
				}
			}
		}
		
		// Returns false when a set could not be copied; failed removals are only logged.
		return copyOk;
	}
	
	/**
	 * create new redirect set model.
	 * @return new redirect set model
	 */
	public RedirectSetGUIModel createRedirectSet() {
		return new RedirectSetGUIModel();
	}
	
	/**
	 * Getter of the property <tt>cannotDeleteErrorMessage</tt>
	 * @return  Returns the cannotDeleteErrorMessage.
	 * @uml.property  name="cannotDeleteErrorMessage"
	 */
	public final String getCannotDeleteErrorMessage() {
		return cannotDeleteErrorMessage;
	}


	/**
	 * Getter of the property <tt>redirectSetGuiModelList</tt>
	 * @return  Returns the redirectSetGuiModelList.
	 * @uml.property  name="redirectSetGuiModelList"
	 */
	public final List<RedirectSetGUIModel> getRedirectSetGuiModelAsList() {
		// Returns the internal list itself, so changes by the caller change this model.
		return this.redirectSetArray;
	}

	/**
	 * the response codes as string.
	 * Getter of the property <tt>responseCodeValues</tt>
	 * @return  Returns the responseCodeValues.
	 * @uml.property  name="responseCodeValues"
	 */
	public final String[] getResponseCodeValues() {
		return this.responseCodeValues;
	}

	

	/**
	 * remove the redirection set from the GUI. 
	 * @param selectedRedirectSet, the set that removed. 
	 * @param setindex the index of the set in the guimodel 
	 * @return true if remove the set. false otherwise.
	 */
	public boolean removeRedirectionSet(RedirectSetGUIModel selectedRedirectSet,int setindex) {

		if (!canSetBeDeleted(selectedRedirectSet,setindex)) {
			return false;
		}
		// Removes only from the GUI list; the policy entry is removed when
		// copyGuiModelToPolicyModel runs next.
		this.redirectSetArray.remove(setindex);
		return true;
	}

	/**
	 *@see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return super.toString();
	}


	public void verifySetNames() {
	}
	
	/**
	 * Stops at the first bad URL and throws an exception naming the set and the protocol, so a
	 * caller can show which field to fix.
	 */
	public void verifyUrlFormatOfAllSets() throws MalformedURLException {
		for (int i = 0; i < this.redirectSetArray.size(); i++) {
			RedirectSetGUIModel redirectSetGUIModel = redirectSetArray.get(i);
			String setName = redirectSetGUIModel.getSetName();
			String httpUrlString = redirectSetGUIModel.getHttpUrl();
			try {
				new URL(httpUrlString);
			} catch (MalformedURLException e) {
				logcat.error("the string \""
						+ httpUrlString + "\" is an illegal URL", e);
				throw (new MalformedURLException("the string \"" + httpUrlString + "\" in the set \"" 
						+ setName + "\" of HTTP Browsing URL is an illegal URL"));
			}
			String rtspUrlString = redirectSetGUIModel.getRtspUrl();
			try {
				// java.net.URL has no rtsp handler, so the URL is checked as http
				if (rtspUrlString.startsWith("rtsp://")){
					rtspUrlString = "http://" + rtspUrlString.substring(7);
				}
				new URL(rtspUrlString);
			} catch (MalformedURLException e) {
				logcat.error("the string "
						+ "\"" + rtspUrlString + "\" is an illegal URL", e);
				throw (new MalformedURLException("the string \"" + rtspUrlString + "\" in the set \"" 
						+ setName + "\" of RTSP Streaming URL is an illegal URL"));
			}
			String streamingURLString = redirectSetGUIModel.getStreamingURL();
			try {
				new URL(streamingURLString);
			} catch (MalformedURLException e) {
				logcat.error("the string "
						+ "\"" + streamingURLString + "\" is an illegal URL", e);
				throw (new MalformedURLException("the string \"" + streamingURLString + "\" in the set \"" 
						+ setName + "\" of HTTP Streaming URL is an illegal URL"));
			}
		}
	}

    
	/**
	 * Adds another set to the redirect set array in the GUI, 
	 * on the set index
	 * @param setIndex
	 */
	private RedirectSetGUIModel addNewRedirectSetToGuiModelFromPolicyAt(
			int setIndex) {
		
		RedirectSetGUIModel redirectSetGUIModel = this.createRedirectSet();
		this.redirectSetArray.add(setIndex, redirectSetGUIModel);
		return redirectSetGUIModel;

	}

	/**
	 * determines whether the set can be deleted. the program can not delete a
	 * set if:
	 * <UL>
	 * <LI> the original is default set.
	 * <LI> the removal of the set is vetoed - if used in pools.
	 * </UL>
	 * 
	 * @param selectedRedirectSet
	 *            the set to check
	 * @return true if the set can be deleted. false otherwise.
	 */
	private boolean canSetBeDeleted(RedirectSetGUIModel selectedRedirectSet,int setIndex) {
		if (checkIfSetIsDefaultSet(selectedRedirectSet)) {
			this.cannotDeleteErrorMessage = "The Default set cannot be deleted";
			return false;
		}
		int setIndexToCheck = selectedRedirectSet.getOriginalIndexInPolicy();
		if (setIndexToCheck != -1) {
			try {
				// Lets listeners on the policy refuse the removal of an existing set by throwing
				// PropertyVetoException; the message of that exception becomes the error text. A
				// new set, with index -1, is never vetoed.
				this.vetoableRemoveNotification.fireVetoableChange("remove",setIndexToCheck,-1);
				
			} catch (PropertyVetoException e1) {
				logcat.error(e1,e1);
				this.cannotDeleteErrorMessage = e1.getMessage();
				return false;
			}
		}

		return true;
	}

	/**
	 * returns if the name is in the set.
	 * 
	 * @param name
	 *            the name to check
	 * @param setNames
	 *            the set names
	 * @return true if the set name is in the set names. false otherwise.
	 * 
	 */
	private boolean containsSet(String name, String[] setNames) {
		for (int i = 0; i < setNames.length; i++) {
			// Entries for null GUI slots and free policy slots are null and are skipped.
			if (setNames[i] != null && setNames[i].compareTo(name)==0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * moves the data from the gui to an existing set in the policy.
	 * @param guiRedirectSetindex
	 * @param redirectSetGuiModel
	 */
	private void copyGuiUrlAndParametersToExistingPolicyModel(
			int guiRedirectSetindex, RedirectSetGUIModel redirectSetGuiModel) {
		int originalIndexInPolicy = redirectSetGuiModel.getOriginalIndexInPolicy();
		RedirectSetParametersModel policyRedirectSetParametersModel = policy.getProtocolRedirectParams(originalIndexInPolicy);
		// Stores the mapping from the old policy index to the GUI position; the copy itself writes
		// back to the same policy index.
		this.mapOriginalsetIndexToNewSetIndex.put(originalIndexInPolicy,guiRedirectSetindex);
		try {
			// Writes the name, which may have been changed in the GUI, at the set's original
			// index. If this throws, the index is not added here; copyGuiModelToPolicyModel then
			// records it so the cleanup keeps that entry.
			policy.getProtocolRedirectIndexNameArray().set(redirectSetGuiModel.getSetName(), originalIndexInPolicy);
			saveTheUrlsInThePolicy(redirectSetGuiModel, originalIndexInPolicy);
			saveRedirectParametersInPolicy(redirectSetGuiModel, policyRedirectSetParametersModel);
			this.setIndexes.add(originalIndexInPolicy);
		} catch (IllegalArgumentException e) {
			logcat.error(e,e);
		} catch (DuplicateItemException e) {
			logcat.error(e,e);
		} catch (ItemNotFoundException e) {
			logcat.error(e,e);
		} catch (MalformedURLException e) {
			logcat.error(e,e);
		}
	}

	/**
	 * moves the data from the gui to a new set in the policy.
	 * @param guiRedirectSetIndex
	 * @param redirectSetGuiModel
	 */
	private void copyGuiUrlAndParametersToNewPolicyModel(int guiRedirectSetIndex,
			RedirectSetGUIModel redirectSetGuiModel) {
		try {
			// Adds the name first so the policy gives it an index, then looks up that index by the
			// same name. Two sets with the same name therefore collide here with
			// DuplicateItemException.
			this.policy.getProtocolRedirectIndexNameArray().add(redirectSetGuiModel.getSetName());
			int redirSetIndex = this.policy.getProtocolRedirectIndexNameArray().getIndex(redirectSetGuiModel.getSetName());
			RedirectSetParametersModel rspm = policy.getProtocolRedirectParams(redirSetIndex);
			saveTheUrlsInThePolicy(redirectSetGuiModel, redirSetIndex);
			saveRedirectParametersInPolicy(redirectSetGuiModel, rspm);
			this.setIndexes.add(redirSetIndex);
		} catch (IllegalArgumentException e1) {
			logcat.error(e1,e1);
		} catch (DuplicateItemException e1) {
			logcat.error(e1,e1);
		} catch (ItemNotFoundException e1) {
			logcat.error(e1,e1);
		} catch (MalformedURLException e) {
			logcat.error(e,e);
		}
	}

	/**
	 * save all redirect parameters for a specific policy in the policy.
	 * @param redirectSetGuiModel
	 * @param policyRedirectSetParametersModel
	 */
	private void saveRedirectParametersInPolicy(
			RedirectSetGUIModel redirectSetGuiModel,
			RedirectSetParametersModel policyRedirectSetParametersModel) {
		// Resets all values first so no old value stays in the policy model; every field is then
		// set again from the GUI.
		policyRedirectSetParametersModel.resetRedirectSetParamsToDefault();
		policyRedirectSetParametersModel.setRedirectsetCookieString(redirectSetGuiModel.getRedirectSetCookieString());
		policyRedirectSetParametersModel.setRedirectSetFixedString(redirectSetGuiModel.getRedirectSetFixedString());
		policyRedirectSetParametersModel.setRedirectReturnCode(redirectSetGuiModel.getRedirectReturnCode());
		policyRedirectSetParametersModel.setCookieParam(redirectSetGuiModel.isCookieParam());
		policyRedirectSetParametersModel.setFixStringParam(redirectSetGuiModel.isFixStringParam());
		policyRedirectSetParametersModel.setOriginalHostParam(redirectSetGuiModel.isOriginalHostParam());
		policyRedirectSetParametersModel.setOriginalParametersParam(redirectSetGuiModel.isOriginalParametersParam());
		policyRedirectSetParametersModel.setOriginalPortParam(redirectSetGuiModel.isOriginalPortParam());
		policyRedirectSetParametersModel.setOriginalUrlParam(redirectSetGuiModel.isOriginalUrlParam());
		policyRedirectSetParametersModel.setPpcNumParam(redirectSetGuiModel.isPpcNumParam());
		policyRedirectSetParametersModel.setReferrerParam(redirectSetGuiModel.isReferrerParam());
		policyRedirectSetParametersModel.setServiceIDParam(redirectSetGuiModel.isServiceIDParam());
		policyRedirectSetParametersModel.setSubscriberIDParam(redirectSetGuiModel.isSubscriberIDParam());
		policyRedirectSetParametersModel.setTimeStampParam(redirectSetGuiModel.isTimeStampParam());
		policyRedirectSetParametersModel.setRedirectReason(redirectSetGuiModel.isRedirectReason());
	}

	/**
	 * save all the URLs of the set in the GUI (HTTP, RTSP and HTTP streaming)
	 * @param redirectSetGuiModel
	 * @param IndexInPolicy
	 * @throws ItemNotFoundException
	 * @throws MalformedURLException
	 */
	private void saveTheUrlsInThePolicy(RedirectSetGUIModel redirectSetGuiModel,
			int IndexInPolicy) throws ItemNotFoundException, MalformedURLException {
			policy.setProtocolRedirectString(PROTOCOL_HTTP_BROWSING, IndexInPolicy,redirectSetGuiModel.getHttpUrl());
			policy.setProtocolRedirectString(PROTOCOL_HTTP_STREAMING, IndexInPolicy,redirectSetGuiModel.getStreamingURL());
			policy.setProtocolRedirectString(PROTOCOL_RTSP_STREAMING, IndexInPolicy,redirectSetGuiModel.getRtspUrl());
	}

	/**
	 * update the redirectSetGUIModel with the data in the policy.
	 * 
	 * @param setIndex
	 *            the index of the set.
	 * @param setName
	 *            the name of the set in the policy.
	 * @param redirectSetGUIModel
	 *            the set GUI model.
	 * @param policy
	 *            the policy to get the values from.
	 */
	private void updateSetGuiModelWithPolicyModel(int setIndex, String setName,
			RedirectSetGUIModel redirectSetGUIModel, Policy policy) {

		// Records the policy index so a later save overwrites this slot instead of adding a new
		// one, and so deletion can check for a veto.
		redirectSetGUIModel.setOriginalIndexInPolicy(setIndex);

		// If the URL lookup fails, only the URLs keep their defaults; the name and parameters
		// below are still loaded.
		try {
			redirectSetGUIModel.setHttpUrl(policy.getProtocolRedirectString(
					PROTOCOL_HTTP_BROWSING, setIndex));
			redirectSetGUIModel.setStreamingURL(policy
					.getProtocolRedirectString(PROTOCOL_HTTP_STREAMING,
							setIndex));
			redirectSetGUIModel.setRtspUrl(policy.getProtocolRedirectString(
					PROTOCOL_RTSP_STREAMING, setIndex));
		} catch (ItemNotFoundException e) {
			logcat.error(e,e);
		}
		RedirectSetParametersModel redirectSetParametersModel = policy
				.getProtocolRedirectParams(setIndex);
		redirectSetGUIModel.setSetName(setName);
		redirectSetGUIModel.setRedirectSetCookieString(redirectSetParametersModel
						.getRedirectsetCookieString());
		redirectSetGUIModel
				.setRedirectSetFixedString(redirectSetParametersModel
						.getRedirectSetFixedString());
		redirectSetGUIModel
				.setRedirectReturnCode(redirectSetParametersModel
						.getRedirectReturnCode());
		redirectSetGUIModel.setCookieParam(redirectSetParametersModel
						.isCookieParam());
		
		redirectSetGUIModel.setRedirectReason(redirectSetParametersModel
				.isRedirectReason());		
		redirectSetGUIModel.setFixStringParam(redirectSetParametersModel
						.isFixStringParam());
		redirectSetGUIModel
				.setOriginalHostParam(redirectSetParametersModel
						.isOriginalHostParam());
		redirectSetGUIModel
				.setOriginalParametersParam(redirectSetParametersModel
						.isOriginalParametersParam());
		redirectSetGUIModel.setOriginalPortParam(redirectSetParametersModel
						.isOriginalPortParam());
		redirectSetGUIModel.setOriginalUrlParam(redirectSetParametersModel
						.isOriginalUrlParam());
		redirectSetGUIModel.setPpcNumParam(redirectSetParametersModel
						.isPpcNumParam());
		redirectSetGUIModel
				.setReferrerParam(redirectSetParametersModel
						.isReferrerParam());
		redirectSetGUIModel
				.setServiceIDParam(redirectSetParametersModel
						.isServiceIDParam());
		redirectSetGUIModel
				.setSubscriberIDParam(redirectSetParametersModel
						.isSubscriberIDParam());
		redirectSetGUIModel
				.setTimeStampParam(redirectSetParametersModel
						.isTimeStampParam());
	}

	/**
	 * returns the index of the set in the GUI list, by its name. or -1 if the set is not in the list.
	 * 
	 * @param selectedRedirectSet
	 * @return the index of the set, or -1
	 */
	int getIndex(RedirectSetGUIModel selectedRedirectSet) {

		int result = -1;
		for (int i = 0; i < this.redirectSetArray.size(); i++) {

			RedirectSetGUIModel redirectSetGUIModel = (RedirectSetGUIModel) this.redirectSetArray
					.get(i);
			String name = redirectSetGUIModel.getSetName();
			// Matched by name, so it returns the first set with that name; any later set with the
			// same name is never found.
			if (name.equals(selectedRedirectSet.getSetName())) {
				result = i;
				break;
			}
		}
		return result;
	}

}
