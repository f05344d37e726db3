/*
 * Drives a user login and the work around it through one shared instance. login checks for an
 * active network and hands the credentials to ServiceManager. On a zero result it uploads a
 * registration picture if one was given, then writes the credentials to GlobalPrefs whatever the
 * result. The picture upload moves the file into the profile folder and sends it through
 * SCRichMessagingManager under the profile's user id. Failures in the upload and in saving
 * preferences are printed and swallowed, so they never change the return code.
 */
package com.belmevia.sdk.b.c.net;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.prefs.GlobalPrefs;
import com.belmevia.sdk.runtime.ServiceManager;
import com.belmevia.sdk.lib.util.device.NetworkUtil;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.gui.login.controller.UploadUserPictureListener;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;

import java.io.File;

public class LoginManager {
	private static LoginManager INSTANCE = new LoginManager();

	protected LoginManager() {
	}

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public int login(Context context, String user, String pass,
			boolean saveCredentials, String picturePath) {
		if (null == context) {
			throw new IllegalArgumentException();
		}

		// Returns -2 without contacting the service when no network is active; other codes come
		// straight from ServiceManager, with 0 meaning success.
		if (null == NetworkUtil.getActiveNetworkInfo(context)) {
			return -2;
		}
		
		Ln.d("fc_tmp", "LoginMangaer.login() - user: %s", user);
		
		int rc = ServiceManager.getInstance().login(context, user, pass);
		Ln.d("fc_tmp", "LoginMangaer.login() - response: %d", rc);

		
		final boolean loginSuccess = rc == 0;

		if (loginSuccess && !StringUtil2.isEmpty(picturePath)) {
			uploadPictureFromRegistration(picturePath);
		}
		
		// Runs on failed logins too; the save flag only sets the remember and start-up-login
		// switches, and the user and password are stored either way.
		saveCredentials(context, user, pass, saveCredentials);
		
		return rc;

	}

	protected void uploadPictureFromRegistration(final String picturePath) {
		try {
			String file = null;
			// A null result means the move failed, so nothing is uploaded.
			if ((file = MediaUtil.movePictureToProfileFolder(picturePath)) == null) {
				Ln.w("fc_error",
								"* * * Warning: uploadPictureFromRegistration() - Unable to move temporary picture file to destination. File: %s",
								picturePath);
				return;
			}

			File f = new File(file);
			String id =  SCProfileHandler.instance().getProfileUserId();
			// The logged path is the id-named png in the profile media folder, computed separately
			// from the file that is actually sent.
			Ln.d("fc_tmp",
					"uploadPictureFromRegistration() - id: %s, path: %s",
					id, MediaUtil.getProfileMediaFile(id, id + ".png")
							.getAbsolutePath());

			SCRichMessagingManager.instance().sendUserPicture(id,
					f.getName(), f.getAbsolutePath(),
					AwsBucket.UserImage, new UploadUserPictureListener());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void saveCredentials(final Context context, final String user,
			final String pass, final boolean save) {
		try {
			GlobalPrefs.getInstance().putString("sc_login_email", user);
			GlobalPrefs.getInstance().putString("sc_login_password", pass);
			GlobalPrefs.getInstance().putBoolean("sc_login_remember", save);
			GlobalPrefs.getInstance().putBoolean(context.getString(R.string.PrefLoginOnStartp), save);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
