/*
 * Callbacks that receive a scheduled task's name when it succeeds or fails.
 */
package com.lorsaza.management.framework.agent;

interface SchedulerEventListener {

    void taskCompletedSucessfuly(String taskName);

    void taskFailed(String taskName);
}
