/*
 * Holds one protocol's dynamic-signature settings, read from a flat property set whose keys have
 * the form "protocol.<id><suffix>". fromProperties fills the object for a single id and the
 * getters then expose the result. Only the name key is required; the other keys fall back to
 * defaults or to a computed family list. Outside code changes the values only by loading them or
 * through the protected setters.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.framework.commons.ListProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DynamicSignatureInfo implements Serializable {

    // Signature id base
    public static int DSS_SIG_BASE_ID = 201392128;

    // Identifier used to denote default Id
    final static int DEFAULT_ID = -1;

    final static String DEFAULT_NAME = " ";

    final static int DEFAULT_PROTOCOL_ID = -1;

    final static String PROP_KEY_FILTER_P2P = ".p2pfilter";

    final static String PROP_KEY_PFAMILIES = ".protocol_families";

    // Suffix used for protocol name property
    final static String PROP_KEY_PROTOCOL_NAME = ".name";

    // Suffix used for signature property for buddy protocol names
    final static String PROP_KEY_SIG_BUDDY = ".buddy";

    // Prefix used for signature properties, "protocol.[id]"
    final static String PROP_KEY_SIGNATURE_PREFIX = "protocol.";

    // Suffix used for signature id property
    final static String PROP_KEY_SIGNATURE_ID = ".sigids";

    // Suffix used for signature property names, "signames = sig1, sig2, ..."
    final static String PROP_KEY_SIGNATURE_NAME = ".signames";

    private String protocolName;

    /**
     * Stays null until fromProperties runs; after a load it always holds a list.
     */
    private List protocolFamilyNames;

    private int protocolId;

    private String buddyProtocolName;

    private List signatureNames;

    /**
     * Stays empty unless the ".sigids" key exists. DynamicSignaturesScript pairs these ids with
     * signatureNames by position.
     */
    private List signatureIds = Collections.EMPTY_LIST;

    public DynamicSignatureInfo() {
        protocolName = DEFAULT_NAME;
        signatureNames = Collections.EMPTY_LIST;
        protocolId = DEFAULT_PROTOCOL_ID;
    }

    /**
     * Sets protocolId first, so a missing required name still leaves the id changed when
     * ImportExportException is thrown. The name, id and buddy keys are read only when present, so
     * absent ones keep the constructor defaults.
     */
    public void fromProperties(ListProperties prop, int protocolId) throws ImportExportException {
        setProtocolId(protocolId);
        setProtocolName(getPropertyValue(prop, protocolId, PROP_KEY_PROTOCOL_NAME, true));

        String keySignatureNames = getAbsolutePropKey(protocolId, PROP_KEY_SIGNATURE_NAME);
        if (prop.containsKey(keySignatureNames)) {
            setSignatureNames(prop.getStringList(keySignatureNames));
        }
        String keySignatureIds = getAbsolutePropKey(protocolId, PROP_KEY_SIGNATURE_ID);
        if (prop.containsKey(keySignatureIds)) {
            setSignatureIds(prop.getIntegerList(keySignatureIds));
        }

        // The p2p filter value is read in every case, but it only matters when no explicit family
        // list exists.
        String keyP2PFilter = getAbsolutePropKey(protocolId, PROP_KEY_FILTER_P2P);
        String isP2P = prop.getProperty(keyP2PFilter);

        String keyProtFamilies = getAbsolutePropKey(protocolId, PROP_KEY_PFAMILIES);
        // An explicit ".protocol_families" list wins. Otherwise a ".p2pfilter" value that is
        // present but not "true" (case-insensitive, per Boolean.valueOf) gives an empty list, and
        // an absent or "true" value gives the read-only list ["P2P"]. For example, p2pfilter=no
        // yields [] and p2pfilter=TRUE yields ["P2P"].
        if (prop.containsKey(keyProtFamilies)) {
            protocolFamilyNames = prop.getStringList(keyProtFamilies);

        }
        else if ((isP2P != null) && (!Boolean.valueOf(isP2P).booleanValue())) {
            protocolFamilyNames = new ArrayList();
        } else {

            protocolFamilyNames = new ArrayList();
            protocolFamilyNames.add("P2P");

            // Callers cannot add to this default list, while the empty list from the p2p branch is
            // a plain ArrayList.
            protocolFamilyNames = Collections.unmodifiableList(protocolFamilyNames);
        }

        String keyBuddyName = getAbsolutePropKey(protocolId, PROP_KEY_SIG_BUDDY);
        if (prop.containsKey(keyBuddyName)) {
            setBuddyProtocolName(prop.getString(keyBuddyName));
        }

    }

    /**
     * Resolves the absolute key and parses its value as a decimal int. An absent optional key
     * yields DEFAULT_ID (-1), an absent required key throws, and a non-numeric value propagates
     * NumberFormatException from Integer.parseInt.
     */
    private int getPropertyIntValue(ListProperties prop, int protocolId, String key, boolean isRequired)
            throws ImportExportException {
        String keyName = getAbsolutePropKey(protocolId, key);
        String value = prop.getProperty(keyName);

        if (isRequired && value == null) { // required property missing
            throw new ImportExportException(
                    "Missing required value, " + " protocol id = " + protocolId + ", key = " + key);
        }

        return value != null ? Integer.parseInt(value) : DEFAULT_ID;

    }

    /**
     * Same lookup as getPropertyIntValue, but returns the raw string, or null when an optional key
     * is absent.
     */
    private String getPropertyValue(ListProperties prop, int protocolId, String key, boolean isRequired)
            throws ImportExportException {
        String keyName = getAbsolutePropKey(protocolId, key);
        String value = prop.getProperty(keyName);

        if (isRequired && value == null) { // required property missing
            throw new ImportExportException(
                    "Missing required value, " + " protocol id = " + protocolId + ", key = " + key);
        } else {
            return value;
        }

    }

    /**
     * Builds the full key; for example, id 7 with ".name" gives "protocol.7.name", because every
     * suffix already starts with a dot.
     */
    private String getAbsolutePropKey(int sigId, String propKey) {
        return PROP_KEY_SIGNATURE_PREFIX + sigId + propKey;
    }

    /**
     * @return textual description; always empty
     */
    public String getDescription() {
        return "";
    }

    public List getSignatureIds() {
        return signatureIds;
    }

    public List getProtocolFamilyNames() {
        return protocolFamilyNames;
    }

    /**
     * @return protocol index
     */
    public int getProtocolId() {
        return protocolId;
    }

    /**
     * @return protocol name
     */
    public String getProtocolName() {
        return protocolName;
    }

    private void setSignatureIds(List ids) {
        signatureIds = ids;
    }

    private void setProtocolName(String name) {
        protocolName = name;
    }

    protected void setProtocolId(int id) {
        protocolId = id;
    }

    public List getSignatureNames() {
        return signatureNames;
    }

    /**
     * @param signatureNames
     *            The signatureNames to set.
     */
    protected void setSignatureNames(List signatureNames) {
        this.signatureNames = signatureNames;
    }

    protected void setBuddyProtocolName(String buddyName) {
        this.buddyProtocolName = buddyName;
    }

    public String getBuddyProtocolName() {
        return buddyProtocolName;
    }

}
