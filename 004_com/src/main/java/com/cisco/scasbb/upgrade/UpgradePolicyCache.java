package com.cisco.scasbb.upgrade;

import com.lorsaza.apps.engage.policy.Policy;

import java.util.HashMap;

/**
 * Cache for the policy objects used by upgrade process.
 *
 */
public final class UpgradePolicyCache
{
    /**
     * Created eagerly when the class loads, so getInstance() needs no locking.
     */
    private static final UpgradePolicyCache INSTANCE = new UpgradePolicyCache();
    
    /**
     * Returns the only instance of the UpgradePolicyCache
     *
     */
    public static UpgradePolicyCache getInstance()
    {
        return INSTANCE;
    }
    
    /**
     * The size check in put() uses ">", so the map can hold one more than this value, two entries
     * with the default of 1.
     */
    private int myMaxSize = 1;
    /**
     * Caching is off until setEnabled(true) is called; while it is off, put() stores nothing and
     * getPolicy() finds only what was stored earlier.
     */
    private boolean isEnable = false;
    
    // key: String (name of pqb to upgrade)
    // val: Policy
    private HashMap<String, Policy> myPolicyHash = new HashMap<String, Policy>();
    
    /*
     * This class is singleton.
     */
    private UpgradePolicyCache()
    {
        // nop
    }
    
    /**
     * Puts Policy in the cache.
     * If the cache is full when put() is called, an existing Policy is removed first.
     */
    public synchronized void put(String pqbName, Policy policy)
    {
        if(!isEnable)
            return;
        
        if(myPolicyHash.size() > myMaxSize)
        {
            // Evicts whichever key the HashMap iterator yields first, which is not insertion order
            // or least recently used.
            String name = myPolicyHash.keySet().iterator().next();
            myPolicyHash.remove(name);
        }
        myPolicyHash.put(pqbName, policy);
    }

    /**
     * Returns value of the specified Policy from the cache.
     */
    public synchronized Policy getPolicy(String name)
    {
        return myPolicyHash.get(name);
    }

    /**
     * Clears the cache.
     */
    public void clear()
    {
        // Not synchronized, unlike put() and getPolicy(), so it can run at the same time as them.
        myPolicyHash.clear();
    }

    public final void setEnabled(boolean enable)
    {
        isEnable = enable;
    }

}
