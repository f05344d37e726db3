/*
 * Wraps one private SharedPreferences file named "C2Call" behind a singleton created by init, plus
 * static helpers that keep number-registration credentials in separate per-number files. Every put
 * and remove goes through one shared editor and is committed at once unless batch mode is on; in
 * batch mode changes wait for commit. Reads go straight to the preferences, so staged batch
 * changes are not visible to them until committed.
 */
package com.belmevia.sdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.phone.PhoneNumberConverter;
import com.belmevia.sdk.pub.common.SCCredentials;

/**
 * Wrapper for SharedPreferences.
 */
public class GlobalPrefs {

    /*-******************************************
     * 	Members
     * ******************************************/
    private static GlobalPrefs instance = null;

    /**
     * prefs serves the getters. editor is created once and reused, so staged changes from
     * different puts accumulate on it.
     */
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;
    /**
     * While batchMode is true, put and remove only stage changes on the shared editor, and nothing
     * is written until commit is called.
     */
    private boolean batchMode = false;
    /*-******************************************
     * 	Constructors
     * ******************************************/
    private GlobalPrefs(SharedPreferences prefs) {
        // Rejecting null here means prefs and editor are always set once construction succeeds.
        if(prefs == null)
            throw new IllegalArgumentException();
        this.prefs = prefs;
        this.editor = prefs.edit();
    }
    /*-******************************************
     * 	Methods: static
     * ******************************************/
    public static void init(Context context) {
        // A second init is ignored, so the first Context's preferences stay in use. getInstance
        // returns null until this has run.
        if(instance != null)
            return;
        final SharedPreferences prefs = context.getSharedPreferences("C2Call", Context.MODE_PRIVATE);
        instance = new GlobalPrefs(prefs);
    }

    public static GlobalPrefs getInstance(){return instance;}
    /*-******************************************
     * 	Methods
     * ******************************************/
    public Editor putBoolean(String key, boolean value) {
        Editor ret = editor.putBoolean(key, value);
        commitUnlessBatch();
        return ret;
    }
    /**
     * @return the batchMode
     */
    public boolean isBatchMode() {
        return batchMode;
    }

    public Editor putInt(String key, int value) {
        Editor ret = editor.putInt(key, value);
        commitUnlessBatch();
        return ret;
    }

    public Editor putLong(String key, long value) {
        Editor ret = editor.putLong(key, value);
        commitUnlessBatch();
        return ret;
    }

    public Editor putString(String key, String value) {

        Editor ret = editor.putString(key, value);
        commitUnlessBatch();
        return ret;
    }

    /**
     * Builds the per-number preferences file name. The default converter normalises the number,
     * the result must be non-empty and start with "+", and the plus is dropped: a converted
     * "+4930123" becomes "sc_number_reg_4930123". Returns null otherwise.
     */
    private static String numberRegPrefsName(String number) {
        final PhoneNumberConverter converter = PhoneNumberConverter.getDefaultInstance();
        number = converter.convert(number);

        if (StringExtra.isNullOrEmpty(number))
            return null;

        if (!number.startsWith("+"))
            return null;

        return "sc_number_reg_" + number.substring(1);
    }

    public Editor remove(String key) {
        Editor ret = editor.remove(key);
        commitUnlessBatch();
        return ret;
    }

    /**
     * Outside batch mode this commits synchronously and returns the result; in batch mode it
     * returns false without writing.
     */
    private boolean commitUnlessBatch() {
        if(!isBatchMode())
            return commit();
        return false;
    }

    /**
     * Stores the credentials registered for the given number.
     *
     * @param number the number to register
     * @param user   the sc-user
     * @param pass   the sc-pass
     * @return false if no preferences name can be built from the number
     */
    public static boolean setNumberRegCredentials(Context context, String number, String user, String pass) {

        Ln.d("fc_tmp", "GlobalPrefs.setNumberRegCredentials() - number: %s, email: %s", number, user);

        // A number that yields no file name stores nothing and reports false.
        final String name = numberRegPrefsName(number);

        if (name == null)
            return false;

        // Credentials go to their own per-number file rather than the shared "C2Call" preferences,
        // and are written with a synchronous commit.
        final SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor
                .putString("sc_email_of_number_reg", user)
                .putString("sc_password_of_number_reg",pass).commit();

        return true;
    }


    /**
     *
     * @param number number to check
     * @return SCCredentials. Will always return an instance of SCCredentials.
     */
    public static SCCredentials getNumberRegCredentials(Context context, String number) {
        final SCCredentials ret = new SCCredentials();

        // With no file name the fields stay as the new SCCredentials left them; with a file but
        // absent keys they become null.
        final String name = numberRegPrefsName(number);

        if (name == null)
            return ret;

        final SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        ret.username = prefs.getString("sc_email_of_number_reg", null);
        ret.password = prefs.getString("sc_password_of_number_reg", null);

        return ret;
    }


    /*-******************************************
     * 	Methods: Forwards
     * ******************************************/
    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }
    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }
    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }
    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }
    /*-******************************************
     * 	Methods: SharedPreferences.Editor
     * ******************************************/
    public Editor putFloat(String key, float value) {

        Editor ret = editor.putFloat(key, value);
        commitUnlessBatch();
        return ret;
    }

    /**
     * Writes everything staged on the shared editor synchronously and returns whether the write
     * succeeded. This is the only path by which batched changes reach storage.
     */
    public boolean commit() {
        return editor.commit();
    }




}
