/*
 * Fills the new-message screen's views from the controller's state. decorate() runs the name,
 * recipient, share-container and SMS-header steps, and does nothing if the controller or its view
 * holder is null. The price, character-count, attachment-thumbnail, send-button and share steps
 * are reached through the separate public decorate methods. Some steps post a
 * SetVisibilityRunnable or a Runnable to the controller's handler instead of changing the view
 * directly.
 */
package com.belmevia.sdk.pub.gui.newmessage.decorator;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.SmsSender;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.device.ViewUtil2;
import com.belmevia.sdk.lib.util.ui.SetVisibilityRunnable;
import com.belmevia.sdk.pub.common.SCMoneyAmount;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.custom.SCChatEditText;
import com.belmevia.sdk.pub.gui.newmessage.controller.INewMessageController;
import com.belmevia.sdk.pub.gui.newmessage.controller.INewMessageViewHolder;
import com.belmevia.sdk.pub.gui.newmessage.controller.SCNewMessageController;
import com.belmevia.sdk.pub.richmessage.SCMediaSendObject;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;
import com.belmevia.sdk.thirdparty.facebook.FacebookManager;

public class SCNewMessageDecorator extends SCBaseDecorator<INewMessageController> implements 
        INewMessageDecorator {

    @Override
    public void decorate(INewMessageController controller) {
        if(controller == null){
            return;
        }
        if(controller.getViewHolder() == null){
            return;
        }

        onDecorateName(controller);
        onDecorateTo(controller);
        onDecorateContainerShare(controller);
        onDecorateSmsHeader(controller);
    }

    /**
     * With no data, the name text is cleared and the number label is left untouched.
     */
    private void onDecorateName(INewMessageController controller){
    	if(controller.getData() == null){
    		setText(controller.getViewHolder().getItemTextName(), "");
    		return;
    	}
        // Made visible first; it is hidden again below if the resolved name turns out empty.
        setVisibility(controller.getViewHolder().getItemTextName(), View.VISIBLE);

 		final TextView itemTextNumber = controller.getViewHolder().getItemTextNumber();
    	final TextView itemTextName = controller.getViewHolder().getItemTextName();

    	String id = controller.getData().getManager().getDisplayName();
    	Ln.d("fc_tmp", "SCNewMessageDecorator.onDecorateName() - %s / %s" , id, itemTextName);
    	String displName = id;
		
    	// For a number, show the resolved contact name and the number below it
    	String number = null;
    	// A plus-prefixed id is resolved to a contact name. If the resolver returns something
    	// else, for example a contact name for "+15550100", the name label shows that name and the
    	// number label shows "+15550100". If it returns the id unchanged, number stays null and
    	// the number label is hidden. If it returns null, the name label is emptied and hidden
    	// while the raw id still shows as the number.
    	if(StringUtil2.isPlusPrefixedNumber(id)){
    		String newName = C2CallSdk.contactResolver().getDisplayNameByUserid(id, true);
    		if(!id.equals(newName)){
    			number = id;
    		}
    		displName = newName;
    	}
    		    	

        setText(itemTextName, StringUtil2.nullToEmpty(displName));
		setVisibility(itemTextName, StringUtil2.isEmpty(displName) == false);

		if(number != null){
    		setVisibility(itemTextNumber, true);
    		setText(itemTextNumber,  StringUtil2.nullToEmpty(number));
			
		}
		else{
    		setVisibility(itemTextNumber, false);			
		}

    }

    private void onDecorateTo(INewMessageController controller){
    	if(controller.getData() == null){
    		return;
    	}
    	TextView toText = controller.getViewHolder().getItemTextTo();
    	if(toText == null){
    		return;
    	}
    }
    
	/**
	 * Decides share-container visibility in this order: no data hides it at once; no valid
	 * Facebook session hides it; no attachment shows it; with an attachment it shows only for the
	 * case checked below. Every branch except the first posts the change to the handler.
	 */
	protected void onDecorateContainerShare(INewMessageController controller){
        Ln.d("fc_tmp", "SCNewMessageDecorator.onDecorateContainerShare()");

		if(controller.getData() == null){
			setVisibility(controller.getViewHolder().getItemContainerShare(), false);
			return;
		}

		View containerShare = controller.getViewHolder().getItemContainerShare();
		if(containerShare ==  null){
			return;
		}
		if(!FacebookManager.instance().isSessionValid()){
			controller.getHandler().post(new SetVisibilityRunnable(containerShare, View.GONE));
			return;
		}		

		if(controller.getSendObject() == null){
			controller.getHandler().post(new SetVisibilityRunnable(containerShare, View.VISIBLE));
			return;
		}
		
		// Sharing is only offered for image media attachments
		int visibility = View.GONE;
		// The && short-circuits, so the cast to SCMediaSendObject runs only when type is 3.
		if(controller.getSendObject().type == 3
			&& ((SCMediaSendObject)controller.getSendObject()).bucket == AwsBucket.Image){
			visibility = View.VISIBLE;
		}

		controller.getHandler().post(new SetVisibilityRunnable(containerShare, visibility));
	}
    
    protected void onDecorateSmsHeader(INewMessageController controller){
    	
    	// The SMS header is shown exactly when the controller reports an SMS.
    	SCBaseDecorator.setVisibility(
    			controller.getViewHolder().getItemContainerSmsHeader(), 
    			controller.isSms());
    }
    
	/**
	 * Sets the price label to the compact amount, a slash and the per-SMS unit string. This step
	 * is skipped if the label or the price is null. The text is set through the handler.
	 */
	private void onDecoratePriceInfo(final INewMessageController controller){
		final TextView labelPriceInfo = controller.getViewHolder().getItemTextPriceInfo();
		if(labelPriceInfo == null){
			return;
		}
		final SCMoneyAmount amount = controller.getPriceInfo();
		if(amount == null){
			return;
		}

		controller.getHandler().post(new Runnable() {
			@Override
			public void run() {
		        StringBuilder sb = new StringBuilder(20)
		        	.append(amount.toCompactString())
		        	.append("/")
		        	.append(controller.getContext().getResources().getString(R.string.sc_priceinfo_unit_sms));
				
				labelPriceInfo.setText(sb.toString());				
			}
		});

	}

	/**
	 * Only SMS messages get a counter. It shows the trimmed length, the chars allowed per SMS, two
	 * spaces, the part count and the unit string. For example, 25 characters with 160 per SMS in
	 * one part gives "25/160  1" plus the unit.
	 */
	protected void onDecorateSmsCharCount(INewMessageController controller){
		INewMessageViewHolder viewHolder = controller.getViewHolder();
		if(controller.isSms() == false){
			return;
		}
		
		String text = getText(viewHolder.getItemEditMessage()).trim();
		int textLength = text.length();
		int charsPerSms = SmsSender.getCharsPerSms(text);
		int smsCount = SmsSender.getSmsPartCount(text);

		// The capacity sum is only an initial size; StringBuilder grows as needed.
		StringBuilder sb = new StringBuilder(textLength + 1 + charsPerSms + 2 + smsCount + controller.getContext().getResources().getString(R.string.sc_priceinfo_unit_sms).length())
			.append(textLength)
			.append("/")
			.append(charsPerSms)
			.append("  ")
			.append(smsCount)
			.append(controller.getContext().getResources().getString(R.string.sc_priceinfo_unit_sms));
		setText(viewHolder.getItemTextCharCount(), sb.toString());			

	}
	
	/**
	 * If text is not allowed with media, the thumbnail becomes the editor's attachment icon, but
	 * only when the editor is an SCChatEditText. The attach button then shows when the editor is
	 * empty and there is no attachment; otherwise the send button shows. This branch casts the
	 * controller, so it requires an SCNewMessageController. Otherwise the attach button shows the
	 * thumbnail, or the default attachment drawable when thumb is null.
	 */
	protected void onDecorateRichMessageThumb(INewMessageController controller, Bitmap thumb) {
        if(!controller.isAllowTextForMediaMessages()) {
            final BitmapDrawable d = new BitmapDrawable(controller.getContext().getResources(), thumb);
            TextView editMessage = controller.getViewHolder().getItemEditMessage();
            if(editMessage instanceof SCChatEditText) {
                ((SCChatEditText)editMessage).setAttachmentIcon(d);
            }
            if (StringUtil2.isEmpty(editMessage.getText().toString()) && controller.getSendObject() == null) {
            	((SCNewMessageController)controller).showAttachmentButton();
            } else {
            	((SCNewMessageController)controller).showSendButton();
            }
		} else {
	        View view = controller.getViewHolder().getItemButtonAttach();
	        if(view == null){
	            return;
	        }
	
	        if(thumb != null){
	            setImageBitmap(view, thumb);
	        }
	        else{
	            setImageResource(view, R.drawable.sc_content_new_attachment);
	        }
		}
	}
	
    /**
     * Send is enabled when the trimmed text is non-empty or an attachment is set; text of only
     * spaces with no attachment disables it. The flag is passed to ViewUtil2.setViewEnabledAlpha.
     */
    protected void onDecorateSendButton(INewMessageController controller){
        INewMessageViewHolder viewHolder = controller.getViewHolder();
        boolean enable = false;
        View itemButtonSend = viewHolder.getItemButtonSend();
        if(itemButtonSend == null){
            return;
        }
        enable = !StringUtil2.isEmpty(getText(viewHolder.getItemEditMessage()).trim()) ||
                controller.getSendObject() != null;
        ViewUtil2.setViewEnabledAlpha(itemButtonSend, enable);
    }

    /**
     * The public decorate methods only delegate to the on-hooks. Every hook except the price one
     * is protected, so a subclass can override it.
     */
    @Override
    public void decorateSmsCharCount(INewMessageController controller) {
        onDecorateSmsCharCount(controller);
    }

    @Override
    public void decorateRichMessageThumb(INewMessageController controller, Bitmap thumb) {
        onDecorateRichMessageThumb(controller, thumb);
    }

    @Override
    public void decorateSendButton(INewMessageController controller) {
        onDecorateSendButton(controller);
        
    }

    @Override
    public void decoratePriceInfo(INewMessageController controller) {
        onDecoratePriceInfo(controller);
    }

	@Override
	public void decorateContainerShare(INewMessageController controller) {
        onDecorateContainerShare(controller);		
	}
}
