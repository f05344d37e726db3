package com.belmevia.sdk.pub.fragments.board20

import androidx.annotation.LayoutRes

import com.belmevia.sdk.pub.datasource.board20.SCBoardObjectCoreData
import com.belmevia.sdk.pub.datasource.board20.SCBoardObjectNewMessagesHeader
import com.belmevia.sdk.pub.datasource.board20.SCBoardObjectTimeHeader

/**
 * <div c2-en>
 * Implementors of this interface need to provide a concrete UI implementation
 * for the Holder-Types used in SCBoard20Fragment and
 * SCBoardCursorRecyclerViewAdapter
 * </div>
 *
 * <div c2-de>
 * Klassen die dieses Interface implementieren müssen eine konkrete Implentation
 * für die BoardObjects des SCBoard20Fragments und dem SCBoardCursorRecyclerViewAdapter
 * bereitstellen.
 * </div>
 *
 */
interface SCBoard20Decorator {
    /**
     * Each content type has one method per direction. Incoming cells are SCBoardObjectEventCellIn,
     * outgoing ones SCBoardObjectEventCellOut, and both receive the same SCBoardObjectCoreData.
     */
    fun configureTextCellIn(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellIn,
                            boardObject: SCBoardObjectCoreData)

    fun configureVideoCellIn(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellIn,
                             boardObject: SCBoardObjectCoreData)

    fun configureAudioCellIn(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellIn,
                             boardObject: SCBoardObjectCoreData)

    fun configureImageCellIn(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellIn,
                             boardObject: SCBoardObjectCoreData)

    fun configureFileCellIn(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellIn,
                            boardObject: SCBoardObjectCoreData)

    fun configureContactCellIn(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellIn,
                               boardObject: SCBoardObjectCoreData)

    fun configureLocationCellIn(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellIn,
                                boardObject: SCBoardObjectCoreData)

    fun configureCallCellIn(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellIn,
                            boardObject: SCBoardObjectCoreData)

    /**
     * Event is a content type of its own, apart from call, text and the media types, so an
     * implementation must fill it separately.
     */
    fun configureEventCellIn(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellIn,
                             boardObject: SCBoardObjectCoreData)

    /**
     * These are the outgoing counterparts of the incoming methods above. They differ only in
     * taking SCBoardObjectEventCellOut.
     */
    fun configureTextCellOut(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellOut,
                             boardObject: SCBoardObjectCoreData)

    fun configureVideoCellOut(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellOut,
                              boardObject: SCBoardObjectCoreData)

    fun configureAudioCellOut(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellOut,
                              boardObject: SCBoardObjectCoreData)

    fun configureImageCellOut(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellOut,
                              boardObject: SCBoardObjectCoreData)

    fun configureFileCellOut(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellOut,
                             boardObject: SCBoardObjectCoreData)

    fun configureContactCellOut(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellOut,
                                boardObject: SCBoardObjectCoreData)

    fun configureLocationCellOut(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellOut,
                                 boardObject: SCBoardObjectCoreData)

    fun configureCallCellOut(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellOut,
                             boardObject: SCBoardObjectCoreData)

    fun configureEventCellOut(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellOut,
                              boardObject: SCBoardObjectCoreData)

    /**
     * Header cells take their own board object types instead of SCBoardObjectCoreData.
     */
    fun configureNewMessagesHeaderCell(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectNewMessagesHeaderCell,
                                       boardObject: SCBoardObjectNewMessagesHeader)

    /**
     * The time header gets an SCBoardObjectTimeHeader, so it cannot share code typed on
     * SCBoardObjectCoreData.
     */
    fun configureTimeHeaderCell(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectTimeHeaderCell,
                                boardObject: SCBoardObjectTimeHeader)

    /**
     *
     * <div c2-en>
     * For all layouts inherited in by the ViewTypes: EventIn, EventOut, TimeHeader,
     * NewMessagesHeader....
     * Can return the custom layout ID eather of the derived layout or completely
     * different if a derived layout the according holder class can't derive.
     * The default implementation returns null.
     * </div>
     * @param cellType
     */
    @LayoutRes
    fun layoutForCellType(cellType: Int): Int? {
        // A null result means no custom layout is chosen. A non-null result must be a layout
        // resource id, as @LayoutRes requires.
        return null
    }

    /**
     * <div c2-en>
     * Signals to the implementor that currently the data is being reaload.
     * The implementor may choses to toggle a busy-indicator.
     * </div>
     */
    fun loaderManagerPerformReload()

    /**
     * <div c2-en>
     * Signalizes that the reload has finished. So implementors may choses to toggle off
     * a busy-indicator
     * </div>
     */
    fun didReloadData()

    /**
     * <div c2-en>
     * If a corresponding decorator is set to the adapter this may provides
     * a callback that is correct when the scroll position has to be added.
     * There might still be some UI-Actions needed like changing some images
     * </div>
     * @param adapter
     * @param smooth
     */
    fun handleScrollPositionUpdate(adapter: SCBoard20RecyclerViewAdapter, smooth: Boolean)
}
