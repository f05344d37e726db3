/*
 * Shows the incoming-call screen on top of the SDK's incoming-call activity and supplies
 * IncomingCallFragment as its content. The window is set to wake the display and show over the
 * lock screen. When the activity pauses, it posts a "return to call" notification whose tap
 * reopens this activity. Resuming or destroying the activity cancels that notification.
 * isNotificationShown links the two steps so that repeated pauses post only once.
 */
package com.tallanix.mobile.android.activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.activities.SCIncomingCallFragmentActivity;
import com.belmevia.sdk.pub.common.SCIncomingCallData;
import com.belmevia.sdk.pub.util.SCCallManager;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.fragments.IncomingCallFragment;

public class IncomingCallActivity extends SCIncomingCallFragmentActivity {

    /**
     * The channel ID and the notification ID are shared by createNotification and
     * clearNotification, and cancelling works by NOTIFICATION_ID alone.
     */
    public final static String CHANNEL_ID = "11";
    public final static int NOTIFICATION_ID = 11;
    /**
     * True from createNotification until clearNotification, so onPause and onResume act only on a
     * change of state.
     */
    private boolean isNotificationShown = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Ln.d("fc_tmp", "SCIncomingCallFragmentActivity.onCreate()");

        // These flags are added before super.onCreate and let the call screen turn the display on,
        // appear over the lock screen and keep the screen lit.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
    }

    @Override
    protected Fragment onCreateFragment() {
        Ln.d("fc_tmp", "SCIncomingCallFragmentActivity.onCreateFragment()");

        // Without this class loader, the SCIncomingCallData parcelable in the extras could not be
        // unmarshalled.
        getIntent().setExtrasClassLoader(SCIncomingCallData.class.getClassLoader());
        // The call manager's current data takes precedence, and the intent extra is read only when
        // it returns null.
        SCIncomingCallData data = SCCallManager.getIncomingCallData();
        if(data == null){
            data = getIntent().getParcelableExtra("com.belmevia.sdk.incoming_call");
        }

        // A nonzero layout from the intent is used as is, while 0 falls back to getLayout. For
        // example, with no layout in the intent and a video call, getLayout(true) is used.
        int layoutId = getLayoutFromIntent();
        return IncomingCallFragment.create(
                data,
                layoutId == 0 ? getLayout(data.isVideoCall) : layoutId);
    }

    @Override
    public void onPause() {
        super.onPause();
        Ln.d("tallanix", "SCIncomingCallFragmentActivity.onPause()");

        // Only the first pause after a resume posts the notification.
        if(!isNotificationShown) {
            createNotification();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        Ln.d("tallanix", "SCIncomingCallFragmentActivity.onResume()");

        if(isNotificationShown) {
            // Returning to the foreground removes the reminder because the call screen is visible
            // again.
            clearNotification();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Ln.d("tallanix", "SCIncomingCallFragmentActivity.onDestroy()");
        // Cancels regardless of the flag, so no return-to-call notification outlives the activity.
        clearNotification();
    }

    private void createNotification(){

        // Set before posting, so a later onResume knows to cancel it.
        isNotificationShown = true;

        createNotificationChannel();

        // Notification tap brings the user back to the ongoing call screen
        Intent mintent = new Intent(this, IncomingCallActivity.class);
        // Action MAIN with category LAUNCHER and NEW_TASK lets the tap start or bring back this
        // activity from outside an activity context.
        mintent.setAction(Intent.ACTION_MAIN);
        mintent.addCategory(Intent.CATEGORY_LAUNCHER);
        mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mintent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.pref_noti_icon)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.notification_return_to_call))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private void clearNotification() {
        isNotificationShown = false;
        NotificationManager nMgr = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // getSystemService may return null, in which case there is nothing to cancel.
        if(nMgr != null){
            nMgr.cancel(NOTIFICATION_ID);
        }
    }

    private void createNotificationChannel() {
        // Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.notification_channel_name);
            String description = getString(R.string.notification_channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Registering an ID that already exists does not create a duplicate, so calling this
            // on every pause is harmless.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
