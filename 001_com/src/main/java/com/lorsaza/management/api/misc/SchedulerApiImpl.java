/*
 * Client-side wrapper for the scheduler MBean. Removing tasks, running a task at once and adding
 * tasks all go through the inherited invoke, targeting MBeanNames.SCHEDULER. Each call passes an
 * operation name, an argument array and a parallel array of type-name strings. The descriptor
 * factory methods do not use the dispatcher. They call static SchedulerMBean methods in this JVM
 * and return the result. The Api given to the constructor is passed to BaseApi.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.api.SchedulerApi;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.agent.SchedulerMBean;
import com.lorsaza.management.framework.client.Batch;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class SchedulerApiImpl extends BaseApi implements SchedulerApi {

    public SchedulerApiImpl (Api dispatcher) {
        super(dispatcher);
    }
    
    /**
     * The signature array must list the parameter types in the same order as the argument array,
     * here a single String.
     */
    public Object removeTask(String taskName) throws WrapperException {
        return invoke(MBeanNames.SCHEDULER,
                "removeTask",
                new Object[] {taskName},
                new String[] {"java.lang.String"});
    }
    
    /**
     * The pattern is passed unchanged; how it is matched is left to the scheduler MBean's
     * removeTasks operation.
     */
    public Object removeTasks(String regexp) throws WrapperException {
        return invoke(MBeanNames.SCHEDULER,
                "removeTasks",
                new Object[] {regexp},
                new String[] {"java.lang.String"});
    }   
        
    /**
     * Takes the same single String argument as removeTask, so both share the one-entry signature.
     */
    public Object executeNow(String taskName) throws WrapperException {
        return invoke(MBeanNames.SCHEDULER,
                "executeNow",
                new Object[] {taskName},
                new String[] {"java.lang.String"});
    }
    
    /**
     * This variant targets a single MBean operation. The MBean name string is turned into an
     * ObjectName locally first, so a malformed name fails here before anything is dispatched.
     * Primitive arguments are boxed into wrapper objects while the signature names int, long and
     * boolean. JMX-style invoke uses that pairing to select an operation with primitive
     * parameters. All eleven signature entries must stay aligned with the eleven arguments.
     */
    public Object addTask (String taskName, String mbeanName, String operationName,
            Object[] parameters, String[] signature, int type, Object executionTime,
            long timeConstant, int timeConstantType, boolean overwrite, boolean persistent) throws WrapperException {
        ObjectName on = null;
        try {
            on = MBeanNames.getObjectName(mbeanName);
        } catch (MalformedObjectNameException mlf) {
            // The catch never falls through, so execution reaches the invoke below only when
            // getObjectName completed without this exception.
            throw new InvocationException(mlf);
        }
        return invoke(MBeanNames.SCHEDULER,
                "addTask",
                new Object[] {taskName, on, operationName, parameters, signature,
                new Integer(type), executionTime, new Long(timeConstant),
                new Integer(timeConstantType), new Boolean(overwrite) , new Boolean(persistent)},
                new String[] {"java.lang.String", "javax.management.ObjectName", "java.lang.String",
                "java.lang.Object[]" ,"java.lang.String[]",
                "int", "java.lang.Object", "long" , "int", "boolean", "boolean"});
    }
    
    /**
     * This variant schedules a Batch instead of one operation. The Batch object itself is sent as
     * the second argument, with its fully qualified class name in the signature. Apart from that,
     * the trailing eight parameters match the other addTask, minus the operation fields.
     */
    public Object addTask (String taskName, Batch batch, int type,
        Object executionTime, long timeConstant, int timeConstantType,
        boolean overwrite, boolean persistent) throws WrapperException {
        return invoke(MBeanNames.SCHEDULER,
            "addTask",
            new Object[] {taskName, batch, new Integer(type), executionTime,
                new Long(timeConstant), new Integer(timeConstantType),
                new Boolean(overwrite), new Boolean(persistent)},
            new String[] {"java.lang.String", "com.lorsaza.management.framework.client.Batch",
                "int", "java.lang.Object",
                "long" , "int", "boolean", "boolean"});
    }
    
    /**
     * This method and the other descriptor methods build schedule descriptors without going
     * through the dispatcher. Any range checks on hour, minute and similar fields are whatever
     * SchedulerMBean applies.
     */
    public Object createDescriptorForMonthRollOverExecution() throws WrapperException {
        return SchedulerMBean.createDescriptorForMonthRollOverExecution();
    }
    
    public Object createDescriptorForHourlyExecution(int minute, int second,
        int millisecond) throws WrapperException {
        return SchedulerMBean.createDescriptorForHourlyExecution(minute, second, millisecond);
    }
    
    public Object createDescriptorForDailyExecution(int hourOfDay, int minute,
        int second, int millisecond) throws WrapperException {
        return SchedulerMBean.createDescriptorForDailyExecution(hourOfDay,
            minute, second, millisecond);
    }
    
    public Object createDescriptorForWeeklyExecution(int dayOfWeek, int hourOfDay,
        int minute, int second, int millisecond) throws WrapperException {
        return SchedulerMBean.createDescriptorForWeeklyExecution(dayOfWeek,
            hourOfDay, minute, second, millisecond);
    }

    public Object createDescriptorForMonthlyExecution(int dayOfMonth, int hourOfDay,
        int minute, int second, int millisecond) throws WrapperException {
        return SchedulerMBean.createDescriptorForMonthlyExecution(dayOfMonth,
            hourOfDay, minute, second, millisecond);
    }
}
