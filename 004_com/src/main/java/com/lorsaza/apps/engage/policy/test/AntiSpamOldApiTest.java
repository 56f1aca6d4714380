/*
 * Checks the SpamDetectionSettings accessors on the default policy. Each step writes a value,
 * reads it straight back and prints the readback; when the two differ it also prints a numbered
 * "we have a bug" line. main loads the default policy, runs the checks in myTest against its
 * policy settings, then exports the changed policy to c:\mypqb.pqb without reloading it. All
 * checks share one settings object, so each step starts from the state the previous step left. The
 * exported file holds the last value written to each field.
 */
package com.lorsaza.apps.engage.policy.test;

import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ImportExportUtils;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.PolicySettings;
import com.lorsaza.apps.engage.policy.SpamDetectionSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class AntiSpamOldApiTest {

	public static void main(String[] args) {
		// The outer try handles ImportExportException from any call in the block. The inner try
		// handles only a failure to open the output file, after which main still ends normally.
		File pqbFile = new File("c:\\mypqb.pqb");
		try {
			AntiSpamOldApiTest crt = new AntiSpamOldApiTest();
			
			Policy p = PolicyAPI.loadDefaultPolicy();
			crt.myTest(p);
		
			try {
				// Closing the stream flushes the exported data to the file.
				PrintStream print = new PrintStream (new FileOutputStream(pqbFile));
		        ImportExportUtils.exportPolicy(p,ImportExportUtils.getXmlFormatterInstance(), print);
		        print.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} catch (ImportExportException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Each step follows the same pattern: set, print, compare. A mismatch prints a message but
	 * does not stop the run, so later steps still execute.
	 */
	private void myTest(Policy p)
	{
		PolicySettings policySettings = p.getPolicySettings(); 
		SpamDetectionSettings spamDetectionSettings = policySettings.getSpamDetectionSettings();
		
		// Enable is written false and then true, so both boolean states are read back; detection
		// ends enabled.
		spamDetectionSettings.setEnableSpamDetection(false);
		System.out.println("1 spam detection setting is " + spamDetectionSettings.isEnableSpamDetection());
		if( spamDetectionSettings.isEnableSpamDetection() != false )
			System.out.println("1 we have a bug");
		
		spamDetectionSettings.setEnableSpamDetection(true);
		System.out.println("2 spam detection setting is " + spamDetectionSettings.isEnableSpamDetection());
		if( spamDetectionSettings.isEnableSpamDetection() != true )
			System.out.println("2 we have a bug");
		
		spamDetectionSettings.setSpamDetectionIntervalInSec(80);
		System.out.println("3 spam detection interval " + spamDetectionSettings.getSpamDetectionIntervalInSec());
		if( spamDetectionSettings.getSpamDetectionIntervalInSec() != 80 )
			System.out.println("3 we have a bug");
		
		spamDetectionSettings.setSpamDetectionNotification( (byte) 3);
		System.out.println("4 spam notification is " + spamDetectionSettings.getSpamDetectionNotification());
		if( spamDetectionSettings.getSpamDetectionNotification() != 3 )
			System.out.println("4 we have a bug");
		
		spamDetectionSettings.setSpamDetectionSessions(10);
		System.out.println("5 spam sessions is " + spamDetectionSettings.getSpamDetectionSessions());
		if( spamDetectionSettings.getSpamDetectionSessions() != 10)
			System.out.println("5 we have a bug");
		
		// A negative byte checks that the notification value is kept as written, sign included. -1
		// fits in a byte, so the cast leaves it unchanged.
		spamDetectionSettings.setSpamDetectionNotification( (byte) -1);
		System.out.println("6 spam notification is " + spamDetectionSettings.getSpamDetectionNotification());
		if( spamDetectionSettings.getSpamDetectionNotification() != -1 )
			System.out.println("6 we have a bug");
		
		spamDetectionSettings.setSpamMitigationAction(SpamDetectionSettings.SPAM_MITIGATION_NO_ACTION);
		System.out.println("7 spam action is " + spamDetectionSettings.getSpamMitigationAction());
		if( spamDetectionSettings.getSpamMitigationAction() != SpamDetectionSettings.SPAM_MITIGATION_NO_ACTION )
			System.out.println("7 we have a bug");
		
		spamDetectionSettings.setSpamMitigationAction(SpamDetectionSettings.SPAM_MITIGATION_BLOCK_ACTION);
		System.out.println("8 spam action is " + spamDetectionSettings.getSpamMitigationAction());
		if( spamDetectionSettings.getSpamMitigationAction() != SpamDetectionSettings.SPAM_MITIGATION_BLOCK_ACTION )
			System.out.println("8 we have a bug");
		
		// The mitigation action is reset to NO_ACTION before notification 1 is written, so this
		// readback is checked with that action in place. The same pair repeats at step 11.5, after
		// step 10 sets NOTIFY.
		spamDetectionSettings.setSpamMitigationAction(SpamDetectionSettings.SPAM_MITIGATION_NO_ACTION);
		spamDetectionSettings.setSpamDetectionNotification( (byte) 1);
		System.out.println("9 spam notification is " + spamDetectionSettings.getSpamDetectionNotification());
		if( spamDetectionSettings.getSpamDetectionNotification() != 1 )
			System.out.println("9 we have a bug");
		
		spamDetectionSettings.setSpamMitigationAction(SpamDetectionSettings.SPAM_MITIGATION_NOTIFY_ACTION);
		System.out.println("10 spam action is " + spamDetectionSettings.getSpamMitigationAction());
		// Steps 10, 11 and 11.5 add the value actually read to their mismatch message, unlike the
		// other steps.
		if( spamDetectionSettings.getSpamMitigationAction() != SpamDetectionSettings.SPAM_MITIGATION_NOTIFY_ACTION )
			System.out.println("10 we have a bug " + spamDetectionSettings.getSpamMitigationAction());	
		
		spamDetectionSettings.setSpamMitigationAction(SpamDetectionSettings.SPAM_MITIGATION_NO_ACTION);
		spamDetectionSettings.setSpamDetectionNotification( (byte) 1);
		System.out.println("11.5 spam notification is " + spamDetectionSettings.getSpamDetectionNotification());
		if( spamDetectionSettings.getSpamDetectionNotification() != 1 )
			System.out.println("11.5 we have a bug " + spamDetectionSettings.getSpamDetectionNotification() );	
		
		
		
		// Leaves the mitigation action at BLOCK_AND_NOTIFY, the value that is exported with the
		// policy.
		spamDetectionSettings.setSpamMitigationAction(SpamDetectionSettings.SPAM_MITIGATION_BLOCK_AND_NOTIFY_ACTION);
		System.out.println("11 spam action is " + spamDetectionSettings.getSpamMitigationAction());
		if( spamDetectionSettings.getSpamMitigationAction() != SpamDetectionSettings.SPAM_MITIGATION_BLOCK_AND_NOTIFY_ACTION )
			System.out.println("11 we have a bug " + spamDetectionSettings.getSpamMitigationAction());	
		
		// This is the last write, so a service index of 30 is what the exported file carries.
		spamDetectionSettings.setSpamServiceIndex(30);
		System.out.println("12 spam service is " + spamDetectionSettings.getSpamServiceIndex());
		if( spamDetectionSettings.getSpamServiceIndex() != 30 )
			System.out.println("12 we have a bug");
	}

}
