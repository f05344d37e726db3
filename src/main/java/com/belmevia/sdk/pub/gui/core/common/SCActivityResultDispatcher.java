/*
 * Fans each activity result out to every registered listener. Listeners are kept in a set, so one
 * added twice still gets a single call.
 */
package com.belmevia.sdk.pub.gui.core.common;

import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class SCActivityResultDispatcher {

    private final Set<IActivityResultListener> _listeners = new HashSet<IActivityResultListener>();
    
    public void addListener(IActivityResultListener listener) {
        synchronized (_listeners) {
            _listeners.add(listener);
        }
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        synchronized (_listeners) {
            // Iterating a copy lets a listener add or remove listeners from inside its callback;
            // the lock is reentrant for the same thread. A listener that throws is printed and
            // skipped, and the rest still run.
            for (IActivityResultListener l : new HashSet<IActivityResultListener>(_listeners)) {
                try {
                    l.onActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }            
        }
        
    }
    
    public void removeListener(IActivityResultListener listener) {
        synchronized (_listeners) {
            _listeners.remove(listener);
        }
    }

    public int size() {
        // Reads the set without taking the lock.
        return _listeners.size();
    }

}
