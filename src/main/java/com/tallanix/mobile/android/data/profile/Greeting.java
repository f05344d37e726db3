/*
 * Holds a per-number greeting setting: greeting key, divert time and state, stored in a profile's
 * user data. Each setting lives under a fixed prefix with the number appended. create reads the
 * three entries into a Greeting and isValid checks the fields. save writes the entries back and
 * pushes the profile through SCCoreFacade.updateProfile.
 */
package com.tallanix.mobile.android.data.profile;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.facebook.internal.Validate;
import com.tallanix.mobile.android.util.Str;

public class Greeting {

    /**
     * The number is appended to these prefixes, giving each number its own entries; for example,
     * DATA_KEY + "123" yields "SCGreetingKey123".
     */
    public static String DATA_KEY = "SCGreetingKey";
    public static String DATA_DIVERT_TIME = "SCDivertTimeKey";
    public static String DATA_ENABLED = "SCGreetingEnabled";

    /**
     * Each constant keeps a lowercase text, returned by toString; save stores that text in the
     * profile.
     */
    public static enum State {
        Default("default"), Custom("custom"), Off("off");
        private String _state;




        State(String s) {
            _state = s;
        }

        @Override
        public String toString() {
            return _state;
        }

        /**
         * Matches case-insensitively, so "OFF" gives Off. A null or unrecognised text falls back
         * to Default.
         */
        public static State create(String s) {
            for(State state : values()) {
                if(state._state.equalsIgnoreCase(s)) {
                    return state;
                }
            }
            return Default;
        }
    }

    private String _number;
    private String _key;
    private int _divertTime;
    /**
     * Starts as Default. The four-argument constructor assigns the given state unchanged, so
     * unlike setState it can leave null here.
     */
    private State _state = State.Default;

    public Greeting() {

    }

    public Greeting(final String number, final String key, final int divertTime, final State state) {
        Ln.d("c2app", "Greeting.Greeting() - number: %s, key: %s, divertTime: %d, state: %s", number, key, divertTime, state);

        _number = number;
        _divertTime = divertTime;
        _key = key;
        _state = state;
    }

    public static Greeting create(final SCProfile profile, final String number) {
        // A null profile is rejected up front, before any user data is read.
        Validate.notNull(profile, "profile must not be null!");

        String key = profile.getUserDataValue(DATA_KEY + number);
        String divertTime = profile.getUserDataValue(DATA_DIVERT_TIME + number);
        State state = State.create(profile.getUserDataValue(DATA_ENABLED + number));


        // 20 is the fallback passed to Str.toInteger for a missing or unparsable divert time.
        int divert = Str.toInteger(divertTime, 20);

        return new Greeting(number, key, divert, state);
    }


    /**
     * A greeting needs a number, since the storage keys are built from it. A Custom greeting also
     * needs a key; Default and Off may have none.
     */
    public boolean isValid() {
        if(Str.isEmpty(_number)) {
            return false;
        }
        if(_state == State.Custom && Str.isEmpty(_key)) {
            return false;
        }
        return true;
    }

    public boolean save(SCProfile profile) {
        if(profile == null) {
            Ln.w("c2app", "* * * Warning: Greeting.save() - profile is null!");
            return false;
        }
        if(!isValid()) {
            Ln.w("c2app", "* * * Warning: Greeting.save() - this Greeting is not valid: %s", this);
            return false;
        }
        try {
            // The divert time is stored as its decimal text, and the state as its lowercase text,
            // which State.create reads back.
            profile.setUserData(DATA_KEY + _number, Str.toSafeString(_key), false);
            profile.setUserData(DATA_DIVERT_TIME + _number, "" + _divertTime, false);
            profile.setUserData(DATA_ENABLED + _number, _state.toString(), false);


            // The result is that of updateProfile; an exception while writing is printed and
            // yields false.
            return SCCoreFacade.instance().updateProfile(profile);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public String getNumber() {
        return _number;
    }

    public void setNumber(String number) {
        this._number = number;
    }

    public int getDivertTime() {
        return _divertTime;
    }

    public void setDivertTime(int divertTime) {
        this._divertTime = divertTime;
    }

    public String getKey() {
        return _key;
    }

    public void setKey(String key) {
        this._key = key;
    }

    public void setState(State state) {
        // A null state falls back to Default.
        this._state = state == null ? State.Default : state;
    }

    public State getState() {
        return _state;
    }

    @Override
    public String toString() {
        return "Greeting{" +
                "_number='" + _number + '\'' +
                ", _key='" + _key + '\'' +
                ", _divertTime=" + _divertTime +
                ", _state=" + _state +
                '}';
    }
}
