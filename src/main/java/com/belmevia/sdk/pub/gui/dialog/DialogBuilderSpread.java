/*
 * Builds the invite choice dialog. build adds three to five rows to an SCChoiceDialog.Builder, and
 * each row is paired with a BaseItemRunnable subclass that holds the same controller. The dialog
 * runs a row's runnable when that row is tapped. Two rows depend on checks made at build time, and
 * the rest are always added. The runnables act through the controller: they open a web page with
 * its context, or open the invite or add-friend screens with its activity.
 */
package com.belmevia.sdk.pub.gui.dialog;

import android.content.Intent;
import android.net.Uri;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.thirdparty.facebook.FacebookManager;

import java.util.Locale;

public class DialogBuilderSpread {

	public static class FacebookRunnable extends BaseItemRunnable<IController<?>> {

		public FacebookRunnable(IController<?> controller) {
			super(controller);
		}

		@Override
		public void run() {
			// The default locale string, for example "de_DE", is appended as the lang query
			// parameter, so the landing page receives the device language.
			String link = "http://www.invite-landing.example/landingpage/fbmobile/index.html?lang="
					+ Locale.getDefault().toString();
			Ln.d("fc_tmp",
					"DialgoInviteChoiceHandler.handleFacebookInvite() - %s",
					link);
			 // ACTION_VIEW with an http Uri lets the system pick a handling app. If no app handles
			 // it, startActivity throws ActivityNotFoundException, and nothing here catches it.
			 Intent intent = new Intent(Intent.ACTION_VIEW);
			 intent.setData(Uri.parse(link));
			 getController().getContext().startActivity(intent);
		}

	}

	public static class LocalRunnable extends BaseItemRunnable<IController<?>> {
		public LocalRunnable(IController<?> controller) {
			super(controller);
		}

		@Override
		public void run() {
		}

	}

	public static class SmsRunnable extends BaseItemRunnable<IController<?>> {
			public SmsRunnable(IController<?> controller) {
				super(controller);
			}

			@Override
			public void run() {
			}

		}
	public static class SingleRunnable extends BaseItemRunnable<IController<?>> {

    public SingleRunnable(IController<?> controller) {
      super(controller);
    }

    @Override
    public void run() {
      // Opens the invite screen on the controller's activity with the sc_invite layout and
      // StartType.Auto. Both null arguments are passed through as they are.
      C2CallSdk.startControl().openInvite(
          getController().getContextActivity(), null, R.layout.sc_invite, null,
          StartType.Auto);
    }

  }

	public static SCChoiceDialog build(IController<?> controler) {
		final SCChoiceDialog.Builder builder = new SCChoiceDialog.Builder(controler.getContext());

		// The FacebookRunnable row is added only while FacebookManager reports a valid session.
		// When it is present it comes first, and every later row moves down one position.
		if (FacebookManager.instance().isSessionValid()) {
			builder.addItem(R.string.sc_dlg_spread_invite_fb_title,
					R.string.sc_dlg_spread_invite_fb_summary,
					R.drawable.sc_std_dialog_icon_facebook, new FacebookRunnable(
							controler));
		}

		builder.addItem(R.string.sc_dlg_spread_invite_addressbook_title,
				R.string.sc_dlg_spread_invite_addressbook_summary,
				R.drawable.sc_social_person,
				new LocalRunnable(controler));

		// The SMS row is added only when DeviceExtra.hasSim is true for the controller's context,
		// so devices without a SIM never see it.
		if (DeviceExtra.hasSim(controler.getContext())) {
			builder.addItem(R.string.sc_dlg_invite_sms_title,
					R.string.sc_dlg_filter_friends_online_summary,
					R.drawable.ic_sc_social_chat_grey,
					new SmsRunnable(controler));
		}

		// These last two rows are always added. The calls are chained because addItem returns the
		// same builder.
		builder.addItem(R.string.sc_dlg_spread_invite_email_title,
            R.string.sc_dlg_spread_invite_email_summary,
            R.drawable.sc_content_email, new SingleRunnable(
                controler))
            .addItem(R.string.sc_dlg_invite_add_friend_title,
                R.string.sc_dlg_invite_add_friend_summary,
                R.drawable.sc_social_add_person, new AddFriendRunnable(controler));

		// No title is passed, so the dialog uses the titleless layout. If the builder's weakly
		// held context has been collected, this returns null.
		return builder.build();
	}
	
	public static class AddFriendRunnable extends BaseItemRunnable<IController<?>> {
    public AddFriendRunnable(IController<?> controller) {
      super(controller);
    }

    @Override
    public void run() {
      // Opens the add-friend screen on the controller's activity with the sc_addfriend layout and
      // StartType.Auto.
      C2CallSdk.startControl().openAddFriend(getController().getContextActivity(), null,
          R.layout.sc_addfriend, StartType.Auto);
    }
    
	}
}
