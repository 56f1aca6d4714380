package com.lorsaza.management.framework.authorization;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Hashtable;

import javax.management.ObjectName;

import org.junit.Test;

public class SecurityManagerTest {

    /** A user whose entry for the MBean's class allows reading but not writing may read it and is refused a write. */
    @Test
    public void aReadOnlyEntryRefusesAWrite() throws Exception {
        ObjectName name = new ObjectName("Test:name=Counter");
        SecurityManager sm = new SecurityManager();
        table(sm, "classes").put(name, "Counter");
        table(sm, "objects").put("Counter", new ObjectSecurityEntry() {
            protected void checkWrite() {
                throw new SecurityException("Write not allowed");
            }
        });
        sm.checkRead("getAttribute", name);
        try {
            sm.checkWrite("setAttribute", name);
            fail("a read-only user may write the attribute");
        } catch (SecurityException expected) {
        }
    }

    /** The role's tables, which nothing in the program fills today. */
    private static Hashtable table(SecurityManager sm, String field) throws Exception {
        Field f = SecurityManager.class.getDeclaredField(field);
        f.setAccessible(true);
        return (Hashtable) f.get(sm);
    }
}
