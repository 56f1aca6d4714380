/*
 * One load-generating thread. setup stores the per-run settings and opens a RADIUSClient. run then
 * sends one accounting request per subscriber, paced in batches of 100 to hold the configured
 * rate, and counts each send that raises no IOException in the shared counter. At the end, run
 * puts every field back to the defaults from reset.
 */
package com.lorsaza.management.tools.nas.simulator;

import com.lorsaza.management.framework.agent.SyncStatsVar;
import com.lorsaza.management.radiusproxy.theorem.radserver.AttributeList;
import com.lorsaza.management.radiusproxy.theorem.radserver.RADIUSClient;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;

class RadiusBomberWorker extends Thread {

    RADIUSClient client;
    int ratePerSec;
    SyncStatsVar counter;
    AttributeList attributes;
    long initialIp;
    int numOfSubs;
    int socketTimeout;
    boolean isLogin;
    
    public RadiusBomberWorker(String name){
        super(name);
        reset();
    }
    
    protected void reset(){
        client = null;
        ratePerSec = 1;
        counter = null;
        attributes = null;
        initialIp = 0;
        numOfSubs = 0;
        // Passed to the RADIUSClient built in setup; nothing in this class changes it after reset.
        socketTimeout = 1000;
        isLogin = true;
    }
    
    protected void setup(String host,int port,String secret,int _ratePerSec, 
            SyncStatsVar _counter, AttributeList _attributes, long _initialIp, 
            int _numOfSubs, boolean _isLogin) throws SocketException,UnknownHostException{
        ratePerSec = _ratePerSec;
        counter = _counter;
        attributes = _attributes;
        initialIp = _initialIp;
        numOfSubs = _numOfSubs;
        isLogin = _isLogin;
        client = new RADIUSClient(host,port,secret,socketTimeout);
        client.setEncoding("UTF-8");
    }
    
    public void run(){
        long batchStartTimeInMilli = System.currentTimeMillis();
        int batchSize = 100;
        // Time budget for one batch; for example, 100 requests at 100/s give 1000 ms, and at 400/s
        // give 250 ms.
        long batchRunTimeInMilli = (long)(batchSize*1000.0/ratePerSec);
        AttributeList list = null;
        String tmp;
        
        String name = this.getName();
        
        for(int i=0,batchCnt=0;i<numOfSubs;i++) {
            try {
                // Each request starts from a fresh list, copied from the template when one was
                // given, so attributes added below never pile up across requests.
                list = attributes==null?
                        new AttributeList():new AttributeList(attributes.getAttributes());
                // Per-subscriber string such as RADIUS_3_BM7, used for two attributes below.
                // Attribute 8 gets initialIp + i, so each subscriber also carries a distinct
                // integer.
                tmp = name + i;
                list.addAttribute(44, tmp);
                list.addAttribute(32, name);
                if(isLogin){
                    list.addAttribute(40, 1);
                }else{
                    list.addAttribute(40, 2);
                }
                list.addAttribute(8, ((int)initialIp) + i);
                list.addAttribute(1, tmp);
                
                client.accounting(list);

                if(counter!=null){
                    counter.increaseCount();
                }
            } catch(IOException io) {
            }
            
            // Tracing batchCnt, the check first passes after the request at i = 100 and then after
            // every further 100 requests. If a batch used 400 ms of a 1000 ms budget, the thread
            // sleeps 600 ms. An overrun skips the sleep and is not made up later.
            if(batchCnt == batchSize){
                // Checking the sleep time
                long nextSleepTime = batchStartTimeInMilli + 
                    batchRunTimeInMilli - System.currentTimeMillis();
                if(nextSleepTime > 0){
                    try{
                        this.sleep(nextSleepTime);
                    }catch (Exception e) {
                    }
                }
                
                // Reset all the values of batch size and runtime
                batchStartTimeInMilli=System.currentTimeMillis();
                batchCnt = 0;
            }
            batchCnt++;
        }
        
        // Reset the initialized values
        reset();   
    }
}
