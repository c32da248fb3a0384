/*
 * Event holding one action string set at construction; MANAGER, MYSTORE and MYSTORE_NOTIFY are the
 * action values defined here.
 */
package com.mirorix.uniona.event;

public class RefreshActionEvent {

    private String action;
    public  final static  String MANAGER = "manager";
    public  final static  String MYSTORE = "myStore";
    public  final static  String MYSTORE_NOTIFY = "mystoreNotify";

    public RefreshActionEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
