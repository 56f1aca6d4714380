package com.lorsaza.management.framework.agent;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Holds stats vars and aggregates their information.
 */
public class AccumulativeStatsVar extends StatsVar{
   
   /**
    * Starts with no linked variables and an empty total for removed counters.
    */
   public AccumulativeStatsVar(String name){
      super(name);
      vars=new HashMap();
      garbageCounters=0;
   }

   /**
    * A name already registered is logged and ignored; the first variable stays linked.
    */
   public void registerCounter(String counterName,StatsVar var){
      synchronized(vars){
         if(vars.containsKey(counterName)){
            logcat.error(counterName+" is already registered");
            return;
         }
         vars.put(counterName, var);   
      }
   }
   
   /**
    * The removed variable's counts move into the removed totals, so the aggregate does not drop
    * when a source goes away.
    */
   public synchronized void unregisterCounter(String counterName){
      synchronized(vars){
         if(!vars.containsKey(counterName)){
            logcat.debug(counterName+" is not registered");
            return;
         }
         StatsVar removedVar = (StatsVar)vars.remove(counterName);
         //add up removed variable.
         garbageCounters+=removedVar.getCounter();
         nonVolotileGarbageCounters+=removedVar.getNonVolatileCounter();
      }
   }
   
   public String toString(){
      return super.toString();
   }
   
  	/**
  	 * The aggregate is refreshed first so the rate is computed from the current sum of all linked
  	 * variables.
  	 */
  	public synchronized void calculateRate(long interval) {
      updateCounter();  
      super.calculateRate(interval);
  	}
   /**
    * Reset will also reset the removed counters cache.
    */
   public void reset(){
      // Cleared before the base reset so removed counts stop feeding later aggregates.
      garbageCounters=0;
      super.reset();
   }

   /**
    * Gets the counter of all managed StatsVar objects. If some of these objects were 
    * removed, their counter value is included as well.
    */
  	public synchronized long getCounter() {
      updateCounter();
  		return super.getCounter();
  	}
    
	public synchronized double getGlobalPeakRate() {
      updateCounter();
		return super.getGlobalPeakRate();
	}

	public synchronized double getLocalPeakRate() {
      updateCounter();
		return super.getLocalPeakRate();
	}
    
  	public synchronized double getRate() {
      updateCounter();
  		return super.getRate();
  	}

   /**
    * iterate over all linked vars, and update counter with aggregated counter.
    */
   private void updateCounter(){
      // Totals are rebuilt from scratch each time, so repeated calls never double count.
      counter=0;
      nonVolatileCounter=0;
      // Locks the map so registration or removal cannot change it during the sum.
      synchronized(vars){
         Iterator iter = vars.values().iterator();
         StatsVar var=null;
         while(iter.hasNext()){
            var=(StatsVar)iter.next();
            counter+=var.getCounter();
            nonVolatileCounter+=var.getNonVolatileCounter();
         }
      }
      //add up garbage counters as well.
      counter+=garbageCounters;
      nonVolatileCounter+=nonVolotileGarbageCounters;
   
   }
   
   //list of all linked variables
   private HashMap vars=null;
   //agregate removed counters - recycle bin.
   private long garbageCounters=0;
   private long nonVolotileGarbageCounters=0;
   private static Logger logcat = Logger.getLogger(AccumulativeStatsVar.class);

}
