/*
 * Event carrying a single tab number, set in the constructor and read-only after.
 */
package com.mirorix.uniona.event;

public class ManagerAdapterActionEvent {

    private int tab;

    public ManagerAdapterActionEvent(int tab) {
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }

}
