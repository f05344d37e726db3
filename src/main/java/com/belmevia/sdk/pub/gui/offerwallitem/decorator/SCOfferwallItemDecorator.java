/*
 * Fills one offerwall list row from the Offer held by its controller. decorate checks that the
 * controller, view holder and offer exist, then runs the field decorators in a fixed order, each
 * writing one view of the holder. The picture step first removes the row's remote-bitmap listener
 * from SCBitmapManager. It then uses the offer's own bitmap, or else a cached remote bitmap, or
 * else an asynchronous load that reports back through the controller's listener.
 */
package com.belmevia.sdk.pub.gui.offerwallitem.decorator;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.belmevia.sdk.R;
import com.belmevia.sdk.ads.provider.base.Offer;
import com.belmevia.sdk.ads.provider.base.OfferType;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.offerwallitem.controller.IOfferwallItemController;
import com.belmevia.sdk.pub.storage.SCBitmapManager;

import java.util.EnumSet;

public class SCOfferwallItemDecorator extends SCBaseDecorator<IOfferwallItemController>{

	private void decorateAcronym(IOfferwallItemController controller) {
		// Asks the offer for its title with the flag set to true and shows that text in the
		// acronym view.
		setText(controller.getViewHolder().getItemAcronym(), controller.getData().getTitle(true));
	}
	
	private void decorateDescription(IOfferwallItemController controller) {
		 setText(controller.getViewHolder().getItemTextDescription(), 
				 controller.getData().getDetailUrl());
	 }
	
	private void decorateName(IOfferwallItemController controller) {
		 setText(controller.getViewHolder().getItemTextName(), 
				 controller.getData().getName());
	 }

	 private void decorateOfferType(IOfferwallItemController controller) {
		 // The icon is looked up before the view check, so getOfferTypeIcon runs even when the
		 // holder has no type image.
		 final int typeIcon = getOfferTypeIcon(controller.getData());
		 final ImageView view = controller.getViewHolder().getItemImageType();
		 if(view == null)
			 return;
		 
		 view.setImageResource(typeIcon);
		 view.setAdjustViewBounds(true);
	 }
	 
	 private void decoratePicture(IOfferwallItemController controller) {
		 final Offer data = controller.getData();
		 if(data == null)
			 return;
		 
		 // The listener is removed before a new picture source is chosen, even if the picture view
		 // then turns out to be missing.
		 SCBitmapManager.instance().deleteListener(controller.getRemotePictureListener());
		
		final ImageView view = controller.getViewHolder().getItemPicture();
		if(view == null)
			return;
		
		// A bitmap the offer already holds takes priority, and no URL lookup is needed.
		final Bitmap bmp = data.getBitmap(false);
		if(bmp != null) {
			setVisibility(view, View.VISIBLE);
			setImageBitmap(view, bmp);
			return;
		} 
		
		final String url = data.getValue(false);
		// With no URL, the view is made INVISIBLE rather than GONE, so the row keeps the picture's
		// space.
		if(StringUtil2.isEmpty(url)) {
			setVisibility(view, View.INVISIBLE);
			return;
		}  
		
	 	if(StringUtil2.isEmpty(url) == false) {
	 		setPictureByUrl(controller, url);
	 	} else {
	 		setVisibility(view, View.INVISIBLE);
	 	}
	 }
	 
	 private void decorateReward(IOfferwallItemController controller) {
		 // Every "%s" in the label is replaced by the offer's points, so with 50 points each
		 // placeholder becomes "50".
		 final String text = 
				 controller.getContext()
				 	.getString(R.string.sc_offer_label_reward)
				 	.replace("%s", "" + controller.getData().getPoints());

			 
		setText(controller.getViewHolder().getItemTextReward(), text);
	 }
	 
	 private void decorateTextFree(IOfferwallItemController controller) {
		 setVisibility(controller.getViewHolder().getItemTextFree(), controller.getData().getItems());
	 }
	 
	 /**
	  * Video is checked before Survey, and Survey before Download, so an offer tagged both Survey
	  * and Download gets the survey icon. Any other set gets the generic icon. The method is
	  * protected, so a subclass can override the mapping.
	  */
	 protected int getOfferTypeIcon(Offer offer) {
		 int icon;
		 final EnumSet<OfferType> type = offer.getType();
		 
		 if(type.contains(OfferType.Video)) {
			 icon = R.drawable.sc_offerwall_icon_type_video_src;
		 } else if(type.contains(OfferType.Survey)) {
			 icon  = R.drawable.sc_offerwall_icon_type_survey_src;
		 } else if(type.contains(OfferType.Download)) {
			 icon = R.drawable.sc_offerwall_icon_type_download_src;
		 } else {
			 icon = R.drawable.sc_offerwall_icon_type_generic_src;
		 }
		 return icon;
	 }
	private void setPictureByUrl(IOfferwallItemController controller, final String url) {
		// A cache hit goes to the same listener callback a remote load would use, so one handler
		// covers both cases.
		final Bitmap bmp = SCBitmapManager.instance().getCachedRemoteBitmap(url);
		if(bmp != null) {
			SCBitmapManager.instance()
				.deleteListener(controller.getRemotePictureListener());
			
			controller.getRemotePictureListener()
				.onRemoteBitmapLoaded(bmp, url);
		} else {
			// Resource 0 clears the previous picture while the load runs. Without a listener no
			// load is requested, and the view stays empty.
			controller.getViewHolder().getItemPicture().setImageResource(0);
			if(controller.getRemotePictureListener() != null) {
				SCBitmapManager.instance()
				.getRemoteBitmap(url, controller.getRemotePictureListener(), controller.getData());
			}
		}
		
	}

	@Override
	public void decorate(IOfferwallItemController controller) {
		// If any of these is missing, the whole row is skipped. The decorators below, such as
		// decorateReward, read getData() without checking it again.
		if(controller == null || controller.getViewHolder() == null || controller.getData() == null)
			return;
		
		decorateOfferType(controller);
		decorateName(controller);
		decorateDescription(controller);
		decorateReward(controller);
		decorateTextFree(controller);
		decoratePicture(controller);
		decorateAcronym(controller);
		
	}

}
