/*
 * Shows confirmation dialogs for line and SMS problems using the AppCompat AlertDialog builder.
 * The "contact us" buttons route through initMelviNiaBeacon, which logs the current profile into
 * Beacon and then opens its screen.
 */
package com.tallanix.mobile.android.util;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.melvinia.beacon.Beacon;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.core.MelviNiaWrapper;

public class DialogUtil {
  public static void showNoLineDialog(final Activity activity) {
    new AlertDialog.Builder(activity)
        .setMessage(R.string.sw_dlg_no_lines_title)
        .setPositiveButton(R.string.sw_dlg_no_lines_button_contact_us, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            initMelviNiaBeacon(activity);
          }
        })
        .setNegativeButton(R.string.sw_dlg_no_lines_button_cancel, null)
        .show();
  }

  /**
   * When forceFinish is true, both buttons close the calling activity. For the positive button
   * this happens after the Beacon screen has been opened.
   */
  public static void showNoSMSCapableNumbersDialog(final Activity activity, boolean forceFinish) {
    new AlertDialog.Builder(activity)
        .setMessage(R.string.sw_dlg_no_sms_title)
        .setPositiveButton(R.string.sw_dlg_no_lines_button_contact_us, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            initMelviNiaBeacon(activity);
            if(forceFinish) {
              activity.finish();
            }
          }
        })
        .setNegativeButton(R.string.sw_dlg_no_lines_button_cancel, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                 if(forceFinish) {
                   activity.finish();
                 }
               }
        })
        .show();
  }

  /**
   * Uses the same button labels as the no-lines dialog.
   */
  public static void showSimLineDialog(final Activity activity) {
    new AlertDialog.Builder(activity)
        .setMessage(R.string.sw_dlg_sim_lines_title)
        .setPositiveButton(R.string.sw_dlg_no_lines_button_contact_us, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) { }
        })
        .setNegativeButton(R.string.sw_dlg_no_lines_button_cancel, null)
        .show();
  }

  /**
   * Takes the user's identity from the SDK profile, logs it into Beacon, attaches user attributes,
   * and only then opens the Beacon screen.
   */
  private static void initMelviNiaBeacon(Activity activity) {
    SCProfile profile = SCProfileHandler.instance().getProfile();

    // These defaults are used when there is no profile, so Beacon still gets a display name and an
    // email string.
    String displayName = "unknown";
    String email = "";

    if(profile != null) {
      displayName = profile.getDisplayName(true);
      email = profile.getEmail();
    }

    Beacon.login(email, displayName);

    MelviNiaWrapper.Companion.addUserAttributesAndFieldData(activity);
    MelviNiaWrapper.Companion.openBeaconScreen(activity);
  }
}
