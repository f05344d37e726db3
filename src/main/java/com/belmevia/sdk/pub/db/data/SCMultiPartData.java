/*
 * Holds one piece of a text split into numbered parts, linked to its owning SCBoardEventData
 * through the indexed parent_id column. The database generates _id, while the index column records
 * the part's position within its parent. Loading a part also loads its parent event, because
 * foreign auto-refresh is on.
 */
package com.belmevia.sdk.pub.db.data;

import com.belmevia.sdk.pub.db.datamanager.SCMultiPartManager;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.db.util.core.UriPaths;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Internal use only!<br>
 * Pojo for presentation of parted text-messages in message-board.
 */
@DatabaseTable(tableName = "c2call_multipart")
@UriPaths(value = { "multiparts", "multiparts/#" })
public class SCMultiPartData extends SCBaseData<Integer> {

    public static final String ENTITY = "multipart";
    public static final String ENTITY_PL = "multiparts";

    public static final String PARENT_ID = "parent_id";
    public static final String INDEX = "index";
    public static final String TEXT = "text";

    // Covers key, index and text; parent_id is not among the listed columns.
    public static final String[] PROJECTION_ALL = new String[]{"_id", INDEX, TEXT};

    @DatabaseField(columnName = "_id", generatedId = true)
    private int _id;

    // Only the parent's key is stored; auto-refresh makes the ORM query the event again each time
    // a part is loaded.
    @DatabaseField(columnName = PARENT_ID, foreign = true, foreignAutoRefresh = true, index = true)
    private SCBoardEventData _parent;
    @DatabaseField(columnName = INDEX)
    private int _index;

    @DatabaseField(columnName = TEXT)
    private String _text;

    private SCMultiPartManager _manager = new SCMultiPartManager(this);

    public SCMultiPartData() {
    }

    // Leaves _parent null; call setParent before saving so that the part is tied to an event.
    public SCMultiPartData(int index, String text) {
        this._index = index;
        this._text = text;
    }

    public static ObservableDao<SCMultiPartData, Integer> dao() {
        return DatabaseHelper.getDefaultDao(SCMultiPartData.class);
    }

    public int getIndex() {
        return _index;
    }

    public SCMultiPartManager getManager() {
        return _manager;
    }

    public SCBoardEventData getParent() {
        return _parent;
    }

    public String getText() {
        return _text;
    }

    public void setIndex(int index) {
        _index = index;
    }

    public void setParent(SCBoardEventData parent) {
        this._parent = parent;
    }

    public void setText(String text) {
        this._text = text;
    }

    @Override
    public Integer getId() {
        // The primitive _id is boxed here; before insertion it reads 0, not null.
        return _id;
    }

    @Override
    public String toString() {
        return "SCMultiPartData{" +
        		"_text='" + _text + '\'' +
                ", _index='" + _index + '\'' +
                ", _id=" + _id +
                '}';
    }
}
