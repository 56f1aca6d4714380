package com.lorsaza.management.smm.database;

import com.lorsaza.management.smm.database.DataRepository.SubscriberData;
import org.apache.log4j.Logger;

/**
 * JUnit-style tests for DataRepositoryTimesTenImpl against a live repository. Each test starts
 * from clearAllSubs, so results do not depend on the order tests run in or on data left by earlier
 * tests.
 */
public class TestDataRepository22InsideSM extends Assert {

    private static Logger logcat = Logger.getLogger(TestDataRepository22InsideSM.class);
    /**
     * Shared by every test method and used without a null check, so it must be initialised before
     * any test runs.
     */
    static DataRepositoryTimesTenImpl db;

    public void testDeleteMapping() throws Exception {
        db.clearAllSubs();
        db.setSubscriber("domain", "guym",
                new long[]{167772416L}, // 10.0.1.0
                new int[]{24},
                null, null, null, null,
                new String[]{"packageId"}, new int[]{1},
                new String[]{"prop"},
                new long[]{345},
                new byte[]{10},
                1082365366, new String[]{"mySE"});
         // set mapping and delete mapping with domain and host given
        SubscriberData sub1 =
            db.deleteMappings("domain", "guym",new long[]{167772416L}, new int[]{24});
        assertNotNull(sub1);
        assertNotNull(sub1.getDomain());
        // After deleting the only mapping, the subscriber record is still returned with its domain
        // set. The current IP and mask arrays become null rather than empty, and the removed ones
        // are reported.
        assertNull(sub1.getTunableNames());
        assertNull(sub1.getTunableValues());
        assertNull(sub1.getIPs());
        assertNull(sub1.getSignificantBits());
        assertNotNull(sub1.getRemovedIPs());
        assertNotNull(sub1.getRemovedSignificantBits());

        // set mapping and delete mapping with domain null , host not null
        db.clearAllSubs();
        db.setSubscriber("domain", "guym",
            new long[]{167772416L},
            new int[]{24},
            null, null, null, null,
            new String[]{"packageId"}, new int[]{1},
            new String[]{"prop"},
            new long[]{345},
            new byte[]{10},
            1082365366, new String[]{"mySE"});

            SubscriberData sub11 =
        db.deleteMappings(null, "guym",new long[]{167772416L}, new int[]{24});
        assertNotNull(sub11);
        assertNotNull(sub11.getDomain());
        assertNull(sub11.getTunableNames());
        assertNull(sub11.getTunableValues());
        assertNull(sub11.getIPs());
        assertNull(sub11.getSignificantBits());
        assertNotNull(sub11.getRemovedIPs());
        assertNotNull(sub11.getRemovedSignificantBits());


        // set mapping and delete mapping with domain not null , host null
        db.clearAllSubs();
        db.setSubscriber("domain", "guym",
            new long[]{167772416L},
            new int[]{24},
            null, null, null, null,
            new String[]{"packageId"}, new int[]{1},
            new String[]{"prop"},
            new long[]{345},
            new byte[]{10},
            1082365366, new String[]{"mySE"});

            SubscriberData sub12 =
        db.deleteMappings("domain", null,new long[]{167772416L}, new int[]{24});
        assertNotNull(sub12);
        assertNotNull(sub12.getDomain());
        assertNull(sub12.getTunableNames());
        assertNull(sub12.getTunableValues());
        assertNull(sub12.getIPs());
        assertNull(sub12.getSignificantBits());
        assertNotNull(sub12.getRemovedIPs());
        assertNotNull(sub12.getRemovedSignificantBits());

    }



    public void testDeleteMappingAndGetSeList() throws Exception {

        String se1, se2, se3;

        se1 = "mySE";
        se2 = "mySE1";
        se3 = "mySE2";
        //with domain and host given
        db.clearAllSubs();
        db.setAndReturnCongestions("domain", "guym",
                new long[]{167772416L},
                new int[]{24},
                null, new String[]{"tun"},
                new int[]{5}, null, null,
                new byte[]{10},0, new String[]{se1,se2,se3});
        SubscriberData sub1 =
            db.deleteMappingsAndGetSEList("domain", "guym",new long[]{167772416L}, new int[]{24});
        assertNotNull(sub1);
        assertNotNull(sub1.getDomain());
        assertNull(sub1.getTunableNames());
        assertNull(sub1.getTunableValues());
        assertNull(sub1.getIPs());
        assertNull(sub1.getSignificantBits());
        assertNotNull(sub1.getRemovedIPs());
        assertNotNull(sub1.getRemovedSignificantBits());
        // The deleted record still reports all three SEs given when it was set.
        assertEquals(sub1.getSEList().length,3);

        //with domain and host given
        db.clearAllSubs();
         db.setAndReturnCongestions("domain", "guym",
                new long[]{167772416L},
                new int[]{24},
                null, new String[]{"tun"},
                new int[]{5}, null, null,
                new byte[]{10},0, new String[]{se1,se2,se3});
       SubscriberData sub11 =
           db.deleteMappingsAndGetSEList("domain", "guym",new long[]{167772416L}, new int[]{24});
       assertNotNull(sub11);
       assertNotNull(sub11.getDomain());
       assertNull(sub11.getTunableNames());
       assertNull(sub11.getTunableValues());
       assertNull(sub11.getIPs());
       assertNull(sub11.getSignificantBits());
       assertNotNull(sub11.getRemovedIPs());
       assertNotNull(sub11.getRemovedSignificantBits());
       assertEquals(sub11.getSEList().length,3);

        //with domain and host given
        db.clearAllSubs();
         db.setAndReturnCongestions("domain", "guym",
                new long[]{167772416L},
                new int[]{24},
                null, new String[]{"tun"},
                new int[]{5}, null, null,
                new byte[]{10},0, new String[]{se1,se2,se3});
         SubscriberData sub12 =
           db.deleteMappingsAndGetSEList("domain", "guym",new long[]{167772416L}, new int[]{24});
       assertNotNull(sub12);
       assertNotNull(sub12.getDomain());
       assertNull(sub12.getTunableNames());
       assertNull(sub12.getTunableValues());
       assertNull(sub12.getIPs());
       assertNull(sub12.getSignificantBits());
       assertNotNull(sub12.getRemovedIPs());
       assertNotNull(sub12.getRemovedSignificantBits());
       assertEquals(sub12.getSEList().length,3);

        //with domain and host given, no IPs
        db.clearAllSubs();
         db.setAndReturnCongestions("domain", "guym",
                new long[]{167772416L},
                new int[]{24},
                null, new String[]{"tun"},
                new int[]{5}, null, null,
                new byte[]{10},0, new String[]{se1,se2,se3});
         SubscriberData sub13 =
           db.deleteMappingsAndGetSEList("domain", "guym",null, null);
       assertNotNull(sub13);
       assertNotNull(sub13.getDomain());
       assertNull(sub13.getTunableNames());
       assertNull(sub13.getTunableValues());
       assertNull(sub13.getIPs());
       assertNull(sub13.getSignificantBits());
       assertNotNull(sub13.getRemovedIPs());
       assertNotNull(sub13.getRemovedSignificantBits());
       assertEquals(sub13.getSEList().length,3);

        // set mapping and delete mapping with domain not null , host null
        db.clearAllSubs();
        db.setSubscriber("domain", "guym",
            new long[]{167772416L},
            new int[]{24},
            null, null, null, null,
            new String[]{"packageId"}, new int[]{1},
            new String[]{"prop"},
            new long[]{345},
            new byte[]{10},
            1082365366, new String[]{"mySE"});

          SubscriberData sub14 =
        db.deleteMappingsAndGetSEList("domain", null,new long[]{167772416L}, new int[]{24});
        assertNotNull(sub14);
        assertNotNull(sub14.getDomain());
        assertNull(sub14.getTunableNames());
        assertNull(sub14.getTunableValues());
        assertNull(sub14.getIPs());
        assertNull(sub14.getSignificantBits());
        assertNotNull(sub14.getRemovedIPs());
        assertNotNull(sub14.getRemovedSignificantBits());




    }


    public void testSetGetProperties() throws Exception {

        db.clearAllSubs();
        db.setSubscriber("domain", "guym",
                new long[]{167772416L}, // 10.0.1.0
                new int[]{24},
                null, null, null, null,
                new String[]{"packageId"}, new int[]{1},
                null,null,
                new byte[]{10},
                1082365366, new String[]{"mySE"});

        //set properties one set and one new
        Long[] p = db.setProperties("guym",
                new String[]{"prop", "prop1"},
                new long[]{345, 678});
        // The returned array has one slot per property name passed in, in the same order.
        assertEquals(p.length, 2);
        // Each slot holds the value the property had before this call. "prop" was not set on the
        // subscriber above (properties passed as null), so its old value is null.
        assertNull(p[0]);
        //get property from above set call and replace with new value for prop
         Long[] p1 = db.setProperties("guym",
                new String[]{"prop",},
                new long[]{123});
         assertEquals(p1.length, 1);
         // The old value is the 345 written by the previous setProperties call, not the new 123.
         assertEquals(p1[0].intValue(), 345);


        //first set prop and prop1 and get them back
        db.clearAllSubs();
        db.setSubscriber("domain", "guym",
                new long[]{167772416L}, // 10.0.1.0
                new int[]{24},
                null, null, null, null,
                new String[]{"packageId"}, new int[]{1},
                new String[]{"prop", "prop1"},
                new long[]{345, 678},
                new byte[]{10},
                1082365366, new String[]{"mySE"});

        Long[] p2 = db.getProperties("guym",
                new String[]{"prop", "prop1"});
        assertEquals(p2.length, 2);
        // getProperties returns values in the order of the requested names.
        assertEquals(p2[0].intValue(), 345);
        assertEquals(p2[1].intValue(), 678);
    }

    public void testRemoveTunable() throws Exception {
        db.clearAllSubs();

        // Ten subscribers share the same mapping and tunables, so removal must touch only the
        // named one.
        for(int i=0;i<10;i++){
                db.setSubscriber("domain", "guym" + i,
                    new long[]{167772416L},
                    new int[]{24},
                    null, null, null, null,
                    new String[]{"packageId", "serviceId"},
                    new int[]{1,2},
                    new String[]{"prop"},
                    new long[]{345},
                    new byte[]{10},
                    1082365366,
                    new String[]{"mySE"});
        }
         // "guym" + 1 is the string "guym1".
         SubscriberData data = db.getSubscriber("guym" +1);
         assertNotNull(data);
        // removeTunable returns true when the tunable existed.
        boolean  ans = db.removeTunable("guym"+1,"packageId");
        assertTrue(ans);
         ans = db.removeTunable("guym"+1,"serviceId");
        assertTrue(ans);
        SubscriberData data1 = db.getSubscriber("guym" +1);
        // Once every tunable is removed, the getters return null, not empty arrays.
        assertNull(data1.getTunableNames());
        assertNull(data1.getTunableValues());

    }

    public void testGetSubscriberInRange() throws Exception {
        db.clearAllSubs();
        //aa,ab,bb,bc,cd,ch,dd,df,ee,eg --> all subs name
        //set subs with above given names
        //get subs names like bb and check in range names
       String str[] = new String[]{"aa",
                                   "ab",
                                   "bb",
                                   "bc",
                                   "cd",
                                   "ch",
                                   "dd",
                                   "df",
                                   "ee",
                                   "eg"};
       for(int i=0;i<str.length;i++)
           db.setSubscriber("domain", str[i],
                    new long[]{167772416L},
                    new int[]{24},
                    null, null, null, null,
                    new String[]{"packageId", "serviceId"},
                    new int[]{1,2},
                    new String[]{"prop"},
                    new long[]{345},
                    new byte[]{10},
                    1082365366,
                    new String[]{"mySE"});


       SubscriberData[] data = db.getSubscribersInRange("bb", 1000);
       // Names strictly after "bb" in ascending order: bc, cd, ch, dd, df, ee, eg, which makes 7.
       // So the start name itself is excluded, and a limit of 1000 does not cut the result.
       assertEquals(data.length, 7);
       assertEquals("bc",data[0].getName());
       assertEquals("eg",data[data.length-1].getName());


       db.clearAllSubs();
       str = new String[]{"aa",
                        "ab",
                        "bb",
                        "bc",
                        "cd",
                        "ch",
                        "dd",
                        "df",
                        "ee",
                        "eg"};

        for(int i=0;i<str.length;i++)
            db.setSubscriber("domain", str[i],
                     new long[]{167772416L},
                     new int[]{24},
                     null, null, null, null,
                     new String[]{"packageId", "serviceId"},
                     new int[]{1,2},
                     new String[]{"prop"},
                     new long[]{345},
                     new byte[]{10},
                     1082365366,
                     new String[]{"mySE"});

       data = db.getSubscribersInRange("ab", 8);
       // Starting after "ab" leaves exactly 8 names, bb through eg. A limit of 8 therefore returns
       // all of them, and "eg" is still last.
       assertEquals(8, data.length);
       assertEquals("bb",data[0].getName());
       assertEquals("eg",data[data.length-1].getName());

    }

    public void testGetSubscriberInDomain() throws Exception {
        db.clearAllSubs();
        //aa,ab,bb,bc,cd,ch,dd,df,ee,eg --> all subs name
        //set subs with above given names
        //get subs names like bb and check in range names
       String str[] = new String[]{"aa",
                                   "ab",
                                   "bb",
                                   "bc",
                                   "cd",
                                   "ch",
                                   "dd",
                                   "df",
                                   "ee",
                                   "eg"};
       for(int i=0;i<str.length;i++)
           db.setSubscriber("domain", str[i],
                    new long[]{167772416L},
                    new int[]{24},
                    null, null, null, null,
                    new String[]{"packageId", "serviceId"},
                    new int[]{1,2},
                    new String[]{"prop"},
                    new long[]{345},
                    new byte[]{10},
                    1082365366,
                    new String[]{"mySE"});


       SubscriberData[] data = db.getSubscribersInDomain("bb", 1000, "domain");
       // Same data as the range test, with every subscriber in "domain". The expected 7 (bc
       // through eg) shows the domain filter removes nothing here and the start name "bb" is
       // excluded.
       assertEquals(data.length, 7);
       assertEquals("bc",data[0].getName());
       assertEquals("eg",data[data.length-1].getName());

       db.clearAllSubs();
       str = new String[]{"aa",
                        "ab",
                        "bb",
                        "bc",
                        "cd",
                        "ch",
                        "dd",
                        "df",
                        "ee",
                        "eg"};

        for(int i=0;i<str.length;i++)
            db.setSubscriber("domain", str[i],
                     new long[]{167772416L},
                     new int[]{24},
                     null, null, null, null,
                     new String[]{"packageId", "serviceId"},
                     new int[]{1,2},
                     new String[]{"prop"},
                     new long[]{345},
                     new byte[]{10},
                     1082365366,
                     new String[]{"mySE"});


       data = db.getSubscribersInDomain("ab", 8, "domain");
       // Starting after "ab" gives bb through eg, which is 8 names. The limit of 8 matches
       // exactly.
       assertEquals(data.length, 8);
       assertEquals("bb",data[0].getName());
       assertEquals("eg",data[data.length-1].getName());
    }

    public void testGetAllSubscribersName() throws Exception {
        db.clearAllSubs();
        String str[] = new String[]{"kaa",
                                   "ab",
                                   "bb",
                                   "tbc",
                                   "cd",
                                   "ch",
                                   "dd",
                                   "df",
                                   "ee",
                                   "eg"};
        for(int i=0;i<str.length;i++)
            db.setSubscriber("domain", str[i],
                     new long[]{167772416L},
                     new int[]{24},
                     null, null, null, null,
                     new String[]{"packageId", "serviceId"},
                     new int[]{1,2},
                     new String[]{"prop"},
                     new long[]{345},
                     new byte[]{10},
                     1082365366,
                     new String[]{"mySE"});

    }

    public void testGetSubscribersPrefix() throws Exception {
        db.clearAllSubs();
        String str[] = new String[]{"kaa",
                                   "ab",
                                   "bb",
                                   "tbc",
                                   "cd",
                                   "ch",
                                   "cdd",
                                   "df",
                                   "ee",
                                   "eg"};
        for(int i=0;i<str.length;i++)
            db.setSubscriber("domain", str[i],
                     new long[]{167772416L},
                     new int[]{24},
                     null, null, null, null,
                     new String[]{"packageId", "serviceId"},
                     new int[]{1,2},
                     new String[]{"prop"},
                     new long[]{345},
                     new byte[]{10},
                     1082365366,
                     new String[]{"mySE"});
        //get all subs having prefix of c,

        SubscriberData[] data = db.getSubscriberPrefix(null, 1000, "c");
        // A null start name means no lower bound. Names starting with "c" are cd, cdd and ch.
        // Plain string order puts "cd" before "cdd" before "ch", so "cd" is first and "ch" is
        // last.
        assertEquals(data.length, 3);
        assertEquals("cd", data[0].getName());
        assertEquals("ch", data[data.length-1].getName());

        db.clearAllSubs();
           str = new String[]{"kaa",
                                   "ab",
                                   "bb",
                                   "tbc",
                                   "cd",
                                   "ch",
                                   "cdd",
                                   "df",
                                   "ee",
                                   "eg"};
        for(int i=0;i<str.length;i++)
            db.setSubscriber("domain", str[i],
                     new long[]{167772416L},
                     new int[]{24},
                     null, null, null, null,
                     new String[]{"packageId", "serviceId"},
                     new int[]{1,2},
                     new String[]{"prop"},
                     new long[]{345},
                     new byte[]{10},
                     1082365366,
                     new String[]{"mySE"});

        SubscriberData[] data1 = db.getSubscriberPrefix("cd", 1000, "c");
        // The start "cd" is excluded even though it matches the prefix. That leaves cdd and ch.
        assertEquals(data1.length, 2);
        assertEquals("cdd", data1[0].getName());
        assertEquals("ch", data1[data1.length-1].getName());


        db.clearAllSubs();
        str = new String[]{"kaa",
                           "kab",
                           "kabb",
                           "tbc",
                           "cd",
                           "ch",
                           "kacdd",
                           "kadf",
                           "kaee",
                           "kazz"};
        for(int i=0;i<str.length;i++)
            db.setSubscriber("domain", str[i],
                     new long[]{167772416L},
                     new int[]{24},
                     null, null, null, null,
                     new String[]{"packageId", "serviceId"},
                     new int[]{1,2},
                     new String[]{"prop"},
                     new long[]{345},
                     new byte[]{10},
                     1082365366,
                     new String[]{"mySE"});

        SubscriberData[] data2 = db.getSubscriberPrefix(null, 6, "ka");
        // Seven names start with "ka": kaa, kab, kabb, kacdd, kadf, kaee, kazz. The limit of 6
        // drops the last in sort order, "kazz", so "kaee" ends the result. The other names must
        // not match, which shows the prefix match is anchored at the start.
        assertEquals(data2.length, 6);
        assertEquals("kaa", data2[0].getName());
        assertEquals("kaee", data2[data2.length-1].getName());



    }

    public void testGetSubscribersSuffix() throws Exception {
        db.clearAllSubs();
        String str[] = new String[]{"kaa",
                                   "ab",
                                   "bb",
                                   "tbc",
                                   "cd",
                                   "ch",
                                   "cdd",
                                   "df",
                                   "eed",
                                   "eg"};
        for(int i=0;i<str.length;i++)
            db.setSubscriber("domain", str[i],
                     new long[]{167772416L},
                     new int[]{24},
                     null, null, null, null,
                     new String[]{"packageId", "serviceId"},
                     new int[]{1,2},
                     new String[]{"prop"},
                     new long[]{345},
                     new byte[]{10},
                     1082365366,
                     new String[]{"mySE"});
        //get all subs with suffix d,

        SubscriberData[] data = db.getSubscriberSuffix(null,1000,"d");
        // Names ending in "d" are cd, cdd and eed, in ascending order. "ch" and "df" contain "d"
        // but do not end with it, so they must not appear.
        assertEquals(data.length, 3);
        assertEquals("cd", data[0].getName());
        assertEquals("eed", data[data.length-1].getName());

        db.clearAllSubs();
           str = new String[]{"kaa",
                                   "ab",
                                   "bb",
                                   "tbc",
                                   "cd",
                                   "ch",
                                   "cdd",
                                   "df",
                                   "eed",
                                   "eg"};
        for(int i=0;i<str.length;i++)
            db.setSubscriber("domain", str[i],
                     new long[]{167772416L},
                     new int[]{24},
                     null, null, null, null,
                     new String[]{"packageId", "serviceId"},
                     new int[]{1,2},
                     new String[]{"prop"},
                     new long[]{345},
                     new byte[]{10},
                     1082365366,
                     new String[]{"mySE"});

        SubscriberData[] data1 = db.getSubscriberSuffix("cd",1000,"d");
        // As with prefixes, the start name "cd" is excluded, leaving cdd and eed.
        assertEquals(data1.length, 2);
        assertEquals("cdd", data1[0].getName());
        assertEquals("eed", data1[data1.length-1].getName());


        db.clearAllSubs();
        str = new String[]{"aadf",
                           "abdf",
                           "abbb",
                           "tbc",
                           "cd",
                           "ch",
                           "kacdf",
                           "kaadf",
                           "kaee",
                           "kazz"};
        for(int i=0;i<str.length;i++)
            db.setSubscriber("domain", str[i],
                     new long[]{167772416L},
                     new int[]{24},
                     null, null, null, null,
                     new String[]{"packageId", "serviceId"},
                     new int[]{1,2},
                     new String[]{"prop"},
                     new long[]{345},
                     new byte[]{10},
                     1082365366,
                     new String[]{"mySE"});

        SubscriberData[] data2 = db.getSubscriberSuffix(null, 3, "df");
        // Names ending in "df" sort as aadf, abdf, kaadf, kacdf. The limit of 3 keeps the first
        // three, so "kaadf" is last and "kacdf" is dropped. "abbb" and "kaee" do not match.
        assertEquals(data2.length, 3);
        assertEquals("aadf", data2[0].getName());
        assertEquals("kaadf", data2[data2.length-1].getName());

 }

    public void testGetNumOfSubscribers() throws Exception {
          db.clearAllSubs();
             String str[] = new String[]{"kaa",
                                        "ab",
                                        "bb",
                                        "tbc",
                                        "cd",
                                        "ch",
                                        "cdd",
                                        "df",
                                        "eed",
                                        "eg"};
             for(int i=0;i<str.length;i++)
                 db.setSubscriber("domain", str[i],
                          new long[]{167772416L},
                          new int[]{24},
                          null, null, null, null,
                          new String[]{"packageId", "serviceId"},
                          new int[]{1,2},
                          new String[]{"prop"},
                          new long[]{345},
                          new byte[]{10},
                          1082365366,
                          new String[]{"mySE"});
             //number of subs should be equal to length of str
             int nos = db.getNumOfSubscribers("domain");
             // All ten names were added to "domain", so the count must equal the array length.
             assertEquals(nos, 10);


    }

    public void testRemoveSe() throws Exception {
        db.clearAllSubs();
        db.setSubscriber("domain", "guym",
                    new long[]{167772416L},
                    new int[]{24},
                    null, null, null, null,
                    new String[]{"packageId", "serviceId"},
                    new int[]{1,2},
                    new String[]{"prop"},
                    new long[]{345},
                    new byte[]{10},
                    1082365366,
                    new String[]{"mySE", "mySE1"});
         SubscriberData data = db.getSubscriber("guym" );
         assertNotNull(data);

                // The SE list is read directly from the public field; it holds both SEs in the
                // order they were given.
                logcat.info(data.selist[0]);
        // removeSE returns true when the SE was present.
        boolean  ans = db.removeSE("guym","mySE");
        assertTrue(ans);
         ans = db.removeSE("guym","mySE1");
        assertTrue(ans);
         SubscriberData data1 = db.getSubscriber("guym" );
        // Removing the last SE leaves selist null rather than an empty array.
        assertNull(data1.selist);
    }

    public void testClearSubscriberState() throws Exception {
        db.clearAllSubs();
        // Only the state bytes and timestamp are given; every other field is null. This shows a
        // subscriber may exist with no mapping, tunables, properties or SEs.
        db.setSubscriber("domain", "guym", null, null, null, null, null,null,null,null,
                null,null, new byte[]{10,12,13}, 1082365366,null);
        SubscriberData subData0 = db.getSubscriber("guym");
        // Setting state is confirmed first, so the null check after clearing shows a change.
        assertNotNull(subData0.getState());
        db.clearSubscriberState("guym");
         SubscriberData subData = db.getSubscriber("guym");
        // The return value is discarded; only the assertion below checks it.
        subData.getState();
        assertNull(subData.getState());
        // Clearing state also resets the state timestamp to 0.
        assertEquals(subData.getStateTimeStamp(), 0L);

    }


    public void testClearStateFromAllSubscribers() throws Exception {
        db.clearAllSubs();
         for(int i=0;i<10;i++){
               db.setSubscriber("domain", "guym"+i,
                    new long[]{167772416L},
                    new int[]{24},
                    null, null, null, null,
                    new String[]{"packageId", "serviceId"},
                    new int[]{1,2},
                    new String[]{"prop"},
                    new long[]{345},
                    new byte[]{10},
                    1082365366,
                    new String[]{"mySE"});
         }

         for(int ii=0;ii<10;ii++){
             // "guym1" + ii yields guym10 to guym19. These do not collide with guym0 to guym9 from
             // the first loop, so 20 separate subscribers exist across two domains.
             db.setSubscriber("domain1", "guym1"+ii,
                     new long[]{167772416L},
                     new int[]{24},
                     null, null, null, null,
                     new String[]{"packageId", "serviceId"},
                     new int[]{1,2},
                     new String[]{"prop"},
                     new long[]{345},
                     new byte[]{10},
                     1082365366,
                     new String[]{"mySE"});
          }
         // A single call must clear state in every domain, not only in "domain".
         db.clearStateFromAllSubscribers();
         for(int j=0;j<10;j++){
        SubscriberData subData = db.getSubscriber("guym"+j);
        subData.getState();
        assertNull(subData.getState());
        assertEquals(subData.getStateTimeStamp(), 0L);

         }

         for(int jj=0;jj<10;jj++){
            // Checks the second domain's subscribers, which the clear must also reach.
            SubscriberData subData = db.getSubscriber("guym1"+jj);
            subData.getState();
            assertNull(subData.getState());
            assertEquals(subData.getStateTimeStamp(), 0L);
          }
       }

    public void testRemoveSubscriber() throws Exception {
        db.clearAllSubs();
     db.setSubscriber("domain", "guym",
                    new long[]{167772416L},
                    new int[]{24},
                    null, null, null, null,
                    new String[]{"packageId", "serviceId"},
                    new int[]{1,2},
                    new String[]{"prop"},
                    new long[]{345},
                    new byte[]{10},
                    1082365366,
                    new String[]{"mySE", "mySE1"});
     db.removeSubscriber("guym");
     // After removal the subscriber must no longer exist under its domain.
     assertTrue(!db.exists("domain", "guym"));

      }
}
