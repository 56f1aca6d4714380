/*
 * Prints one progress line to standard output for each update, tagged with the host address given
 * at construction.
 */
package com.cisco.scasbb.upgrade;

import java.net.InetAddress;

public class SimpleUpgradeProgressListenerImpl implements UpgradeProgressListener
{
    private InetAddress sceAddress = null;
    
    public SimpleUpgradeProgressListenerImpl(InetAddress pSCE)
    {
        sceAddress = pSCE;
    }
    
    /* (non-Javadoc)
     * @see com.cisco.scasbb.upgrade.UpgradeProgressListener#updateProgress(int, int, int, java.lang.String)
     */
    public void updateProgress(int currStep, int totalSteps,
            int completePercent, String operationName)
    {
        System.out.println("***** " + sceAddress.getHostAddress() + " " + completePercent + "%:" + operationName + " " + currStep +":" + totalSteps + " *****");

    }

}
