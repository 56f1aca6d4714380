/*
 * Drives a RADIUS accounting load test. main calls bombTheMachine twice: first for login requests,
 * then for non-login ones, and each run finishes before the next starts. bombTheMachine splits the
 * total rate and subscriber count across RadiusBomberWorker threads that all report to one shared
 * SyncStatsVar. It starts the threads together, waits for every one to end, then prints the
 * counter and peak rate over the elapsed time.
 */
package com.lorsaza.management.tools.nas.simulator;

import com.lorsaza.management.framework.agent.SyncStatsVar;

import java.net.SocketException;
import java.net.UnknownHostException;

public class RadiusBomber {

    /**
     * Static and shared by both runs; main may overwrite it from the third argument before either
     * run starts.
     */
    static int numOfWorkers = 16;
    
    /**
     * Arguments are the total rate per second, the total number of subscribers and, optionally,
     * the worker count (default 16) and the RADIUS listener's host (default 10.56.204.22). The
     * first two are required.
     */
    public static void main(String[] args){
        if(args.length > 2){
            numOfWorkers = Integer.parseInt(args[2]);
        }
        
        String host = args.length > 3 ? args[3] : "10.56.204.22";
        bombTheMachine(Integer.parseInt(args[0]),Integer.parseInt(args[1]),host,"<radius-secret>", true);
        bombTheMachine(Integer.parseInt(args[0]),Integer.parseInt(args[1]),host,"<radius-secret>", false);

    }
    
    public static void bombTheMachine(int ratePerSec,int numOfSubs,String hostName, String secret, boolean doLogin){
        RadiusBomberWorker[] workers = new RadiusBomberWorker[numOfWorkers];
        SyncStatsVar stats = new SyncStatsVar("RADIUS_BM");
        
        // Create and initialize the workers
        for(int i=0;i<numOfWorkers;i++){
            workers[i]=new RadiusBomberWorker("RADIUS_" + i + "_BM");
            try {
                // Both splits use integer division and drop the remainder. For example, 1600/s and
                // 10003 subscribers over 16 workers give 100/s and 625 subscribers each, with
                // start offsets 0, 626, 1252 and so on. If setup throws, the trace is printed and
                // the loop moves on to the next worker.
                workers[i].setup(hostName,1813,secret,ratePerSec/numOfWorkers,stats,
                        null,i*(numOfSubs/numOfWorkers + 1),numOfSubs/numOfWorkers,doLogin);
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        
        // Timing starts only after every worker is set up, so socket creation is not counted in
        // the rate.
        long start = System.currentTimeMillis();
        // Bomb the machine              
        for(int i=0;i<numOfWorkers;i++){
            workers[i].start();
        }

        for(int i=0;i<numOfWorkers;i++){
            try {
                workers[i].join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        stats.calculateRate(System.currentTimeMillis() - start);
        System.out.println(stats.toString() + stats.getCounter() + "," + stats.getLocalPeakRate());        
    }
}
