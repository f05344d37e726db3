/*
 * Wraps an ORMLite DAO so that successful writes notify registered java.util.Observer instances.
 * Each overridden write calls the superclass first and notifies only when it reports more than
 * zero affected rows. Single-entity and collection writes pass a DaoUpdate carrying the data, with
 * code 0 for create, 1 for update and 2 for delete; id, raw and prepared-statement writes pass
 * null. Notification can be switched off through enableNotification, and that flag is read and
 * written under the instance lock that notifyObservers also holds. createIfNotExists and
 * createOrUpdate delegate without notifying.
 */
package com.belmevia.sdk.pub.db.util.core;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.ChangeableObservable;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Observer;

public class BaseObservableDaoImpl<T, ID> extends BaseDaoImpl<T, ID> implements ObservableDao<T, ID> {

    /**
     * Holds the registered observers; addObserver, deleteObserver and deleteObservers forward
     * straight to it.
     */
    private final ChangeableObservable _observable = new ChangeableObservable();
    /**
     * When false, notifyObservers returns before marking anything changed, so writes made during
     * that time are never delivered, even after notification is switched back on.
     */
    private boolean _enableNotification = true;

    public BaseObservableDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<T> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    @Override
    public void addObserver(Observer observer) {
        _observable.addObserver(observer);
    }

    @Override
    public int create(T data) throws SQLException {
        // A result of 0 means no row was written, so observers are not told.
        int result = super.create(data);
        if (result > 0)
            notifyObservers(new ObservableDao.DaoUpdate<T>(data, 0));
        return result;
    }

    @Override
    public T createIfNotExists(T data) throws SQLException {
        return super.createIfNotExists(data);
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(T data) throws SQLException {
        return super.createOrUpdate(data);
    }

    @Override
    public int delete(T data) throws SQLException {
        int result = super.delete(data);

        if (result > 0) {
            notifyObservers(new ObservableDao.DaoUpdate<T>(data, 2));
        }

        return result;
    }

    @Override
    public int deleteById(ID id) throws SQLException {
        int result = super.deleteById(id);

        if (result > 0) {
            // Only the id is known here, not the entity, so observers receive a null update and
            // must handle that case.
            notifyObservers(null);
        }

        return result;
    }

    @Override
    public int deleteIds(Collection<ID> ids) throws SQLException {
        int result = super.deleteIds(ids);

        if (result > 0) {
            notifyObservers(null);
        }

        return result;
    }

    @Override
    public void deleteObserver(Observer observer) {
        _observable.deleteObserver(observer);
    }

    @Override
    public void deleteObservers() {
        _observable.deleteObservers();
    }


    @Override
    public synchronized  void enableNotification(boolean enable) {
        _enableNotification = enable;
    }

    @Override
    public synchronized void notifyObservers(DaoUpdate<T> daoUpdate) {
        if (!_enableNotification) {
            return;
        }
        _observable.countObservers();

        // The observable is marked changed immediately before each notification, so every
        // qualifying write gets its own delivery.
        _observable.setChanged();
        _observable.notifyObservers(daoUpdate);
    }

    @Override
    public int update(T data) throws SQLException {
        int result = super.update(data);
        if (result > 0) {
            Ln.d("fc_dao", "BaseObservableDaoImpl - update: DaoUpdateChange");
            notifyObservers(new DaoUpdate<T>(data, 1));
        }
        return result;
    }

    @Override
    public int updateId(T data, ID newId) throws SQLException {
        int result = super.updateId(data, newId);

        if (result > 0) {
            Ln.d("fc_dao", "BaseObservableDaoImpl - updateId: DaoUpdateChange");
            // The update carries the entity and code 1, the same as a plain update; newId is not
            // included.
            notifyObservers(new DaoUpdate<T>(data, 1));
        }
        return result;
    }

    @Override
    public int updateRaw(String statement, String... arguments) throws SQLException {
        int result = super.updateRaw(statement, arguments);

        if (result > 0) {
            notifyObservers(null);
        }

        return result;
    }

    @Override
    public int delete(Collection<T> datas) throws SQLException {
        int result = super.delete(datas);
        if (result > 0) {
            // The whole collection is passed with code 2, so a DaoUpdate may carry either one
            // entity or a collection.
            notifyObservers(new ObservableDao.DaoUpdate<T>(datas, 2));
        }
        return result;
    }

    @Override
    public int delete(PreparedDelete<T> preparedDelete) throws SQLException {
        int result = super.delete(preparedDelete);
        if (result > 0) {
            // A prepared delete can match any number of rows and gives no entities, so observers
            // receive null, as with prepared updates below.
            notifyObservers(null);
        }
        return result;
    }

    @Override
    public int update(PreparedUpdate<T> preparedUpdate) throws SQLException {
        int result = super.update(preparedUpdate);
        if (result > 0) {
            notifyObservers(null);
        }
        return result;
    }


}
