/*
 * Stores an expiry warning for a number, keyed by order reference. It holds the E.164 number, the
 * expiry time in epoch milliseconds and the time the record was created. The SCDidInfo constructor
 * copies the reference and number, then parses the expiry string as ISO 8601 with Gson's
 * ISO8601Utils. The ORM uses the empty constructor. dao() returns the DAO bound to the content
 * provider's authority.
 */
package com.tallanix.mobile.android.db;

import com.belmevia.sdk.pub.client.SCDidInfo;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCBaseData;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.db.util.core.UriPaths;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tallanix.mobile.android.db.core.TallanixContentProvider;
import com.google.gson.internal.bind.util.ISO8601Utils;

import java.text.ParsePosition;
import java.util.Date;

@DatabaseTable(tableName = "tallanix_" + NumberExpireWarningData.ENTITY)
@UriPaths ( { NumberExpireWarningData.ENTITY_PL, NumberExpireWarningData.ENTITY_PL + "/#" })
public class NumberExpireWarningData  extends SCBaseData<String> {

    public static final String ENTITY = "expirewarning";
    public static final String ENTITY_PL = ENTITY + "s";
    public static final String EXPIRY_DATE = "expirydate";
    public static final String NUMBER = "number";
    public static final String TSTAMP = "timestamp";

    public NumberExpireWarningData(){

    }

    public NumberExpireWarningData(SCDidInfo didinfo ){
        // A null argument leaves an empty record: null id and number, and zero expiry and
        // timestamp, because this return comes before the timestamp is set.
        if(didinfo == null )
            return;
        _id = didinfo.orderReference;
        _number = didinfo.didE164;
        try{
            // Parsing starts at index 0 of the string. A malformed or null expiry string throws,
            // the exception is caught and printed, and _expiryDate stays 0.
            final Date dt = ISO8601Utils.parse(didinfo.expiryDate, new ParsePosition(0));
            if(dt != null){
                _expiryDate = dt.getTime();
            }
        }catch (Exception exc){
            exc.printStackTrace();
        }
        // Set even when the expiry could not be parsed, so the timestamp records when the object
        // was built, not whether parsing worked.
        _timestamp = System.currentTimeMillis();
    }

    public static ObservableDao<NumberExpireWarningData, String> dao() {
        return DatabaseHelper.getObservableDao(C2CallSdk.context(), NumberExpireWarningData.class, TallanixContentProvider.AUTHORITY);
    }

    @DatabaseField(columnName = "_id", id=true)
    private String _id;

    @DatabaseField(columnName = NUMBER, canBeNull = true)
    private String _number;

    // Milliseconds since the epoch, as returned by Date.getTime(); 0 means no expiry was parsed.
    @DatabaseField(columnName = EXPIRY_DATE, canBeNull = true)
    private long _expiryDate;

    @DatabaseField(columnName = TSTAMP , canBeNull = true)
    private long _timestamp;

    @Override
    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public long getExpiryDate() {
        return _expiryDate;
    }

    public void setExpiryDate(long expiryDate) {
        _expiryDate = expiryDate;
    }

    public String getNumber() {
        return _number;
    }

    public void setNumber(String number) {
        _number = number;
    }

    public long getTimestamp() {
        return _timestamp;
    }

    public void setTimestamp(long timestamp) {
        _timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "NumberExpireWarningData{" +
                "_expiryDate=" + _expiryDate +
                ", _id='" + _id + '\'' +
                ", _number='" + _number + '\'' +
                ", _timestamp=" + _timestamp +
                "} " + super.toString();
    }
}
