/*
 * Checks that SubQuotaBucketsApi.readSubQuotaBalanceState parses longs from the string array it is
 * given, using a dynamic proxy as the ProxyHandler that answers every call with Arguments holding
 * "values". The test expects index 0 to become the first limit, index 16 the first usage counter
 * and index 32 the sub-package id. 3000000000 and 2500000000 are both above Integer.MAX_VALUE
 * (2147483647).
 */
package com.cisco.scasbb.agents.mbean.sce;

import static org.junit.Assert.assertEquals;

import com.lorsaza.management.framework.functionality.Arguments;
import com.sun.jdmk.ProxyHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;

public class SubQuotaBucketsApiTest {

    /** A bucket's limit and usage counter above the int range are read as the SE holds them. */
    @Test
    public void balanceStateReadsValuesAboveTheIntRange() throws Exception {
        // 33 entries, all "0" except the three positions that the assertions read back.
        final String[] values = new String[33];
        Arrays.fill(values, "0");
        values[0] = "3000000000";
        values[16] = "2500000000";
        values[32] = "3";
        // The handler ignores the method and its arguments, so every call the API makes gets the
        // same values.
        SubQuotaBucketsApi api = new SubQuotaBucketsApi((ProxyHandler) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {ProxyHandler.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return new Arguments(new String[] {"values"}, new Object[] {values});
                    }
                }));
        SubQuotaBucketsApi.SubQuotaState state = api.readSubQuotaBalanceState("frank");
        assertEquals(3000000000L, state.getLimits()[0]);
        assertEquals(2500000000L, state.getUsageCounters()[0]);
        assertEquals(3, state.getSubPackageId());
    }
}
