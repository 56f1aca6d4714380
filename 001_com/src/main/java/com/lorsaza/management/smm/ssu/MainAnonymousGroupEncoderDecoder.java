package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.smm.AnonymousGroup;

/**
 * Converts anonymous groups to and from CSV lines. init is given the configuration.
 */
public interface MainAnonymousGroupEncoderDecoder {


    /**
     * Enumerate the CSV field names.
     */
    String [] csvLineFieldNames();

    /**
     * Converts a CSV line to an anonymous group.
     * @param csvLine
     * @return
     */
    AnonymousGroup csvLineToAnonymousGroup(CSVLine csvLine) throws ParseException;


    /**
     * Force generation of SCE 8k specific records if possible.
     */
    void setIsSCE8k();


    /**
     * Generate the CSV fields of an anonymous group.
     * @param group
     * @return
     */
    String [] anonymousGroupToCSVLineFields(AnonymousGroup group);


    /**
     * Initialize this class params.
    */
    void init(Configuration config) throws MissConfigurationException;

}
