/*
 * Turns the logger and its individual devices on or off and sets each device's module
 * configuration, with a getter for every setter. Each method packs its values into a named
 * Arguments bundle and passes it to the inherited invokeFunctionality, along with an LGR operation
 * name.
 */
package com.lorsaza.management.api.se;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

class LoggerApi extends BaseSEApi {

   public LoggerApi(Api apiDispatcher) {
        super(apiDispatcher);
    }
   
    public Object setLoggerEnable(boolean enable) throws WrapperException {
      	// The enable flag goes under the "status" key, which the device-level setter uses as well.
      	return invokeFunctionality("LGR_SetEnabledCfg", new Arguments(new String[] {"status"}, new Object[] { new Boolean(enable)}));
    }
    
    public Object getLoggerEnabled() throws WrapperException {
      	return invokeFunctionality("LGR_GetEnabledCfg", new Arguments());
    }
    
    public Object setLoggerDeviceEnable(String devName, boolean enable) throws WrapperException {
      	// Devices are named by string under "device" and are not checked here.
      	return invokeFunctionality("LGR_SetDeviceEnabledCfg", new Arguments(new String[] {"device", "status"}, new Object[] { devName, new Boolean(enable)}));
    }
    
    public Object getLoggerDeviceEnabled(String devName) throws WrapperException {
      	return invokeFunctionality("LGR_GetDeviceEnabledCfg", new Arguments(new String[] {"device"}, new Object[] { devName}));
    }

    public Object setLoggerDeviceModuleCfg(String devName, int moduleCfg) throws WrapperException {
      	// The module configuration is boxed as Integer under "module".
      	return invokeFunctionality("LGR_SetDeviceModuleCfg", new Arguments(new String[] {"device", "module"}, new Object[] { devName, new Integer(moduleCfg) } ) );
    }
    
    public Object getLoggerDeviceModuleCfg(String devName) throws WrapperException {
      	return invokeFunctionality("LGR_GetDeviceModuleCfg", new Arguments(new String[] {"device"}, new Object[] { devName }));
    }
}
