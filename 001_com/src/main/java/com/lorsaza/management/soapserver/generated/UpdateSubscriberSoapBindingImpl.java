/*
 * Server-side implementation of the remote interface that forwards each call to the
 * UpdateSubscriberImpl held in a static field of SoapLegMBean. A RemoteException is logged at info
 * level, printed, and rethrown unchanged; any other exception passes through without logging.
 */
package com.lorsaza.management.soapserver.generated;

import com.lorsaza.management.soapserver.UpdateSubscriberImpl;
import com.lanravo.soap.leg.SoapLegMBean;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;

public class UpdateSubscriberSoapBindingImpl implements UpdateSubscriberInterface {
	/**
	 * Read once when this binding is constructed, so a later change to the static field is not
	 * seen by this instance.
	 */
	private UpdateSubscriberImpl updateSubscriberImpl = SoapLegMBean.updateSubscriberImpl;
	private static Logger logcat = Logger.getLogger(UpdateSubscriberSoapBindingImpl.class);

	public void updateSubscriberDetails(QuerySubscriberIn querySubsIn) throws java.rmi.RemoteException {
		try{
			updateSubscriberImpl.updateSubscriberDetails(querySubsIn);
		} catch(RemoteException re) {
			logcat.info(re);
			re.printStackTrace();
			throw re;
		}
	}

	public void logout(QuerySubscriberIn querySubsIn)throws java.rmi.RemoteException{
		try{
			updateSubscriberImpl.logout(querySubsIn);
		} catch(RemoteException re) {
			logcat.info(re);
			re.printStackTrace();
			throw re;
		}
		
	}

}
