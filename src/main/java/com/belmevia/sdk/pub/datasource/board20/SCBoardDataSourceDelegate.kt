/*
 * Callbacks a board data source uses to announce content changes and reloads, and to report each
 * changed object with its change type and nullable old and new positions.
 */
package com.belmevia.sdk.pub.datasource.board20

interface SCBoardDataSourceDelegate {

    fun dataSourceWillChangeContent(dataSource: SCBoardDataSource)

    fun loaderManagerPerformReload(dataSource: SCBoardDataSource)

    fun dataSourceDidReloadContent(dataSource: SCBoardDataSource)

    fun dataSourceDidChangeObject(
            dataSource: SCBoardDataSource,
            boardObject: SCBoardObject,
            changeType: SCDataSourceChangeType,
            indexPath: IndexPath?,
            newIndexPath: IndexPath?
    )

    fun dataSourceDidChangeContent(dataSource: SCBoardDataSource)
}
