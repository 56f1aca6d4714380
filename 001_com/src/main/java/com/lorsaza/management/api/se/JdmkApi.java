/*
 * Switches notifications on or off, either by notification code, by module, or all at once, and
 * reads their status back, including stepping through the non-default ones. Each operation goes to
 * the MBeanNames.FUNCTIONALITY target; all but getNativeCode wrap their values in a single
 * Arguments bundle through the private invokeFunctionality.
 */
package com.lorsaza.management.api.se;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

public class JdmkApi extends BaseApi {

	public JdmkApi(Api parent) {
		super(parent);
	}
	public Object setNotificationStatus(int[] notificationIds, boolean status) throws WrapperException {
		// The int array of codes is put into the bundle unchanged, under "notificationCodes", with
		// the status boxed as Boolean.
		return invokeFunctionality("JDMK_setNotificationStatus", new Arguments(new String[] {"notificationCodes", "status"}, new Object[] {notificationIds, new Boolean(status)}));
	}

	public Object setNotificationStatusByModules(int[] modulesId, boolean status) throws WrapperException {
		return invokeFunctionality("JDMK_setNotificationStatusByModules", new Arguments(new String[] {"modulesId", "status"}, new Object[] {modulesId, new Boolean(status) }));
	}
	
	public Object setAllNotificationStatus(boolean status) throws WrapperException {
		return invokeFunctionality("JDMK_setAllNotificationStatus", new Arguments(new String[] {"status"}, new Object[] {new Boolean(status)}));
	}
	
	public Object getNotificationStatus(int[] notificationIds) throws WrapperException {
		return invokeFunctionality("JDMK_getNotificationStatus", new Arguments(new String[] {"notificationCodes"}, new Object[] {notificationIds}));
	}
	
	public Object getNextNonDefaultNotificationStatus(boolean firstListen, int currentCode) throws WrapperException {
		// Sends the isFirst flag together with currentCode, so one call either starts at the
		// beginning or continues from a given code.
		return invokeFunctionality("JDMK_getNextNonDefaultNotificationStatus", new Arguments(new String[] {"isFirst", "currentCode"}, new Object[] {new Boolean(firstListen), new Integer(currentCode)}));
	}	

	public Object getDefaultNotificationStatus() throws WrapperException {
		return invokeFunctionality("JDMK_getDefaultNotificationStatus", new Arguments());
	}

	public Object getNativeCode(String clicsCode) throws WrapperException {
		// Skips the Arguments wrapper and sends the code string as a direct parameter, typed by
		// the STRING_CLASS_NAME constant.
		return invoke(MBeanNames.FUNCTIONALITY, "getNativeCode", new Object[] {clicsCode}, new String[] { STRING_CLASS_NAME});
	}
	
    private Object invokeFunctionality(String operName, Arguments args) throws WrapperException {

        return invoke(MBeanNames.FUNCTIONALITY, operName, new Object[] { args }, new String[] {Arguments.class.getName()}); 

    }
}
