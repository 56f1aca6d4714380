/*
 * Static checks on VPN names: checkValidity throws VpnIllegalNameException for a null, empty or
 * over-long name, or for any disallowed character. The class cannot be instantiated.
 */
package com.lorsaza.management.smm;

/**
 * Checks the validity of VPN names.
 *
 */
public final class VpnName {

    /**
     * Characters at or below 31 and at or above 127 are rejected, so only codes 32 to 126 pass.
     */
    private static final int	CHAR_31		= 31;
    private static final int	CHAR_127	= 127;

    private VpnName () { super(); }

    public String toString () { return super.toString(); }

    public static void checkValidity (String name)
            throws VpnIllegalNameException {

        if (name == null) {
            throw new VpnIllegalNameException("Name is null");
        }

        if (name.length() == 0) {
            throw new VpnIllegalNameException("Name is empty");
        }

        // A 64-character name passes; a 65-character name fails.
        if (name.length() > 64) {
            throw new VpnIllegalNameException("Name '" + name + "' is too long."
                    + " Only " + 64 + " characters are allowed");
        }

        int len = name.length();
        for (int i=0; i<len; i++) {
            char c = name.charAt(i);

            // A tab (9) or 'é' (233) fails here; a space (32) passes.
            if (c <= CHAR_31 || c >= CHAR_127) {
                throw new VpnIllegalNameException("Invalid name '" + name + "'."
                        + " the character at position " + i + " ('" + c + "')"
                        + " is not allowed");
            }
            // the following characters are not allowed either
            if (c == '\"' || c == '\'' || c == '`' || c == '@' || c == ':') {
                throw new VpnIllegalNameException("Invalid name '" + name + "'."
                        + " the character at position " + i + " ('" + c + "')"
                        + " is not allowed");
            }
        }
    }

} // VpnName
