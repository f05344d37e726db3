/*
 * Holds a process-wide active flag as an Observable. Observers are notified only when setActive
 * actually changes the value, so setting the same value twice notifies them once.
 */
package com.belmevia.sdk.call;

import java.util.Observable;

public class CallState extends Observable {

    private static final CallState instance = new CallState();

    private boolean active;

    public static CallState getInstance(){
        return instance;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        if(active == this.active){
            return;
        }
        this.active = active;
        setChanged();
        notifyObservers();
    }
}
