package com.belmevia.sdk.pub.datasource.board20

import com.belmevia.sdk.pub.db.data.SCBoardEventData

/**
 * Callbacks that a SCChatHistoryDataSource uses to report single-object changes, full content
 * changes and reloads, and to ask its owner to run the loader again.
 */
interface SCChatHistoryDataSourceDelegate {

    /**
     * Notify a data source delegate that content has been changed!
     * @param dataSource
     *          Datasource to be notified
     * @param event
     *          event object
     * @param changeType
     *          type of change, e.g update, delete etc
     * @param indexPath
     *          index path of changed object
     * @param newIndexPath
     *          new index path of changed object
     */
    fun dataSourceDidChangeObject(dataSource: SCChatHistoryDataSource, event: SCBoardEventData,
                                                  changeType: SCDataSourceChangeType, indexPath: IndexPath?, newIndexPath:IndexPath?)


    /**
     * Notify a data source delegate that a content has been fully changed
     * @param dataSource
     *     Datasource to be notified
     */
    fun dataSourceDidChangeContent(dataSource : SCChatHistoryDataSource) : Unit

    /**
     * Notify a data source delegate that a content has been fully reloaded!
     * @param dataSource
     *     Datasource to be notified
     */
    fun dataSourceDidReloadContent(dataSource : SCChatHistoryDataSource)

    /**
     * Asks the loader delegate to perform its loader, e.g. perform
     * a loader call!
     * @param dataSource
     *      Datasource to be notified
     */
    fun loaderManagerPerformReload(dataSource : SCChatHistoryDataSource)

}
