/*
 * Loads the policy in c:\spam.pqb and prints its anti-spam settings without changing anything. It
 * prints the common monitored-service index first. Then, for each package in the policy's package
 * list, it prints the package's numeric id and name, followed by its action entries and its
 * detection entries. The two list printers walk a raw List in order and cast each element,
 * printing a separator before each entry so the output is grouped per entry.
 */
package com.lorsaza.apps.engage.policy.test;

import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.PolicySettings;
import com.lorsaza.apps.engage.policy.antispam.AntiSpamSettingsAction;
import com.lorsaza.apps.engage.policy.antispam.AntiSpamSettingsDetection;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class AntiSpamOldPqbTest {

	/**
	 * A load or read failure is printed and main returns; nothing is written back.
	 */
	public static void main(String[] args) {
		try {
			AntiSpamOldPqbTest test = new AntiSpamOldPqbTest();
			File pqbFile = new File("c:\\spam.pqb");
			Policy p = PolicyAPI.loadPolicy(pqbFile);
			
			PolicySettings Psettings = p.getPolicySettings();
			test.printCommonAntiSpamSettings(Psettings);
			
			PackageArray packages = p.getPackageList();
			// Packages are visited in the order the PackageArray iterator gives. Each is cast to
			// the engage Package type, so an element of any other type ends the run with
			// ClassCastException.
			Iterator iterator = packages.iterator();
			while( iterator.hasNext())
			{
				com.lorsaza.apps.engage.policy.Package pkg = (com.lorsaza.apps.engage.policy.Package) iterator.next();
				
				
				System.out.println("The Package Index is: " + pkg.getNumericId() + " " + pkg.getName());
				
				// getAntiSpamSettingPerPackage is called once for each list, and both lists come
				// from the same package.
				List antiSpamActionSettingsList = pkg.getAntiSpamSettingPerPackage().getAntiSpamActionSettingsList();			
				test.printAllAntiSpamActionSettingsList(antiSpamActionSettingsList);
				
				List antiSpamDetectionSettingsList = pkg.getAntiSpamSettingPerPackage().getAntiSpamDetectionSettingsList();			
				test.printAllAntiSpamDetectionSettingsList(antiSpamDetectionSettingsList);
				
			}
			
		} catch (ImportExportException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 

	}

	

	
	/**
	 * Prints one separator and the monitored-service index from the common settings.
	 */
	private void printCommonAntiSpamSettings( PolicySettings Psettings)
	{
		System.out.println("=====================================================");
		System.out.println("Service to monitor spam " + Psettings.getCommonAntiSpamSettings().getServiceToMonitorSpamIndex());
		
	}
	
	
	
	/**
	 * An empty list prints nothing, not even a separator.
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
	 * Prints four fields per action entry; any other fields of the entry are not shown.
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
