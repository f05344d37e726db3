package com.belmevia.sdk.pub.datasource.board20

import com.belmevia.sdk.pub.db.data.SCBoardEventData

/**
 * Callbacks that keep a call history view in step with its data source.
 */
interface SCCallHistoryDataSourceDelegate {

    /// Reflects the change to the underlying objects (e.g. status update)
    /// The indexpath of the changed object.
    fun dataSourceDidChangeObject (
        dataSource: SCCallHistoryDataSource,
        event: SCBoardEventData,
        changeType: SCDataSourceChangeType,
        indexPath: IndexPath?,
        newIndexPath: IndexPath?
    )

    /// Reflects the change to the underlying data source (e.g. new objects added, old ones removed...)
    fun dataSourceDidChangeContent (dataSource: SCCallHistoryDataSource)

    /**
     * Sent after a full reload, as opposed to incremental changes.
     */
    fun dataSourceDidReloadContent (dataSource: SCCallHistoryDataSource)
    fun loaderManagerPerformReload (dataSource: SCCallHistoryDataSource)
}
