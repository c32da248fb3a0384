/*
 * Event whose flag, when true, makes FragmentFlow and FragmentIncome fill their tiles.
 */
package com.mirorix.uniona.event;

public class DataActionEvent {

    private boolean isFinish;


    public DataActionEvent(boolean isFinish) {
        this.isFinish = isFinish;
    }

    public boolean getIsFinish() {
        return isFinish;
    }
}
