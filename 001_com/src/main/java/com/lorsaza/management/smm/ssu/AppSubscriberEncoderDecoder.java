package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.smm.Subscriber;
import com.lorsaza.management.smm.SubscriberTemplate;

/**
 * Converts application-specific subscriber and template fields to and from CSV lines. The field
 * offsets must be set before any line is converted.
 */
public interface AppSubscriberEncoderDecoder {


    /**
     * Enumerate the CSV field names.
     */
    String[] csvLineFieldNames();

    /**
     * Set the indices in the string array returned by the CSV
     * parser which this class will need to extract after this operation.
     * When set, the sub class can set anything it wishes without
     * worrying touching thest positions.
     * @param firstPosition
     */
    void setAppFieldsOffset(int firstPosition);


    /**
     * Reads the application fields into s, starting at the position given to setAppFieldsOffset.
     */
    void csvLineToSubscriber(CSVLine csvLine, Subscriber s) throws UserException, SystemException;

    /**
     * The returned fields follow the order of csvLineFieldNames.
     */
    String[] subscriberToCSVLineFields(Subscriber s) throws SystemException;







    // For files that hold subscriber templates.

    /**
     * Enumerate the CSV template field names.
     */
    String[] csvTemplateLineFieldNames();

    /**
     * Set the indices in the string array returned by the CSV
     * parser which this class will need to extract after this operation.
     * When set, the sub class can set anything it wishes without
     * worrying touching thest positions.
     * @param firstPosition
     */
    void setAppTemplateFieldsOffset(int firstPosition);


    /**
     * Template counterpart of csvLineToSubscriber, using the offset from
     * setAppTemplateFieldsOffset.
     */
    void csvLineToTemplate(CSVLine csvLine, SubscriberTemplate t) throws UserException, SystemException;

    String[] templateToCSVLineFields(SubscriberTemplate t) throws SystemException;

    /**
     * Initialize this class params.
     * @param config
     * @throws MissConfigurationException
     */
    void init(Configuration config) throws MissConfigurationException;


}
