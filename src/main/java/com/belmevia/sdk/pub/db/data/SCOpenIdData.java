/*
 * Stores an OpenID entry for a user, filled either from the XML attributes oid, host and user or
 * from the c2call_openid table. The string key comes from the oid attribute and is not generated.
 * The user reference holds the friend's _id and is loaded in full when the row is read. Non-strict
 * XML reading ignores unknown attributes.
 */
package com.belmevia.sdk.pub.db.data;

import com.belmevia.sdk.pub.db.util.core.UriPaths;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@UriPaths(value = { "openids", "openids/#" })
@Root(strict = false)
@DatabaseTable(tableName = "c2call_openid")
public class SCOpenIdData extends SCBaseData<String> {

    public static final String ENTITY = "openid";
    public static final String ENTITY_PL = "openids";

    public static final String USERID = "userid";
    public static final String HOST = "host";

    @DatabaseField(columnName = "_id", id = true)
    @Attribute(name = "oid", required = false)
    private String _id;

    @Attribute(name = "host", required = false)
    @DatabaseField(columnName = HOST, canBeNull = true)
    private String _host;

    // All columns may be null, so an entry can exist without a linked friend.
    @DatabaseField(foreign = true, foreignAutoRefresh = true, index = true, foreignColumnName = "_id", canBeNull = true)
    @Attribute(name = "user", required = false)
    private SCFriendData _user;


    public SCOpenIdData(){

    }

    @Override
    public String getId() {
        return _id;
    }

    public String getHost() {
        return _host;
    }

    public SCFriendData getUser() {
        return _user;
    }

    public void setHost(String host) {
        _host = host;
    }

    public void setId(String id) {
        _id = id;
    }

    public void setUser(SCFriendData user) {
        _user = user;
    }
}
