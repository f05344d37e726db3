/*
 * Stores a named, colored phone number under an integer id. The column constants name the table's
 * fields, and PROJECTION_ALL lists them for queries. dao() gives the DAO bound to the content
 * provider's authority. Each instance owns a NumberDataManager pointing back at it, and the
 * manager's static helpers read rows through dao().
 */
package com.tallanix.mobile.android.db;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCBaseData;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.db.util.core.UriPaths;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tallanix.mobile.android.db.core.TallanixContentProvider;

/**
 * Data class that represents a number
 */
@DatabaseTable(tableName = "tallanix_" + NumberData.ENTITY)
@UriPaths ( { NumberData.ENTITY_PL, NumberData.ENTITY_PL + "/#" })
public class NumberData extends SCBaseData<Integer> {

    public static final String NAME = "name";
    public static final String NUMBER = "number";
    public static final String COLOR = "color";
    // ENTITY and the NUMBER column share the value "number"; the table is "tallanix_number".
    public static final String ENTITY = "number";
    public static final String ENTITY_PL = "numbers";
    public static final String[] PROJECTION_ALL = { "_id", NAME, NUMBER, COLOR };

    // Field initializers run before any constructor body, so every instance, including ones the
    // ORM builds, gets a manager.
    private final NumberDataManager _manager = new NumberDataManager(this);

    public NumberData() {
        super();
    }

    public NumberData(int id, String name, String number, int color) {
        // Calls the no-argument constructor first, so the manager is initialized once before the
        // values are assigned.
        this();
        _id = id;
        _name = name;
        _number = number;
        _color = color;
    }

    // Boxed, so it is null until set. setId takes an int and getId returns the Integer.
    @DatabaseField(id = true, columnName = "_id")
    private Integer _id;

    @DatabaseField(canBeNull = true, columnName = NAME)
    private String _name;

    @DatabaseField(canBeNull = true, columnName = NUMBER)
    private String _number;

    @DatabaseField(canBeNull = true, columnName = COLOR)
    private int _color;

    public static ObservableDao<NumberData, Integer> dao() {
        return DatabaseHelper.getObservableDao(C2CallSdk.context(), NumberData.class, TallanixContentProvider.AUTHORITY);
    }

    public NumberDataManager getManager() {
        return _manager;
    }

    @Override
    public Integer getId() {
        return _id;
    }

    public void setId(final int id) {
        _id = id;
    }

    public String getName() {
        // A null name falls back to a fixed label plus the id: id 3 gives the label followed by
        // "3", and a null id gives "null". An empty string is returned as is.
        return _name == null ? "Tallanix Line " + _id : _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public int getColor() {
        return _color;
    }

    public void setColor(int color) {
        _color = color;
    }

    public String getNumber() {
        return _number;
    }

    public void setNumber(String number) {
        _number = number;
    }

    @Override
    public String toString() {
        return "NumberData{" +
                "_manager=" + _manager +
                ", _id=" + _id +
                ", _name='" + _name + '\'' +
                ", _number='" + _number + '\'' +
                ", _color=" + _color +
                '}';
    }
}
