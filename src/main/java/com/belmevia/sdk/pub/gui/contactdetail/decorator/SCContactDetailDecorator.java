/*
 * Fills a contact-detail screen from the controller's friend data and view holder. decorate
 * refreshes the data through its manager, then runs these steps in a fixed order: picture, number
 * tables, labels, button states, edit mode, favorite icon and, optionally, price info. The order
 * matters because onDecorateModus walks the number rows that onDecorateNumberVisibilities has just
 * rebuilt. Price texts are looked up per phone-number type on a background task. They are then
 * posted back through the controller's handler and written into the rows by matching each row's
 * type.
 */
package com.belmevia.sdk.pub.gui.contactdetail.decorator;

import android.view.View;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.TableLayout;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.runtime.ConnectionGuard;
import com.belmevia.sdk.phone.PhoneNumberConverter;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.lib.util.device.ContactExtra;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.device.ViewUtil2;
import com.belmevia.sdk.lib.util.pool.FriendIndex;
import com.belmevia.sdk.pub.common.SCCurrency;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.common.SCPhoneNumberType;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.db.data.IBaseFriendData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCFriendExtraData;
import com.belmevia.sdk.pub.db.data.SCPhoneData;
import com.belmevia.sdk.pub.db.datamanager.FavoriteManager;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.contactdetail.controller.IContactDetailController;
import com.belmevia.sdk.pub.gui.contactdetail.controller.IContactDetailNumberRow;
import com.belmevia.sdk.pub.gui.contactdetail.controller.IContactDetailViewHodler;
import com.belmevia.sdk.pub.gui.contactdetail.controller.SCContactDetailNumberRow;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.storage.SCBitmapManager;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.pub.video.VideoManager;

import java.util.ArrayList;
import java.util.Collection;

public class SCContactDetailDecorator extends SCBaseDecorator<IContactDetailController> implements IContactDetailDecorator {
	/**
	 * One converter is shared by all price lookups; it normalizes each number before it is priced.
	 */
	private final PhoneNumberConverter _numberConverter = PhoneNumberConverter.getDefaultInstance();

	@Override
	public void decorate(IContactDetailController controller){
		decorate(controller, true, true);
	}

	/**
	 * Synchronized so that two decorate passes on this decorator cannot interleave their view
	 * updates. Without both data and view holder there is nothing to read or write, so the pass is
	 * skipped.
	 */
	protected synchronized void decorate(IContactDetailController controller, boolean bRefreshExtNumbers, boolean loadPriceInfo){
		if(controller.getData() == null || controller.getViewHolder() == null)
			return;

		try{
			// The data's state is refreshed first so that every later step reads the same, current
			// values.
			controller.getData().getManager().refresh();
			onDecoratePicture(controller);
			onDecorateNumberVisibilities(controller, bRefreshExtNumbers);
			onDecorateLabels(controller);
			onDecorateButtonStates(controller);
			onDecorateModus(controller);
			onDecorateFavorite(controller);
			if(loadPriceInfo)
				onDecoratePriceInfo(controller);
		}catch(Exception e){
			// Any exception stops the remaining steps of this pass; it is printed rather than
			// rethrown.
			e.printStackTrace();
		}
	}

	@Override
	public void onDecorateNumberVisibilities(IContactDetailController controller, boolean showExtraNumbers){
		// If the profile table is absent, the extra table is not rebuilt either, even when the
		// flag is set.
		TableLayout tableProfile = controller.getViewHolder().getItemTableProfileNumbers();
		if(tableProfile == null)
			return;

		// false is passed as isExtra, so blank profile numbers are dropped instead of getting a
		// row.
		onDecorateTableNumbers(controller, tableProfile, controller.getData(), false);
		if(showExtraNumbers)
			onDecorateTableNumbers(controller, controller.getViewHolder().getItemTableExtraNumbers(), controller.getExtraData(), true);
	}



	@Override
	public void onDecorateTableNumbers(IContactDetailController controller, TableLayout table, IBaseFriendData numbers, boolean isExtra){
		if(table == null)
			return;

		// The table is emptied before the null checks, so missing data leaves an empty table
		// rather than stale rows.
		table.removeAllViews();
		if(numbers == null || numbers.getPhoneNumbers() == null)
			return;

		// clone the collection before iterating it
		Collection<SCPhoneData> phoneNumbers = new ArrayList<SCPhoneData>();
		// The loop iterates over this copy, so changes to the data's own collection while rows are
		// built cannot disturb it.
		phoneNumbers.addAll(numbers.getPhoneNumbers());

		Ln.d("fc_tmp", "SCContactDetailDecorator.onDecorateTableNumbers() - data: %s, number count: %d", numbers, phoneNumbers.size());

		for(SCPhoneData phoneData: phoneNumbers){
			// isEmpty is true when the entry is null or its number is empty.
			boolean isEmpty = !(phoneData != null && !StringUtil2.isEmpty(phoneData.getNumber()));
			// Only the profile table skips blank entries; the extra table still gives a blank
			// entry its own row.
			if(!isExtra && isEmpty){
				Ln.w("fc_tmp", "* * * Warning: SCContactDetailDecorator.onDecorateTableNumbers() - Empty number: %s", phoneData);
				continue;
			}

			SCPhoneNumberType phoneNumberType = SCPhoneNumberType.create(phoneData.getNumberType());

			// Each row receives the data's manager and the parsed type; the type is later used to
			// match price info to the row.
			SCContactDetailNumberRow view = new SCContactDetailNumberRow(controller, numbers.getManager(), phoneNumberType, phoneData.getNumber());
			table.addView(view);

			Ln.d("fc_tmp", "SCContactDetailDecorator.onDecorateTableNumbers() - add number: %s (%s)", phoneData.getNumber(), phoneNumberType);
		}

	}


	@Override
	public void onDecorateFavorite(IContactDetailController controller){
		if(controller.getData() == null)
			return;
		int resIcon;

		if(controller.getData().getUserType() == -3){ // this user type shows no favourite icon
			setVisibility(controller.getViewHolder().getItemIconFavorite(), false);
			return;
		}else{
			// A contact counts as a favorite if either its manager or FavoriteManager (looked up
			// by id) says so.
			boolean bFav = controller.getData().getManager().isFavorite() || FavoriteManager.isFavorite(controller.getData().getId());
			if(bFav)
				resIcon = R.drawable.sc_rating_important;
			else
				resIcon = R.drawable.sc_rating_not_important;
		}

		setImageResource(controller.getViewHolder().getItemIconFavorite(), resIcon);
	}

	@Override
	public void onDecorateEmail(IContactDetailController controller){
		setText(controller.getViewHolder().getItemTextEmail(), StringUtil2.nullToEmpty(controller.getData().getEmail()));
	}

	@Override
	public void onDecorateCallAndMsgButtons(IContactDetailController controller){
		SCFriendData data = controller.getData();
		View itemVideo = controller.getViewHolder().getItemButtonVideoCall();
		View itemCall = controller.getViewHolder().getItemButtonCall();
		View itemMessage = controller.getViewHolder().getItemButtonMessage();

		// Local contacts get no call, video or message actions, so all three buttons are hidden
		// with INVISIBLE.
		if(controller.getData().getManager().isLocal()){
			setVisibility(itemVideo, View.INVISIBLE);
			setVisibility(itemCall, View.INVISIBLE);
			setVisibility(itemMessage, View.INVISIBLE);
		}else {
			if(data != null){
				setVisibility(itemVideo, VideoManager.isVideoAvailable());
				setVisibility(itemCall, true);
				setVisibility(itemMessage, true);

				// The buttons stay visible but take the enabled/alpha state. Video needs a
				// confirmed contact, an online non-Forward status and video support. Calls and
				// messages need only confirmation.
				ViewUtil2.setViewEnabledAlpha(itemVideo, data.isConfirmed() && isUserVideoCallEnabled(controller));
				ViewUtil2.setViewEnabledAlpha(itemCall, data.isConfirmed() &&isUserCallEnabled(controller));
				ViewUtil2.setViewEnabledAlpha(itemMessage, data.isConfirmed());

				// The status-dependent icon is set only when the call view is an ImageView.
				if(itemCall instanceof ImageView)
					setImageResource(itemCall, getCallIcon(controller, data.getManager().getStatus()));

			} else {
				setVisibility(itemVideo, false);
				setVisibility(itemCall, false);
				setVisibility(itemMessage, false);
			}
		}
	}

	/**
	 * Returns the call icon when the status reports available and the push icon otherwise; it is
	 * protected, so subclasses can override it.
	 */
	protected int getCallIcon(IContactDetailController controller, SCOnlineStatus status) {
		return status.isAvailable()
				? R.drawable.ic_sc_device_access_call_white
				: R.drawable.ic_sc_std_btn_icon_push_src_white;
	}

	@Override
	public void onDecorateProfileCallButtons(IContactDetailController controller){

	}

	@Override
	public void onDecorateName(IContactDetailController controller){
		String displayName = controller.getData().getManager().getDisplayName();

		setText(controller.getViewHolder().getItemTextUserName(), displayName);
	}


	@Override
	public void onDecoratePriceInfo(IContactDetailController controller){
		Ln.d("fc_tmp", "SCContactDetailDecorator.onDecoratePriceInfo()");

		// A contact without phone numbers has no prices to show, so no background task is started.
		if(!controller.getData().getManager().hasPhoneNumbers())
			return;

		if(!ConnectionGuard.checkConnection(controller.getContext(), null)){
			new SimpleAsyncTask<Boolean>(controller.getContext(), -1l, null, null){

				@Override
				protected Boolean doInBackground(Void... params) {
					try{
						final SCFriendData data = controller.getData();
						final SCFriendExtraData extraData = controller.getExtraData();

						Ln.d("fc_tmp", "SCContactDetailDecorator.onDecoratePriceInfo() - profile: %s, extra: %s", data, extraData);

						final IContactDetailViewHodler viewHolder = controller.getViewHolder();
						// Price texts are only computed when there is a profile table to put them
						// in.
						if(viewHolder.getItemTableProfileNumbers() != null){
							// A missing profile or extra data yields null, which
							// onDecoratePriceInfos treats as nothing to write.
							final NumberStruct<String> priceInfosProfile = data != null ? getPriceInfos(controller, data.getPhoneNumbers()) : null;
							final NumberStruct<String> priceInfosExtra = extraData != null ? getPriceInfos(controller, extraData.getPhoneNumbers()) : null;

							// The rows are updated in a Runnable posted to the controller's
							// handler rather than on the background task's thread.
							controller.getHandler().post(new Runnable(){
								@Override
								public void run(){
									try{
										onDecoratePriceInfos(controller, priceInfosProfile, controller.getViewHolder().getItemTableProfileNumbers());
										onDecoratePriceInfos(controller, priceInfosExtra, controller.getViewHolder().getItemTableExtraNumbers());
									}catch(Exception e){
										Ln.e("fc_error", "* * * Error: SCContactDetailDecorator.onDecoratePriceInfo() - Failed to update priceinfo -- %s", e);
									}
								}
							});
						}
					}catch(Exception e){
						e.printStackTrace();
						return false;
					}

					return true;
				}

			}.execute();

		}
	}

	@Override
	public void onDecoratePriceInfos(IContactDetailController controller, NumberStruct<String> priceInfos, TableLayout outTable){
		Ln.d("fc_tmp", "SCContactDetailDecorator.onDecoratePriceInfos()");
		// Returns without changes when the table or the prices are missing, for example when the
		// extra data was null.
		if(outTable == null || priceInfos == null || controller == null)
			return;

		try{
			Ln.d("fc_tmp", "SCContactDetailDecorator.onDecoratePriceInfos() - work: %s, mobile: %s, home: %s, other: %s", priceInfos.work, priceInfos.mobile, priceInfos.home, priceInfos.other);
			for(int i = 0; i < outTable.getChildCount(); i++){
				View child = outTable.getChildAt(i);
				if(child instanceof IContactDetailNumberRow){
					IContactDetailNumberRow numberView = (IContactDetailNumberRow)child;
					// Rows are matched by their phone-number type. A type that had no priced
					// number receives null.
					switch(numberView.getType()){
						case Work: numberView.setPriceInfo(priceInfos.work); break;
						case Mobile: numberView.setPriceInfo(priceInfos.mobile); break;
						case Home: numberView.setPriceInfo(priceInfos.home); break;
						case Other: numberView.setPriceInfo(priceInfos.other); break;
					}
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}


	private NumberStruct<String> getPriceInfos(IContactDetailController controller, Collection<SCPhoneData> numbers){
		String work = null;
		String home = null;
		String mobile = null;
		String other = null;

		// When several numbers share a type, the last one wins. For example, with two Mobile
		// numbers only the second one's price is kept. Types other than these four are ignored.
		for(SCPhoneData data: numbers){
			if(StringUtil2.isEmpty(data.getNumber()))
				continue;

			// The number is normalized by the converter before its price is looked up.
			String priceInfo = getPriceInfo(controller, _numberConverter.convert(data.getNumber()));
			SCPhoneNumberType type = SCPhoneNumberType.create(data.getNumberType());
			switch(type){
				case Work: work = priceInfo; break;
				case Home: home = priceInfo; break;
				case Mobile: mobile = priceInfo; break;
				case Other: other = priceInfo; break;
			}
		}

		return new NumberStruct<String>(work, mobile, home, other);
	}

	/**
	 * Builds a per-minute price label from the profile's VAT setting, the credit currency and the
	 * localized minute unit. It returns null when there is no number, no context or no price text.
	 */
	private String getPriceInfo(IContactDetailController controller, String number){
		if(StringUtil2.isEmpty(number) || controller.getContext() == null)
			return null;

		boolean bVat = SCProfileHandler.instance().isVat();
		SCCurrency currency = SCCoreFacade.instance().getCredit().getCurrency();
		String unit = controller.getContext().getString(R.string.sc_priceinfo_unit_minute);

		String priceInfo = C2CallServiceMediator.getInstance().getPriceText(number, currency, bVat, unit);
		if(StringUtil2.isEmpty(priceInfo))
			return null;

		// A price text X is returned as "(X)".
		return String.format("(%s)", priceInfo);
	}


	@Override
	public void onDecorateInviteButton(IContactDetailController controller){
		String email = controller.getData().getEmail();

		boolean exists = FriendIndex.getInstance().containsEmail(email);
		boolean bEmailEmpty = StringUtil2.isEmpty(controller.getData().getEmail());
		boolean isLocal = controller.getData().getManager().isLocal();
		// The invite button shows only for a local contact that has an email not yet found in
		// FriendIndex.
		boolean show = !exists && !bEmailEmpty && isLocal;
		setVisibility(controller.getViewHolder().getItemButtonInvite(), show);
	}

	@Override
	public void onDecorateModus(IContactDetailController controller){
		Ln.d("fc_tmp", "DefaultContactDetailDecorator.onDecorateModus()");

		TableLayout table = controller.getViewHolder().getItemTableExtraNumbers();
		if(table == null)
			return;

		Ln.d("fc_tmp", "DefaultContactDetailDecorator.onDecorateModus() - child count: %d", table.getChildCount());
		// Only rows of the extra-number table receive the controller's editing state.
		for(int i = 0; i < table.getChildCount(); i++){
			View child = table.getChildAt(i);
			if(child instanceof SCContactDetailNumberRow)
				((SCContactDetailNumberRow)child).setEditing(controller.isEditing());
		}
	}

	private boolean isUserCallEnabled(IContactDetailController c){
		return true;
	}


	private boolean isUserVideoCallEnabled(IContactDetailController c){
		// Video calling requires the contact to be online; the Forward status counts as not online
		// here.
		SCOnlineStatus status = c.getData().getManager().getStatus();

		boolean online = status.isOnline() && !status.equals(SCOnlineStatus.Forward);

		return online && VideoManager.isVideoAvailable() && isUserCallEnabled(c);
	}

	@Override
	public void onDecorateAddNumberButton(IContactDetailController controller){
		SCFriendData data = controller.getData();
		// Local contacts and missing data hide the add-number section.
		if(data == null || controller.getData().getManager().isLocal()){
			setVisibility(controller.getViewHolder().getItemSectionAddNumber(), View.GONE);
			return;
		}

		SCFriendExtraData extraData = controller.getData().getManager().getExtraData();
		// Without extra data, no extra numbers exist yet, so adding one is always offered.
		if(extraData == null){
			setVisibility(controller.getViewHolder().getItemSectionAddNumber(), View.VISIBLE);
			return;
		}

		int nPhoneTypeCount = SCPhoneNumberType.values().length;
		// With N phone-number types, the section hides once the extra data's number mask holds N -
		// 1 or more entries. For example, with 5 types, a mask of 4 entries sets maxReached.
		boolean maxReached = extraData.getManager().getPhoneNumberMask().size() < nPhoneTypeCount - 1 ? false : true;
		boolean isLocal = controller.getData().getManager().isLocal();
		int visibility = maxReached || isLocal ? View.GONE : View.VISIBLE;

		setVisibility(controller.getViewHolder().getItemSectionAddNumber(), visibility);
		// The save button is also set here, but onDecorateButtonStates calls onDecorateSaveButton
		// afterwards, and that call decides the final visibility.
		setVisibility(controller.getViewHolder().getItemButtonSave(), visibility);
	}

	@Override
	public void onDecorateSaveButton(IContactDetailController controller){
		// Save is offered only while editing a non-local contact.
		if(!controller.getData().getManager().isLocal() && controller.isEditing())
			setVisibility(controller.getViewHolder().getItemButtonSave(), View.VISIBLE);
		else
			setVisibility(controller.getViewHolder().getItemButtonSave(), View.GONE);
	}

	@Override
	public void onDecorateButtonStates(IContactDetailController controller){
		if(controller.getData() == null)
			return;

		// Order matters: the save-button step runs after the add-number step and overrides the
		// save visibility that step sets.
		onDecorateCallAndMsgButtons(controller);
		onDecorateInviteButton(controller);
		onDecoratePhoneCallButtons(controller);
		onDecorateAddNumberButton(controller);
		onDecorateSaveButton(controller);
	}



	@Override
	public void onDecoratePhoneCallButtons(IContactDetailController controller){
		onDecorateProfileCallButtons(controller);
	}


	@Override
	public void onDecorateLabels(IContactDetailController controller){
		if(controller.getData() == null)
			return;

		onDecorateName(controller);
		onDecorateEmail(controller);
		onDecorateStatus(controller);
		hidePrices(controller, true);
	}

	private void hidePrices(IContactDetailController controller, boolean bHide){
		hideProfilePrices(controller, bHide);
	}

	private void hideProfilePrices(IContactDetailController controller, boolean bHide){
	}

	protected void onDecorateStatus(IContactDetailController controller){
		// The status text and its color are both derived from the manager's current online status,
		// and the status view is always made visible.
		SCOnlineStatus status = controller.getData().getManager().getStatus();
		String statusShort = getStatusText(controller);
		setText(controller.getViewHolder().getItemTextOnlineStatus(), statusShort);
		int iColor = getStatusColor(controller, status);

		setTextColor(controller.getViewHolder().getItemTextOnlineStatus(), iColor);

		setVisibility(controller.getViewHolder().getItemTextOnlineStatus(), View.VISIBLE);
	}

	protected int getStatusColor(IContactDetailController controller, SCOnlineStatus status) {
		// Online contacts get bright blue text and all others bright gray.
		return status.isOnline() ? controller.getContext().getResources().getColor(R.color.sc_bright_blue) : controller.getContext().getResources().getColor(R.color.sc_bright_gray);
	}

	protected String getStatusText(IContactDetailController controller) {
		// A non-empty custom status takes precedence. Otherwise the status name is used, or "-"
		// when there is no status.
		String customStatus = controller.getData().getCustomStatus();
		if(!StringUtil2.isEmpty(customStatus))
			return customStatus;

		SCOnlineStatus status = controller.getData().getManager().getStatus();
		return status != null ? status.toString() : "-";
	}

	@Override
	public void onDecoratePicture(IContactDetailController controller){
		if(controller.getData() != null){
			if(controller.getViewHolder().getItemPicture() != null){
				final ImageView picture = controller.getViewHolder().getItemPicture();
				String contactId = ContactExtra.getContactImage(controller.getData(), true);

				Ln.d("fc_tmp", "ViewContactDetailmainSection.refreshPicture() - %s", contactId);
				// A remote bitmap is requested only for a non-local contact with an image id; the
				// result goes to the controller's remote picture listener. Otherwise the default
				// picture is posted through the handler.
				if(contactId != null && !controller.getData().getManager().isLocal()){
					SCBitmapManager.instance().getRemoteBitmap(contactId, controller.getRemotePictureListener(), controller.getData());
				} else {
					controller.getHandler().post(new Runnable() {

						@Override
						public void run() {
							// A QuickContactBadge is reset to its own default image; any other
							// ImageView gets the standard user picture.
							if(picture instanceof QuickContactBadge)
								((QuickContactBadge)picture).setImageToDefault();
							else
								picture.setImageResource(R.drawable.ic_sc_std_picture_user_src);
						}
					});
				}
			}
		}

	}

}
