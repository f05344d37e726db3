/*
 * Loads board event rows through the generic DAO loader, with the entity type fixed to
 * SCBoardEventData and String ids. When the debug flag is set, it logs the SQL of each query it
 * builds.
 */
package com.belmevia.sdk.pub.gui.core.loader;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

public class SCBoardLoader extends SCDaoLoader<Dao<SCBoardEventData, String>, SCBoardEventData, String> {

    //
    // Interface
    //

    public boolean isDebugQuery() {
        return debugQuery;
    }

    @Override
    protected QueryBuilder<SCBoardEventData, String> onCreateQueryBuilder() {
        final QueryBuilder<SCBoardEventData, String> qb = super.onCreateQueryBuilder();
        // Only the builder made by the base class is logged. prepareStatementString can throw, so
        // any failure is swallowed and the builder is still returned.
        if (debugQuery) {
            try {
                Ln.e("fc_tmp", "SCBoardLoader.onCreateQueryBuilder: " + qb.prepareStatementString());
            } catch (Exception e) {
            }
        }
        return qb;
    }

    public void setDebugQuery(boolean debugQuery) {
        this.debugQuery = debugQuery;
    }

    //
    // Constructor
    //

    @Deprecated
    public SCBoardLoader(Context context, Dao<SCBoardEventData, String> dao, String[] projection, String... extraProjection) {
        // The dao argument is not used. The base loader looks up the DAO by entity class, just as
        // the other constructor does.
        this(context, projection, extraProjection);
    }

    public SCBoardLoader(Context context, String[] projection, String... extraProjection) {
        super(context, SCBoardEventData.class, projection, extraProjection);
    }

    //
    // Data
    //
    protected boolean debugQuery = false;

}
