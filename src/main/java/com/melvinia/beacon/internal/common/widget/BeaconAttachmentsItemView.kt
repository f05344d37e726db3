/*
 * Shows one attachment as a row with its name, a formatted size, a delete button and an icon
 * chosen by file type. The child views are looked up lazily by id the first time they are used, so
 * the row's children must already exist when bind runs. bind stores the attachment, fills in the
 * text and the delete handler, then calls setupMediaTypeIcon. That method picks a drawable and a
 * tint from a fixed chain of type checks.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.melvinia.beacon.internal.domain.FileSize
import com.melvinia.beacon.internal.extensions.setThumbnailFromURI
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.Attachment
import com.melvinia.beacon.ui.R

internal class BeaconAttachmentsItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Set by bind. Because it is lateinit, reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var attachment: Attachment

    /**
     * Each lazy lookup runs once on first access and is then cached. The !! makes a missing id
     * fail right there with a NullPointerException instead of at some later use.
     */
    private val delete: ImageView by lazy { findViewById<ImageView>(R.id.compose_attachments_delete)!! }
    private val fileName: TextView by lazy { findViewById<TextView>(R.id.compose_attachments_file_name)!! }
    private val fileSize: TextView by lazy { findViewById<TextView>(R.id.compose_attachments_file_size)!! }
    private val mediaType: ImageView by lazy { findViewById<ImageView>(R.id.compose_attachments_media_type_icon)!! }

    fun bind(
        attachment: Attachment,
        deleteClick: (String) -> Unit,
        itemClick: (Attachment) -> Unit
    ) {
        this.attachment = attachment

        fileName.text = attachment.fileName
        // FileSize.Formatter turns the raw size value into the display text.
        fileSize.text = FileSize.Formatter.format(attachment.fileSize)
        // The delete button is made visible on every bind, whatever visibility the view had
        // before.
        delete.show()
        // The callback gets only the file name, not the Attachment, so the caller has to identify
        // the item by name. Two attachments with the same name send the same value.
        delete.setOnClickListener { deleteClick.invoke(attachment.fileName) }
        setupMediaTypeIcon(attachment)
    }

    private fun setupMediaTypeIcon(attachment: Attachment) {
        // Branches are tried from top to bottom and the first true check wins. An attachment that
        // passed both isCode and isText, for example, would get the code icon. Reordering the
        // branches changes which icon such files show.
        when {
            attachment.isPdf() -> mediaType.apply {
                setImageResource(R.drawable.hs_beacon_ic_media_type_pdf)
                // Every branch sets a colour filter, which replaces any filter a previous bind
                // left on this ImageView. Leaving it out of one branch would keep the last tint on
                // that icon.
                setColorFilter(
                    ContextCompat.getColor(
                        this@BeaconAttachmentsItemView.context,
                        R.color.hs_beacon_pdf_attachment
                    )
                )
            }

            attachment.isImage() -> mediaType.apply {
                // Images show a thumbnail loaded from the stored original URI instead of a fixed
                // drawable.
                setThumbnailFromURI(Uri.parse(attachment.originalUri), this@BeaconAttachmentsItemView.context)

                // The colour resource named transparent replaces any tint left from an earlier
                // file type, so the thumbnail is not coloured by the previous bind.
                setColorFilter(
                    ContextCompat.getColor(
                        this@BeaconAttachmentsItemView.context,
                        R.color.hs_beacon_transparent
                    )
                )
            }

            attachment.isExcel() -> mediaType.apply {
                setImageResource(R.drawable.hs_beacon_ic_media_type_excel)
                setColorFilter(
                    ContextCompat.getColor(
                        this@BeaconAttachmentsItemView.context,
                        R.color.hs_beacon_excel_attachment
                    )
                )
            }

            attachment.isVideo() -> mediaType.apply {
                // Video, audio, code, archive and text files share the same neutral icon colour.
                // Only PDF, Excel, presentation and Word files get their own colours.
                setImageResource(R.drawable.hs_beacon_ic_media_type_video)
                setColorFilter(
                    ContextCompat.getColor(
                        this@BeaconAttachmentsItemView.context,
                        R.color.hs_beacon_attachment_icon
                    )
                )
            }

            attachment.isAudio() -> mediaType.apply {
                setImageResource(R.drawable.hs_beacon_ic_media_type_audio)
                setColorFilter(
                    ContextCompat.getColor(
                        this@BeaconAttachmentsItemView.context,
                        R.color.hs_beacon_attachment_icon
                    )
                )
            }

            attachment.isPresentation() -> mediaType.apply {
                setImageResource(R.drawable.hs_beacon_ic_media_type_ppt)
                setColorFilter(
                    ContextCompat.getColor(
                        this@BeaconAttachmentsItemView.context,
                        R.color.hs_beacon_ppt_attachment
                    )
                )
            }

            attachment.isCode() -> mediaType.apply {
                setImageResource(R.drawable.hs_beacon_ic_media_type_code)
                setColorFilter(
                    ContextCompat.getColor(
                        this@BeaconAttachmentsItemView.context,
                        R.color.hs_beacon_attachment_icon
                    )
                )
            }

            attachment.isWord() -> mediaType.apply {
                setImageResource(R.drawable.hs_beacon_ic_media_type_word)
                setColorFilter(
                    ContextCompat.getColor(
                        this@BeaconAttachmentsItemView.context,
                        R.color.hs_beacon_word_attachment
                    )
                )
            }

            attachment.isArchive() -> mediaType.apply {
                setImageResource(R.drawable.hs_beacon_ic_media_type_zip)
                setColorFilter(
                    ContextCompat.getColor(
                        this@BeaconAttachmentsItemView.context,
                        R.color.hs_beacon_attachment_icon
                    )
                )
            }

            attachment.isText() -> mediaType.apply {
                setImageResource(R.drawable.hs_beacon_ic_media_type_text)
                setColorFilter(
                    ContextCompat.getColor(
                        this@BeaconAttachmentsItemView.context,
                        R.color.hs_beacon_attachment_icon
                    )
                )
            }

            else -> mediaType.apply {
                // Any type that none of the checks above match falls back to the generic
                // attachment icon with the neutral icon colour.
                setImageResource(R.drawable.hs_beacon_ic_media_type_attachment)
                setColorFilter(
                    ContextCompat.getColor(
                        this@BeaconAttachmentsItemView.context,
                        R.color.hs_beacon_attachment_icon
                    )
                )
            }
        }
    }
}
