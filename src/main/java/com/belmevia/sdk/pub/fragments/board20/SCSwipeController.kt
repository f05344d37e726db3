/*
 * Lets RecyclerView rows be swiped but not dragged, drawing a coloured labelled button and a
 * background strip behind the row as it moves, then reporting the finished swipe to
 * SCSwipeControllerActions. getSwipeDirs lets an optional, weakly held delegate turn swiping off
 * for single rows. onChildDraw picks the side to draw by the sign of dX. onSwiped and clearView
 * both ask the adapter, which is also held weakly, to rebind the affected row. Per-row colours and
 * labels come from buttonsActions, with this class's fields as fallbacks.
 */
package com.belmevia.sdk.pub.fragments.board20

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

/**
 * swipeDirection becomes the swipe flags and 0 the drag flags. btnText is the label used when
 * buttonsActions is null or returns no text for the row.
 */
open class SCSwipeController(boardAdapter: RecyclerView.Adapter<*>,
                             val buttonsActions: SCSwipeControllerActions?,
                             val swipeDirection: Int,
                             val btnText: String
) : ItemTouchHelper.SimpleCallback(0, swipeDirection) {

    var buttonWidthWithoutPadding: Float = 140f
    /**
     * Corner radius and textSize are multiplied by the screen density when drawn, so with density
     * 2 a radius of 8 becomes 16 pixels.
     */
    var buttonCorners: Float = 8f
    /**
     * leftColor and rightColor apply only when buttonsActions is null or returns null for the row;
     * backgroundColor fills the strip the moving row uncovers.
     */
    var backgroundColor: Int = Color.LTGRAY
    var leftColor: Int = Color.GRAY
    var rightColor: Int = Color.RED
    var textColor: Int = Color.WHITE
    var textSize: Float = 22.0f

    interface SCSwipeControllerDelegate {
        fun shouldSwipe(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder?): Boolean
    }

    /**
     * Held through a WeakReference so this controller does not keep the delegate alive; once it is
     * gone the getter returns null and rows use the default swipe directions.
     */
    var delegate: SCSwipeControllerDelegate?
        get() = delegateRef?.get()
        set(value) {
            delegateRef = WeakReference(value)
        }

    private var delegateRef: WeakReference<SCSwipeControllerDelegate>? = null

    protected open val background = ColorDrawable()
    protected val adapter = WeakReference(boardAdapter)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // The position is read now because the holder may be rebound before the posted block runs;
        // posting delays notifyItemChanged until after this callback has returned.
        val pos = viewHolder.adapterPosition

        recyclerView.post {
            adapter.get()?.notifyItemChanged(pos)
        }

        super.clearView(recyclerView, viewHolder)
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return super.getMovementFlags(recyclerView, viewHolder)
    }

    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // A delegate answering false returns 0, which disables swiping for that row; with no
        // delegate every row uses the constructor's swipeDirection.
        return delegate?.let {
            if (it.shouldSwipe(recyclerView, viewHolder)) {
                super.getSwipeDirs(recyclerView, viewHolder)
            } else {
                0
            }
        } ?: super.getSwipeDirs(recyclerView, viewHolder)
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        val v: View = viewHolder.itemView

        // Only swipe drawing is customised: dX > 0 moves the row right and exposes space on its
        // left, so the button is drawn at the left edge; dX < 0 is the mirror case.
        when (actionState) {
            ItemTouchHelper.ACTION_STATE_SWIPE -> {
                when {
                    dX > 0 -> onChildDrawLeft(c, recyclerView, viewHolder, v, dX, dY, actionState, isCurrentlyActive)

                    dX < 0 -> onChildDrawRight(c, recyclerView, viewHolder, v, dX, dY, actionState, isCurrentlyActive)

                    else -> super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                }
            }
            else -> super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }

    fun onChildDrawLeft(canvas: Canvas,
                        recyclerView: RecyclerView,
                        viewHolder: RecyclerView.ViewHolder,
                        itemView: View, dX: Float,
                        dY: Float,
                        actionState: Int,
                        isCurrentlyActive: Boolean) {
        val idx = viewHolder.adapterPosition
        val leftColor: Int = buttonsActions?.colorForSwipeRight(idx) ?: leftColor
        val leftText: String = buttonsActions?.textForSwipeRight(idx) ?: btnText

        background.color = backgroundColor
        // The strip runs from the item's left edge to left + dX, the gap the row has uncovered,
        // e.g. 0 to 120 after a 120 px drag.
        background.setBounds(itemView.left,
                itemView.top,
                itemView.left + dX.toInt(),
                itemView.bottom)
        background.draw(canvas)

        val density = itemView.context.resources.displayMetrics.density
        val padWidth = 20.0f * density
        val paint = Paint()
        paint.textSize = textSize * density
        val tp = paint.measureText(leftText)
        // The width is the measured text plus 20 dp of padding: with density 2 and text measuring
        // 100 px, btnWidth is 100 + 40 = 140 px.
        val btnWidth = tp + padWidth

        val corners = buttonCorners * density

        // The rect starts `corners` pixels left of the item edge so the outer rounded corners lie
        // beyond it; with corners 16 the button spans left - 16 to left + 140.
        val button = RectF(itemView.left.toFloat() - corners, itemView.top.toFloat(), itemView.left.toFloat() + btnWidth, itemView.bottom.toFloat())
        paint.color = leftColor
        canvas.drawRoundRect(button, corners, corners, paint)

        drawText(leftText, canvas, button, paint, density)

        // The default call applies the dX translation to the item view itself.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    fun onChildDrawRight(canvas: Canvas,
                         recyclerView: RecyclerView,
                         viewHolder: RecyclerView.ViewHolder,
                         itemView: View,
                         dX: Float,
                         dY: Float,
                         actionState: Int,
                         isCurrentlyActive: Boolean) {
        val idx = viewHolder.adapterPosition
        val rightColor: Int = buttonsActions?.colorForSwipeLeft(idx) ?: rightColor
        val rightText: String = buttonsActions?.textForSwipeLeft(idx) ?: btnText

        background.color = backgroundColor
        // Here dX is negative, so right + dX lies left of right and the strip covers the gap
        // uncovered on the right.
        background.setBounds(itemView.right + dX.toInt(),
                itemView.top,
                itemView.right,
                itemView.bottom)
        background.draw(canvas)

        val density = itemView.context.resources.displayMetrics.density
        val padWidth = 20.0f * density
        val paint = Paint()
        paint.textSize = textSize * density
        val tp = paint.measureText(rightText)
        val btnWidth: Float = tp + padWidth

        val corners = buttonCorners * density

        // The rect extends `corners` pixels past the right edge so the outer rounded corners lie
        // beyond it.
        var button = RectF(itemView.right.toFloat() - btnWidth, itemView.top.toFloat(), itemView.right.toFloat() + corners, itemView.bottom.toFloat())
        paint.color = rightColor
        canvas.drawRoundRect(button, corners, corners, paint)

        drawText(rightText, canvas, button, paint, density)

        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // adapterPosition can be RecyclerView.NO_POSITION if the row has left the adapter; that
        // value is passed to the actions unchanged.
        val idx = viewHolder.adapterPosition
        // Dispatch checks the direction argument, so a combined LEFT or RIGHT flag calls the
        // action for the way the row was actually swiped.
        if (direction == ItemTouchHelper.LEFT) {
            buttonsActions?.onSwipeLeft(idx)
        }
        if (direction == ItemTouchHelper.RIGHT) {
            buttonsActions?.onSwipeRight(idx)
        }
        // Asks the adapter, if it still exists, to rebind the swiped row.
        adapter.get()?.notifyItemChanged(idx)
    }

    private fun drawText(text: String, c: Canvas, button: RectF, p: Paint, densityMultiplier: Float) {
        p.color = textColor
        p.isAntiAlias = true
        p.textSize = textSize * densityMultiplier
        val textWidth = p.measureText(text)
        val centerY = button.centerY()
        // Subtracting half the text width centres the text horizontally. The baseline shift of
        // -(descent + ascent)/2 centres it vertically: ascent -40 and descent 10 put the baseline
        // 15 px below centerY.
        c.drawText(text, button.centerX() - textWidth / 2, centerY - (p.descent() + p.ascent()) / 2, p)
    }
}
