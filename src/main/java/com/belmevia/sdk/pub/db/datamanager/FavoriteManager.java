/*
 * Reads and writes the favorite flag of a contact record in the local database. isFavorite looks a
 * record up by id, store writes or deletes the wrapped record depending on its flag, and toggle
 * flips the flag and then stores it with notifications on.
 */
package com.belmevia.sdk.pub.db.datamanager;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFavoriteData;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;

import java.io.Serializable;
import java.sql.SQLException;

public class FavoriteManager implements Serializable {
    // ------------------------------------------------
    // Constants
    // ------------------------------------------------
	private static final long serialVersionUID = 1L;


    // ------------------------------------------------
    // Private / Protected Attributes
    // ------------------------------------------------

    private final SCFavoriteData _data;

    // ------------------------------------------------
    // Constructor / Init / Instances
    // ------------------------------------------------

    public FavoriteManager(SCFavoriteData data) {
        _data = data;
    }

    // ------------------------------------------------
    // Public
    // ------------------------------------------------

    public static boolean isFavorite(String id) {
        // A missing row and a database error both count as not favorite.
        try {
            SCFavoriteData data = SCFavoriteData.dao().queryForId(id);
            return data != null ? data.isFavorite() : false;
        }catch(SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean store(boolean publish) {
        ObservableDao<SCFavoriteData, String> dao = null;
        try {
            dao = DatabaseHelper.instance(C2CallSdk.instance().getContext()).getObservableDao(SCFavoriteData.class);
            // Notification state set here is reset to on in the finally block, so a quiet store
            // (publish false) or a failed write does not leave this DAO silenced.
            dao.enableNotification(publish);
            // Only favorites are kept as rows; clearing the flag deletes the row, which isFavorite
            // then reads as false.
            if (_data.isFavorite())
                dao.createOrUpdate(_data);
            else
                dao.delete(_data);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }finally{
            if(dao != null)
                dao.enableNotification(true);
        }
    }

    public boolean toggle() {
        final boolean newStatus = !_data.isFavorite();
        _data.setFavorite(newStatus);

        // The result of store is ignored, so the returned flag is the new in-memory value even
        // when the write failed.
        store(true);

        return _data.isFavorite();
    }

}
