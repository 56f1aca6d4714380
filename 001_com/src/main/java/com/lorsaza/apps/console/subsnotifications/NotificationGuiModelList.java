/*
 * Keeps an editable list of notification set models for the notification editor and moves them
 * between that list and the policy's subscriber redirection array. The constructor loads the
 * policy profiles into set models. The editor then adds sets at the first free position with a
 * generated unique name. It removes a set only after checking for protected indexes, rule
 * references and vetoes from listeners on the policy. copyGuiModelToPolicyModel writes the list
 * back: it validates names, enforces a per-package cap on periodic conditional redirect profiles,
 * updates or creates one policy profile per set, then deletes policy profiles that no set wrote.
 */
package com.lorsaza.apps.console.subsnotifications;

import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.PolicyInconsistencyException;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.ServiceRuleArray;
import com.lorsaza.apps.engage.policy.SubscriberRedirection;
import com.lorsaza.apps.engage.policy.SubscriberRedirectionArray;

import java.beans.PropertyVetoException;
import java.beans.VetoableChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Category;

/**
 * GUI ListModel for the NotificationEditor screen. This class play a role of model in MVC pattern.
 * 
 */

public class NotificationGuiModelList {
    
    /*********  ComboBox stuff  ***********/
	private String[] notificationTypeValues = {"Redirect", "Notification"};
	/**
	 * Labels shown for the periodic activation methods; their positions match the
	 * HOW_TO_ACTIVE_PERIODICALLY_*_GUI_INDEX constants 0 to 2 and the values in the policy-to-GUI
	 * index map.
	 */
	private String[] periodicallyType = new String[]{"Seconds", "Triggering events (e.g. Subscriber clicks)", "KBytes"};
	public static final int HOW_TO_ACTIVE_PERIODICALLY_SECOND_GUI_INDEX = 0;
	public static final int HOW_TO_ACTIVE_PERIODICALLY_EVENTS_GUI_INDEX = 1;
	public static final int HOW_TO_ACTIVE_PERIODICALLY_KBYTES_GUI_INDEX= 2;
	/**
	 * Maps a policy activation-frequency value to its position in periodicallyType; for example, 4
	 * maps to 1, the triggering-events label. It is filled once by
	 * createMappingPeriodicallyActionIndex.
	 */
	private HashMap<Integer, Integer> mapHowToActivePeriodicallyPolicyIndexToGuiIndex;
	/**
	 * Sets in editor order. A set whose original policy index is -1 has not been saved to the
	 * policy yet, and sets at 0, 1 and 2 are protected from deletion.
	 */
	private ArrayList<NotificationSetGuiModel> notificationArray;
	private Policy policy;
	/**
	 * Taken from the policy's subscriber redirection array; CanSetBeDeleted fires a remove event
	 * through it so policy listeners can refuse a deletion.
	 */
	private VetoableChangeSupport vetoableRemoveNotification;
	/**
	 * Reason for the last refused deletion. It is written only when a deletion is refused and is
	 * never cleared, so read it right after removeNotificationSet returns false.
	 */
	private String cannotDeleteErrorMessage;
    
    private static Category logcat = Category.getInstance(NotificationGuiModelList.class);

	/**
	 * policy and notificationArray must be assigned before loading, because loading builds set
	 * models from the policy field and inserts them into this list.
	 */
	public NotificationGuiModelList(Policy policy){
	    this.policy = policy;
	    notificationArray =  new ArrayList<NotificationSetGuiModel>();
	    mapHowToActivePeriodicallyPolicyIndexToGuiIndex = new HashMap<Integer, Integer>();
	    createMappingPeriodicallyActionIndex();
	    updateNotificationGuiModelFromPolicyModel(policy);
	    vetoableRemoveNotification = policy.getSubscriberRedirectionArray().getVetoableRemoveNotification();
	}

    /**
     * Create a mapping between GUI index of how to active periodically action and Model index of periodically actions.
     */
    private void createMappingPeriodicallyActionIndex(){
        // Magic number here...
        // Policy model index 3.4.5 <==->  Gui model index 0.1.2
        mapHowToActivePeriodicallyPolicyIndexToGuiIndex.put(3, 0); // How to active Periodically In Seconds
        mapHowToActivePeriodicallyPolicyIndexToGuiIndex.put(4, 1); // How to active Periodically In Event
        mapHowToActivePeriodicallyPolicyIndexToGuiIndex.put(5, 2); //How to active Periodically In Kbytes
    }
    
    /**
     * update the model with details from SubscriberRedirectionArray.
     */
    private void updateNotificationGuiModelFromPolicyModel(Policy policy){
        SubscriberRedirectionArray guiSubNotificationsArr = policy.getSubscriberRedirectionArray();
	    ListIterator notifIterator = guiSubNotificationsArr.listIterator();
	    while(notifIterator.hasNext()){
	        SubscriberRedirection policyNotif = (SubscriberRedirection)notifIterator.next();
	        // Each profile gets a default set inserted at the first free position with
	        // redirectSize 1. updateSetGuiModelWithPolicyModel then overwrites that set with the
	        // profile's values, including the generated name.
	        NotificationSetGuiModel newNotificationSet = addNewModelToGuiOnFreeIndex(1);
	        int indexInNotificationArray = notificationArray.indexOf(newNotificationSet);
	        updateSetGuiModelWithPolicyModel(policyNotif , newNotificationSet, policy);
	    }
	}

	/**
	 * Copies each field of one policy profile into a set model. The stored policy index is what
	 * marks the set as saved, and it drives the protected-set and rule checks. The policy's white
	 * URL list replaces the default list added by the reset.
	 */
	private void updateSetGuiModelWithPolicyModel(SubscriberRedirection policyNotif, NotificationSetGuiModel newNotificationSet, Policy policy) {
        newNotificationSet.setOriginalIndexInPolicy(policyNotif.getIndex());
	    newNotificationSet.setNotificationName(policyNotif.getName());
	    newNotificationSet.setNotificationType(policyNotif.getRedirectProfileType());
	    newNotificationSet.setRedirectSetIndex(policyNotif.getRedirectSetIndex());
	    newNotificationSet.setHowToActiveMethod(policyNotif.getActivationFrequency());
	    newNotificationSet.setPeriodicallyValue(policyNotif.getPeriodicallyValue());
	    newNotificationSet.setDismissalUrl(policyNotif.getDismissalUrl());
	    newNotificationSet.setFlowType(policyNotif.getActivationTrigger());
	    newNotificationSet.setWhiteUrlList(policyNotif.getWhiteUrlList());
	    newNotificationSet.setRateLimitValue(policyNotif.getRateLimitValue());
	    newNotificationSet.setAcrossLoginValue(policyNotif.getAcrossLoginValue());
	    newNotificationSet.setEnableRateLimitBox(policyNotif.getEnableRateLimit());
	}

	/**
	 * Inserts at setIndex and shifts later sets right; setIndex may be at most the list size,
	 * otherwise ArrayList.add throws IndexOutOfBoundsException.
	 */
	private NotificationSetGuiModel addNewNotificationSetToGuiModelFromPolicyAtIndex(int setIndex) {
        NotificationSetGuiModel notificationSetGuiModel = createNotificationSet();
        notificationArray.add(setIndex, notificationSetGuiModel);
        return notificationSetGuiModel;
    }

    /**
     * Each new set registers its own veto listener on the policy in its constructor;
     * removeNotificationSet unregisters it when the set is dropped.
     */
    private NotificationSetGuiModel createNotificationSet() {
        return new NotificationSetGuiModel(policy);
    }

    /* ******************************************************************* */
    /* ***************************  Getters ****************************** */	
    /* ******************************************************************* */
    

    /**
     * @return the notification type values
     */
    public String[] getNotificationTypeValues() {
        return notificationTypeValues;
    }              
    
    public String[] getPeriodicallyType(){
        return periodicallyType;
    }
    
    /**
     * return the notification Array List . 
     */
    public List getNotificationSetGuiModelAsList() {
        // Returns the live list, not a copy, so changes made by the caller change this model.
        return notificationArray;
    }

    /**
     * True for sets whose original policy index is 0, 1 or 2, which CanSetBeDeleted refuses to
     * remove; unsaved sets at -1 never match.
     */
    public boolean isSetDefaultOrNetworkAttackSet(NotificationSetGuiModel selectedNotificationSet) {
        if (checkIfSetIsDefaultSet(selectedNotificationSet)) return true;
        if (checkIfSetIsNetworkAttackNotificationSet(selectedNotificationSet)) return true;
        if (checkIfSetIsDefaultRedirect(selectedNotificationSet)) return true;
        return false;
    }
    
    private boolean checkIfSetIsNetworkAttackNotificationSet(NotificationSetGuiModel selectedNotificationSet) {
        if (selectedNotificationSet.getOriginalIndexInPolicy() == 0)return true;
        return false;
    }

    private boolean checkIfSetIsDefaultSet(NotificationSetGuiModel selectedNotificationSet) {
        if (selectedNotificationSet.getOriginalIndexInPolicy() == 1)return true;
        return false;
    }
    private boolean checkIfSetIsDefaultRedirect(NotificationSetGuiModel selectedNotificationSet) {
        if (selectedNotificationSet.getOriginalIndexInPolicy() == 2)return true;
        return false;
    }

    /**
     * Returns the live map, so a caller that edits it changes the mapping for everyone.
     */
    public HashMap<Integer, Integer> getMapHowToActivePeriodicallyPolicyIndexToGuiIndex() {
        return mapHowToActivePeriodicallyPolicyIndexToGuiIndex;
    }

    /**
     * Counts only the non-null entries of the list.
     */
    public int getListSize() {
        int actualSize = 0;
        int size = notificationArray.size();
        for(int idx = 0 ; idx<size; idx++){
            if (notificationArray.get(idx) != null){
                actualSize++;
            }
        }
        return actualSize;
    }

    /**
     * Inserts a default set at the first null position, or at the end if there is none, and names
     * it "Redirection Profile n" with the smallest unused n starting from 1. redirectSize lowers
     * the size cap: with 1, a list of 126 sets gets its 127th, while a list of 127 logs an error
     * and returns null.
     */
    public NotificationSetGuiModel addNewModelToGuiOnFreeIndex(int redirectSize) {
        String defaultName = "Redirection Profile ";
        int unusedIndex = 1;
        int setfreeIndex = 0;
        int size = notificationArray.size();
        String[] setNames = new String[size];
        // The cap is checked only while stepping over occupied positions, so a list shorter than
        // the cap never triggers it.
        while(setfreeIndex<size && notificationArray.get(setfreeIndex) != null){ 
            if (setfreeIndex >= 127 - redirectSize){
                logcat.error("You cannot add more then 128 Notification sets"); 
                return null;
            }
            setfreeIndex++;
        }
        // Collects the current names so the generated name is unique; for example, with
        // "Redirection Profile 1" and "Redirection Profile 3" present, the loop below stops at 2.
        for(int i = 0 ; i < size; i++){
            NotificationSetGuiModel notificationSetGuiModel = notificationArray.get(i);
            setNames[i] = notificationSetGuiModel.getNotificationName();
        }
        while(containsSet(defaultName+unusedIndex, setNames)){
            unusedIndex++;
        } 
        NotificationSetGuiModel newNotificationSet = addNewNotificationSetToGuiModelFromPolicyAtIndex(setfreeIndex);
        // The reset marks the set unsaved (index -1) and gives it a single-space name, which the
        // next line replaces.
        newNotificationSet.resetNotificationSetValueToDefault();
        newNotificationSet.setNotificationName(defaultName+unusedIndex);
        return newNotificationSet;
    }

    /**
     * Exact, case-sensitive match, since compareTo returns 0 only for equal strings.
     */
    private boolean containsSet(String name, String[] setNames) {
        for(int i = 0; i<setNames.length; i++){
            if (setNames[i].compareTo(name)==0)return true;
        }
        return false;
    }

    /**
     * Matches by name, not by object identity: returns the first position whose name equals the
     * given set's name, or -1 if none does.
     */
    public int getIndex(NotificationSetGuiModel newNotif) {
        int result = -1;
        int i;
        for(i = 0 ; i < notificationArray.size(); i++){
            NotificationSetGuiModel notificationSet = notificationArray.get(i);
            String name = notificationSet.getNotificationName();
            if (name.compareTo(newNotif.getNotificationName())==0){
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * setIndex is the list position that gets removed, so it must be the position of
     * selectedNotificationSet, because the checks look only at the set itself. On success the
     * set's policy listener is removed as well.
     */
    public boolean removeNotificationSet(NotificationSetGuiModel selectedNotificationSet, int setIndex) {
        if (!CanSetBeDeleted(selectedNotificationSet, setIndex)) return false;
        notificationArray.remove(setIndex);
        selectedNotificationSet.removeVetoNotifRemoveListener(policy);
        return true;
    }

    /**
     * Refuses protected sets, sets used by a package rule and deletions vetoed by listeners, and
     * sets cannotDeleteErrorMessage in each case. A set never saved (-1) is allowed without
     * further checks. An ItemNotFoundException from the rule scan is only logged, and the deletion
     * is then allowed.
     */
    private boolean CanSetBeDeleted(NotificationSetGuiModel selectedNotificationSet, int setIndex) {

        try {
            if (isSetDefaultOrNetworkAttackSet(selectedNotificationSet)) {
                cannotDeleteErrorMessage = "The Netwrok Attack Notification set, Default Notification set and Default Redirection set cannot be removed";
                return false;
            }
    
            int setIndexToCheck = selectedNotificationSet.getOriginalIndexInPolicy();
            if (setIndexToCheck == -1)return true;
            if (checkIfSetAssignedToRule(selectedNotificationSet, setIndexToCheck)) return false;
            try {
                // The old value is the set's policy index and the new value is -1. The index is
                // never -1 here, so the two differ and the event is always fired. A listener
                // vetoes by throwing PropertyVetoException, and its message becomes the error
                // message.
                vetoableRemoveNotification.fireVetoableChange("remove", setIndexToCheck,
                        -1);
            } catch (PropertyVetoException e1) {
                e1.printStackTrace();
                cannotDeleteErrorMessage = e1.getMessage();
                return false;
            }
        } catch (ItemNotFoundException e) {
            logcat.error(e);
        }
        return true;    
    }

    /**
     * Returns true if any rule of a used package refers to the given set index;
     * in that case the delete error message is set.
     */
    private boolean checkIfSetAssignedToRule(NotificationSetGuiModel selectedNotificationSet, int setIndexToCheck)
            throws ItemNotFoundException {
        PackageArray packages = policy.getPackageList();
        // Indexes 0 to MAX_PACKAGES-1 are scanned.
        for (int i = 0; i < Policy.MAX_PACKAGES; i++) {
            if (!packages.isPackageIndexUsed(i)) continue;
            Package pack = packages.getAt(i);
            ServiceRuleArray serviceRuleArray = pack.getServiceRuleList();
            for (int j = 0; j < serviceRuleArray.getSize(); j++) {
                ServiceRule serviceRule = serviceRuleArray.getAt(j);
                // Every timeframe rule of each service rule is checked, up to
                // Policy.MAX_TIMEFRAMES.
                for (int tfIdx = 0; tfIdx < Policy.MAX_TIMEFRAMES; tfIdx++) {
                    Rule rule = serviceRule.getRuleForTimeFrame(tfIdx);
                    int preConditionalRedirectIndex = rule.getPreConditionalRedirectIndex();
                    int postConditionalRedirectIndex = rule.getPostConditionalRedirectIndex();
                    // When getPostBreachNotification throws PolicyInconsistencyException, the
                    // exception is printed and this timeframe is skipped, so its pre- and
                    // post-conditional indexes are not compared either.
                    try {
                        int postNotificationIndex = rule.getPostBreachNotification().getIndex();
                        // A match on any one of the three indexes means the set is in use, and the
                        // scan stops at the first match.
                        if ((preConditionalRedirectIndex == setIndexToCheck)
                                || (postConditionalRedirectIndex == setIndexToCheck)
                                || (postNotificationIndex == setIndexToCheck)) {
                            logcat.error("preConditionalRedirectIndex named \""+selectedNotificationSet.getNotificationName()+"\" index is "+setIndexToCheck+"is used by a Rule #"+j+" in Package \""+pack.getName()+"\"");
                            cannotDeleteErrorMessage = "Notification set \""+ selectedNotificationSet.getNotificationName()+"\" is used by a Rule in Package \""+pack.getName()+"\" and cannot be deleted";
                            return true; 
                        }
                    } catch (PolicyInconsistencyException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }
    
    public String getCannotDeleteErrorMessage(){
        return cannotDeleteErrorMessage;
    }

    /**
     * Update the policy with the details from the SubscriberRedirectionArray elements to Policy SubscriberRedirectionArray.
     */
    public boolean copyGuiModelToPolicyModel() {
        // Returns false without touching the policy if any set has a null or empty name. The
        // package limit check can throw IllegalArgumentException, and it runs before any profile
        // is written.
        SubscriberRedirectionArray subNotificationsArray = policy.getSubscriberRedirectionArray();
        ArrayList<Integer> setIndexes = new ArrayList<Integer>();
        for (NotificationSetGuiModel setToCheck : notificationArray) {
            String nameToCheck = setToCheck.getNotificationName();
            if (nameToCheck == null || nameToCheck.length() == 0) return false;
        }
        // Counts come from the policy as currently saved, keyed first by package and then by
        // profile index; global-rule and add-on packages are left out.
        HashMap<com.lorsaza.apps.engage.policy.Package, HashMap<Integer, Integer>> package2countAssignedPeriodicConRedirect = package2countAssignedPeriodicConRedirect();
        // The counts are brought to the frequencies the sets are saved with, as setActivationFrequency
        // does below, and checked against the limit before any profile is written or created.
        for (NotificationSetGuiModel setToCheck : notificationArray) {
            Integer indexToCheck = Integer.valueOf(setToCheck.getOriginalIndexInPolicy());
            for (Package pkg : package2countAssignedPeriodicConRedirect.keySet()) {
                // Only saved sets that the package assigns as a conditional redirect change the
                // counts. For example, a set at index 5 switched to a non-periodic method is
                // dropped from the map, and a set at index 6 switched to periodic and not yet
                // counted is added with 1.
                if (indexToCheck.intValue() == -1 || !pkg.isAssignedConditionalRedirectToRule(indexToCheck.intValue())) continue;
                HashMap<Integer, Integer> countAssignedPeriodicConRedirect = package2countAssignedPeriodicConRedirect.get(pkg);
                if (!SubscriberRedirection.isPeriodicallyActivationFrequency(setToCheck.getHowToActiveMethod())) countAssignedPeriodicConRedirect.remove(indexToCheck);
                else if (!countAssignedPeriodicConRedirect.containsKey(indexToCheck)) countAssignedPeriodicConRedirect.put(indexToCheck, Integer.valueOf(1));
            }
        }
        // This throws IllegalArgumentException when a package is over the limit.
        validateLimitationOfPeriodicCounterNotificationPerPackage(package2countAssignedPeriodicConRedirect);
        // A saved set updates its policy profile, found by id; a new set gets a new profile. The
        // index of each profile written is recorded in setIndexes for the cleanup pass.
        for(int index = 0 ; index < notificationArray.size() ; index++){
            NotificationSetGuiModel notificationSetGuiModel = notificationArray.get(index);
            SubscriberRedirection notificationInPolicy = null;
            if (notificationSetGuiModel.getOriginalIndexInPolicy() != -1){
                notificationInPolicy = subNotificationsArray.findById(notificationSetGuiModel.getOriginalIndexInPolicy());
                setIndexes.add(Integer.valueOf(notificationSetGuiModel.getOriginalIndexInPolicy()));        
            }
            else{
                notificationInPolicy = subNotificationsArray.addNewRedirectProfile();
                setIndexes.add(Integer.valueOf(notificationInPolicy.getIndex()));        
            }
            // An empty or null name stops the save; names are checked above before any profile
            // is written or created.
            if (notificationSetGuiModel.getNotificationName() == null|| 
                    notificationSetGuiModel.getNotificationName().length() == 0){return false;}
            // The count map goes to setActivationFrequency together with the method.
            updateNotificationInPolicyWithDetailsFromGui(package2countAssignedPeriodicConRedirect, notificationSetGuiModel, notificationInPolicy);    
        }
        // Policy profile ids 0 to 127 are checked, and any profile that no set wrote in this save
        // is removed. A veto from a listener is printed and that profile stays in the policy,
        // while the method still returns true.
        for(int notifIndex = 0; notifIndex < 128; notifIndex++){
            SubscriberRedirection notification = subNotificationsArray.findById(notifIndex);
            if (notification != null && !setIndexes.contains(Integer.valueOf(notifIndex))){
                try {
                    subNotificationsArray.remove(notification);
                } catch (PropertyVetoException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;    
    }

    /**
     * Copies each editable field of a set into its policy profile.
     */
    private void updateNotificationInPolicyWithDetailsFromGui(
                 HashMap<com.lorsaza.apps.engage.policy.Package, HashMap<Integer, Integer>> package2countAssignedPeriodicConRedirect, 
    		     NotificationSetGuiModel notificationSetGuiModel, SubscriberRedirection notificationInPolicy) {        
        notificationInPolicy.setName(notificationSetGuiModel.getNotificationName());
        notificationInPolicy.setRedirectProfileType(notificationSetGuiModel.getNotificationType());
        notificationInPolicy.setRedirectSetIndex(notificationSetGuiModel.getRedirectSetIndex());
        notificationInPolicy.setActivationTrigger(notificationSetGuiModel.getFlowType());
        notificationInPolicy.setActivationFrequency(package2countAssignedPeriodicConRedirect, notificationSetGuiModel.getHowToActiveMethod());
        notificationInPolicy.setPeriodicallyValue(notificationSetGuiModel.getPeriodicallyValue());
        notificationInPolicy.setDismissalUrl(notificationSetGuiModel.getDismissalUrl());
        notificationInPolicy.setWhiteUrlList(notificationSetGuiModel.getWhiteUrlList());
        notificationInPolicy.setRateLimitValue(notificationSetGuiModel.getRateLimitValue());
        notificationInPolicy.setAcrossLoginValue(notificationSetGuiModel.getAcrossLoginValue());
        notificationInPolicy.setEnableRateLimit(notificationSetGuiModel.getEnableRateLimitBox());
    }
    
    /**
     * Builds, for each package other than global-rule and add-on ones, that package's own count of
     * periodic conditional redirect profiles, keyed by profile index.
     */
    private HashMap<Package, HashMap<Integer, Integer>>  package2countAssignedPeriodicConRedirect(){
        HashMap<Package, HashMap<Integer, Integer>>  package2countAssignedPeriodicConRedirect = new HashMap<Package, HashMap<Integer, Integer>>();
        PackageArray packageList = policy.getPackageList();
        for (Iterator pkgIter = packageList.iterator(); pkgIter.hasNext();) {
            Package pkg = (Package)pkgIter.next();
            if ((pkg.isGlobalRulePackage()) || (pkg.isAddOnPackage())) continue;
            HashMap<Integer, Integer> countAssignedPeriodicConRedirect = pkg.countAssignedPeriodicConditionalRedirect();
            package2countAssignedPeriodicConRedirect.put(pkg, countAssignedPeriodicConRedirect);
        }
        return package2countAssignedPeriodicConRedirect;
    }

    /**
     * The limit applies to the number of distinct profile indexes in a package's map, not to the
     * summed counts: 8 keys pass and 9 throw. The exception names the first offending package
     * reached, and HashMap iteration order decides which one that is.
     */
    private void validateLimitationOfPeriodicCounterNotificationPerPackage(
            HashMap<Package, HashMap<Integer, Integer>> package2countAssignedPeriodicConRedirect) {
        boolean isDebugEnabled = logcat.isDebugEnabled();
        for (Iterator<Package> pkgIter = package2countAssignedPeriodicConRedirect.keySet().iterator(); pkgIter.hasNext();) {
            Package pkg = pkgIter.next();
            HashMap<Integer, Integer> countAssignedPeriodicConRedirect = package2countAssignedPeriodicConRedirect.get(pkg);
            int maxCounter = countAssignedPeriodicConRedirect.size();
            if (isDebugEnabled){
                logcat.debug("number of conditional redirect periodic profiles for package \""+pkg.getName()+"\" is "+maxCounter+". The limit per package is "+8);
            }
            if (maxCounter <= 8)continue;
            throw new IllegalArgumentException("You have reached the limit of conditional redirect notification with periodic method action within package \""+pkg.getName()+"\". Please refine the notification list." +
                    " "+8+" is the max assigned periodic condition redirect allow");
    
        }
    
    }

}
