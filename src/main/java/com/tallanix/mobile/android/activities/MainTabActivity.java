/*
 * Hosts the main screen: a FragmentTabHost with chat, contacts, call history and settings tabs,
 * tied into the calling SDK's lifecycle observer, event bus and user profile. onCreate registers
 * the activity with the SDK, starts the address book observer once READ_CONTACTS is available,
 * builds the tabs, subscribes for events, may start a free-trial number order and routes any
 * notification carried by the launch intent. onNewIntent routes later notifications the same way:
 * a message opens a chat screen and a missed call switches to the calls tab. onDestroy releases
 * the registration, observer, subscription and any pending order task, and the static running flag
 * tracks whether the activity is started.
 */
package com.tallanix.mobile.android.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.activities.SCBaseActivity;
import com.belmevia.sdk.pub.activities.SCDIDActivity;
import com.belmevia.sdk.pub.client.SCDidInfo;
import com.belmevia.sdk.pub.client.SCDidPricingTable;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.facade.SCDidFacade;
import com.belmevia.sdk.pub.fragments.SCBoardFragment;
import com.belmevia.sdk.pub.fragments.SCContactsFragment;
import com.belmevia.sdk.pub.fragments.SCFriendsFragment;
import com.belmevia.sdk.pub.fragments.SCInviteFragment;
import com.belmevia.sdk.pub.fragments.SCNewMessageFragment;
import com.belmevia.sdk.pub.fragments.SCProfileFragment;
import com.belmevia.sdk.pub.fragments.SCSelectFriendsFragment;
import com.belmevia.sdk.pub.fragments.communication.IBoardFragmentCommunictation;
import com.belmevia.sdk.pub.fragments.communication.IFriendsFragmentCommunictation;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContext;
import com.belmevia.sdk.pub.notifictaions.SCBaseNotification;
import com.belmevia.sdk.pub.notifictaions.SCMessageNotification;
import com.belmevia.sdk.pub.notifictaions.SCMissedCallNotification;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.belmevia.sdk.thirdparty.facebook.AppEventsLogger;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.core.ContactsContractObserver;
import com.tallanix.mobile.android.data.numbermanagment.DidManager;
import com.tallanix.mobile.android.data.numbermanagment.NumberManager;
import com.tallanix.mobile.android.db.NumberData;
import com.tallanix.mobile.android.events.AddressbookChangeEvent;
import com.tallanix.mobile.android.events.BackPressedEvent;
import com.tallanix.mobile.android.fragments.CallHistoryFragment;
import com.tallanix.mobile.android.fragments.ChatHistoryFragment;
import com.tallanix.mobile.android.fragments.ContactsFragment;
import com.tallanix.mobile.android.fragments.DialpadFragment;
import com.tallanix.mobile.android.fragments.ProfileFragment;
import com.tallanix.mobile.android.fragments.pref.PrefMainFragment;
import com.tallanix.mobile.android.thirdparty.AppViewBadger;
import com.tallanix.mobile.android.util.TabListener;
import com.tallanix.mobile.android.util.UploadAddressbookTask;

public class MainTabActivity extends SCBaseActivity implements
        SCFriendsFragment.Callbacks,
        SCProfileFragment.Callbacks,
        SCSelectFriendsFragment.Callbacks,
        SCInviteFragment.Callbacks,
        SCBoardFragment.Callbacks,
        SCNewMessageFragment.Callbacks,
        SCContactsFragment.Callbacks,
        ILoaderHandlerContext {

    /**
     * Tab tags double as fragment tags in the fragment manager, which is why onCreate tags its
     * initial contacts fragment with TAB_CONTACTS.
     */
    public static final String TAB_CALLS = "calls";
    public static final String TAB_CHAT = "chat";
    public static final String TAB_CONTACTS = "contacts";
    public static final String TAB_SETTINGS = "settings";
    /**
     * Set to true in onStart and back to false in onDestroy and during logout; it is not cleared
     * in onStop.
     */
    public static Boolean running = false;
    /**
     * Request code that ties the permission dialog result back to this activity in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    /**
     * Assigned in initTabHost, so it is null until onCreate has built the tabs;
     * onMissedCallNotificationIntent checks for that.
     */
    private FragmentTabHost _tabHost;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Ln.d("sc_main", "MainTabActivity.onCreate()");

        // The SDK holds this activity as its main activity until onDestroy sets it back to null.
        C2CallSdk.instance().setMainActivity(this);

        startContactsContractObserver();

        if (C2CallSdk.activityStateObserver() != null) {
            C2CallSdk.activityStateObserver().onCreate(this, savedInstanceState);
        }

        // The layout must be in place before the fragment transaction and initTabHost, since both
        // look up views from it.
        setContentView(R.layout.app_main);

        // On recreation the fragment manager restores its own fragments, so a fresh contacts
        // fragment is added only on a first start.
        if (savedInstanceState == null) {
            // Tagged and given the same arguments as the contacts tab, so the tab host adopts it.
            final Bundle contactsArgs = new Bundle();
            contactsArgs.putInt("com.belmevia.sdk.layout", R.layout.sc_contacts);
            final ContactsFragment contactsFragment = new ContactsFragment();
            contactsFragment.setArguments(contactsArgs);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, contactsFragment, TAB_CONTACTS).commit();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // initTabHost runs after the contacts fragment commit is queued, so the tab host sees the
        // tagged fragment when it attaches its current tab.
        initTabHost();
        initMenuButton();

        // After this call, @SCEventCallback methods such as onEvent(AddressbookChangeEvent) can be
        // delivered; onDestroy unsubscribes.
        SCCoreFacade.instance().subscribe(this);

        onHandleFreeTrial();

        // The launch intent may carry a notification; later ones arrive through onNewIntent.
        onHandleNotificationIntent(getIntent());
    }

    /**
     * On API 23 and later READ_CONTACTS is a runtime permission, so if it is missing the observer
     * start is deferred to onRequestPermissionsResult; on older releases the install-time grant
     * lets it start at once.
     */
    protected void startContactsContractObserver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {

                this.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                        PERMISSIONS_REQUEST_READ_CONTACTS);
            } else {
                ContactsContractObserver.instance().start();
            }
        } else  {
            ContactsContractObserver.instance().start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS: {
                // Only one permission is requested, so only the first result is checked; an empty
                // array, which Android returns when the request is interrupted, leaves the
                // observer stopped.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ContactsContractObserver.instance().start();
                }
                return;
            }
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        onHandleNotificationIntent(intent);
    }

    /**
     * Reads a notification from the intent extra and dispatches on its type; with no extra it
     * returns at once and the intent is left unchanged.
     */
    private void onHandleNotificationIntent(final Intent intent) {

        final SCBaseNotification n = intent.getParcelableExtra("com.tallanix.mobile.android.nofification");

        Ln.d("tallanix", "MainTabActivity.handleNotificationIntent() - notification: %s", n);

        if(n == null) {
            return;
        }

        // Types other than Message and MissedCall fall through without action, yet their extra is
        // still removed below.
        switch(n.getType()) {

            case Message:
                onMessageNotificationIntent((SCMessageNotification)n);
                break;

            case MissedCall:
                onMissedCallNotificationIntent((SCMissedCallNotification)n);
                break;

        }
        // Removal happens only after a notification was found and dispatched.
        intent.removeExtra("com.tallanix.mobile.android.nofification");
    }

    private void onMissedCallNotificationIntent(final SCMissedCallNotification n) {

        Ln.d("tallanix", "MainTabActivity.onMissedCallNotificationIntent() - n: %s", n);

        if(_tabHost != null) {
            _tabHost.setCurrentTabByTag(TAB_CALLS);
        }
    }

    /**
     * Resolves the phone line named in a notification to its stored number data; the result may be
     * null, which callers must allow for.
     */
    protected NumberData getNumberData(final String line) {
        return NumberManager.instance().getCachedOrDefault(line);
    }

    /**
     * Opens the chat board for the sender uid in Chat20Activity with the board layout; the line id
     * extra is added only when the line resolved to number data.
     */
    private void onMessageNotificationIntent(final SCMessageNotification n) {

        final String line = n.getLine();
        final String uid = n.getUid();
        final NumberData data = getNumberData(line);

        Ln.d("tallanix", "MainTabActivity.onMessageNotificationIntent() - line: %s, uid: %s", line, uid);

        final Intent intent = new Intent(this, Chat20Activity.class);
        intent.putExtra("com.belmevia.sdk.layout", R.layout.sc_board20_activity);
        intent.putExtra("com.belmevia.sdk.userid", uid);
        if(data != null) {
            intent.putExtra("com.tallanix.mobile.android.board.Board.LINEID", data.getId());
        }

        startActivity(intent);
    }

    /**
     * The pending free-trial order task; kept in a field so a repeat call or onDestroy can cancel
     * it.
     */
    private SimpleAsyncTask<SCDidPricingTable> _orderDidTask;

    /**
     * Cancels any earlier order task, then, if allowFreeTrial agrees, runs a background task that
     * marks the trial as started in the profile, fetches the DID pricing table and opens
     * OrderDidActivity with that table and the trial plan.
     */
    private void onHandleFreeTrial() {

        if(_orderDidTask != null) {
            _orderDidTask.cancel(true);
        }

        final boolean allow = allowFreeTrial();

        Ln.d("tallanix", "MainTabActivity.onHandleFreeTrial() - allow: %b", allow);

        if(allow == false) {
            return;
        }

        _orderDidTask = new SimpleAsyncTask<SCDidPricingTable>(this, 0l, null, null) {

            // Starts as the fixed plan from the initializer and is overwritten in doInBackground
            // with getFreeTrielPlan, which returns the same value.
            private String _plan;

            {
                _plan = "SWY_FREE_6M";
            }

            protected SCDidPricingTable doInBackground(Void... voids) {
                try {
                    Ln.d("tallanix", "MainTabActivity.doInBackground() - add SWY_FREE_TRIAL_STARTED to user profile...");

                    final SCProfile profile = SCProfileHandler.instance().getProfile();
                    if(profile == null) {
                        Ln.w("tallanix", "* * * Warning: MainTabActivity.doInBackground() - unable to get userprofile!");
                        return null;
                    }

                    _plan = getFreeTrielPlan();
                    Ln.d("tallanix", "MainTabActivity.doInBackground() - plan: %s", _plan);

                    // The started marker is written and uploaded before the pricing table is
                    // fetched, so it is stored even if that fetch fails.
                    profile.setUserData("SWY_FREE_TRIAL_STARTED", "true", false);
                    SCCoreFacade.instance().updateProfile(profile);

                    Ln.d("tallanix", "MainTabActivity.doInBackground() - add SWY_FREE_TRIAL_STARTED to user profile... - done");
                    return SCDidFacade.instance().getTarifInfo();
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onSuccess(SCDidPricingTable pricingTable) {
                Ln.d("tallanix", "MainTabActivity.onHandleFreeTrial() - pricingTable: %s", pricingTable);

                // A task cancelled by a newer onHandleFreeTrial call or by onDestroy must not open
                // the order screen.
                if(isCancelled()) {
                    return;
                }

                final Intent intent = new Intent(MainTabActivity.this, OrderDidActivity.class);
                intent.putExtra("com.tallanix.mobile.android.OrderDid.PRICINGTABLE", pricingTable);
                intent.putExtra("com.tallanix.mobile.android.OrderDid.PLAN", _plan);
                MainTabActivity.this.startActivity(intent);
            }

            @Override
            protected void onFailure() {
                Ln.w("tallanix", "* * * Warning: MainTabActivity.onHandleFreeTrial() - failed: unable to query pricingTable");
            }
        };

        _orderDidTask.execute();
    }

    /**
     * Decides whether to offer the free trial from the profile's user data: never without a
     * profile or for a company user. Both branches that return true need no DID and no
     * SWY_FREE_TRIAL entry, so the started flag does not change the result; for example, hasDid
     * false, hasFreeTrial false, hasFreeTrialStarted true reaches the else-if and returns true,
     * while hasDid true always returns false.
     */
    private boolean allowFreeTrial() {
        final SCProfile profile = SCProfileHandler.instance().getProfile();

        Ln.d("tallanix", "MainActivity.allowFreeTrial() - profile: %s", profile);

        if(profile == null) {
            return false;
        }

        final boolean hasDid = profile.hasDidNumber();
        final boolean hasFreeTrial = profile.getUserData("SWY_FREE_TRIAL") != null;
        final boolean hasFreeTrialStarted = profile.getUserData("SWY_FREE_TRIAL_STARTED") != null;
        final boolean isCompanyUser = profile.getUserData("C2Company") != null;

        if(isCompanyUser) {
            Ln.d("tallanix", "MainActivity.allowFreeTrial() - isCompanyUser = true");
            return false;
        }

        Ln.d("tallanix", "MainActivity.allowFreeTrial() - hasDid: %b, hasFreeTrial: %b, hasFreeTrialStarted: %b", hasDid, hasFreeTrial, hasFreeTrialStarted);

        if(hasDid == false && hasFreeTrial == false && hasFreeTrialStarted == false) {
            return true;
        } else if(hasDid == false && hasFreeTrial == false){
            return hasFreeTrialStarted;
        }
        return false;
    }

    /**
     * Opens SCDIDActivity with the order URL for the SWY_FREE_TRIAL plan, then on a plain thread
     * marks SWY_FREE_TRIAL as YES in the profile and uploads it; it returns early without a
     * profile, with an existing trial entry or with a DID.
     */
    private void onHandleFreeTrial_old() {
        final SCProfile profile = SCProfileHandler.instance().getProfile();

        Ln.d("tallanix", "MainActivity.onHandleFreeTrial() - profile: %s", profile);

        if(profile == null) {
            return;
        }

        final boolean hasDid = profile.hasDidNumber();

        Ln.d("tallanix", "MainActivity.onHandleFreeTrial() - hasDid: %b", hasDid);

        if(profile.getUserData("SWY_FREE_TRIAL") != null
                || hasDid == true) {

            return;
        }

        final String url = DidManager.getOrderDidUrl(0, "SWY_FREE_TRIAL");

        Ln.d("tallanix", "MainActivity.onHandleFreeTrial() - url: %s", url);


        final Intent intent = new Intent(this, SCDIDActivity.class);
        intent.putExtra("com.belmevia.sdk.data_url", url);
        startActivity(intent);

        // The profile upload is network work, so it runs off the main thread while the order
        // screen opens.
        new Thread() {

            public void run() {
                Ln.d("tallanix", "MainActivity.onHandleFreeTrial() - update profile...");
                try {
                    profile.setUserData("SWY_FREE_TRIAL", "YES", false);
                    SCCoreFacade.instance().updateProfile(profile);
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
                Ln.d("tallanix", "MainActivity.onHandleFreeTrial() - update profile... - done");
            }

        }.start();
    }

    /**
     * Devices without a hardware menu key get the window flag FLAG_NEEDS_MENU_KEY, read by
     * reflection so any failure to find or read the field is only printed.
     */
    private void initMenuButton() {
        if ( !ViewConfiguration.get(this).hasPermanentMenuKey()) {
            // MENU button
            try {
                this.getWindow().addFlags(WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Binds the FragmentTabHost to the content frame and adds four tabs in display order chat,
     * contacts, calls, settings; each tab shows a MainTabIndicator icon instead of a text label.
     */
    private void initTabHost() {

        _tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        // setup must run before addTab, since it gives the host the fragment manager and the
        // container that tab fragments are placed in.
        _tabHost.setup(this, getSupportFragmentManager(), R.id.content_frame);

        // The tab change listener is registered with an empty body, so changing tabs triggers
        // nothing extra here.
        _tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
            }
        });

        Bundle bundle;

        bundle = new Bundle();
        // Each fragment reads its layout from the "com.belmevia.sdk.layout" argument. The settings
        // tab passes no arguments at all.
        bundle.putInt("com.belmevia.sdk.layout", R.layout.app_chathistory);
        _tabHost.addTab(_tabHost.newTabSpec(TAB_CHAT).setIndicator(new MainTabIndicator(this, R.drawable.sw_tab_chat)), ChatHistoryFragment.class, bundle);

        bundle = new Bundle();
        bundle.putInt("com.belmevia.sdk.layout", R.layout.sc_contacts);
        _tabHost.addTab(_tabHost.newTabSpec(TAB_CONTACTS).setIndicator(new MainTabIndicator(this, R.drawable.sw_tab_contacts)), ContactsFragment.class, bundle);

        bundle = new Bundle();
        bundle.putInt("com.belmevia.sdk.layout", R.layout.app_callhistory);
        _tabHost.addTab(_tabHost.newTabSpec(TAB_CALLS).setIndicator(new MainTabIndicator(this, R.drawable.sw_tab_calls)), CallHistoryFragment.class, bundle);

        _tabHost.addTab(_tabHost.newTabSpec(TAB_SETTINGS).setIndicator(new MainTabIndicator(this, R.drawable.sw_tab_settings)), PrefMainFragment.class, null);


        // Get a reference to our TabWidget
        final TabWidget tabWidget = _tabHost.getTabWidget();

        // Hide the strip and the dividers between the tabs
        tabWidget.setStripEnabled(false);
        // A null divider drawable removes the lines between tab indicators.
        tabWidget.setDividerDrawable(null);

    }

    @Override
    protected void onDestroy() {
        Ln.e("tc_tmp", "MainTabActivity.onDestroy()");
        // Cleared before the SDK and observer teardown below.
        running = false;
        Ln.d("sc_main", "MainTabActivity.onDestroy()");

        C2CallSdk.instance().setMainActivity(null);

        ContactsContractObserver.instance().stop();


        SCCoreFacade.instance().unsubscribe(this);

        // A running order task is cancelled so its onSuccess cannot start OrderDidActivity from a
        // destroyed activity; tasks that are already cancelled are left as they are.
        if(_orderDidTask != null && !_orderDidTask.isCancelled()) {
            _orderDidTask.cancel(true);
            _orderDidTask = null;
        }

        if (C2CallSdk.activityStateObserver() != null) {
            C2CallSdk.activityStateObserver().onDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // App activation for event logging is paired with deactivateApp in onPause.
        AppEventsLogger.activateApp(this);
        if (C2CallSdk.activityStateObserver() != null) {
            C2CallSdk.activityStateObserver().onResume(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        running = true;
        if (C2CallSdk.activityStateObserver() != null) {
            C2CallSdk.activityStateObserver().onStart(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        if (C2CallSdk.activityStateObserver() != null) {
            C2CallSdk.activityStateObserver().onPause(this);
        }
    }

    @Override
    protected void onStop() {
        // The observer is told about onStop before super.onStop, while the other lifecycle calls
        // are forwarded after super.
        if (C2CallSdk.activityStateObserver() != null) {
            C2CallSdk.activityStateObserver().onStop(this);
        }
        super.onStop();
    }

    /**
     * Runs for each AddressbookChangeEvent while subscribed, starting a new address book upload
     * task every time.
     */
    @SCEventCallback
    public void onEvent(final AddressbookChangeEvent evt) {
        Ln.d("tallanix", "MainActivity.onEvent(AddressbookChangeEvent)");
        new UploadAddressbookTask().start();
    }

    /**
     * Sets up action bar navigation tabs for calls, messages, contacts, keypad and profile, with
     * labels taken in order from the navitabs string array, which therefore needs at least five
     * entries; the bar itself is hidden.
     */
    private void initActionBar() {
        Ln.d("tallanix", "MainActivity.initActionBar()");

        final ActionBar actionBar = getSupportActionBar();

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.hide();

        final String[] tabIds = getResources().getStringArray(R.array.navitabs);

        addTab(
                "calls",
                CallHistoryFragment.class,
                R.layout.app_callhistory,
                tabIds[0],
                R.drawable.sw_ic_menu_callhistory
        );

        addTab(
                "messages",
                ChatHistoryFragment.class,
                R.layout.app_chathistory,
                tabIds[1],
                R.drawable.sw_ic_menu_chathistory
        );

        addTab(
                "contacts",
                ContactsFragment.class,
                R.layout.sc_contacts,
                tabIds[2],
                R.drawable.sw_ic_menu_contacts
        );

        addTab(
                "keypad",
                DialpadFragment.class,
                R.layout.sc_dialpad,
                tabIds[3],
                R.drawable.sw_ic_menu_keypad
        );

        addTab(
                "profile",
                ProfileFragment.class,
                R.layout.sc_edit_profile,
                tabIds[4],
                R.drawable.sw_ic_menu_profile
        );

        Ln.d("tallanix", "MainActivity.initActionBar() - done.");
    }

    /**
     * Builds one action bar tab whose TabListener receives the tag, label, fragment class and a
     * bundle holding the layout argument that the fragment reads.
     */
    private <T extends Fragment> void addTab(String tag, Class<T> cls, final int layout, final String text, int icon) {

        Bundle args = new Bundle();
        args.putInt("com.belmevia.sdk.layout", layout);
        ActionBar.Tab tab = getSupportActionBar().newTab().setTabListener(new TabListener<T>(this, tag, text, cls, args)).setIcon(icon);
        getSupportActionBar().addTab(tab);
    }

    /**
     * The main menu resource is inflated on each menu creation; only its logout item is handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sw_menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if(id == R.id.menu_logout) {
            logout();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Time of the last back press in milliseconds; it starts at 0, so the first press is always
     * treated as a new press.
     */
    private long _lastBackPressed;

    /**
     * When other screens subscribe to BackPressedEvent, the press is forwarded to them instead.
     * Otherwise two presses within 2000 ms send the user to the home screen: a press at 0 shows
     * the hint toast, a press at 1500 sends the user home, a press 2500 after that shows the toast
     * again.
     */
    @Override
    public void onBackPressed() {
        final int count = EventBus.getDefault().getSubscribers(BackPressedEvent.class);
        Ln.d("swdtch", "MainTabActivity.onBackPressed() - subscribers: %d", count);
        if(count == 0) {

            try {
                final long diff = System.currentTimeMillis() - _lastBackPressed ;
                if(diff > 2000) {
                    Toast.makeText(this, R.string.sw_notification_press_back_again, Toast.LENGTH_SHORT).show();

                } else {
                    Ln.d("c2app", "MainTabActivity.onBackPressed - super.onBackPressed()");
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(homeIntent);
                }
            } finally {
                // Updated in finally on every press handled here, including the one that sends the
                // user home.
                _lastBackPressed = System.currentTimeMillis();
            }
        } else {
            SCCoreFacade.instance().postEvent(new BackPressedEvent(), false);
        }
    }

    /**
     * Logs out on a background task, clears running, then opens StartActivity and finishes this
     * activity; the boolean returned by logout is not inspected in onFinished.
     */
    private void logout() {
        new SimpleAsyncTask<Boolean>(this, 0l, null, null) {

            @Override
            protected Boolean doInBackground(final Void... params) {
                final boolean ok = SCCoreFacade.instance().logout();
                running = false;
                return ok;
            }

            @Override
            protected void onFinished() {
                running = false;
                startActivity(new Intent(MainTabActivity.this, StartActivity.class));
                MainTabActivity.this.finish();
            }
        }.execute();
    }

    /**
     * The SDK fragment callbacks here are implemented with empty bodies, so these fragment events
     * cause no action in this activity.
     */
    @Override
    public void onShowContactDetail(String uid, int source) {

    }

    @Override
    public void onShowBoard(String uid) {

    }

    @Override
    public void onRegisterFriendsCommunictation(IFriendsFragmentCommunictation communication) {

    }

    @Override
    public void onShowGroupDetail(SCFriendGroup group) {

    }

    @Override
    public void onRegisterBoardCommunictation(IBoardFragmentCommunictation communication) {

    }

    /**
     * Fetches the DID pricing table in the background and opens RenewDidActivity for the given
     * number when its country appears in the table. A null info shows a failure and finishes this
     * activity, an unknown country shows a failure and dismisses the dialog, and onFinished
     * dismisses the dialog as well.
     */
    private void onRenewClicked(final DialogInterface dlg, final SCDidInfo info) {

        Ln.d("tallanix", "MainTabActivity.onRenewClicked() - info: %s", info);

        new SimpleAsyncTask<SCDidPricingTable>(this, 0l, null) {

            protected SCDidPricingTable doInBackground(Void... voids) {
                Ln.d("tallanix", "MainTabActivity.onRenewClicked()");

                return SCDidFacade.instance().getTarifInfo();
            }

            @Override
            protected void onSuccess(SCDidPricingTable pricingTable) {

                Ln.d("tallanix", "MainTabActivity.onRenewClicked() - success: %s", pricingTable);
                Ln.d("tallanix", "MainTabActivity.onRenewClicked() - info: %s", info);

                if(info == null) {
                    onShowFailure();
                    MainTabActivity.this.finish();
                    return;
                }
                // The country is matched by name against the number's country string; no match
                // leads to the failure path below.
                final SCDidPricingTable.Country country = pricingTable.getCountryByName(info.country);

                Ln.d("tallanix", "MainTabActivity.onRenewClicked() - county: %s", country);

                if(country == null) {
                    onShowFailure();
                    dlg.dismiss();
                } else {

                    final Intent intent = new Intent(MainTabActivity.this, RenewDidActivity.class);
                    intent.putExtra("com.tallanix.mobile.android.OrderDid.PRICINGTABLE", pricingTable);
                    intent.putExtra("com.tallanix.mobile.android.OrderDid.DIDNUM", info.didnum);
                    intent.putExtra("com.tallanix.mobile.android.OrderDid.NUMBER", info.didE164);
                    intent.putExtra("com.tallanix.mobile.android.OrderDid.COUNTRY", country);

                    MainTabActivity.this.startActivity(intent);
                }
            }

            protected void onFinished() {
                dlg.dismiss();
            }
        }.execute();
    }

    /**
     * Returns the fixed plan name that the free-trial order passes to OrderDidActivity.
     */
    private String getFreeTrielPlan() {
        return "SWY_FREE_6M";
    }

    /**
     * Serves as the Context for SDK loader handlers.
     */
    @Override
    public Context getLoaderContext() {
        return this;
    }

    @Override
    public void onControllerEvent(final SCBaseControllerEvent event) {

    }

    /**
     * Tab indicator view: inflates the tab indicator layout into itself and shows the given image;
     * only the settings tab drawable also gets a badge attached to its layout.
     */
    private static class MainTabIndicator extends LinearLayout {

        public MainTabIndicator(final Context context, final int resImgId) {
            super(context);
            final Drawable img = getResources().getDrawable(resImgId);
            init(context, img, resImgId);
        }


        /**
         * This constructor passes resource id 0, so an indicator built from a Drawable never gets
         * the settings badge.
         */
        public MainTabIndicator(final Context context, final Drawable image) {
            super(context);
            init(context, image, 0);
        }

        private void init(final Context context, final Drawable image, final int resImgId) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating with this as the root attaches the layout to the indicator and returns the
            // indicator itself, so view lookups search this view.
            final ViewGroup view = (ViewGroup)inflater.inflate(R.layout.app_main_tab_indicator, this);
            final ImageView img = (ImageView)view.findViewById(R.id.tab_image);
            img.setImageDrawable(image);
            // The badge is tied to the resource id, so the settings tab must be built with the int
            // constructor to show it.
            if (resImgId == R.drawable.sw_tab_settings) {
                RelativeLayout badgeLayout = (RelativeLayout)view.findViewById(R.id.tab_layout);
                AppViewBadger.instance().setViewForTab(context, badgeLayout);
                AppViewBadger.instance().showBadgeForTab();
            }

        }
    }
}
