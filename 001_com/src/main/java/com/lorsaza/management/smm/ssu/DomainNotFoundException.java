package com.lorsaza.management.smm.ssu;

/**
 * Signals a user supplied a non existent domain name.
 * The class only tells you the name of the domain, not its "path".
 */
public class DomainNotFoundException extends UserException {

    public DomainNotFoundException(String domain) {
        // The domain is also kept in a field, so callers can get it without parsing the message.
        super ("domain '" + domain + "' could not be found");
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }


    /**
     * Tell which domain was not found.
     */
    String domain;

    private static final long serialVersionUID = -8073937802567712197L;
}
