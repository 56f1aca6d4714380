/*
 * Exercises a policy's common and per-package anti-spam settings from end to end. It loads the
 * default policy, adds a package named TestPackage, and prints each group of settings, changes it
 * through the private setters and prints it again. It then exports the whole policy through
 * ImportExportUtils to c:\mypqb.pqb, loads that same file back and prints the same groups from the
 * reloaded policy, so values before and after the round trip can be compared by eye. The helpers
 * share no state; each takes the settings object to act on. The reload finds the package by the
 * name set before export.
 */
package com.lorsaza.apps.engage.policy.test;

import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ImportExportUtils;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.PolicySettings;
import com.lorsaza.apps.engage.policy.antispam.AntiSpamSettingsAction;
import com.lorsaza.apps.engage.policy.antispam.AntiSpamSettingsDetection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

public class AntiSpamConfigurationTest {

	/**
	 * Checked exceptions from loading, adding, exporting and looking up are caught, printed and
	 * swallowed, so main ends normally. Unchecked ones, such as a failed cast or an index error,
	 * still end the run.
	 */
	public static void main(String[] args) {
		try {
			File pqbFile = new File("c:\\mypqb.pqb");
		
			AntiSpamConfigurationTest test = new AntiSpamConfigurationTest();
			
			
			// Every value printed before the changes below comes from this default policy.
			Policy p = PolicyAPI.loadDefaultPolicy();
			
			
			PackageArray packages = p.getPackageList();
			// The fully qualified name keeps this type apart from java.lang.Package.
			com.lorsaza.apps.engage.policy.Package pkg = new com.lorsaza.apps.engage.policy.Package(p);
			
			pkg.setName("TestPackage");
			packages.add(pkg);
			
			// The id is printed here and again after the reload, so the two ids can be compared.
			System.out.println("The Package Index is: " + pkg.getNumericId());
			
			
			PolicySettings Psettings = p.getPolicySettings();
			test.printCommonAntiSpamSettings(Psettings);
			// Passes 1 as the monitored service index, so the print that follows should read 1.
			test.changeCommonAntiSPamSettings(Psettings,true,1);
			System.out.println("*********** print common settings after change");
			test.printCommonAntiSpamSettings(Psettings);
			
			List antiSpamActionSettingsList = pkg.getAntiSpamSettingPerPackage().getAntiSpamActionSettingsList();			
			test.printAllAntiSpamActionSettingsList(antiSpamActionSettingsList);
			// Only the first action entry is changed. If the list is empty, get(0) throws an
			// IndexOutOfBoundsException that none of the catch clauses handle.
			AntiSpamSettingsAction antiSpamSettingsAction = (AntiSpamSettingsAction) antiSpamActionSettingsList.get(0);
			// Both calls write the same entry, so the second overwrites the first: the entry ends
			// with forward 2, notify 2, block true and send-RDR false.
			test.setAntiSpamSettingsAction(antiSpamSettingsAction, 1, 1, true, true, true);
			test.setAntiSpamSettingsAction(antiSpamSettingsAction, 2, 2, true, false, true);
			System.out.println("*********** antiSpamSettingsAction print after change");
			test.printAllAntiSpamActionSettingsList(antiSpamActionSettingsList);
			
			List antiSpamDetectionSettingsList = pkg.getAntiSpamSettingPerPackage().getAntiSpamDetectionSettingsList();			
			test.printAllAntiSpamDetectionSettingsList(antiSpamDetectionSettingsList);
			AntiSpamSettingsDetection antiSpamSettingsDetection = (AntiSpamSettingsDetection) antiSpamDetectionSettingsList.get(0);
			// As with the action entry, the second call wins, leaving an interval of 2 and 200
			// sessions.
			test.setAntiSpamSettingsDetection(antiSpamSettingsDetection, 1, 100);
			test.setAntiSpamSettingsDetection(antiSpamSettingsDetection, 2, 200);
			System.out.println("*********** antiSpamSettingsDetection print after change");
			test.printAllAntiSpamDetectionSettingsList(antiSpamDetectionSettingsList);
			
			
			// save the pqb
			PrintStream print = new PrintStream(new FileOutputStream(pqbFile));
	        // Writes every change above into the file. The stream is closed right after, so the
	        // data is flushed and the file released before it is read back.
	        ImportExportUtils.exportPolicy(p, ImportExportUtils.getXmlFormatterInstance(), print);
	        print.close();
			
			//load a new pqb
			File newPqbFile  = new File("c:\\mypqb.pqb");
			// Rebinds p, packages and pkg to the reloaded objects, so every print below reads only
			// what survived export and import.
			p = PolicyAPI.loadPolicy(newPqbFile);
			packages = p.getPackageList();
			// Looked up by the name set before export, so the name must round-trip for the package
			// to be found.
			pkg = packages.getPackage("TestPackage");
			
			System.out.println("new policy __________________________________");
			System.out.println("The Package Index is: " + pkg.getNumericId());
			Psettings = p.getPolicySettings();
			test.printCommonAntiSpamSettings(Psettings);
			
			antiSpamActionSettingsList = pkg.getAntiSpamSettingPerPackage().getAntiSpamActionSettingsList();			
			test.printAllAntiSpamActionSettingsList(antiSpamActionSettingsList);
			
			antiSpamDetectionSettingsList = pkg.getAntiSpamSettingPerPackage().getAntiSpamDetectionSettingsList();			
			test.printAllAntiSpamDetectionSettingsList(antiSpamDetectionSettingsList);
			
		} catch (ImportExportException e) {
			e.printStackTrace();
		} catch (DuplicateItemException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ItemNotFoundException e) {
			e.printStackTrace();
		}

	}
	
	


	/**
	 * Writes both detection fields onto the given entry. This helper does no range check of its
	 * own.
	 */
	private void setAntiSpamSettingsDetection( AntiSpamSettingsDetection antiSpamSettingsDetection, long spamDetectionIntervalInSec, long spamDetectionSessions)
	{
		antiSpamSettingsDetection.setSpamDetectionIntervalInSec(spamDetectionIntervalInSec);
		antiSpamSettingsDetection.setSpamDetectionSessions(spamDetectionSessions);
		
	}
	
	// the SNMP trap flag is accepted but not applied
	private void setAntiSpamSettingsAction( AntiSpamSettingsAction antiSpamSettingsAction, 
			 								int spamForwardToVasServerAction,
			 								int spamNotifySubscriberAction,
			 								boolean spamBlockFlowAction,
			 								boolean spamSendRdrAction,
			 								boolean spamSendSnmpTrapAction)
	{
		// The setters run in order on one entry, and each replaces its field, so a later call on
		// the same entry keeps only the latest values.
		antiSpamSettingsAction.setSpamForwardToVasServerAction(spamForwardToVasServerAction);
		antiSpamSettingsAction.setSpamNotifySubscriberAction(spamNotifySubscriberAction);
		antiSpamSettingsAction.setSpamBlockFlowAction(spamBlockFlowAction);
		antiSpamSettingsAction.setSpamSendRdrAction(spamSendRdrAction);
		
		
	}
	
	// only the monitored service is changed; spamEnabled is ignored
	private void changeCommonAntiSPamSettings( PolicySettings Psettings, boolean spamEnabled, int serviceToMonitor)
	{
		// Goes through getCommonAntiSpamSettings, the same accessor that
		// printCommonAntiSpamSettings reads from.
		Psettings.getCommonAntiSpamSettings().setServiceToMonitorSpamIndex(serviceToMonitor);
	}
	
	private void printCommonAntiSpamSettings( PolicySettings Psettings)
	{
		System.out.println("=====================================================");
		System.out.println("Service to monitor spam " + Psettings.getCommonAntiSpamSettings().getServiceToMonitorSpamIndex());
		
	}
	
	/**
	 * Prints each detection entry in list order with a separator line before it. An empty list
	 * prints nothing, and any element that is not an AntiSpamSettingsDetection fails the cast with
	 * ClassCastException.
	 */
	private void printAllAntiSpamDetectionSettingsList(List antiSpamDetectionSettingsList)
	{
		Iterator iterator = antiSpamDetectionSettingsList.iterator();
		while(iterator.hasNext())
		{
			System.out.println("=====================================================");
			AntiSpamSettingsDetection antiSpamSettingsDetection = (AntiSpamSettingsDetection) iterator.next();
			System.out.println("spam detection interval in sec " + antiSpamSettingsDetection.getSpamDetectionIntervalInSec());
			System.out.println("spam detection session " + antiSpamSettingsDetection.getSpamDetectionSessions());
		}
	}
	
	/**
	 * Same walk for action entries, printing four fields per entry; no SNMP trap value is shown.
	 */
	private void printAllAntiSpamActionSettingsList(List antiSpamActionSettingsList)
	{
		Iterator iterator = antiSpamActionSettingsList.iterator();
		while(iterator.hasNext())
		{
			System.out.println("=====================================================");
			AntiSpamSettingsAction antiSpamSettingsAction = (AntiSpamSettingsAction) iterator.next();
			System.out.println("spam forward to vas server action " + antiSpamSettingsAction.getSpamForwardToVasServerAction());
			System.out.println("spam notify subscriber action " + antiSpamSettingsAction.getSpamNotifySubscriberAction());
			System.out.println("is spam block flow action " + antiSpamSettingsAction.isSpamBlockFlowAction());
			System.out.println("is spam send rdr action " + antiSpamSettingsAction.isSpamSendRdrAction());
		}
	}

}
