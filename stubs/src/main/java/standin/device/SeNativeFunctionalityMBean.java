/*
 * Stand-in for the SE device (a host that is not rebuilt): the agent's own functionality MBean,
 * registered as SE:name=NativeFunctionality, on the stand-in native layer SeNativeLayer instead of
 * the device's JNI library. The SE agent root's SE100x.CFG loads it off the device.
 */
package standin.device;

import com.lorsaza.management.framework.functionality.FunctionalityMBean;
import com.lorsaza.management.framework.functionality.jni.DirectLinkNativeMethodsInterface;
import com.lorsaza.management.framework.functionality.jni.NativeMethodsFactory;
import com.lorsaza.management.framework.functionality.jni.NativeNotificationsListener;

public class SeNativeFunctionalityMBean extends FunctionalityMBean {

    protected void initNativeMethods(NativeNotificationsListener listener, boolean runSubscriberNotifications) {
        SeNativeLayer layer = new SeNativeLayer();
        NativeMethodsFactory.setNativeMethods(layer);
        NativeMethodsFactory.setNativeMethods((DirectLinkNativeMethodsInterface) layer.subscribers);
        super.initNativeMethods(listener, runSubscriberNotifications);
    }
}
