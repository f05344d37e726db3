/*
 * Keeps its own stack of activity controllers and drives them between steps. After each step,
 * follow idles the main looper, opens the activities that were started, pops the finished ones,
 * passes their results down and announces permission requests. forResult, startedForResult, asked
 * and askedBy track which starts wait for a result and who receives it: in-app ones through the
 * stack, outside ones through the result step. View lookups go through root, which picks the
 * window in front: a showing popup, else a showing dialog, else the top activity. The constructor
 * installs the address book, the job scheduler and the picker activity before launch, and launch
 * installs the manifest's providers before starting the launcher activity.
 */
package com.tallanix.mobile.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.JobSchedulerImpl;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Android host under Robolectric: launches the launcher activity of the manifest, starts the
 * activities the program asks for, ends the ones that finish (handing their results back), and
 * carries out one step at a time (tap, type, back, menu, wait, show, shot, tab, text, row, select,
 * notify, start, push), printing what it did. It plays the system and the device too: a permission
 * request is answered with "tap allow" or "tap deny", outside pickers with "result", and the
 * device holds Google accounts ("account") and an address book ("contact").
 */
public class Host {
    /**
     * Controllers in start order with the top last. This list alone decides which activity is top,
     * which gets paused and stopped, and which one receives a finished activity's result.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final PrintStream out;
    /**
     * The last permission request already announced; the shadow keeps returning the latest
     * request, so without this follow would announce it after every step.
     */
    private ShadowActivity.PermissionsRequest seen;
    /**
     * The request awaiting tap allow or tap deny; while it is null those words are looked up as
     * view ids instead.
     */
    private ShadowActivity.PermissionsRequest permissions;
    /**
     * Intents the program started with a request code of 0 or more. They stay here until start
     * meets them and removes them with List.remove, which compares by equals.
     */
    private final List<Intent> forResult = new ArrayList<>();
    /**
     * Each activity opened for a result, mapped to the intent that asked for it, so follow can
     * send its result down when it finishes on top.
     */
    private final Map<Activity, Intent> startedForResult = new HashMap<>();
    /**
     * Notifications whose full-screen intent was already sent, so each posted notification opens
     * its screen only once.
     */
    private final Set<Notification> fullScreenShown = new HashSet<>();
    /**
     * The outside request waiting for the result step; askedBy is the activity that was on top
     * when it was made and that receives the answer.
     */
    private Intent asked;
    private Activity askedBy;
    private final ContactsProvider contacts;

    public Host(PrintStream out) throws IntentFilter.MalformedMimeTypeException {
        this.out = out;
        // every data source (ring and ring-back tones) plays silently for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        runEnqueuedWork();
        // the device's camera, gallery, file and contact pickers (answered with the step "result")
        ComponentName pickers = new ComponentName("com.android.host", "Pickers");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(pickers);
        // Three filters on one picker activity: one with no data, one for a content: scheme and
        // one for any MIME type. A pick or capture intent thus resolves whether it carries no
        // data, a content Uri or only a type, and start, seeing a package other than the app's,
        // treats it as an outside activity.
        for (int i = 0; i < 3; i++) {
            IntentFilter filter = new IntentFilter();
            for (String action : new String[] {Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT, MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
                filter.addAction(action);
            }
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            if (i == 1) {
                filter.addDataScheme("content");
            } else if (i == 2) {
                filter.addDataType("*/*");
            }
            pm.addIntentFilterForActivity(pickers, filter);
        }
    }

    /**
     * The system's job scheduler as JobIntentService uses it (Robolectric's drops the work): work
     * enqueued for a job service runs at once in a service made for it, on a thread of its own.
     */
    private void runEnqueuedWork() {
        // The replacement scheduler is set on the application's base context, which is where
        // JobIntentService's getSystemService call finds it.
        Application app = RuntimeEnvironment.getApplication();
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService(Context.JOB_SCHEDULER_SERVICE, new JobSchedulerImpl(app, null) {
            @Override
            public int enqueue(JobInfo job, JobWorkItem work) {
                try {
                    // A new service is built and created from the job's component class for each
                    // enqueued item.
                    Service service = Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(Service.class)).create().get();
                    // onHandleWork is protected, so it is reached through reflection.
                    Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                    handle.setAccessible(true);
                    out.println("  job " + job.getService().getShortClassName() + " runs " + work.getIntent());
                    // The work runs off the main thread as in JobIntentService, and a wait step
                    // gives it real time to finish. An exception it throws arrives wrapped in
                    // InvocationTargetException, so its cause is what gets printed.
                    new Thread(() -> {
                        try {
                            handle.invoke(service, work.getIntent());
                        } catch (ReflectiveOperationException e) {
                            out.println("  job failed: " + e.getCause());
                        }
                    }, "job " + job.getId()).start();
                    // Success is reported once the thread starts, before the work has ended.
                    return RESULT_SUCCESS;
                } catch (ReflectiveOperationException e) {
                    out.println("  job not run: " + e);
                    return RESULT_FAILURE;
                }
            }
        });
    }

    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        out.println("application " + app.getClass().getName() + ", launcher " + intent.getComponent().getClassName());
        try { // the manifest's content providers, installed as Android does when the process starts
            // Each provider is created with its manifest ProviderInfo, so its authority and
            // meta-data match the manifest. One that fails to load or create is reported and
            // skipped, and the launch goes on.
            for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
                try {
                    Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
                } catch (Exception | LinkageError e) {
                    out.println("  provider " + p.name + " not installed: " + e);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        start(intent);
        // Opens whatever the launcher activity started during setup and announces the top.
        follow();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public void step(String line) throws Exception {
        // Split into at most three words: the step, its first argument, and the rest of the line
        // kept whole. For example, "type search red shoes" gives type, search and "red shoes".
        String[] w = line.trim().split("\\s+", 3);
        out.println("> " + line.trim());
        // These steps act on the device or open an activity, so they still run when the stack is
        // empty.
        if (top() == null && !w[0].matches("wait|start|account|contact|push")) {
            out.println("  no activity is running");
            return;
        }
        switch (w[0]) {
            case "tap": {
                if (permissions != null && (w[1].equals("allow") || w[1].equals("deny"))) {
                    answerPermissions(w[1].equals("allow"));
                    break;
                }
                if (w[1].startsWith("\"")) {
                    // substring(3) drops the word tap and the quotes are stripped, e.g. tap "Sign
                    // in" taps the view showing Sign in.
                    tapText(line.trim().substring(3).trim().replace("\"", ""));
                    break;
                }
                View v = view(w[1]);
                // A disabled view is reported and not clicked; performClick returns false when no
                // listener took the click.
                out.println("  tap " + describe(v) + (!v.isEnabled() ? " (disabled)" : v.performClick() ? "" : " (no click listener)"));
                break;
            }
            case "type": {
                TextView v = (TextView) view(w[1]);
                // setText fires the field's text watchers as typing would; a missing third word
                // empties the field.
                v.setText(w.length > 2 ? w[2] : "");
                out.println("  typed into " + describe(v));
                break;
            }
            case "enter": { // the keyboard's action key (search, send, done) on a text field
                TextView v = (TextView) view(w[1]);
                int action = v.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                // Sends the action the field declares, or done when it declares none, so a
                // listener checking for the layout's action sees that action.
                v.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
                out.println("  keyboard action on " + describe(v));
                break;
            }
            case "back": {
                Dialog d = dialog();
                if (d != null) {
                    // A showing dialog takes the press before the activity; whether it closes
                    // depends on whether it is cancelable.
                    d.onBackPressed();
                    out.println("  back on dialog" + (d.isShowing() ? " (stays)" : " (closed)"));
                } else {
                    // If this finishes the activity, the follow after the switch pops it and
                    // resumes the one below.
                    top().onBackPressed();
                    out.println("  back on " + top().getClass().getSimpleName());
                }
                break;
            }
            case "menu": {
                int id = id(w[1]);
                out.println("  menu " + w[1] + (shadowOf(top()).clickMenuItem(id) ? "" : " (not handled)"));
                break;
            }
            // For example, wait 250 sleeps and advances the looper clock by 100, 100, then 50 ms.
            // Delayed main-thread posts therefore run in step with the real time the program's
            // threads get.
            case "wait": {
                // real time too, in slices, so the program's own threads get their answers
                for (long left = Long.parseLong(w[1]); left > 0; left -= 100) {
                    Thread.sleep(Math.min(left, 100));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, 100)));
                }
                out.println("  waited " + w[1] + " ms");
                break;
            }
            case "show":
                show();
                break;
            case "shot":
                shot(w[1]);
                break;
            case "text":
                // substring(4) drops the word text; unlike tap, the quotes here are kept as part
                // of the text.
                tapText(line.trim().substring(4).trim());
                break;
            case "long": { // a finger held on the view with the id, or showing the "text"
                View v = w[1].startsWith("\"") ? withText(root(), line.trim().substring(4).trim().replace("\"", "")) : view(w[1]);
                // Climbs to the nearest long-clickable ancestor, as a finger on a child lands on
                // its long-pressable row.
                while (v != null && !v.isLongClickable()) {
                    v = v.getParent() instanceof View ? (View) v.getParent() : null;
                }
                out.println(v == null ? "  (nothing there takes a long press)" : "  long press " + describe(v) + (v.performLongClick() ? "" : " (not handled)"));
                break;
            }
            case "tab": {
                // The first showing TabHost in the front window; a number picks a tab by index,
                // anything else by tag.
                TabHost tabs = find(root(), TabHost.class);
                if (w[1].matches("[0-9]+")) {
                    tabs.setCurrentTab(Integer.parseInt(w[1]));
                } else {
                    tabs.setCurrentTabByTag(w[1]);
                }
                out.println("  tab " + tabs.getCurrentTab() + " \"" + tabs.getCurrentTabTag() + "\"");
                break;
            }
            case "row": {
                // With - the first showing AbsListView is used, or else the first showing
                // RecyclerView. Rows count from 0, so row - 3 clicks the fourth row.
                View list = w[1].equals("-") ? find(root(), AbsListView.class) : view(w[1]);
                list = list != null ? list : find(root(), RecyclerView.class);
                int n = Integer.parseInt(w[2]);
                View row = scrollTo(list, n);
                out.println("  row " + n + " of " + describe(list) + ":" + texts(row, new StringBuilder()));
                click(row);
                break;
            }
            case "select": {
                Spinner spinner = (Spinner) view(w[1]);
                spinner.setSelection(Integer.parseInt(w[2]));
                // Measures, lays out and idles the looper, so the spinner shows the new item and
                // its selection listener has run before the printout.
                relayout();
                out.println("  selected " + spinner.getSelectedItemPosition() + " of " + spinner.getCount() + " in " + w[1] + ": " + spinner.getSelectedItem());
                break;
            }
            case "notify": {
                // notify N picks the Nth active notification and sends its content intent; notify
                // N A sends its action A instead.
                StatusBarNotification sbn = notificationManager().getActiveNotifications()[Integer.parseInt(w[1])];
                Notification n = sbn.getNotification();
                Notification.Action action = w.length > 2 ? n.actions[Integer.parseInt(w[2])] : null;
                PendingIntent pi = action != null ? action.actionIntent : n.contentIntent;
                out.println("  notification " + w[1] + (action != null ? " action \"" + action.title + "\"" : "") + ": " + shadowOf(pi).getSavedIntent());
                pi.send();
                // Sending does not run a service, so the service is built, created and given one
                // start command with start id 1 here.
                if (shadowOf(pi).isServiceIntent()) {
                    Intent intent = shadowOf(pi).getSavedIntent();
                    Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
                }
                // Only a tap on the body cancels an auto-cancel notification; an action tap leaves
                // it posted.
                if (action == null && (n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    notificationManager().cancel(sbn.getTag(), sbn.getId());
                }
                break;
            }
            case "account":
                shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(w[1], "com.google"));
                out.println("  Google account " + w[1] + " on the device");
                break;
            case "contact": {
                String[] c = line.trim().substring(8).trim().split("\\s+(?=\\S+$)"); // name, number (the last word)
                // The split happens only before the last word, e.g. contact "Ann Lee" +15550100
                // gives the name Ann Lee and the number +15550100.
                String name = c[0].replace("\"", "");
                out.println("  contact " + contacts.add(name, c[1]) + " in the address book: " + name + " " + c[1]);
                break;
            }
            case "broadcast":
                broadcast(w[1], w.length > 2 ? w[2] : "");
                break;
            case "alarms":
                alarms();
                break;
            case "start": {
                Application app = RuntimeEnvironment.getApplication();
                // A leading dot means the app's package, e.g. .MainActivity. A name that does not
                // load as given is retried under the package, and start reports it if that also
                // fails.
                String cls = w[1].startsWith(".") ? app.getPackageName() + w[1] : w[1];
                try {
                    Class.forName(cls);
                } catch (ClassNotFoundException e) {
                    cls = app.getPackageName() + "." + cls; // e.g. activities.OrderDidActivity
                }
                Intent intent = new Intent().setClassName(app, cls);
                putExtras(intent, w.length > 2 ? w[2] : "");
                start(intent);
                break;
            }
            case "push":
                push(pairs(line.trim().substring(4)));
                break;
            case "result":
                // result ok image shot.jpg passes true and [image, shot.jpg]; result cancel passes
                // false, and result never reads the array then.
                result(w[1].equals("ok"), w.length > 2 ? w[2].split("\\s+", 2) : null);
                break;
            default:
                out.println("  unknown step");
        }
        // Runs after each step that returns normally, so whatever the step caused is opened,
        // closed and announced; only the no-activity return skips it.
        follow();
    }

    /** Starts what the program asked for and ends the activities that finished. */
    public void follow() {
        // Runs posted main-thread work first, so the starts and finishes a step caused are
        // recorded before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        // Each round can open and close activities that in turn start others. A round with no
        // change ends the loop, and 20 rounds bound activities that keep starting each other.
        for (int round = 0; round < 20; round++) {
            boolean changed = false;
            Intent next;
            ShadowActivity.IntentForResult r;
            // Drains the top activity's recorded starts; plain starts come through with a negative
            // request code and are dropped. The kept intents let start, meeting the same intent on
            // the application's list, know that a result was asked for.
            while (top() != null && (r = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                if (r.requestCode >= 0) {
                    forResult.add(r.intent);
                }
            }
            // Full-screen intents are sent before the started list is read, so the activity they
            // open starts in this same round.
            for (StatusBarNotification sbn : notificationManager().getActiveNotifications()) {
                PendingIntent full = sbn.getNotification().fullScreenIntent;
                if (full != null && fullScreenShown.add(sbn.getNotification())) { // as on a locked device, its screen opens at once each time it is posted
                    out.println("  full-screen notification: " + shadowOf(full).getSavedIntent());
                    try {
                        full.send();
                    } catch (PendingIntent.CanceledException e) {
                        out.println("  (cancelled)");
                    }
                }
            }
            // Each start pauses and stops the current top and pushes the new activity; changed
            // forces another round.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                start(next);
                changed = true;
            }
            // Walks from the top down, so removing an entry leaves the lower indices valid and
            // several finished activities can go in one pass.
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    (wasTop ? c.pause().stop() : c).destroy(); // one below the top is already paused and stopped
                    out.println("  finished " + c.get().getClass().getName());
                    // Only a finished top hands back its result and brings the one below back
                    // through restart and resume; a finished activity below the top simply goes.
                    if (wasTop && !stack.isEmpty()) {
                        Intent request = startedForResult.remove(c.get());
                        if (request != null) { // its result goes to the activity below it
                            out.println("  result " + shadowOf(c.get()).getResultCode() + " to " + top().getClass().getName());
                            shadowOf(top()).receiveResult(request, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                        }
                        stack.get(stack.size() - 1).restart().resume();
                    }
                    changed = true;
                }
            }
            // Lets the resumed activity's posted work run before the next round looks for new
            // starts.
            shadowOf(Looper.getMainLooper()).idle();
            if (!changed) {
                break;
            }
        }
        if (top() != null) {
            out.println("  on top: " + top().getClass().getName());
            // Only the top activity's latest request is announced, and only when it differs from
            // the last one seen; a new request replaces an unanswered one.
            ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
            if (request != null && request != seen) {
                seen = request;
                permissions = request;
                out.println("  permission request: " + Arrays.toString(request.requestedPermissions) + " (tap allow | tap deny)");
            }
        }
    }

    /** The system's permission dialog: grants or denies what the activity asked for and tells it. */
    private void answerPermissions(boolean allow) {
        String[] asked = permissions.requestedPermissions;
        int requestCode = permissions.requestCode;
        // Every asked permission gets the same answer, e.g. tap deny on two permissions sends
        // DENIED, DENIED.
        int[] results = new int[asked.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            // Granting on the application makes later permission checks succeed; a denial stores
            // nothing, so a later request asks again.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        Activity a = top();
        // Cleared before the callback, so a request the callback makes is announced by follow as a
        // new one.
        permissions = null;
        out.println("  " + (allow ? "allowed " : "denied ") + Arrays.toString(asked));
        a.onRequestPermissionsResult(requestCode, asked, results);
    }

    void start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        Intent request = intent; // the app's own intent, which its result is matched against
        // An implicit intent is resolved; one that resolves to nothing or to another package is an
        // outside activity and never goes on the stack.
        if (intent.getComponent() == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri == null || !app.getPackageName().equals(ri.activityInfo.packageName)) {
                out.println("  outside the app: " + intent);
                // Only an outside start made for a result waits for the result step, and the
                // platform's permission request intent is left out. A newer request replaces one
                // still waiting.
                if (forResult.remove(intent) && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                    asked = intent;
                    askedBy = top();
                    out.println("  waits for its result (result ok image|file|contact <name> | result cancel)");
                }
                return;
            }
            // The copy names the resolved class, while request keeps the original intent that
            // forResult and receiveResult know.
            intent = new Intent(intent).setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            out.println("  no such activity: " + intent);
            return;
        }
        if (!stack.isEmpty()) {
            // The covered top is paused and stopped now; follow restarts and resumes it once the
            // new activity finishes.
            stack.get(stack.size() - 1).pause().stop();
        }
        out.println("  start " + cls.getName());
        // setup runs create, start, post-create, resume and visible, so the new activity is
        // showing when start returns.
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        // Recorded after the push, so top is the activity just opened.
        if (forResult.remove(request)) {
            startedForResult.put(top(), request);
        }
    }

    /** key=value words as pairs (key="a value" may hold spaces). */
    private static List<String[]> pairs(String words) {
        List<String[]> pairs = new ArrayList<>();
        // Splits at spaces followed by an even number of quotes to the end, that is spaces outside
        // quotes. For example, a=1 name="Ann Lee" gives [a, 1] and [name, Ann Lee]. Words without
        // = are dropped, and splitting at the first = keeps any later ones in the value.
        for (String kv : words.trim().split("\\s+(?=([^\"]*\"[^\"]*\")*[^\"]*$)")) {
            if (kv.contains("=")) {
                pairs.add(kv.replace("\"", "").split("=", 2));
            }
        }
        return pairs;
    }

    /** key=value words as extras: booleans and ints where the value parses so, else strings. */
    private static void putExtras(Intent intent, String words) {
        for (String[] e : pairs(words)) {
            if (e[1].matches("true|false")) {
                intent.putExtra(e[0], Boolean.parseBoolean(e[1]));
            } else if (e[1].matches("-?[0-9]{1,9}")) {
                intent.putExtra(e[0], Integer.parseInt(e[1]));
            } else {
                intent.putExtra(e[0], e[1]);
            }
        }
    }

    /**
     * Sends a broadcast as the system does, to the receivers of the manifest and those the program
     * registered. A value wifi:STATE or mobile:STATE (a NetworkInfo.DetailedState, e.g.
     * networkInfo=wifi:disconnected) is that network's NetworkInfo, also the device's active network.
     */
    private void broadcast(String action, String words) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action);
        putExtras(intent, words);
        for (String[] e : pairs(words)) {
            // For networkInfo=wifi:disconnected the words are upper-cased to WIFI and
            // DISCONNECTED, valueOf picks the state, and the info counts as connected only for
            // CONNECTED. The NetworkInfo replaces the string extra putExtras put under that key.
            if (e[1].matches("(?i)(wifi|mobile):[a-z_]+")) {
                String[] net = e[1].toUpperCase().split(":");
                NetworkInfo.DetailedState state = NetworkInfo.DetailedState.valueOf(net[1]);
                NetworkInfo info = ShadowNetworkInfo.newInstance(state, net[0].equals("WIFI") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, state == NetworkInfo.DetailedState.CONNECTED);
                intent.putExtra(e[0], info);
                shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
            }
        }
        List<String> receivers = new ArrayList<>();
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(intent)) {
            receivers.add(r.getClass().getSimpleName());
        }
        out.println("  broadcast " + action + (words.isEmpty() ? "" : " " + words) + " to " + (receivers.isEmpty() ? "no receiver" : receivers));
        app.sendBroadcast(intent);
    }

    /** Fires the alarms the program set that are due by now (the time the run has waited), each once. */
    private void alarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // Copied so that firing alarms, which can change the scheduled list, does not disturb the
        // loop.
        List<ShadowAlarmManager.ScheduledAlarm> set = new ArrayList<>(alarms.getScheduledAlarms());
        int fired = 0;
        for (ShadowAlarmManager.ScheduledAlarm a : set) {
            boolean rtc = a.getType() == AlarmManager.RTC || a.getType() == AlarmManager.RTC_WAKEUP;
            // RTC alarms are measured against wall-clock time, the others against elapsed time,
            // which wait advances. An alarm set for 5000 ms elapsed is 200 ms late when elapsed
            // time reads 5200.
            long late = (rtc ? System.currentTimeMillis() : SystemClock.elapsedRealtime()) - a.getTriggerAtMs();
            if (late >= 0) {
                out.println("  alarm due " + late + " ms ago" + (a.getIntervalMs() > 0 ? ", every " + a.getIntervalMs() + " ms" : "") + ": "
                        + (a.operation != null ? shadowOf(a.operation).getSavedIntent() : a.getTag()));
                alarms.fireAlarm(a);
                fired++;
            }
        }
        out.println("  " + fired + " of " + set.size() + " alarms fired");
    }

    /** Hands a push message (or, given only token=..., a new token) to the push receiver (FCM's messaging service) of the manifest. */
    private void push(List<String[]> pairs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Services answering the messaging action in the app's own package; only the first one
        // found is used.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        if (services.isEmpty()) {
            out.println("  no push receiver in the manifest");
            return;
        }
        Bundle data = new Bundle();
        for (String[] e : pairs) {
            data.putString(e[0], e[1]);
        }
        Class<? extends Service> cls = Class.forName(services.get(0).serviceInfo.name).asSubclass(Service.class);
        if (pairs.size() == 1 && pairs.get(0)[0].equals("token")) { // a new registration token, on FCM's own thread
            FirebaseMessagingService service = (FirebaseMessagingService) Robolectric.buildService(cls).create().get();
            // join makes the step wait until onNewToken has returned.
            Thread t = new Thread(() -> service.onNewToken(pairs.get(0)[1]));
            t.start();
            t.join();
            out.println("  new token " + pairs.get(0)[1] + " to " + cls.getName());
            return;
        }
        // A new service is built and created for each message, and onMessageReceived runs on the
        // step's thread with each pair as a string data entry.
        out.println("  push " + data + " to " + cls.getName());
        ((FirebaseMessagingService) Robolectric.buildService(cls).create().get()).onMessageReceived(new RemoteMessage(data));
    }

    /**
     * Answers the latest outside activity started for a result (camera, gallery, file or contact
     * picker): with a file the host makes (an image or a plain file of that name, also written
     * where the camera was asked to put it) or the Uri of the named contact, or cancelled.
     */
    private void result(boolean ok, String[] what) throws Exception {
        if (asked == null) {
            out.println("  no outside activity waits for a result");
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        // A chooser carries the real request in EXTRA_INTENT, so the type and output are read from
        // it, while the answer still goes to the chooser request itself.
        Intent inner = Intent.ACTION_CHOOSER.equals(asked.getAction()) ? asked.getParcelableExtra(Intent.EXTRA_INTENT) : asked;
        Intent data = null;
        if (ok && what[0].equals("contact")) {
            // A phone-type picker gets the contact's phone row Uri and any other picker the
            // contact Uri; an unknown name leaves the data Uri null.
            data = new Intent().setData(contacts.uri(what[1], Phone.CONTENT_TYPE.equals(inner.getType())));
        } else if (ok) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (what[0].equals("image")) {
                Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
                new Canvas(bitmap).drawColor(0xff3366cc);
                // A 320 by 240 single-colour image, saved as PNG when the name ends in .png and as
                // JPEG at quality 90 otherwise.
                bitmap.compress(what[1].endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, bytes);
            } else {
                bytes.write(("A file the host made: " + what[1] + "\n").getBytes("UTF-8"));
            }
            File file = new File(app.getExternalCacheDir(), what[1]);
            // A camera request names its output in EXTRA_OUTPUT, as a Uri or a path string, and
            // the same bytes are written there so the caller finds the file it asked for.
            Object output = inner.getExtras() != null ? inner.getExtras().get(MediaStore.EXTRA_OUTPUT) : null;
            try (OutputStream os = new FileOutputStream(file);
                 OutputStream camera = output instanceof Uri ? app.getContentResolver().openOutputStream((Uri) output)
                         : output instanceof String ? new FileOutputStream((String) output) : null) {
                bytes.writeTo(os);
                if (camera != null) {
                    bytes.writeTo(camera);
                }
            }
            data = new Intent().setData(Uri.fromFile(file));
        }
        Intent request = asked;
        // Cleared before delivery, so a request made from the result callback becomes the next one
        // waiting.
        asked = null;
        out.println("  " + (ok ? "ok " + data.getData() : "cancelled") + " to " + askedBy.getClass().getSimpleName() + " for " + inner);
        shadowOf(askedBy).receiveResult(request, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the most recent dialog counts, and only while it is showing.
        return d != null && d.isShowing() ? d : null;
    }

    private View root() {
        Dialog d = dialog();
        View p = popup();
        // A showing popup comes before a dialog and a dialog before the activity, so steps act on
        // the window in front.
        return p != null ? p : d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /**
     * The views of the PopupWindow that is showing (the latest), in a window of their own as Android puts them
     * (Robolectric only records the popup), so the steps reach them as they do a dialog's.
     */
    private View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p == null || !p.isShowing() || p.getContentView() == null) {
            return null;
        }
        View v = p.getContentView().getRootView();
        // Added to the window manager on first use only, so its views are attached and laid out
        // like a panel window; later calls find it already has a parent.
        if (v.getParent() == null) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(p.getWidth(), p.getHeight(),
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, 0, PixelFormat.TRANSLUCENT);
            // The panel hangs under the top activity's window token, as a PopupWindow's panel
            // does.
            lp.token = top().getWindow().getDecorView().getWindowToken();
            top().getWindowManager().addView(v, lp);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return v;
    }

    private int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        // A name missing from the app falls back to the platform's own ids, e.g. list.
        return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
    }

    private View view(String name) {
        View v = root().findViewById(id(name));
        // A hidden or unattached view counts as missing, so the step fails instead of acting on
        // something the screen does not show.
        if (v == null || !v.isShown()) {
            throw new IllegalArgumentException("no visible view " + name);
        }
        return v;
    }

    private String describe(View v) {
        String name = "";
        if (v.getId() != View.NO_ID) {
            try {
                // An id that is not a resource, such as one from View.generateViewId, has no entry
                // name and is printed in hex instead.
                name = v.getResources().getResourceEntryName(v.getId()) + " ";
            } catch (RuntimeException e) {
                name = "#" + Integer.toHexString(v.getId()) + " ";
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        return name + v.getClass().getSimpleName() + text;
    }

    private void show() {
        out.println("  activity: " + top().getClass().getName() + " \"" + top().getTitle() + "\"");
        Dialog d = dialog();
        if (d != null) {
            out.println("  dialog: " + d.getClass().getName());
        }
        if (popup() != null) {
            out.println("  popup: " + shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getClass().getName());
        }
        print(root(), "    ");
        if (ShadowToast.getLatestToast() != null) {
            out.println("  last toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        StatusBarNotification[] posted = notificationManager().getActiveNotifications();
        // Notifications are numbered in the order getActiveNotifications returns them, the index
        // notify takes.
        for (int i = 0; i < posted.length; i++) {
            Notification n = posted[i].getNotification();
            StringBuilder actions = new StringBuilder();
            for (int a = 0; n.actions != null && a < n.actions.length; a++) {
                actions.append(a == 0 ? " | actions: " : ", ").append(a).append(" \"").append(n.actions[a].title).append("\"");
            }
            out.println("  notification " + i + ": \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \""
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"" + actions);
        }
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Taps the view showing the text, scrolling the lists on screen to find it. */
    private void tapText(String text) {
        View v = withText(root(), text);
        // Rows off screen have no views, so each showing list is scrolled row by row until the
        // text appears; the search stops at the first match.
        for (View list : lists(root(), new ArrayList<>())) {
            int count = list instanceof AdapterView ? ((AdapterView<?>) list).getCount() : ((RecyclerView) list).getAdapter().getItemCount();
            for (int i = 0; v == null && i < count; i++) {
                scrollTo(list, i);
                v = withText(root(), text);
            }
        }
        if (v == null) {
            throw new IllegalArgumentException("no visible view shows \"" + text + "\"");
        }
        out.println("  tap " + describe(v));
        click(v);
    }

    private View withText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        // The match ignores case and surrounding spaces, and the depth-first walk returns the
        // first match in child order.
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private List<View> lists(View v, List<View> lists) {
        if (v.isShown() && (v instanceof AbsListView || v instanceof RecyclerView)) {
            lists.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            lists(((ViewGroup) v).getChildAt(i), lists);
        }
        return lists;
    }

    private <T extends View> T find(View v, Class<T> cls) {
        // Depth-first with the parent before its children, so the outermost, earliest shown match
        // wins.
        if (cls.isInstance(v) && v.isShown()) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Scrolls the list to its row N and returns the row's view. */
    private View scrollTo(View list, int n) {
        if (list instanceof AdapterView) {
            AdapterView<?> a = (AdapterView<?>) list;
            a.setSelection(n);
            relayout();
            // Only on-screen rows have child views, so the child index is the position minus the
            // first visible one; e.g. row 12 with rows 10 onward showing is child 2.
            return a.getChildAt(n - a.getFirstVisiblePosition());
        }
        RecyclerView r = (RecyclerView) list;
        r.scrollToPosition(n);
        relayout();
        // Scrolling and relayout bind the row, so its view holder exists for the position.
        return r.findViewHolderForAdapterPosition(n).itemView;
    }

    /** As a finger does: the first clickable view from v up, or the list row it lies in. */
    private void click(View v) {
        // Climbs to the first clickable ancestor; a disabled one takes the touch without a click,
        // and the climb stops there.
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isClickable()) {
                out.print(c.isEnabled() ? "" : "  (disabled)\n");
                if (c.isEnabled()) {
                    c.performClick();
                }
                return;
            }
            // A view whose parent is an AdapterView is a row, so it gets an item click with its
            // position and id.
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> a = (AdapterView<?>) c.getParent();
                int position = a.getPositionForView(c);
                a.performItemClick(c, position, a.getItemIdAtPosition(position));
                return;
            }
        }
        out.println("  (nothing clickable there)");
    }

    private String texts(View v, StringBuilder sb) {
        // Collects each shown, non-empty text under the row in tree order for the row printout.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append("\"");
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), sb);
        }
        return sb.toString();
    }

    private void relayout() {
        View r = root();
        // Measures the root again at its current size and lays it out, so selection and scroll
        // changes take effect without a drawn frame, then idles the looper.
        r.measure(View.MeasureSpec.makeMeasureSpec(r.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(r.getHeight(), View.MeasureSpec.EXACTLY));
        r.layout(r.getLeft(), r.getTop(), r.getRight(), r.getBottom());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only views with an id or text get a line, and their children are indented one step
        // further; unnamed containers are passed through at the same depth. A view that is not
        // VISIBLE is left out along with its children.
        boolean named = v.getId() != View.NO_ID || (v instanceof TextView && ((TextView) v).getText().length() > 0);
        if (named) {
            out.println(indent + describe(v));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), named ? indent + "  " : indent);
            }
        }
    }

    private void shot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        // At least 1 by 1, because a window not yet laid out has zero size and createBitmap
        // rejects that.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            // A showing dialog is drawn centred over the activity's window.
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        // Creates any missing parent folders of the target path.
        new File(file).getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        out.println("  saved " + bitmap.getWidth() + "x" + bitmap.getHeight() + " screen to " + new File(file).getAbsolutePath());
    }
}
