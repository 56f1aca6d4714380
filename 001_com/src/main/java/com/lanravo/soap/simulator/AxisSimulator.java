package com.lanravo.soap.simulator;

import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lanravo.soap.bell.BellQueryPerformerImpl;
import com.lanravo.soap.bell.ProvisioningServiceSoapImpl;
import com.lanravo.soap.bell.Region;
import com.lanravo.soap.bell.WirelessAdapter;
import com.lanravo.soap.cisco.CiscoQueryPerformerImpl;
import com.lanravo.soap.cisco.QueryServiceSoapImpl;
import com.lanravo.soap.cisco.QuerySubscriberOut;
import com.lanravo.soap.cisco.QuerySubscriberSOAPBindingImpl;

import java.io.File;
import java.net.ServerSocket;

import org.apache.axis.client.AdminClient;
import org.apache.axis.transport.http.SimpleAxisServer;

/**
 * This class is mainly used to autonomously test the Bell, Cisco
 * query performer implementations
 */
public class AxisSimulator {
	
	/**
	 * Stays null until startAxisServer runs; stopAxisServer depends on it having been set.
	 */
	SimpleAxisServer axisServer = null;
	
	int axisServerPort;
	
	/**
	 * Deploys the simulated services, queries them once and undeploys them again.
	 */
	public static void main(String[] args) {
		
		AxisSimulator sim = new AxisSimulator();
		// The WSDD files ship beside this class unless a directory is given; the port may be given
		// after it.
		String deployDir = args.length > 0 ? args[0] : new File(AxisSimulator.class.getResource("bell-deploy.wsdd").getFile()).getParent();
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8090;
        
		try {
			// Must run before the deploy calls, because AdminClient sends the WSDD files to this
			// server on the same port.
			sim.startAxisServer(port);
			
			sim.deployUndeployService(new File(deployDir, "bell-deploy.wsdd").getPath(), port);
			sim.deployUndeployService(new File(deployDir, "cisco-deploy.wsdd").getPath(), port);
	
			//Add bell adapter
			WirelessAdapter adapter = new WirelessAdapter();
			Region region = new Region();
			region.setIsCurrent(true);
			region.setName("Region1");
			region.setSLAName(new String[] {"NICE_TIER"});
			adapter.setRegionalSettings(new Region[] {region});
			// The MAC string must match the subscriber name of the Bell query below, so the query
			// finds this adapter.
			sim.addBellWirelessAdapter(adapter, "1:2:3:4");
			
			//Add cisco subscriber
			QuerySubscriberOut sub = new QuerySubscriberOut();
			// The subscriber ID must match sld1.subscriberName below, so the Cisco query finds
			// this subscriber.
			sub.setSubscriberId("testuser");
			sub.setPropertiesKeys(new String[]{"packageId"});
			sub.setPropertiesValues(new String[]{"33"});
			sim.addCiscoSubscriber(sub);
	
			BellQueryPerformerImpl bellQueryPerformer = new BellQueryPerformerImpl();
			// The host and port of this URL must reach the server started above, or both queries
			// fail.
			bellQueryPerformer.init("http://localhost:" + port + "/axis/services/ProvisioningServiceSoap", 
						            "", 
						            false, 
						            "bellQueryPerformer");
			CiscoQueryPerformerImpl ciscoQueryPerformer = new CiscoQueryPerformerImpl();
			ciscoQueryPerformer.init("http://localhost:" + port + "/axis/services/QueryServiceSoap", 
					                 "", 
					                 false, 
					                 "ciscoQueryPerformer");
					                 
			SubscriberLoginData sld = new SubscriberLoginData();
			sld.subscriberName = "1:2:3:4";
			Arguments additionalData = new Arguments();
			additionalData.putArgument("AMAC", "1:2:3:4");
			sld.additionalData = additionalData;
	        // Reading "TIER" in the next line assumes the query returned a non-null result with
	        // additionalData set.
	        sld = bellQueryPerformer.querySubscriber(null, sld, "");
	        System.out.println("***** " + sld.additionalData.getAsString("TIER"));
	        
	        
	        SubscriberLoginData sld1 = new SubscriberLoginData();
			sld1.subscriberName = "testuser";
	        sld1 = ciscoQueryPerformer.querySubscriber(null, sld1, "");
	        // Assumes the reply filled propertyKeys and propertyValues with at least one element
	        // each, or an exception is thrown.
	        System.out.println("***** " + sld1.propertyKeys[0] + " " + sld1.propertyValues[0]);
		} catch (Exception ex) {
			System.out.println("Error occured: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			// The services are undeployed in finally so the server is cleaned up even when a query
			// throws.
			sim.deployUndeployService(new File(deployDir, "bell-undeploy.wsdd").getPath(), port);
			sim.deployUndeployService(new File(deployDir, "cisco-undeploy.wsdd").getPath(), port);
			try {
				// Throws NullPointerException if startAxisServer failed before axisServer was
				// assigned; the exception is caught here and printed.
				sim.stopAxisServer();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Starts the Axis server, under which services can be deployed
	 * @param port
	 */
	public void startAxisServer(int port) throws Exception {
		System.out.println("============= Starting Axis Server on port " + port + " ==================");
		axisServer = new SimpleAxisServer();
		axisServerPort = port;
		// Binding the socket throws here if the port is already in use, before any thread is
		// started.
		axisServer.setServerSocket(new ServerSocket(port));
		// The server runs on its own thread so that main can go on to deploy services and send
		// queries.
		Thread t = new Thread(axisServer);
		t.start();
	}
	
	
	
	/**
	 * Stops the Axis server
	 */
	public void stopAxisServer() throws Exception {
		System.out.println("============= Stopping Axis Server on port " + axisServerPort + " ==================");
		axisServer.stop();
	}

	/**
	 * Deploys/Undeploys an Axis service
	 * @param fullWsddPath wsdd descriptor
	 * @param port server port
	 */
	public void deployUndeployService(String fullWsddPath, int port) {
		System.out.println("============= Deploying Service " + fullWsddPath + " ==================");
		// AdminClient.main is used for both deploy and undeploy; which one happens depends on the
		// content of the WSDD file.
		AdminClient.main(new String[]{fullWsddPath,"-p",port + ""});
	}
	
	
	public void addBellWirelessAdapter(WirelessAdapter adapter, String mac) {
		ProvisioningServiceSoapImpl.addWirelessAdapter(adapter, mac);
	}
	

	//Note: this adds the subscriber to both cisco service implementations
	public void addCiscoSubscriber(QuerySubscriberOut sub) {
		// Both Cisco service implementations receive the subscriber, so a query succeeds whichever
		// binding is deployed.
		QueryServiceSoapImpl.addCiscoSubscriber(sub);
		QuerySubscriberSOAPBindingImpl.addCiscoSubscriber(sub);
	}
	
	
	public void removeBellWirelessAdapter(String mac) {
		ProvisioningServiceSoapImpl.removeWirelessAdapter(mac);
	}
	

	public void removeCiscoSubscriber(QuerySubscriberOut sub) {
		QueryServiceSoapImpl.removeCiscoSubscriber(sub);
		QuerySubscriberSOAPBindingImpl.removeCiscoSubscriber(sub);
	}
	
}
