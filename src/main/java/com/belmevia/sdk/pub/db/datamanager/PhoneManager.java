/*
 * Bulk deletion of stored phone numbers, split by which reference column a row fills.
 */
package com.belmevia.sdk.pub.db.datamanager;

import com.belmevia.sdk.pub.db.data.SCPhoneData;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.Serializable;

public class PhoneManager implements Serializable {
    // ------------------------------------------------
    // Private / Protected Attributes
    // ------------------------------------------------

    private final SCPhoneData _data;

    // ------------------------------------------------
    // Constructor / Init / Instances
    // ------------------------------------------------

    public PhoneManager(SCPhoneData data) {
        _data = data;
    }

    // ------------------------------------------------
    // Public
    // ------------------------------------------------

    public static boolean deleteAllProfileNumbers() {
        // Deletes every phone row whose userid column is set; returns true on success and false,
        // after printing the stack trace, on any exception.
        try {
            final DeleteBuilder<SCPhoneData, Long> deleteBuilder = SCPhoneData.dao().deleteBuilder();
            deleteBuilder.where().isNotNull("userid");
            deleteBuilder.delete();
            return true;
        }catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteAllExtraNumbers() {
        // Same as deleteAllProfileNumbers but keyed on the extraid column; a row with both columns
        // set is removed by either method.
        try {
            final DeleteBuilder<SCPhoneData, Long> deleteBuilder = SCPhoneData.dao().deleteBuilder();
            deleteBuilder.where().isNotNull("extraid");
            deleteBuilder.delete();
            return true;
        }catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
