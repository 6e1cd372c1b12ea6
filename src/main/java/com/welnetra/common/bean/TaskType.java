/*
 * Lists the four kinds of linkage task, as described on each constant.
 */
package com.welnetra.common.bean;

public enum TaskType {
    /**
     * 场景联动 ，
     */
    TASK_SCENESWITCH,
    /**
     * 一键联动
     */
    TASK_ONEKEY,
    /**
     * 时序联动
     */
    TASK_TIME,
    /**
     * 触发联动
     */
    TASK_LINK;


}
