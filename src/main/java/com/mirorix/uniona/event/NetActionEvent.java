package com.mirorix.uniona.event;

/**
 * An event MeActivity subscribes to (EventBus); it carries nothing.
 */
public class NetActionEvent {
}
