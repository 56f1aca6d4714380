package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.foundations.FullCollectionException;
import com.lorsaza.apps.engage.foundations.NamedObjectBase;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.policy.urlpattern.PrefixSuffixEntry;
import com.lorsaza.apps.engage.policy.urlpattern.PrefixSuffixLUT;
import com.lorsaza.apps.engage.policy.urlpattern.UrlPattern;

import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * A subscriber notification.  Each notification has the following fields:
 * <oL>
 * <li><code>name</code> is a string representing the name of the notification.
 * <li><code>id</code> is an integer that identifies the notification.
 * <li><code>appendPars</code> is a boolean indicating whether the subscriber's
 *     URL is appended to the destination URL.
 * <li><code>dismissalMethod</code> is one of
 *     <code>DISMISSAL_METHOD_DEST</code>, <code>DISMISSAL_METHOD_DISS</code>
 *     or <code>DISMISSAL_METHOD_DEAC</code>.
 * <li><code>dismissalURL</code> is a <code>UrlPattern</code> object
 *     representing the dismissal pattern.  This value is effective only when
 *     the dismissal method equals
 *     <code>SubNotification.DISMISSAL_METHOD_DISS</code>.
 * <li><code>destinationURL</code> is the URL of the destination page.
 * <li><code>whiteUrlList</code> is a list of allowed URL patterns
 *     (at most <code>MAX_NUMBER_ALLOWED_URL</code>).
 * </oL>
 * The class transforms notification objects into strings using a
 * <code>Formatter</code> object (see <code>Formattable</code>,
 * <code>Formatter</code>).
 */
public class SubNotification extends NamedObjectBase
                             implements Formattable, Serializable
{
    private static Category logcat = Category.getInstance
                       ( SubNotification.class );
    /**
     * LUT value marking the dismissal URL entry.
     */
    public static final int DISMISSAL_URL_VALUE = 1;
    /**
     * LUT value marking the destination URL entry.
     */
    public static final int DEST_URL_VALUE = 2;
    /**
     * LUT value marking the white URL entries.
     */
    public static final int WHITE_URL_VALUE = 3;

    /**
     * The maximum number of white URLs allowed.
     */
    public static final int MAX_NUMBER_ALLOWED_URL = 30;

    /**
     * Dismissal method values accepted by <code>setDismissalMethod</code>.
     */
    public static final int DISMISSAL_METHOD_DEST = 2;

    /**
     * Dismissal method in which the dismissal URL is used.
     */
    public static final int DISMISSAL_METHOD_DISS = 1;

    /**
     * Dismissal method value 0, the default.
     */
    public static final int DISMISSAL_METHOD_DEAC = 0;

    /**
     * The maximum allowed length for the dismissal URL.
     */
    public static final int DISS_URL_MAX_LENGTH = 128;

    /**
     * The maximum allowed length for the destination URL.
     */
    public static final int DEST_URL_MAX_LENGTH = 200;

    /** default name */
    private static final String DEFAULT_NAME = " ";

    /** default id */
    private static final int DEFAULT_ID = -1;

    /** default destination URL */
    private static final String DEFAULT_DESTINATION_URL = "http://www.company.example";

    /** default dismissal method */
    private static final int DEFAULT_DISMISSAL_METHOD =
                             SubNotification.DISMISSAL_METHOD_DEAC;
    /**
     * Default dismissal URL pattern.
     */
    private static final String DEFAULT_DISMISSAL_PATTERN = "*:/*";

    /**
     * Designate whether subscribe's URL should be appended to cgi parameters
     * of the destination URL.
     */
    private static final boolean DEFAULT_APPEND_PARS = false;

    /** Notification unique ID */
    private int id = DEFAULT_ID;

    /**
     * Indicate whether exit URL's parameter should be appended to cgi parameter
     * of the destination URL.
     */
    private boolean appendPars;

    /**
     * The URL of the destination page of the notification.
     */
    private URL destinationURL;

    /**
     * The method of dismissal for the particular notification.
     */
    private int dismissalMethod;

    /** A URL pattern representing URL for dismissal link */
    private UrlPattern dismissalUrl;

    /**
     * Allowed URL patterns of the notification.
     */
    private ArrayList whiteUrlList;

    /** Create a <code>Notification</code> with the default values. */
    public static SubNotification createDefault()
    {
        try
        {
            SubNotification defaultNotif = new SubNotification();
            defaultNotif.setName("Default Notification");
            defaultNotif.setTailAppended(true);
            defaultNotif.setDismissalMethod(DISMISSAL_METHOD_DEST);
            defaultNotif.setDestinationURL("http://www.mywebserver.com/index.html");

            ArrayList list = new ArrayList();
            list.add(new UrlPattern("*.mywebserver.com:path/*"));
            defaultNotif.setUrlWhiteList(list);
            return defaultNotif;
        }
        catch(MalformedURLException ex)
        {
            logcat.error("Should not happen!", ex);
            throw new RuntimeException("Error creating a default notification");
        }
    }

    /** Create a <code>Network Attack Notification</code> with the default values. */
    public static SubNotification createNetworkAttackNotification()
    {
        try
        {
            SubNotification defaultNotif = new SubNotification();
            defaultNotif.setName("Network Attack Notification");
            defaultNotif.setTailAppended(true);
            defaultNotif.setDismissalMethod(DISMISSAL_METHOD_DEST);
            defaultNotif.setDestinationURL("http://www.mywebserver.com/index.html");

            ArrayList list = new ArrayList();
            list.add(new UrlPattern("*.mywebserver.com:path/*"));
            defaultNotif.setUrlWhiteList(list);
            return defaultNotif;
        }
        catch(MalformedURLException ex)
        {
            logcat.error("Should not happen!", ex);
            throw new RuntimeException("Error creating a default notification");
        }
    }

    /** Construct a notification with default name, appendPars tail, dismissal URL */
    public SubNotification()
    {
        setName(DEFAULT_NAME);
        try
        {
            destinationURL = (new URL(DEFAULT_DESTINATION_URL));
        }
        catch (MalformedURLException e)
        {
            logcat.error("error setting destination url default value", e );
            throw new RuntimeException("error setting destination url default value");
        }
        appendPars = DEFAULT_APPEND_PARS;
        dismissalMethod = DEFAULT_DISMISSAL_METHOD;
        dismissalUrl = new UrlPattern(DEFAULT_DISMISSAL_PATTERN);
        whiteUrlList = new ArrayList();
    }

    /**
     * Create <code>PrefixSuffixLUT</code> using <code>whiteUrlList<code/>;
     * <code>dismissalUrl<code/> and <code>destinationURL<code/>
     * are also added to the LUT.
     * 
     * @return <code>PrefixSuffixLUT<code/> containing WHITE and possibly
     * other special URLs
     * @throws DuplicateItemException if the LUT gets a duplicate entry
     */ 
    public PrefixSuffixLUT createWhiteListLUT()
                           throws DuplicateItemException
    {
        return createWhiteListLUT(true);
    }

    /**
     * Retrieve data from an input stream representing a
     * <code>SubNotification</code> object.
     *
     * @param   is         An input stream from which data about
     *                     a notification can be obtained.
     *
     * @param   format     A Formatter object defining the
     *                     methods that are used to retrieve
     *                     data from the input stream.
     *
     * @exception ImportExportException  thrown if the contents of <code>is</code>
     *                                is not a valid <code>SubNotification</code>
     */
    public void fromStream(BufferedReader is, Formatter format)
                throws ImportExportException
    {
        // Placeholders only; every field read below overwrites them before use, so their initial
        // values never reach the object.
        String destURL = " ";
        String nameObj = DEFAULT_NAME;
        // read prefix
        format.readChildSeparator(is);
        // Fields are read in exactly the order toStream writes them: id, name, redirectUrl,
        // appendPars, dismissalMethod, dismissalUrl, whiteUrlList. Reordering either side breaks
        // round-tripping of stored notifications.
        id = BasicObject.parseIntValue(is, format, "id");
        nameObj = BasicObject.parseStringValue(is, format, "name");
        destURL = BasicObject.parseStringValue(is, format, "redirectUrl");
        appendPars = BasicObject.parseBooleanValue(is, format, "appendPars");
        // The value read here bypasses setDismissalMethod, so an out-of-range number from the
        // stream is stored without the 0..2 check.
        dismissalMethod = BasicObject.parseIntValue(is, format, "dismissalMethod");
        // The stream is parsed into the existing dismissalUrl object, so a notification built by
        // the constructor must already hold a pattern here.
        format.parse(is, dismissalUrl, "dismissalUrl");

        try
        {
            setName(nameObj);
            // Built directly rather than through setDestinationURL, so imported URLs skip the
            // length limit and the http/https check.
            destinationURL = new URL(destURL);
        }
        catch(MalformedURLException malformedUrlEx)
        {
            logcat.error("Error parsing destination URL.", malformedUrlEx);
            throw new ImportExportException("Error parsing destination URL!");
        }
        catch(Exception ex)
        {
            throw new ImportExportException(ex);
        }


    PrefixSuffixLUT  lut = new PrefixSuffixLUT();
    // The white list is stored as a LUT on disk and rebuilt here as a plain list of its keys;
    // toStream writes it without the dismissal and destination entries, so only white patterns
    // come back.
    format.parse(is, lut, "whiteUrlList");
    whiteUrlList = lut.keys();
    }

    /** Return URL for the destination server */
    public URL getDestinationURL()
    {
        return destinationURL;
    }

    /** Get method of dismissal. */
    public int getDismissalMethod()
    {
        return dismissalMethod;
    }

    /**
     * Get a <code>UrlPattern</code> object for the dismissal
     * link within the notification page.
     */
    public UrlPattern getDismissalURL()
    {
        return dismissalUrl;
    }

    /** Get the unique id assigned to the Notification  */
    public int getId()
    {
        return id;
    }

    /**
     * Get the list of allowed URL patterns of the notification.
     *
     * @return the allowed URL patterns
     */
    public ArrayList getUrlWhiteList()
    {
        return whiteUrlList;
    }

    /**
     * Determine if subscriber's URL should be appended to
     * cgi parameter of the notification destination URL.
     */
    public boolean isTailAppended()
    {
        return appendPars;
    }

    /**
     * Set the URL for the destination page.
     * <p>The behavior of this method is similar to that of the
     * <code>setDestinationURL(URL)</code> method.
     * @exception MalformedURLException the destination
     *                                  string does not have correct
     *                                  format
     * @exception IllegalArgumentException when <code>newDestination</code>
     *    length is too long
     */
    public void setDestinationURL(String newDestination)
               throws MalformedURLException
    {
        // Leading and trailing whitespace is trimmed before parsing; a null string throws
        // NullPointerException here rather than MalformedURLException.
        setDestinationURL(new URL(newDestination.trim()));
    }

    /**
     * Set the URL for the destination page.
     * The function checks whether <code>newDestination</code>
     * is valid and uses http or https.
     *
     * @exception MalformedURLException the destination
     *                                  string does not have correct
     *                                  format
     * @exception IllegalArgumentException when <code>newDestination</code>
     *    length is too long
     */
    public void setDestinationURL(URL newDestination) throws MalformedURLException
    {
        // check length
        if(newDestination.toExternalForm().length() > DEST_URL_MAX_LENGTH)
        {
            throw new IllegalArgumentException("Input exceeds maximum allowed length of " +
                                               Integer.toString(DEST_URL_MAX_LENGTH) +
                                               " characters.");
        }
        // check format
        // This will throw MalformedURLException if the input cannot be converted to url pattern.
        UrlPattern.getUrlPattern(newDestination, true);

        // make sure the protocol is either http or https
        String protocol = newDestination.getProtocol();
        // The comparison ignores case, so "HTTPS" passes; ftp, file and others raise
        // MalformedURLException with no message.
        if (!protocol.equalsIgnoreCase("http") &&
            !protocol.equalsIgnoreCase("https"))
        {
            throw new MalformedURLException();
        }
        // Assigned only after every check passes, so a rejected URL leaves the previous
        // destination in place.
        destinationURL = newDestination;
    }

    /**
     * Set the notification's method of dismissal.  The value of the method of
     * dismissal must be one of the valid dismissal method constants.
     *
     * @exception IllegalArgumentException The value of <code>dismissalMethod</code>
     *                                     is not valid.
     * @param dismissalMethod method of dismissal
     */
    public void setDismissalMethod(int dismissalMethod)
    {
        if(dismissalMethod != DISMISSAL_METHOD_DEST &&
           dismissalMethod != DISMISSAL_METHOD_DISS &&
           dismissalMethod != DISMISSAL_METHOD_DEAC)
        {
            throw new IllegalArgumentException("Illegal dismissal method value!");
        }
        this.dismissalMethod = dismissalMethod;
    }

    /** Set the dismissal URL */
    public void setDismissalURL(UrlPattern newDissUrl)
    {
        dismissalUrl = newDissUrl;
    }

    /**
     * Set <code>SubNotification</code>'s id.
     * @throws PropertyVetoException if a listener vetoes the new id
     */
    public void setId(int id) throws PropertyVetoException
    {
        // Listeners are told before the field changes; a veto leaves the old id untouched. The
        // array's listener uses this to keep ids unique and to track the default id.
        fireVetoableChange("id", getId(), id);
        this.id = id;
    }

    /**
     * Set  whether subscriber's URL should be appended to
     * cgi parameter of the destination URL.
     */
    public void setTailAppended(boolean appendPars)
    {
        this.appendPars = appendPars;
    }

    /**
     * Set the notification's allowed URL patterns.  (max 30 items)
     */
    public  void setUrlWhiteList(ArrayList urlPatterns)
    {
        // At most 30 patterns are accepted. The list is stored by reference, so later changes by
        // the caller to the same list bypass this limit.
        if( urlPatterns.size()  > MAX_NUMBER_ALLOWED_URL)
        {
            throw new IllegalArgumentException("Number of allowed URLs cannot exceed" +
                                                MAX_NUMBER_ALLOWED_URL);
        }
        this.whiteUrlList = urlPatterns;
    }

    /**
     * Store a <code>SubNotification</code> object as a string.
     *
     * @param os       An output stream into which data about the
     *                 notification should be written.
     *
     * @param format   A <code>Formatter</code> object defining the
     *                 methods that are used to write the
     *                 data into the output stream.
     */
    public void toStream(PrintStream os, Formatter format)
    {
        format.writeChildSeparator(os);

        BasicObject.formatValue(os, id, "id");
        BasicObject.formatValue(os, getName(), "name");
        // The order of these writes must match the reads in fromStream.
        BasicObject.formatValue(os, destinationURL.toExternalForm(), "redirectUrl");
        BasicObject.formatValue(os, appendPars, "appendPars");
        BasicObject.formatValue(os, dismissalMethod, "dismissalMethod");
        format.format(os, dismissalUrl, "dismissalUrl");
        try
        {
            // Only white patterns are written; the dismissal and destination entries are runtime
            // additions and are not persisted.
            format.format(os, createWhiteListLUT(false), "whiteUrlList");
        }
        catch (DuplicateItemException ex)
        {
            // A duplicate pattern in the white list makes the LUT fail, so an empty list is
            // written instead to keep the stream well formed.
            logcat.error("Error writing allowed URL LUT to  pqb", ex);

            try
            {
                //backup urlList
                ArrayList backup = whiteUrlList;
                // Swapped out temporarily so createWhiteListLUT sees no white patterns. That call
                // passes false, so no dismissal or destination entries are written in this
                // fallback.
                whiteUrlList = new ArrayList();
                format.format(os, createWhiteListLUT(false), "whiteUrlList");
                // Restored only if no exception escapes; a second duplicate would leave the list
                // empty.
                whiteUrlList = backup;
            }
            catch (DuplicateItemException ex2)
            {
            }
        }
    }

     /**
     * Create a string to represent the Notification.
     * @return the name of the notification and ID
     */
    public String toString()
    {
        StringBuilder sbuf = new StringBuilder(" SubNotification: name = ");
        sbuf.append(getName());
        sbuf.append(", id = ");
        sbuf.append(getId());
        return sbuf.toString();
    }

    /**
     * Add dismissal URL to <code>lut<code/> when the dismissal method
     * is <code>DISMISSAL_METHOD_DISS</code>.
     */
     private void addDismissalPatternToLUT(PrefixSuffixLUT lut)
                            throws DuplicateItemException
    {
        // Only the DISS method uses a dismissal pattern; for DEST and DEAC nothing is added.
        if(getDismissalMethod() != SubNotification.DISMISSAL_METHOD_DISS)
        {
            return;
        }
        // add dismissal URL
        try
        {
            lut.add(new PrefixSuffixEntry(dismissalUrl,
                                          DISMISSAL_URL_VALUE));
        }
        catch(FullCollectionException e)
        {
            logcat.error("ERROR: failed to add dismissal url to LUT; it is full", e);
            // A full LUT is turned into an unchecked exception; a duplicate is passed back to the
            // caller.
            throw new RuntimeException ("ERROR: failed to add dismissal url to LUT; it is full");
        }
        catch(DuplicateItemException e)
        {
            throw e;
        }
   }

   /**
    * Add <code>destinationUrl<code/> to <code>lut<code/>.
    */
   private void addRedirectUrlToLUT(PrefixSuffixLUT lut)
   {
       // add redirect URL
       try
       {
           UrlPattern  redirectPattern =
                       UrlPattern.getUrlPattern(destinationURL, true);
           // A destination that duplicates an existing white pattern is only logged, since it is
           // already covered by the list.
           lut.add(new PrefixSuffixEntry(redirectPattern, DEST_URL_VALUE));
        }
        catch(FullCollectionException e)
        {
            logcat.error("ERROR: failed to add redirect url to LUT; it is full", e);
            throw new RuntimeException ("ERROR: failed to add redirect url to LUT");
        }
        catch(DuplicateItemException e)
        {
            // log debug message
            logcat.debug(e.getMessage(), e);
        }
    }

    /**
     * Create <code>PrefixSuffixLUT</code> using <code>whiteUrlList<code/>, and
     * if <code>addDissAndDestUrlPattern</code> equals <code>true<code/>
     * (<code>dismissalUrl<code/> and <code>destinationURL<code/>) 
     * also are added to the LUT.
     *
     * @param addDissAndDestUrlPattern if <code>true<code/> add
     * <code>dismissalUrl<code/> and <code>destinationURL<code/> to the
     * <code>LUT<code/>, otherwise not
     * @return PrefixSuffixLUT containing WHITE and possibly other special URLs
     * @throws DuplicateItemException if the LUT gets a duplicate entry
     */ 
    private PrefixSuffixLUT createWhiteListLUT(boolean addDissAndDestUrlPattern)
            throws DuplicateItemException
    {
        // Capacity 32 fits 30 white patterns plus the dismissal and destination entries.
        PrefixSuffixLUT lut = new PrefixSuffixLUT(32);
        try
        {
            // add white url-s
            Iterator iter = whiteUrlList.iterator();
            UrlPattern pattern;
            PrefixSuffixEntry entry;

            while(iter.hasNext())
            {
                pattern = (UrlPattern)iter.next();
                entry = new PrefixSuffixEntry(pattern, WHITE_URL_VALUE);
                // White patterns go in first, so the later special entries are the ones reported
                // as duplicates.
                lut.add(entry);
            }
            
            if(addDissAndDestUrlPattern)
            {
                // add dismissal url pattern to the LUT
                // if dismissal method is "dissmissal"
                addDismissalPatternToLUT(lut);
    
                // always add destination URL to the temporary white list
                addRedirectUrlToLUT(lut);
            }
        }
        catch(FullCollectionException e)
        {
            // Capacity exhaustion becomes a RuntimeException because the LUT is sized to fit the
            // largest allowed list.
            logcat.error("ERROR: adding allowed urls to LUT; LUT is full");
            throw new RuntimeException("ERROR: adding allowed urls to LUT; LUT is full");
        }
        catch(DuplicateItemException e)
        {
            throw e;
        }

        return lut;
    }
    
    /**
     * Converts  <code>SubNotification</code> into the given
     * <code>SubscriberRedirection</code>.
     * @param policy policy used for conversion.
     * @param conNot the <code>SubscriberRedirection</code> to be
     * filled by conversion
     */
     
     
    public void convertOldNotifToNewNotif(Policy policy, SubscriberRedirection conNot)
    {
        conNot.setName(getName());
        
        try
        {
            // A veto only prints a stack trace; conversion continues with whatever index conNot
            // already holds.
            conNot.setIndex(id);
        }
        catch (PropertyVetoException e1)
        {
            e1.printStackTrace();
        }
        
          //set type
        conNot.setRedirectProfileType(1);
        
        //set how to activate
        conNot.setActivationTrigger(2);
        
        //convert notActivMetho (dismissal method) to New How to active
        convertOldDismissalMethodToNewHowToActivateMethod(conNot);
        
        //convert white list 
        convertOleWHiteListToNewWhiteList(conNot);
        
        //convert destination url to redirect url/set in the policy
        convertNotificationDestURLtoRedirectSet(policy, conNot);
        
    }


    protected void  convertOleWHiteListToNewWhiteList(SubscriberRedirection conNot)

    {
        // The same list object is shared with conNot, not copied.
        conNot.setWhiteUrlList(whiteUrlList);

    }
    
     protected void convertOldDismissalMethodToNewHowToActivateMethod(SubscriberRedirection conNot)
     {
         
         // Each dismissal method maps to an activation frequency: DEST to 2, DISS to 1, DEAC to 0.
         // Any other stored value leaves the frequency unset.
         if(this.dismissalMethod == SubNotification.DISMISSAL_METHOD_DEST)
         {
             conNot.setActivationFrequency(2);
         }
         else if(this.dismissalMethod == SubNotification.DISMISSAL_METHOD_DISS)
         {
             conNot.setActivationFrequency(1);   
             // The dismissal pattern is carried over only for DISS, matching the only case where
             // the LUT uses it.
             conertOldDismissalUrlToNewHowToActivateDismissalUrl(conNot);
         }
         else if(this.dismissalMethod == SubNotification.DISMISSAL_METHOD_DEAC)
         {         
             conNot.setActivationFrequency(0);
         }
     }

     protected void conertOldDismissalUrlToNewHowToActivateDismissalUrl(SubscriberRedirection conNot)
     {
         conNot.setDismissalUrl(this.dismissalUrl);
     }

    protected void convertNotificationDestURLtoRedirectSet(Policy policy,
               SubscriberRedirection conNot)
    {
        try
        {
            ProtocolRedirectIndexNameArray rediUrlSets = 
                            policy.getProtocolRedirectIndexNameArray();
            
            // Reusing an existing set name makes conversion repeatable; two notifications with the
            // same name share one redirect set.
            String name = "converted " +  getName();
            if(!rediUrlSets.contains(name))
            {
                rediUrlSets.add(name);
            }

            int redirSetIndex = rediUrlSets.getIndex(name);
            URL destURL = this.destinationURL;
            // The same destination is written to all three protocol slots of the set.
            policy.setProtocolRedirectString("HTTP Browsing", 
                    redirSetIndex, destURL.toString());
            policy.setProtocolRedirectString("HTTP Streaming", 
                    redirSetIndex, destURL.toString());
            policy.setProtocolRedirectString("RTSP Streaming", 
                    redirSetIndex, destURL.toString());
            conNot.setRedirectSetIndex(redirSetIndex);

        } 
        catch (MalformedURLException e)
        {
            // Every failure is only printed, so conNot may be left without a redirect set index.
            e.printStackTrace();
        }
        catch (ItemNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (DuplicateItemException e)
        {
            e.printStackTrace();
        
        } 
        
    }

}
