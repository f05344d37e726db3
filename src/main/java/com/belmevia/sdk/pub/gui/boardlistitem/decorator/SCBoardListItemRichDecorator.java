/*
 * Fills one board list row for a rich message. decorate resolves the message type from the rich
 * media key, clears the row's rich content and then sets six parts in order: the action button,
 * the video overlay, the preview thumbnail, the info text, the multipart caption and the download
 * progress. Thumbnails come from the bitmap cache when it has them. Otherwise they load on a
 * background task, as a map image for locations or a decoded file for other media, while file
 * messages get a fixed icon chosen by extension. Each background task remembers the rich media key
 * it started for and sets its image only if the row still shows that key when the task finishes.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.decorator;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.media2.MediaUrlRegistry;
import com.belmevia.sdk.lib.util.device.BitmapExtra;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.common.SCStringLocation;
import com.belmevia.sdk.pub.core.SCDownloadManager;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCMediaData;
import com.belmevia.sdk.pub.db.data.SCMultiPartData;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemRichController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemRichViewHolder;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.richmessage.SCFriendStruct;
import com.belmevia.sdk.pub.richmessage.SCPendingDownloadCache;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.richmessage.SCVcardStruct;
import com.belmevia.sdk.pub.richmessage.places.GooglePlaces;
import com.belmevia.sdk.pub.storage.BitmapCache;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

import java.sql.SQLException;

public class SCBoardListItemRichDecorator extends
		SCBoardListItemBaseDecorator<IBoardListItemRichController, IBoardListItemRichViewHolder> implements
		IBoardListItemRichDecorator {

	public SCBoardListItemRichDecorator() {
		super(true, false);
	}

	/**
	 * Shows a map thumbnail for a location message. It uses the bitmap cached under the rich media
	 * key when present; otherwise it parses a location from the key and fetches a 120x120 map
	 * bitmap off the UI thread.
	 */
	private void loadLocationThumb(final IBoardListItemRichController controller) {
		Ln.d("fc_tmp", "SCBoardListItemRichDecorator.loadLocationThumb()");
		try {
			final String key = controller.getData().getManager().getRichMediaKey();
			Bitmap bmp = BitmapCache.instance().get(key);
			if (bmp != null) {
				setImageBitmap(controller.getViewHolder().getImagePreview(), bmp);
				return;
			}
			// A key that cannot be parsed into a location leaves the preview as it is.
			final SCStringLocation location = SCRichMessagingManager.extractLocation(key);
			if (location == null) {
				return;
			}

			SimpleAsyncTask<Bitmap> task = new SimpleAsyncTask<Bitmap>(controller.getContext(), -1L) {
				@Override
				protected Bitmap doInBackground(Void... params) {
					try {
						Out<String> url = new Out<String>();
						// The url holder receives the request url, which is used only for the log
						// line below.
						Bitmap bmp = GooglePlaces.getLocationBitmap(location, 120, 120, url);
						Ln.d("fc_tmp", "SCBoardListItemRichDecorator.loadLocationThumb() - url: %s, bitmap: %s: ", url, bmp);

						return bmp;
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					// A failed fetch yields null, and onSuccess still hands that null to
					// setImageBitmap.
					return null;
				}

				@Override
				protected void onSuccess(Bitmap result) {
					// The row's view holder can be gone by the time the background fetch
					// completes, so the result is dropped.
					if (controller.getViewHolder() == null) {
						Ln.w("fc_tmp",
								"* * * Warning: SCBoardListItemRichDecorator.loadLocationThumb().onSuccess() - viewHolder is null!");
						return;
					}
					String now = controller.getData().getManager().getRichMediaKey();
					// Stale-row check: the key captured before the task started is compared with
					// the key the controller holds now. If the row has since been bound to another
					// message, the late bitmap is discarded so it does not appear on the wrong
					// item.
					if (key.equals(now)) {
						Ln.d("fc_tmp", "SCBoardListItemRichDecorator.loadLocationThumb() - success. set thumb: %s", result);
						setImageBitmap(controller.getViewHolder().getImagePreview(), result);
					}
				}

			};
			task.execute();
		}
		catch (Exception e) {
			// A failure while setting up the load is printed and leaves the preview unchanged.
			e.printStackTrace();
		}
	}

	/**
	 * Shows a thumbnail from a local file path. An empty path or a message without a rich media
	 * key does nothing. A bitmap already in the cache's local entries is set immediately;
	 * otherwise the file is decoded in the background.
	 */
	private void loadThumbFromFile(final IBoardListItemRichController controller, final String location) {
		if (StringUtil2.isEmpty(location))
			return;

		final String curKey = controller.getData().getManager().getRichMediaKey();
		// curKey must be non-null because onSuccess calls curKey.equals on it.
		if (curKey == null) {
			return;
		}

		Bitmap bitmap = BitmapCache.instance().getLocalBitmap(location);
		if (bitmap != null) {
			setImageBitmap(controller.getViewHolder().getImagePreview(), bitmap);
		}
		else {
			SimpleAsyncTask<Bitmap> task = new SimpleAsyncTask<Bitmap>(controller.getContext(), -1L, null, null) {

				@Override
				protected Bitmap doInBackground(Void... params) {
					try {
						return BitmapExtra.decodeFile(location);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onSuccess(Bitmap result) {
					if (controller.getViewHolder() == null) {
						Ln.w("fc_tmp", "* * * Warning: SCBoardListItemRichDecorator.onSuccess() - viewHolder is null!");
						return;
					}
					String now = controller.getData().getManager().getRichMediaKey();
					// Same stale-row check as for location thumbs: only the message that started
					// the decode may receive its bitmap.
					if (curKey.equals(now)) {
						setImageBitmap(controller.getViewHolder().getImagePreview(), result);
					}

				}
			};
			task.execute();
		}
	}

	/**
	 * Shows the text of multipart entry 1 below the item, or clears and hides the view when there
	 * is no such part.
	 */
	private void onDecorateMultiPart(IBoardListItemRichController controller) {
		TextView tvMultiPart = controller.getViewHolder().getMultiPartText();
		SCMultiPartData mpd = controller.getData().getManager().getMultiPart(1);

		int resColor = getMultiPartTextColorRes(controller);
		// A resource id of 0 from an override keeps the view's current text color.
		if (resColor != 0) {
			setTextColor(tvMultiPart, controller.getContext().getResources().getColor(resColor));
		}
		if (mpd != null) {
			setText(tvMultiPart, mpd.getText());
			setVisibility(tvMultiPart, true);
		}
		else {
			setText(tvMultiPart, null);
			setVisibility(tvMultiPart, false);
		}
	}

	/**
	 * Can be overridden to change the text color of the multipart text.
	 */
	protected int getMultiPartTextColorRes(IBoardListItemRichController controller) {
		return controller.getData().getManager().getEventType().isIncoming() ? R.color.sc_board_incoming_multipart_text
				: R.color.sc_board_outgoing_multipart_text;
	}

	/**
	 * Shows the action button only for types that are downloadable but not downloaded
	 * automatically, that are not already queued in the pending download cache, and whose media is
	 * neither stored locally nor has a url registered for the key. For example, such a message
	 * with no media data and no registered url shows the button; once it is queued, the button
	 * hides.
	 */
	@Override
	public void onDecorateActionButton(IBoardListItemRichController controller) {
		Ln.d("fc_tmp", "BoardListItemRichDecorator.decorateActionButton()");
		SCBoardEventData data = controller.getData();
		SCRichMessageType rmType = controller.getData().getManager().getRichMessageType();
		String richMediaKey = controller.getData().getManager().getRichMediaKey();
		SCMediaData mediaData = data.getMediaData();
		if (rmType.isDownloadable() && !rmType.isAutomaticDownload()) {
			if (!SCPendingDownloadCache.instance().contains(richMediaKey)) {
				boolean mediaAvail = (mediaData != null && !StringUtil2.isEmpty(mediaData.getLocation()))
						|| (!StringUtil2.isEmpty(MediaUrlRegistry.getInstance().getMediaUrl(richMediaKey)));
				Ln.d("fc_tmp", "BoardListItemRichDecorator.decorateActionButton() - media available: %b", mediaAvail);
				setVisibility(controller.getViewHolder().getButtonAction(), !mediaAvail);
			}
			else {
				setVisibility(controller.getViewHolder().getButtonAction(), false);
			}
		}
		else {
			setVisibility(controller.getViewHolder().getButtonAction(), false);
		}
	}

	/**
	 * The play icon appears only when the controller's type is Video and the manager has a media
	 * uri; every other row hides the overlay.
	 */
	@Override
	public void onDecorateOverlay(IBoardListItemRichController controller) {
		ImageView ivOverlay = controller.getViewHolder().getImageOverlay();
		if (controller.getRichMessageType() == SCRichMessageType.Video
				&& !StringUtil2.isEmpty(controller.getData().getManager().getMediaUri())) {
			setVisibility(ivOverlay, View.VISIBLE);
			setImageResource(ivOverlay, R.drawable.ic_sc_std_picture_video_src_white);
		}
		else {
			setVisibility(ivOverlay, View.GONE);
		}
	}

	@Override
	public void onDecorateProgress(IBoardListItemRichController controller) {
		String richKey = controller.getData().getManager().getRichMediaKey();
		Integer progress = SCDownloadManager.instance().getPendingTransfer(richKey);
		Ln.d("fc_tmp", "SCBoardListItemRichDecorator.onDecorateProgress() - %s -> %d", richKey, progress);
		// A non-null value from the download manager means a transfer for this key is pending, and
		// that value goes onto the bar; null hides the bar.
		if (progress != null) {
			setVisibility(controller.getViewHolder().getProgressBar(), true);
			setProgress(controller.getViewHolder().getProgressBar(), progress);
		}
		else {
			setVisibility(controller.getViewHolder().getProgressBar(), false);
		}
	}

	/**
	 * Info text is shown only for Friend, VCard and Location messages; other types hide it. The
	 * "unknown" label is the fallback when a friend or vCard cannot be parsed or the vCard name is
	 * empty.
	 */
	@Override
	public void onDecorateText(IBoardListItemRichController controller) {
		TextView tv = controller.getViewHolder().getTextView();
		if (tv == null) {
			return;
		}
		SCRichMessageType rmType = controller.getData().getManager().getRichMessageType();
		if (rmType != SCRichMessageType.Friend && rmType != SCRichMessageType.VCard
				&& rmType != SCRichMessageType.Location) {
			setVisibility(tv, false);
			return;
		}
		String text = controller.getContext().getString(R.string.sc_std_label_unknown);
		switch (rmType) {
		case Friend: {
			SCFriendStruct fs = SCFriendStruct.create(controller.getData().getManager().getDisplayText(), null);
			if (fs != null)
				text = fs.getDisplayName();
			break;
		}
		case VCard: {
			SCVcardStruct vc = SCVcardStruct.create(controller.getData().getManager().getDisplayText(), null);
			if (vc != null && !StringUtil2.isEmpty(vc.name))
				text = vc.name;
			break;
		}
		case Location: {
			String location = SCRichMessagingManager.extractAddress(controller.getData().getManager()
					.getRichMediaKey());
			if (!StringUtil2.isEmpty(location)) {
				// Address parts separated by ", " go on separate lines, so "Main St 1,
				// Springfield" becomes two lines. A location without an address hides the text
				// instead.
				text = location.replace(", ", "\n");
			}
			else {
				setVisibility(tv, false);
				return;
			}
			break;
		}

		default:
			break;
		}
		setText(tv, text);
		setVisibility(tv, true);
	}

/**
 * File messages get an icon chosen by the text after the last dot of the rich media key, compared
 * ignoring case. For example, "report.XLSX" gives "XLSX" and the Excel icon. A key without a dot
 * makes lastIndexOf return -1, so the whole key is compared.
 */
@Override
	public void onDecorateThumb(IBoardListItemRichController controller) {
		if(controller.getData().getManager().getRichMessageType()==SCRichMessageType.File){
			String urlStr =  controller.getData().getManager().getRichMediaKey();
			
			String resultString = urlStr.substring(urlStr.lastIndexOf(".")+1, urlStr.length());
				if(resultString.equalsIgnoreCase("pdf")){
					Drawable pdfIcon=controller.getContext().getResources().getDrawable(R.drawable.sc_thn_pdf);
					// The cast requires the icon resource to load as a BitmapDrawable.
					setImageBitmap(controller.getViewHolder().getImagePreview(), ((BitmapDrawable) pdfIcon).getBitmap());
					
				}
				else if(resultString.equalsIgnoreCase("xls") ||resultString.equalsIgnoreCase("xlsx")||resultString.equalsIgnoreCase("xlsb")||resultString.equalsIgnoreCase("xlsm")||resultString.equalsIgnoreCase("xltx")||resultString.equalsIgnoreCase("xlam")||resultString.equalsIgnoreCase("xlw")||resultString.equalsIgnoreCase("xar")||resultString.equalsIgnoreCase("xlb")||resultString.equalsIgnoreCase("xlt")||resultString.equalsIgnoreCase("xl")||resultString.equalsIgnoreCase("xla")||resultString.equalsIgnoreCase("xltm")||resultString.equalsIgnoreCase("xlm")||resultString.equalsIgnoreCase("xlc")||resultString.equalsIgnoreCase("xll")){
					Drawable excelIcon=controller.getContext().getResources().getDrawable(R.drawable.sc_thn_excel);
					setImageBitmap(controller.getViewHolder().getImagePreview(), ((BitmapDrawable) excelIcon).getBitmap());
				}
				else if(resultString.equalsIgnoreCase("pptx") ||resultString.equalsIgnoreCase("ppsx")||resultString.equalsIgnoreCase("pptm")||resultString.equalsIgnoreCase("ppt")||resultString.equalsIgnoreCase("ppsm")||resultString.equalsIgnoreCase("potx")||resultString.equalsIgnoreCase("pot")||resultString.equalsIgnoreCase("pps")||resultString.equalsIgnoreCase("pa")||resultString.equalsIgnoreCase("sldx")||resultString.equalsIgnoreCase("ppam")||resultString.equalsIgnoreCase("potm")||resultString.equalsIgnoreCase("sldm")||resultString.equalsIgnoreCase("ppa")){
					Drawable powerpointIcon=controller.getContext().getResources().getDrawable(R.drawable.sc_thn_powerpoint);
					setImageBitmap(controller.getViewHolder().getImagePreview(), ((BitmapDrawable) powerpointIcon).getBitmap());
				}
				else{
					// Every extension not matched as pdf, spreadsheet or presentation, including
					// unknown ones, gets the Word icon.
					Drawable wordIcon=controller.getContext().getResources().getDrawable(R.drawable.sc_thn_word); //Word
					setImageBitmap(controller.getViewHolder().getImagePreview(), ((BitmapDrawable) wordIcon).getBitmap());
				}
					
			
		
		}else{
			Ln.d("fc_tmp", "SCBoardListItemRichDecorator.onDecorateThumb() - id: %s, media: %s", controller.getData()
					.getId(), controller.getData().getMediaData());
		// Location thumbs take the map path and skip media data entirely.
		if (controller.getData().getManager().getRichMessageType() == SCRichMessageType.Location) {
			loadLocationThumb(controller);
			return;
		}

		SCMediaData mediaData = controller.getData().getMediaData();
		if (mediaData == null) {
			// When the event has no media data attached, it is loaded from the database by event
			// id and stored on the event so later binds skip the query. A SQL failure leaves it
			// null and falls through to the registry lookup.
			try {
				mediaData = SCMediaData.dao().queryForId(controller.getData().getId());
				controller.getData().setMediaData(mediaData);
			}
			catch (SQLException e) {
				e.printStackTrace();
			}
		}
		String key = null;
		String location = null;
		if (mediaData != null && !StringUtil2.isEmpty(mediaData.getThumbLocation())) {
			location = mediaData.getThumbLocation();
			Ln.d("fc_tmp", "SCBoardListItemRichDecorator.onDecorateThumb() - from MediaData: %s", location);
		}
		else {
			// Fall back to the thumb location cached in
			// MediaUrlRegistry
			key = controller.getData().getManager().getRichMediaKey();
			location = MediaUrlRegistry.getInstance().getThumbUrl(key);
			Ln.d("fc_tmp", "SCBoardListItemRichDecorator.onDecorateThumb() - from cache: %s", location);
		}

		// A null or empty location here makes loadThumbFromFile return without touching the
		// preview.
		loadThumbFromFile(controller, location);
		}
	}

	@Override
	public void decorate(final IBoardListItemRichController controller) {
		Ln.d("fc_tmp", "SCBoardListItemRichDecorator.decorate()");
		super.decorate(controller);

		// The base decoration runs before these checks, so it also runs for a controller whose
		// data or view holder is missing.
		if (controller == null || controller.getData() == null || controller.getViewHolder() == null) {
			Ln.e("fc_tmp", "* * * Warning - SCBoardListItemRichDecorator.decorate() -- Invalid data!");
			return;
		}

		try {
			SCRichMessageType rmType = SCRichMessagingManager.instance().getRichMessageType(
					controller.getData().getManager().getRichMediaKey());

			// Rich content is cleared before the new type is set, so when the key yields no type
			// the method returns with the row cleared and none of the steps below run.
			controller.clearRichContent();

			controller.setRichMessageType(rmType);
			if (rmType == null) {
				return;
			}

			// decorate the action button
			onDecorateActionButton(controller);
			// decorate the overlay
			onDecorateOverlay(controller);
			// decorate the preview image
			onDecorateThumb(controller);
			// decorate info text
			onDecorateText(controller);

			// decorate multipart part text
			onDecorateMultiPart(controller);

			// decorate download progress
			onDecorateProgress(controller);

		}
		catch (Exception e) {
			// An exception in any step is printed, and the steps after it are skipped for this
			// row.
			e.printStackTrace();
		}
	}

}
