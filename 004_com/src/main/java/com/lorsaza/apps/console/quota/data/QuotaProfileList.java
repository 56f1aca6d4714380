/*
 * Keeps an ordered list of quota profiles alongside a set of their names and a name-to-profile
 * map. addProfile, removeProfile and copyData update all three together, and addProfile rejects a
 * name that is already present. Reads by position go through an array snapshot of the list, which
 * getArr rebuilds whenever the dirty flag is set or no snapshot exists yet. copyData replaces the
 * contents but keeps existing profile objects whose myId matches. updateNames rebuilds only the
 * name set, from the names the profiles hold now.
 */
package com.lorsaza.apps.console.quota.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public class QuotaProfileList
{
    /**
     * Backs the duplicate-name checks. addProfile, removeProfile and copyData update it, and
     * updateNames rebuilds it without touching myProfilesByName.
     */
    private HashSet<String> myProfileNames = new HashSet<String>();
    private LinkedList<QuotaProfileData> myProfiles = null;
    private HashMap<String, QuotaProfileData> myProfilesByName = new HashMap<String, QuotaProfileData>();
    /**
     * Array snapshot of myProfiles used by getProfile(int). getArr replaces it when isDirty is set
     * or it is still null.
     */
    private QuotaProfileData[] myProfileByIdx = null;
    private boolean isDirty = true;

    public QuotaProfileList()
    {
        myProfiles = new LinkedList<QuotaProfileData>();
    }
    
    public void addProfile(QuotaProfileData newProfile)throws QuotaDataException
    {
        // The check runs before any structure is changed, so a rejected profile leaves all three
        // collections as they were.
        if (myProfileNames.contains(newProfile.getMyName()) == true)
        {
            throw new QuotaDataException("Profile with name :" + newProfile.getMyName() + " already exists");
        }
        myProfiles.addLast(newProfile);
        myProfileNames.add(newProfile.getMyName());
        myProfilesByName.put(newProfile.getMyName(), newProfile);
        isDirty = true;

    }

    public void removeProfile(QuotaProfileData removeProfile)
    {
        // LinkedList.remove matches by equals. The set and map are cleared only when something was
        // actually removed, so removing an absent profile changes nothing.
        if (myProfiles.remove(removeProfile) == true)
        {
            myProfileNames.remove(removeProfile.getMyName());
            myProfilesByName.remove(removeProfile.getMyName());
            isDirty = true;
        }
    }
    
    public boolean isProfileNameExists(String name)
    {
        return myProfileNames.contains(name);
    }

    /**
     * True only when name is held by a profile other than data. For example, checking a profile's
     * own current name against that same profile gives false, because the map entry equals data.
     */
    public boolean isProfileNameExists(String name, QuotaProfileData data)
    {
        if (isProfileNameExists(name) == true)
        {
            QuotaProfileData data2 = myProfilesByName.get(name);
            // A missing map entry still counts as taken. This happens when the name set holds a
            // name the map lacks, for example after updateNames.
            if (data2 == null || data2.equals(data) == false)
            {
                return true;
            }
        }
        return false;
    }
    
    public QuotaProfileData[] getAllProfiles()
    {
        return myProfiles.toArray(new QuotaProfileData[myProfiles.size()]);
    }

    /**
     * A filter returning true drops the profile, and a null filter keeps them all. For example,
     * with three profiles and a filter that returns true for one of them, the result has two
     * elements in list order.
     */
    public QuotaProfileData[] getAllProfiles(QuotaProfileListFilter filter)
    {
        QuotaProfileData[] arr = getAllProfiles();
        ArrayList<QuotaProfileData> toRet = new ArrayList<QuotaProfileData>();
        int size = arr.length;
        for (int i = 0; i < size; ++i)
        {
            if (filter == null || filter.filter(arr[i]) == false)
            {
                toRet.add(arr[i]);
            }
        }
        return toRet.toArray(new QuotaProfileData[toRet.size()]);
    }

    public int size()
    {
        return myProfiles.size();
    }

    /**
     * An index outside 0..size()-1 returns null instead of throwing.
     */
    public QuotaProfileData getProfile(int idx)
    {
        if (idx < 0 || idx >= myProfiles.size())
        {
            return null;
        }
        return getArr()[idx];
    }

    private QuotaProfileData[] getArr()
    {
        if (isDirty == true || myProfileByIdx == null)
        {
            myProfileByIdx = getAllProfiles();
        }
        return myProfileByIdx;
    }
    
    /**
     * Each copy is re-added through addProfile, which rebuilds the new list's name set and map,
     * and throws QuotaDataException if two copies share a name.
     */
    public QuotaProfileList duplicate() throws QuotaDataException
    {       
        QuotaProfileList toRet = new QuotaProfileList();
        
        int size = myProfiles.size();
        for (int i = 0; i < size ; ++i)
        {
            QuotaProfileData dupQuotaProfileData = myProfiles.get(i).duplicate();
            toRet.addProfile(dupQuotaProfileData);
        }
        return toRet;
    }

    /**
     * Replaces the contents with those of list, reusing existing profile objects whose myId
     * matches and updating them in place; unmatched ones are taken from list directly. The name
     * set and the map are rebuilt from the new contents and the list is marked dirty.
     */
    public void copyData(QuotaProfileList list)
    {
        // Indexes the current profile objects by myId so that matching ones can be updated in
        // place rather than replaced.
        HashMap<Integer, QuotaProfileData> map = new HashMap<Integer, QuotaProfileData>();
        
        Iterator<QuotaProfileData>ir = myProfiles.iterator();
        while(ir.hasNext())
        {
            QuotaProfileData next = ir.next();
            map.put(next.myId, next);
        }
        myProfiles.clear();
        myProfileNames.clear();
        myProfilesByName.clear();
        isDirty = true;
        // Reads the source through getProfile(i), which goes through the source's own array
        // snapshot.
        int size = list.size();
        for (int i = 0; i < size ; ++i)
        {
            QuotaProfileData next = list.getProfile(i);
            // Example: current ids {1,2} and incoming ids {2,3}. The old object for id 2 copies
            // the incoming data and is kept, the incoming object for 3 is used as is, and 1 is
            // dropped.
            if (map.containsKey(next.myId) == true)
            {
                QuotaProfileData old = map.get(next.myId);
                old.copyData(next);
                myProfiles.add(old);
            }
            else
            {
                myProfiles.add(next);
            }
        }
        // The name set and map are filled only after the loop, from the final contents.
        ir = myProfiles.iterator();
        while(ir.hasNext())
        {
            QuotaProfileData next = ir.next();
            myProfileNames.add(next.getMyName());
            myProfilesByName.put(next.getMyName(), next);
        }
    }

    public QuotaProfileData getProfileByName(String name)
    {
        return myProfilesByName.get(name);
    }

    /**
     * The map keeps its old keys. After a profile is renamed in place, getProfileByName still
     * finds it under the old name, while isProfileNameExists sees the new one.
     */
    public void updateNames()
    {
        myProfileNames.clear();
        Iterator<QuotaProfileData>ir = myProfiles.iterator();
        while(ir.hasNext())
        {
            QuotaProfileData next = ir.next();
            myProfileNames.add(next.getMyName());
        }    
    }

}
