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

/*
 * This class holds a list of RedirectSetGUIModel s and manages add and
 * delete operations on the objects, and copies them back into the policy.
 * An empty list implies that there are no redirection sets specified.
 */

public class RedirectSetGuiModelList  {

	/**
	 * Every entry in redirectSetArray that was read from the policy remembers its policy slot
	 * through getOriginalIndexInPolicy; -1 marks a set added in the GUI that has not been written
	 * yet.
	 */
	private static Category logcat = Category
	.getInstance(RedirectSetGuiModelList.class);
	private String cannotDeleteErrorMessage;
	private final Policy policy;
	private final String PROTOCOL_HTTP_BROWSING = "HTTP Browsing";
	private final String PROTOCOL_HTTP_STREAMING = "HTTP Streaming";
	private final String PROTOCOL_RTSP_STREAMING = "RTSP Streaming";
	private VetoableChangeSupport vetoableRemoveNotification;
	private ArrayList<RedirectSetGUIModel> redirectSetArray;
	/**
	 * Filled by copyGuiModelToPolicyModel with each policy slot written or kept during that call.
	 * Any named policy slot missing from it is then removed from the policy.
	 */
	ArrayList<Integer> setIndexes;
	/**
	 * Maps a set's policy slot to its position in redirectSetArray at the last copy. Only sets
	 * that already existed in the policy are recorded.
	 */
	private HashMap<Integer,Integer> mapOriginalsetIndexToNewSetIndex;//Hashmap to store the mapping between orginal set index and new set index
	
	// Return Code
	private String[] responseCodeValues = { "301 Moved Permanently",
			"302 Found", "303 See Other", "304 Not Modified" };
	
	/**
	 * Slots kept back from redirection sets. The GUI refuses a new set once
	 * MAX_REDIRECT_STRING_ARRAY - 1 - notificationListSize sets exist.
	 */
	private int notificationListSize;
	/**
	 * Builds the GUI models from the redirection sets of the policy.
	 * 
	 * @param policy
	 * @param notificationListSize 
	 */
	public RedirectSetGuiModelList(Policy policy,int notificationListSize) {	
		this.policy = policy;
		this.notificationListSize = notificationListSize;
		
		this.redirectSetArray = new ArrayList<RedirectSetGUIModel>();
		mapOriginalsetIndexToNewSetIndex = new HashMap<Integer, Integer>();
		ProtocolRedirectIndexNameArray protocolRedirectIndexNameArray = policy
				.getProtocolRedirectIndexNameArray();
		String[] redirectNames = protocolRedirectIndexNameArray
				.getRedirectIndexNames();
		this.vetoableRemoveNotification = policy.getProtocolRedirectIndexNameArray().getVetoableRemoveNotification();
		// Policy slots are scanned in ascending order, so GUI positions follow policy slot order.
		// Empty (null) slots are skipped, which packs the GUI list: policy slots 0 and 3 become
		// GUI positions 0 and 1.
		for (int policyIndex = 0; policyIndex < Policy.MAX_REDIRECT_STRING_ARRAY; policyIndex++) {
			if (redirectNames[policyIndex] != null) {
				// The new model first receives a default name and default parameters. The call
				// below then overwrites them with the policy's name and values.
				RedirectSetGUIModel redirectSetGUIModel = addNewSetModelToGuiOnFreeIndex();
				updateSetGuiModelWithPolicyModel(policyIndex,
						redirectNames[policyIndex], redirectSetGUIModel, policy);
			}
		}
	}

	/**
	 * Adds a new redirect set with default parameters and an unused default
	 * name at the first free index of the GUI model.
	 * 
	 * @return RedirectSetGUIModel - the new RedirectSet, or null if the
	 *         maximum number of sets has been reached.
	 */
	public RedirectSetGUIModel addNewSetModelToGuiOnFreeIndex() {
		// get a new name
		String defaultName = "Redirection Set";
		int i = 0, j = 1;
		int k = 0;// free index in the Gui model
		int noOfSet = redirectSetArray.size();
		String[] setNames = new String[noOfSet];
		// k stops at the first null entry or at the end of the list. The new set is inserted
		// there, shifting any later entries up by one.
		for (; k < noOfSet && redirectSetArray.get(k) != null; k++) {
			// This check only runs while occupied entries are counted, so the limit is
			// MAX_REDIRECT_STRING_ARRAY - 1 - notificationListSize existing sets. With
			// notificationListSize 2, adding fails once k reaches MAX_REDIRECT_STRING_ARRAY - 3.
			if (k >= Policy.MAX_REDIRECT_STRING_ARRAY - 1-notificationListSize) {// no more
				// free Gui index for adding a new Redirection Set
				logcat.error("You cannot add more then "
						+ Policy.MAX_REDIRECT_STRING_ARRAY
						+ " Redirection sets");
				return null;
			}
		}
		for (i = 0; i < noOfSet; i++) {
			if (redirectSetArray.get(i) != null) {
				RedirectSetGUIModel redirectSetGuiModel = redirectSetArray
						.get(i);
				setNames[i] = redirectSetGuiModel.getSetName();
			}
		}

		String newSetName = defaultName + j;
		// Tries "Redirection Set1", "Redirection Set2", ... and keeps the first name no set uses.
		// If Set1 and Set2 exist, the new set becomes "Redirection Set3".
		for (; containsSet(newSetName, setNames)
				|| containsSet(newSetName, policy.getProtocolRedirectIndexNameArray().getRedirectIndexNames()); newSetName = defaultName + (++j))
			;

		RedirectSetGUIModel newRedirectSetGuiModel = addNewRedirectSetToGuiModelFromPolicyAt(k);
		// Defaults are applied before the name is set, so the reset cannot touch the chosen name.
		newRedirectSetGuiModel.resetRedirectSetParamsToDefault();
		newRedirectSetGuiModel.setSetName(newSetName);
		return newRedirectSetGuiModel;
	}

	public boolean canSetBeRenamed(RedirectSetGUIModel selectedRedirectSet) {

		if (checkIfSetIsDefaultSet(selectedRedirectSet)) {
			return false;
		} else {
			return true;
		}
	}

	public boolean checkIfSetIsDefaultSet(
			RedirectSetGUIModel selectedRedirectSet) {
		// A set counts as the default set only when its name is exactly "Default set", compared
		// case-sensitively.
		if (selectedRedirectSet.getSetName().compareTo("Default set") == 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Writes all sets of the GUI model into the policy and removes the
	 * policy sets that are no longer present in the GUI model.
	 */
	public boolean copyGuiModelToPolicyModel() {
		// Rebuilt on every call, so the removal pass below only keeps slots written or kept during
		// this call.
		setIndexes =new ArrayList<Integer>();
		int guiRedirectSetIndex=0;
		boolean copyOk = true;
		for ( guiRedirectSetIndex = 0; guiRedirectSetIndex < redirectSetArray.size(); guiRedirectSetIndex++) {
			RedirectSetGUIModel redirectSetGuiModel = redirectSetArray
					.get(guiRedirectSetIndex);
			// Existing sets keep their original policy slot. New sets get whatever slot the policy
			// assigns when the name is added.
			int copiedBefore = setIndexes.size();
			if (redirectSetGuiModel.getOriginalIndexInPolicy() != -1) {// the set is already present in the policy
				copyGuiUrlAndParametersToExistingPolicyModel(guiRedirectSetIndex,redirectSetGuiModel);
			} else {  // a new set added by the user
				copyGuiUrlAndParametersToNewPolicyModel(guiRedirectSetIndex,redirectSetGuiModel);
			}
			if (setIndexes.size() == copiedBefore) {
				copyOk = false;
				if (redirectSetGuiModel.getOriginalIndexInPolicy() != -1) {
					setIndexes.add(redirectSetGuiModel.getOriginalIndexInPolicy());
				}
			}

		}
		String[] redirectIndexNames = policy
				.getProtocolRedirectIndexNameArray().getRedirectIndexNames();
		// A slot of an existing set whose copy failed is kept in setIndexes, so it is not removed
		// here. The method returns false if any set could not be copied.
		for (int redirIndex = 0; redirIndex < Policy.MAX_REDIRECT_STRING_ARRAY; redirIndex++) {
			if (redirectIndexNames[redirIndex] != null
					&& !setIndexes.contains(redirIndex)) {
				try {
					policy.getProtocolRedirectIndexNameArray().remove(
							redirectIndexNames[redirIndex]);
				} catch (IllegalArgumentException e) {
					logcat.error(e, e);
				} catch (ItemNotFoundException e) {
					logcat.error(e, e);
				}
			}
		}

		return copyOk;
	}

	public RedirectSetGUIModel createRedirectSet() {
		return new RedirectSetGUIModel();
	}

	/**
	 * Get the message with which the last deletion of a set was refused.
	 * 
	 * @return to <code>cannotDeleteErrorMessage</code>
	 */
	public final String getCannotDeleteErrorMessage() {
		return cannotDeleteErrorMessage;
	}


	/**
	 * @return to <code>redirectSetArray</code>
	 */
	public final List<RedirectSetGUIModel> getRedirectSetGuiModelAsList() {
		// Returns the live list, not a copy. Changes made through it change this model directly.
		return  redirectSetArray ;
	}

	/**
	 * @return the responseCodeValues
	 */
	public final String[] getResponseCodeValues() {
		return responseCodeValues;
	}

	public boolean removeRedirectionSet(RedirectSetGUIModel selectedRedirectSet,int setIndex) {
		if (!canSetBeDeleted(selectedRedirectSet,setIndex)) {
			return false;
		}
		// Removal affects only the GUI list. The set leaves the policy on the next
		// copyGuiModelToPolicyModel, when its slot is not written.
		redirectSetArray.remove(setIndex);
		return true;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	public void verifySetNames() {

	}

	/**
	 * Verify that the key for subscriber ID Encryption of every set that
	 * encrypts the subscriber ID consists of 32 hexadecimal characters.
	 * 
	 * @throws IllegalArgumentException
	 *             naming the first set whose key failed the validation
	 */
	public void verifySubsEncrptKeyFormatOfAllSets()
			throws IllegalArgumentException {
		for (int i = 0; i < redirectSetArray.size(); i++) {
			RedirectSetGUIModel redirectSetGUIModel = redirectSetArray.get(i);
			String setName = redirectSetGUIModel.getSetName();
			Boolean isEncryptSubsId = redirectSetGUIModel
					.isEncryptSubsIdParam();
			String subsEncryptKeyString = redirectSetGUIModel
					.getRedirectSetEncryptKeyString();
			// A key is checked only when encryption is on for that set. For example,
			// "00112233445566778899aabbccddeeff" passes, while 31 characters or a "g" fails.
			if (isEncryptSubsId) {
				if ((subsEncryptKeyString.length() != 32)
						|| (!subsEncryptKeyString.matches("[0-9A-Fa-f]+"))) {
					throw new IllegalArgumentException("Invalid key for Subscriber ID Encryption found in the set " + "\"" + setName + "\". Key must contain "
							+ 32 + " HexaDecimal characters");
				}
			}
		}
	}

	/**
	 * Verify that the HTTP Browsing, RTSP Streaming and HTTP Streaming urls
	 * of every set are proper URLs. RTSP urls are checked as HTTP urls.
	 * 
	 * @throws MalformedURLException
	 *             naming the first url and set that failed the validation
	 */
	public void verifyUrlFormatOfAllSets() throws MalformedURLException {
		for (int i = 0; i < redirectSetArray.size();) {
			RedirectSetGUIModel redirectSetGUIModel = redirectSetArray.get(i);
			String setName = redirectSetGUIModel.getSetName();
			String httpUrlString = redirectSetGUIModel.getHttpUrl();
			try {
				new URL(httpUrlString);
			} catch (MalformedURLException e) {
				logcat.error("the string " + "\"" + httpUrlString + "\""
						+ " is an illegal URL", e);
				throw new MalformedURLException("the string " + "\""
						+ httpUrlString + "\"" + " in the set " + "\"" + setName + "\""
						+ " of HTTP Browsing URL is an illegal URL");
			}
			String rtspUrlString = redirectSetGUIModel.getRtspUrl();
			try {
				if (rtspUrlString.startsWith("rtsp://")) {
					rtspUrlString = "http://" + rtspUrlString.substring(7);// URL does not know rtsp, so check it as an http URL
				}
				new URL(rtspUrlString);
			} catch (MalformedURLException e) {
				logcat.error("the string " + "\"" + rtspUrlString + "\""
						+ " is an illegal URL", e);
				throw new MalformedURLException("the string " + "\""
						+ rtspUrlString + "\"" + " in the set " + "\"" + setName + "\""
						+ " of RTSP Streaming URL is an illegal URL");
			}
			String streamingURLString = redirectSetGUIModel.getStreamingURL();
			try {
				new URL(streamingURLString);
			} catch (MalformedURLException e) {
				logcat.error("the string " + "\"" + streamingURLString + "\""
						+ " is an illegal URL", e);
				throw new MalformedURLException("the string " + "\""
						+ streamingURLString + "\"" + " in the set " + "\"" + setName + "\""
						+ " of HTTP Streaming URL is an illegal URL");
			}
			// Reached only when all three URLs of the set parsed; the first bad URL ends the whole
			// check with an exception.
			i++;
		}
	}

	/**
	 * Inserts a new set at the given index of the GUI model.
	 */
	private RedirectSetGUIModel addNewRedirectSetToGuiModelFromPolicyAt(
			int setIndex) {
		RedirectSetGUIModel RedirectSetGUIModel = createRedirectSet(); 
		// Inserting at setIndex shifts the entries at and after that index, so stored GUI
		// positions of later sets move by one.
		redirectSetArray.add(setIndex, RedirectSetGUIModel);
		return RedirectSetGUIModel;
	}

	private boolean canSetBeDeleted(RedirectSetGUIModel selectedRedirectSet,int setIndex) {
		if (checkIfSetIsDefaultSet(selectedRedirectSet)) {
			// Each refusal overwrites this message, so it always describes the latest refused
			// deletion.
			cannotDeleteErrorMessage = "The Default set cannot be deleted";
			return false;
		} else {
			int setIndexToCheck = selectedRedirectSet
			.getOriginalIndexInPolicy();
			// Only sets already in the policy are offered to the veto listeners. The event carries
			// the policy slot as old value and -1 as new value. A set never written to the policy
			// can always be deleted unless it is the default set.
			if (setIndexToCheck != -1) {
				// ask the listeners whether the set may be removed from the policy
				try {
					vetoableRemoveNotification.fireVetoableChange("remove", setIndexToCheck, -1);
					return true;
				} catch (PropertyVetoException e1) {
					logcat.error(e1, e1);
					cannotDeleteErrorMessage = e1.getMessage();
					return false;
				}
			} else {
				// the set is present on the GUI but not the policy.
				return true;
			}

		}
	}

	/**
	 * Checks if a set with exactly the given name exists.
	 * 
	 * @param newSetName
	 * @return true - if the name is already used. false - otherwise.
	 */
	private boolean containsSet(String newSetName, String[] setNames) {
		int l = 0;
		for (; l < setNames.length; l++) {
			// Names are compared exactly and case-sensitively, so "redirection set1" does not
			// block "Redirection Set1".
			if (setNames[l] != null && setNames[l].compareTo(newSetName) == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes a set that already exists in the policy back to its original
	 * policy index.
	 * 
	 * @param guiRedirectSetindex
	 * @param redirectSetGuiModel
	 */
	private void copyGuiUrlAndParametersToExistingPolicyModel(
			int guiRedirectSetindex,RedirectSetGUIModel redirectSetGuiModel) {
		int originalIndexInPolicy = redirectSetGuiModel.getOriginalIndexInPolicy();
		RedirectSetParametersModel policyRedirectSetParametersModel = policy
				.getProtocolRedirectParams(originalIndexInPolicy);
	
		//Store the mapping between the original set index and the set index in the GuiModel
		mapOriginalsetIndexToNewSetIndex.put(originalIndexInPolicy, guiRedirectSetindex);
		
		try {
			// The name is written to the original slot first, which also renames the set if the
			// user changed it. If any step throws, the remaining steps and setIndexes.add are
			// skipped.
			policy.getProtocolRedirectIndexNameArray().set(
					redirectSetGuiModel.getSetName(), originalIndexInPolicy);

			saveTheUrlsInThePolicy(redirectSetGuiModel, originalIndexInPolicy);

			saveRedirectParametersInPolicy(redirectSetGuiModel,
					policyRedirectSetParametersModel);
			setIndexes.add(originalIndexInPolicy);
		} catch (IllegalArgumentException e) {
			logcat.error(e, e);
		} catch (DuplicateItemException e) {
			logcat.error(e, e);
		} catch (ItemNotFoundException e) {
			logcat.error(e, e);
		} catch (MalformedURLException e) {
			logcat.error(e, e);
		}
	}

	/**
	 * Adds a set that is not yet in the policy to the policy.
	 * 
	 * @param guiRedirectSetIndex
	 * @param redirectSetGuiModel
	 */ 
	private void copyGuiUrlAndParametersToNewPolicyModel(int guiRedirectSetIndex,RedirectSetGUIModel redirectSetGuiModel) {
		try {
			// The slot is found again by name right after adding, so set names must be unique for
			// the lookup to return this set's slot.
			policy.getProtocolRedirectIndexNameArray().add(
					redirectSetGuiModel.getSetName());
			// get the policy index of the new set
			int redirSetIndex = policy.getProtocolRedirectIndexNameArray()
					.getIndex(redirectSetGuiModel.getSetName());

			// get the corresponding policy model
			RedirectSetParametersModel redirectSetParametersModel = policy
					.getProtocolRedirectParams(redirSetIndex);

			saveTheUrlsInThePolicy(redirectSetGuiModel, redirSetIndex);
			saveRedirectParametersInPolicy(redirectSetGuiModel,
					redirectSetParametersModel);
			setIndexes.add(redirSetIndex);
			
		} catch (IllegalArgumentException e1) {
			logcat.error(e1, e1);
		} catch (DuplicateItemException e1) {
			logcat.error(e1, e1);
		} catch (ItemNotFoundException e1) {
			logcat.error(e1, e1);
		} catch (MalformedURLException e) {
			logcat.error(e, e);
		}
	}

	private void saveRedirectParametersInPolicy(
			RedirectSetGUIModel redirectSetGuiModel,
			RedirectSetParametersModel policyRedirectSetParametersModel) {
		// Reset first so that any policy field not copied below falls back to its default instead
		// of keeping an old value.
		policyRedirectSetParametersModel.resetRedirectSetParamsToDefault();

		policyRedirectSetParametersModel
				.setRedirectsetCookieString(redirectSetGuiModel
						.getRedirectSetCookieString());
		policyRedirectSetParametersModel
				.setRedirectSetFixedString(redirectSetGuiModel
						.getRedirectSetFixedString());
		policyRedirectSetParametersModel
				.setRedirectSetEncryptKeyString(redirectSetGuiModel
						.getRedirectSetEncryptKeyString());
		policyRedirectSetParametersModel
				.setRedirectReturnCode(redirectSetGuiModel
						.getRedirectReturnCode());

		policyRedirectSetParametersModel.setCookieParam(redirectSetGuiModel
				.isCookieParam());
		policyRedirectSetParametersModel.setFixStringParam(redirectSetGuiModel
				.isFixStringParam());
		policyRedirectSetParametersModel
				.setOriginalHostParam(redirectSetGuiModel
						.isOriginalHostParam());
		policyRedirectSetParametersModel
				.setOriginalParametersParam(redirectSetGuiModel
						.isOriginalParametersParam());
		policyRedirectSetParametersModel
				.setOriginalPortParam(redirectSetGuiModel
						.isOriginalPortParam());
		policyRedirectSetParametersModel
				.setOriginalUrlParam(redirectSetGuiModel
						.isOriginalUrlParam());
		policyRedirectSetParametersModel.setPpcNumParam(redirectSetGuiModel
				.isPpcNumParam());
		policyRedirectSetParametersModel
				.setReferrerParam(redirectSetGuiModel.isReferrerParam());
		policyRedirectSetParametersModel
				.setServiceIDParam(redirectSetGuiModel.isServiceIDParam());
		policyRedirectSetParametersModel
				.setSubscriberIDParam(redirectSetGuiModel
						.isSubscriberIDParam());
		policyRedirectSetParametersModel
				.setTimeStampParam(redirectSetGuiModel
						.isTimeStampParam());
		policyRedirectSetParametersModel
				.setRedirectReason(redirectSetGuiModel.isRedirectReason());
		policyRedirectSetParametersModel
				.setEncryptSubsIdParam(redirectSetGuiModel
						.isEncryptSubsIdParam());	
	}

	/**
	 * 
	 * @param redirectSetGuiModel
	 * @param IndexInPolicy 
	 * @throws ItemNotFoundException 
	 * @throws MalformedURLException 
	 */
	private void saveTheUrlsInThePolicy(RedirectSetGUIModel redirectSetGuiModel,
			int IndexInPolicy) throws ItemNotFoundException, MalformedURLException {
		// The protocol names must match the keys the policy uses; the same three constants are
		// used when reading URLs back.
		policy.setProtocolRedirectString(PROTOCOL_HTTP_BROWSING,
				IndexInPolicy, redirectSetGuiModel.getHttpUrl());
		policy.setProtocolRedirectString(PROTOCOL_HTTP_STREAMING,
				IndexInPolicy, redirectSetGuiModel.getStreamingURL());
		policy.setProtocolRedirectString(PROTOCOL_RTSP_STREAMING,
				IndexInPolicy, redirectSetGuiModel.getRtspUrl());
	}

	/**
	 * update redirect set GUI model with data from policy
	 * 
	 * @param setIndex
	 * @param setName
	 * @param redirectSetGUIModel
	 * @param policy
	 */
	private void updateSetGuiModelWithPolicyModel(int setIndex, String setName,
			RedirectSetGUIModel redirectSetGUIModel,Policy policy) {
		// Recorded before the reads that can fail, so the set keeps its policy slot even if its
		// URLs could not be read.
		redirectSetGUIModel.setOriginalIndexInPolicy(setIndex);
		try {
			redirectSetGUIModel.setHttpUrl(policy.getProtocolRedirectString(
					PROTOCOL_HTTP_BROWSING,
					setIndex));
			redirectSetGUIModel.setStreamingURL(policy.getProtocolRedirectString(
					PROTOCOL_HTTP_STREAMING,
					setIndex));
			redirectSetGUIModel.setRtspUrl(policy.getProtocolRedirectString(
					PROTOCOL_RTSP_STREAMING,
							setIndex));
		} catch (ItemNotFoundException e) {
			logcat.error(e, e);
		}
		RedirectSetParametersModel redirectSetParametersModel = policy
				.getProtocolRedirectParams(setIndex);
		redirectSetGUIModel.setSetName(setName);
		redirectSetGUIModel
				.setRedirectSetCookieString(redirectSetParametersModel
						.getRedirectsetCookieString());
		redirectSetGUIModel
				.setRedirectSetFixedString(redirectSetParametersModel
						.getRedirectSetFixedString());
		redirectSetGUIModel
				.setRedirectSetEncryptKeyString(redirectSetParametersModel
						.getRedirectSetEncryptKeyString());
		redirectSetGUIModel
				.setRedirectReturnCode(redirectSetParametersModel
						.getRedirectReturnCode());

		redirectSetGUIModel.setCookieParam(redirectSetParametersModel
				.isCookieParam());
		redirectSetGUIModel.setRedirectReason(redirectSetParametersModel.isRedirectReason());
		redirectSetGUIModel.setFixStringParam(redirectSetParametersModel
				.isFixStringParam());
		redirectSetGUIModel
				.setOriginalHostParam(redirectSetParametersModel
						.isOriginalHostParam());
		redirectSetGUIModel
				.setOriginalParametersParam(redirectSetParametersModel
						.isOriginalParametersParam());
		redirectSetGUIModel
				.setOriginalPortParam(redirectSetParametersModel
						.isOriginalPortParam());
		redirectSetGUIModel
				.setOriginalUrlParam(redirectSetParametersModel
						.isOriginalUrlParam());
		redirectSetGUIModel.setPpcNumParam(redirectSetParametersModel
				.isPpcNumParam());
		redirectSetGUIModel
				.setReferrerParam(redirectSetParametersModel.isReferrerParam());
		redirectSetGUIModel
				.setServiceIDParam(redirectSetParametersModel
						.isServiceIDParam());
		redirectSetGUIModel
				.setSubscriberIDParam(redirectSetParametersModel
						.isSubscriberIDParam());
		redirectSetGUIModel
				.setTimeStampParam(redirectSetParametersModel
						.isTimeStampParam());
		redirectSetGUIModel
		.setEncryptSubsIdParam(redirectSetParametersModel
				.isEncryptSubsIdParam());
	}


	/**
	 * Finds a set by name rather than by identity. Returns the first matching position, or -1 when
	 * no set has that name.
	 */
	int getIndex(RedirectSetGUIModel selectedRedirectSet) {
		int result = -1;
		for(int i = 0;i<redirectSetArray.size();i++) {
			RedirectSetGUIModel tempModel = redirectSetArray.get(i);
			String name = tempModel.getSetName();
			if(name.equals(selectedRedirectSet.getSetName())) {
				result = i;
				break;
			}
		}
		return result;
	}

}
