/*
 * Keeps spam detection thresholds (session counts, intervals, message counts, failure counts and a
 * protocol-compliance flag) for one policy. The constructor and resetSettingsToDefault load the
 * DEFAULT constants through the setters. fromStream always reads the first two fields but reads
 * the other six only when the formatter's format number is at least 370001; otherwise those six
 * keep what they held, which for a new instance means the defaults. toStream writes all eight
 * fields whatever the format, and clone copies them into a new instance.
 */
package com.lorsaza.apps.engage.policy.antispam;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.XMLFormatter;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.policy.Policy;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;

/**
 * Anti-Spam user settings.
 *
 */
public class AntiSpamSettingsDetection implements Serializable, Cloneable,Formattable
{
	/**
	 * The defaults are int constants stored into long fields; the setters widen them.
	 */
	public static final int Default_SPAM_DETECTION_INTERVAL_IN_SEC=1;
	public static final int DEFAULT_SPAM_DETECTION_SESSION=1000000;
	public static final int DEFAULT_SPAM_MESSAGE_OVER=1000000;
	public static final int DEFAULT_SPAME_MESSAGE_SECOND= 1;
    public static final int DEFAULT_MESSAGE_SMTP_SESSION = 1000000;
    public static final int DEFAULT_MESSAGE_FAILIURE = 100;
    public static final int DEFAULT_MESSAGE_FAILIURE_SECONDS = 1;
    public static final boolean DEFAULT_SMTP_PROTOCOL_COMPLIANCE = false;
	
	/**
	 * All counts and intervals are long. No setter applies a range check, so zero or negative
	 * values are stored as given.
	 */
	private long spamDetectionSessions;
	private long spamDetectionIntervalInSec;
    private long spamMessageOver;
    private long spamMessageSecond;
    private long spamMessageSmtpSession;
    private long spamMessageFailiure;
    private long spamMessagFailiureSeconds;
    private boolean spamProtocolCompliance;
  
   private Policy policy;
   
  
    public AntiSpamSettingsDetection(Policy policy) 
    {	
    	this.policy = policy;
    	
    	resetSettingsToDefault();
    }
    
    /**
     * Overwrites all eight fields, so anything read earlier by fromStream or set by a caller is
     * lost.
     */
    public void resetSettingsToDefault()
    {
    	setSpamDetectionSessions(DEFAULT_SPAM_DETECTION_SESSION);
    	setSpamDetectionIntervalInSec(Default_SPAM_DETECTION_INTERVAL_IN_SEC);
    	setSpamMessageOver(DEFAULT_SPAM_MESSAGE_OVER);
    	setSpamMessageSecond(DEFAULT_SPAME_MESSAGE_SECOND);
    	setSpamMessageSmtpSession(DEFAULT_MESSAGE_SMTP_SESSION);
    	setSpamMessageFailiure(DEFAULT_MESSAGE_FAILIURE);
    	setSpamMessagFailiureSeconds(DEFAULT_MESSAGE_FAILIURE_SECONDS);
    	setSpamProtocolCompliance(DEFAULT_SMTP_PROTOCOL_COMPLIANCE);
     }
	                 
	public void fromStream(BufferedReader in, Formatter f) throws ImportExportException
	{
	    // The cast needs an XMLFormatter; any other Formatter throws ClassCastException before
	    // anything is read.
	    XMLFormatter xmlf = (XMLFormatter) f;

		// The format number gates the later block. For example, with 360000 only
		// spam_detection_sessions and spam_detection_interval_in_sec are read, and on a fresh
		// instance spamMessageOver stays 1000000 and spamProtocolCompliance stays false. With
		// 370001 or above, all eight values are read in order.
		float pqbFormat = xmlf.getPqbFormat();
		spamDetectionSessions = BasicObject.parseLongValue(in, f, "spam_detection_sessions");

		spamDetectionIntervalInSec = BasicObject.parseLongValue(in, f, "spam_detection_interval_in_sec");

		// the following fields are present only from format 370001 on
		if ( pqbFormat >= 370001f ) {

			// These tags must come in the order toStream writes them: over, second, smtpsession,
			// Failiure, Failiureseconds, compliance.
			spamMessageOver = BasicObject.parseLongValue(in, f, "spam_message_over");
			spamMessageSecond = BasicObject.parseLongValue(in, f, "spam_message_second");
			spamMessageSmtpSession = BasicObject.parseLongValue(in, f, "spam_message_smtpsession");
			spamMessageFailiure = BasicObject.parseLongValue(in, f, "spam_message_Failiure"); 
			spamMessagFailiureSeconds = BasicObject.parseLongValue(in, f, "spam_message_Failiureseconds");
			spamProtocolCompliance = BasicObject.parseBooleanValue(in, f, "spam_protocol_compliance");

		}
	}
	  
	/**
	 * Writes all eight values regardless of the format number, in the same order fromStream reads
	 * them.
	 */
	public void toStream(PrintStream out, Formatter f) {
		BasicObject.formatValue(out, spamDetectionSessions, "spam_detection_sessions");
		BasicObject.formatValue(out, spamDetectionIntervalInSec, "spam_detection_interval_in_sec");
		BasicObject.formatValue(out, spamMessageOver, "spam_message_over");
		BasicObject.formatValue(out, spamMessageSecond, "spam_message_second");
		BasicObject.formatValue(out, spamMessageSmtpSession, "spam_message_smtpsession" );
		BasicObject.formatValue(out, spamMessageFailiure, "spam_message_Failiure" );
		BasicObject.formatValue(out, spamMessagFailiureSeconds, "spam_message_Failiureseconds" );
		BasicObject.formatValue(out, spamProtocolCompliance, "spam_protocol_compliance" );

	}
	  
	/**
	 * Builds a fresh instance through the constructor, which loads the defaults first, then
	 * overwrites every field. The copy shares this instance's policy reference.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		AntiSpamSettingsDetection other =null;
	
		other = new AntiSpamSettingsDetection(policy);
	
		other.spamDetectionSessions=this.spamDetectionSessions;
		other.spamDetectionIntervalInSec=this.spamDetectionIntervalInSec;
		other.spamMessageOver = this.spamMessageOver;
		other.spamMessageSecond = this.spamMessageSecond;
        other.spamMessageSmtpSession = this.spamMessageSmtpSession;
        other.spamMessageFailiure = this.spamMessageFailiure;
        other.spamMessagFailiureSeconds = this.spamMessagFailiureSeconds;
        other.spamProtocolCompliance = this.spamProtocolCompliance;
		return other;
	}	  

	/**
	 * @param spamDetectionSessions the spamDetectionSessions to set
	 */
	public void setSpamDetectionSessions(long spamDetectionSessions) {
		this.spamDetectionSessions = spamDetectionSessions;
	}

	/**
	 * @return the spamDetectionSessions
	 */
	public long getSpamDetectionSessions() {
		return spamDetectionSessions;
	}

	/**
	 * @param spamDetectionIntervalInSec the spamDetectionIntervalInSec to set
	 */
	public void setSpamDetectionIntervalInSec(long spamDetectionIntervalInSec) {
		this.spamDetectionIntervalInSec = spamDetectionIntervalInSec;
	}

	/**
	 * @return the spamDetectionIntervalInSec
	 */
	public long getSpamDetectionIntervalInSec() {
		return spamDetectionIntervalInSec;
	}

	/**
	 * @return the spamMessageOver
	 */
	public long getSpamMessageOver() {
		return spamMessageOver;
	}

	/**
	 * @param spamMessageOver the spamMessageOver to set
	 */
	public void setSpamMessageOver(long spamMessageOver) {
		this.spamMessageOver = spamMessageOver;
	}
	
	/**
	 * @return the spamMessageSecond
	 */
	public long getSpamMessageSecond() {
		return spamMessageSecond;
	}

	/**
	 * @param spamMessageSecond the spamMessageSecond to set
	 */
	public void setSpamMessageSecond(long spamMessageSecond) {
		this.spamMessageSecond = spamMessageSecond;
	}
	/**
	 * @return the spamMessageSmtpSession
	 */
	public long getSpamMessageSmtpSession() {
		return spamMessageSmtpSession;
	}

	/**
	 * @param spamMessageSmtpSession the spamMessageSmtpSession to set
	 */
	public void setSpamMessageSmtpSession(long spamMessageSmtpSession) {
		this.spamMessageSmtpSession = spamMessageSmtpSession;
	}
	
	/**
	 * @return the spamMessageFailiure
	 */
	public long getSpamMessageFailiure() {
		return spamMessageFailiure;
	}

	/**
	 * @param spamMessageFailiure the spamMessageFailiure to set
	 */
	public void setSpamMessageFailiure(long spamMessageFailiure) {
		this.spamMessageFailiure = spamMessageFailiure;
	}
	
	/**
	 * @return the spamMessagFailiureSeconds
	 */
	public long getSpamMessagFailiureSeconds() {
		return spamMessagFailiureSeconds;
	}

	/**
	 * @param spamMessagFailiureSeconds the spamMessagFailiureSeconds to set
	 */
	public void setSpamMessagFailiureSeconds(long spamMessagFailiureSeconds) {
		this.spamMessagFailiureSeconds = spamMessagFailiureSeconds;
	}
	
	/**
	 * @return the spamProtocolCompliance
	 */
	public boolean isSpamProtocolCompliance() {
		return spamProtocolCompliance;
	}

	/**
	 * @param spamProtocolCompliance the spamProtocolCompliance to set
	 */
	public void setSpamProtocolCompliance(boolean spamProtocolCompliance) {
		// Like the other setters here, this stores the value with no check and no notification.
		this.spamProtocolCompliance = spamProtocolCompliance;
	}
}
