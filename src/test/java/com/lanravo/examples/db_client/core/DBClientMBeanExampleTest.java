package com.lanravo.examples.db_client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanravo.SmAgentProcess;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import javax.management.ObjectName;

import org.junit.Test;

/**
 * The database client example in the running SM (SMM:name=DBClientExample): its table lives in the
 * SM's subscriber database, created by the database at start; elements are added and shown over PRPC.
 */
public class DBClientMBeanExampleTest {

    @Test
    public void addsAndShowsElementsOfItsTable() throws Exception {
        SmAgentProcess sm = new SmAgentProcess();
        // Null until a session is opened, so finally logs out only an open session, and sm.stop()
        // runs even when start fails.
        RpcSessionObjectImpl session = null;
        try {
            sm.start();
            session = sm.session("DBClientMBeanExampleTest");
            ObjectName example = new ObjectName("SMM:name=DBClientExample");
            String[] intSig = {"int"};
            // The table starts empty because each SmAgentProcess gets a database of its own.
            assertEquals("", session.invoke(example, "showTable", new Object[0], new String[0]));
            session.invoke(example, "addElementToTable", new Object[] {5}, intSig);
            session.invoke(example, "addElementToTable", new Object[] {9}, intSig);
            // The third add reuses index 5. The server's refusal arrives as the cause of the
            // exception that invoke throws.
            try {
                session.invoke(example, "addElementToTable", new Object[] {5}, intSig);
                fail("added an element whose index is taken");
            } catch (Exception e) {
                assertTrue(String.valueOf(e.getCause()), String.valueOf(e.getCause()).contains("already exists"));
            }
            // The date part differs on each run, so only each row's prefix is checked. Rows are
            // expected in the order 5 then 9.
            String[] rows = ((String) session.invoke(example, "showTable", new Object[0], new String[0]))
                    .split(System.lineSeparator());
            assertEquals(2, rows.length);
            assertTrue(rows[0], rows[0].startsWith("name_index=5, date="));
            assertTrue(rows[1], rows[1].startsWith("name_index=9, date="));
        } finally {
            if (session != null)
                session.logout();
            sm.stop();
        }
    }
}
