package com.belmevia.sdk.pub.util;

/**
 * Simple Lock implementation to communicate state between two or more threads.
 *
 */
public class SimpleLock{
    /*= ============================================================================ =*/
    /*=                              MEMBER SECTION                                  =*/
    /*= ============================================================================ =*/

    private boolean _value;

    /*= ============================================================================ =*/
    /*=                             CONSTUCTOR SECTION                               =*/
    /*= ============================================================================ =*/

    /**
     * Initializes the lock value to false.
     */
    public SimpleLock(){
        this(false);
    }

    /**
     * Initializes the lock value to the given value.
     * @param value The initial value.
     */
    public SimpleLock(boolean value){
        this._value = value;
    }

    /*= ============================================================================ =*/
    /*=                             PUBLIC METHODS SECTION                           =*/
    /*= ============================================================================ =*/

    /**
     * Returns {@link SimpleLock#_value}
     * @return {@link SimpleLock#_value}
     */
    synchronized public boolean isTrue(){
        return _value;
    }

    /**
     * Returns !{@link SimpleLock#_value}
     * @return !{@link SimpleLock#_value}
     */
    synchronized public boolean isFalse(){
        return !_value;
    }

    /**
     * Sets the value for the lock. Notifies all threads that have called one of the wait<State> methods
     * provided  that the new value of actually changed.
     * @param value The new value.
     */
    synchronized public void setValue(boolean value){
        // Notifies only on a real change, so setting the current value again wakes no waiter.
        if(value != this._value){
            this._value = value;
            notifyAll();
        }
    }

    /**
     * Blocks the current thread until the value of the lock is true.
     * @param timeIntervall Number of milliseconds to wait for a notification or interrupt. <= 0 : wait for ever.
     * @return true if the current state is true after waiting is done. Otherweise false meaning the timeout has been reached.
     */
    synchronized public boolean waitUntilTrue(long timeIntervall){
        return waitUntilStateIs(true, timeIntervall);
    }

    /**
     * Blocks the current thread until the value of the lock is false.
     * @param timeIntervall Number of milliseconds to wait for a notification or interrupt. <= 0 : wait for ever.
     * @return true if the current state is false after waiting is done. Otherweise false meaning the timeout has been reached.
     */
    synchronized public boolean waitUntilFalse(long timeIntervall){
        return waitUntilStateIs(false, timeIntervall);
    }

    /**
     * Blocks the current thread until the value of the lock is true. If this is the case the lock is automatically locked again.
     * Note: This is a read/write operation and therefore protected by the locks monitor.
     * @param timeIntervall Number of milliseconds to wait for a notification or interrupt. <= 0 : wait for ever.
     * @return true if the current state is true after waiting was done. Otherwise false meaning the timeout has been reached.
     */
    synchronized public boolean waitUntilTrueSetFalse(long timeIntervall)throws InterruptedException{
        // The monitor is held across the wait and the set, so no other synchronized caller can
        // take the state in between.
        boolean result = waitUntilTrue(timeIntervall);
        if(result)
            setValue(false);
        return result;
    }

    /**
     * Blocks the current thread until the value of the lock is false. If this is the case the lock is automatically locked again.
     * Note: This is a read/write operation and therefore protected by the locks monitor.
     * @param timeIntervall Number of milliseconds to wait for a notification or interrupt. <= 0 : wait for ever.
     * @return true if the current state is false after waiting was done. Otherwise false meaning the timeout has been reached.
     */
    synchronized public boolean waitUntilFalseSetTrue(long timeIntervall){
        boolean result = waitUntilFalse(timeIntervall);
        if(result)
            setValue(true);
        return result;
    }

    /**
     * Blocks the current thread until the value of the lock is as specified by the wait value.
     * @param waitState Lock state the current thread waits for.
     * @param timeIntervall Number of milliseconds to wait for a notification or interrupt. <= 0 : wait for ever.
     * @return true if the current state is the value as given by waitState. Otherwise false meaning the timeout has been reached.
     */
    synchronized public boolean waitUntilStateIs(boolean waitState, long timeIntervall){
        boolean result = false;

        try{
            // Zero or negative means no timeout: loop until the state matches, re-checking after
            // every wake-up.
            if(timeIntervall <= 0){
                while(_value != waitState){
                    wait();
                }
                result = true;
            }else{
                // Remaining time is recomputed after each wake-up, because a notify for the other
                // state or a spurious wake-up ends wait early. Example: 500 ms requested, woken
                // after 200 ms with the wrong state, so it waits another 300 ms.
                long end = System.currentTimeMillis() + timeIntervall;
                while(_value != waitState && timeIntervall > 0){
                    wait(timeIntervall);
                    timeIntervall = end - System.currentTimeMillis();
                }
            }
        }catch (Exception e){
            if(e instanceof InterruptedException)
                Thread.currentThread().interrupt();
        }

        // Re-read after waiting, so a timeout that coincides with the state being reached still
        // reports true.
        result = _value == waitState;
        if(_value == waitState)
            result = true;

        return result;
    }
}
