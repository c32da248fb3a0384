package com.mirorix.uniona.event;

/**
 * Posted when the network state changes; MeActivity subscribes to it (it carries nothing).
 */
public class NetActionEvent {
}
