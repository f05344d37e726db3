/*
 * Persists one record per order id, holding the sku, number, country, area code, didnum, purpose
 * and a state code. A record can be built from a Purchase, which supplies the order id and sku, or
 * from plain values. The ORM uses the no-argument constructor. Each instance creates its own
 * LinePurchaseErrorManager that points back at it. Rows are read and written through the DAO
 * returned by dao(), which is tied to the content provider's authority.
 */
package com.tallanix.mobile.android.db;

import com.belmevia.sdk.pub.billing.util.Purchase;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCBaseData;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.db.util.core.UriPaths;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tallanix.mobile.android.db.core.TallanixContentProvider;

/**
 * Stored as table "tallanix_linepurchaseerr" and reachable under "linepurchaseerrs" and
 * "linepurchaseerrs/#", all derived from ENTITY.
 */
@DatabaseTable(tableName = "tallanix_" + LinePurchaseError.ENTITY)
@UriPaths ({ LinePurchaseError.ENTITY_PL, LinePurchaseError.ENTITY_PL + "/#" })
public class LinePurchaseError extends SCBaseData<String>{

    public static final String ENTITY = "linepurchaseerr";
    public static final String ENTITY_PL = ENTITY + "s";
    public static final String SKU = "sku";
    public static final String NUMBER = "nubber";
    public static final String COUNTRY_NAME = "country_name";
    public static final String COUNTRY_CODE = "country_code";
    public static final String AREA_CODE = "area_code";
    public static final String DIDNUM = "didnum";
    public static final String PURPOSE = "purpose";
    public static final String STATE = "state";
    // Column list for queries: "_id" holds the order id, followed by the other column constants in
    // the order the fields are declared below.
    public static final String[] PROJECTION_ALL = {"_id",SKU,NUMBER,COUNTRY_NAME,COUNTRY_CODE,AREA_CODE,DIDNUM,PURPOSE,STATE};
    // Codes stored in the state column; the constructors and setState accept any int, so nothing
    // limits _state to these two values.
    public static final int STATE_ORDER_NUMBER = 0;
    public static final int STATE_ADD_CREDIT = 1;


    private LinePurchaseErrorManager _manager;
    // Needed by the ORM to create instances when reading rows, after which it fills the fields; a
    // manager is still created here.
    public LinePurchaseError(){
        _manager = new LinePurchaseErrorManager(this);
    }
    public LinePurchaseError(Purchase purchase,int didnum, String number, String countryName, String countryCode,
                             int areaCode,String purpose, int state){
        // Reads the order id and sku from the purchase, so a null purchase fails with a
        // NullPointerException. Note that didnum comes before number in this parameter list.
        this(purchase.getOrderId(),purchase.getSku(),didnum,number,countryName,countryCode,areaCode,purpose,state);
    }
    public LinePurchaseError(String orderid, String sku,int didnum, String number, String countryName, String countryCode,
                             int areaCode, String purpose, int state) {
        _orderid = orderid;
        _sku = sku;
        _number = number;
        _countryName = countryName;
        _countryCode = countryCode;
        _areaCode = areaCode;
        _didnum = didnum;
        _purpose = purpose;
        _state = state;
        // Both value constructors and the no-argument one attach a manager, so _manager is set
        // whichever path built the object.
        _manager = new LinePurchaseErrorManager(this);
    }

    private LinePurchaseErrorManager getManager(){
        return _manager;
    }

    // Returns the same value as getOrderid, because the order id is the primary key.
    @Override
    public String getId() {
        return _orderid;
    }

    // Primary key in the "_id" column, so two records with the same order id map to the same row.
    @DatabaseField(columnName = "_id", id=true)
    private String _orderid;

    @DatabaseField(columnName = SKU, canBeNull = true)
    private String _sku;

    @DatabaseField(columnName = NUMBER, canBeNull = true)
    private String _number;

    @DatabaseField(columnName = COUNTRY_NAME, canBeNull = true)
    private String _countryName;

    @DatabaseField(columnName = COUNTRY_CODE, canBeNull = true)
    private String _countryCode;

    // A primitive int, so it can never be null in memory and reads as 0 when never set; the same
    // holds for _didnum and _state.
    @DatabaseField(columnName = AREA_CODE, canBeNull = true)
    private int _areaCode;

    @DatabaseField(columnName = DIDNUM, canBeNull = true)
    private int _didnum;

    @DatabaseField(columnName = PURPOSE, canBeNull = true)
    private String _purpose;

    @DatabaseField(columnName = STATE, canBeNull = true)
    private int _state;

    public String getOrderid() {
        return _orderid;
    }

    // Changes the primary key, and so the row this object is saved under or looked up by.
    public void setOrderid(String orderid) {
        _orderid = orderid;
    }

    public String getSku() {
        return _sku;
    }

    public void setSku(String sku) {
        _sku = sku;
    }

    public String getNumber() {
        return _number;
    }

    public void setNumber(String number) {
        _number = number;
    }

    public String getCountryName() {
        return _countryName;
    }

    public void setCountryName(String countryName) {
        _countryName = countryName;
    }

    public String getCountryCode() {
        return _countryCode;
    }

    public void setCountryCode(String countryCode) {
        _countryCode = countryCode;
    }

    public int getAreaCode() {
        return _areaCode;
    }

    public void setAreaCode(int areaCode) {
        _areaCode = areaCode;
    }
    public String getPurpose() {
        return _purpose;
    }

    public void setPurpose(String purpose) {
        _purpose = purpose;
    }

    public int getDidnum() {
        return _didnum;
    }

    public void setDidnum(int didnum) {
        _didnum = didnum;
    }

    public int getState() {
        return _state;
    }

    public void setState(int state) {
        _state = state;
    }

    // Static, so no instance is needed. Returns a DAO for this class, obtained with the SDK
    // context and bound to the content provider's AUTHORITY.
    public static ObservableDao<LinePurchaseError, String> dao() {
        return DatabaseHelper.getObservableDao(C2CallSdk.context(), LinePurchaseError.class, TallanixContentProvider.AUTHORITY);
    }

    @Override
    public String toString() {
        return "LinePurchaseError{" +
                "_state=" + _state +
                ", _orderid='" + _orderid + '\'' +
                ", _sku='" + _sku + '\'' +
                ", _number='" + _number + '\'' +
                ", _countryName='" + _countryName + '\'' +
                ", _countryCode='" + _countryCode + '\'' +
                ", _areaCode='" + _areaCode + '\'' +
                ", _didnum=" + _didnum +
                ", _purpose=" + _purpose +
                '}';
    }
}
