package com.tallanix.mobile.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Android host under Robolectric: launches the launcher activity of the manifest, starts the
 * activities the program asks for, ends the ones that finish, and carries out one step at a time
 * (tap, type, back, menu, wait, show, shot), printing what it did. It plays the system too: a
 * permission request is answered with the steps "tap allow" or "tap deny".
 */
public class Host {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final PrintStream out;
    private ShadowActivity.PermissionsRequest seen;
    private ShadowActivity.PermissionsRequest permissions;

    public Host(PrintStream out) {
        this.out = out;
        // every data source (ring and ring-back tones) plays silently for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        out.println("application " + app.getClass().getName() + ", launcher " + intent.getComponent().getClassName());
        start(intent);
        follow();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public void step(String line) throws Exception {
        String[] w = line.trim().split("\\s+", 3);
        out.println("> " + line.trim());
        if (top() == null && !w[0].equals("wait")) {
            out.println("  no activity is running");
            return;
        }
        switch (w[0]) {
            case "tap": {
                if (permissions != null && (w[1].equals("allow") || w[1].equals("deny"))) {
                    answerPermissions(w[1].equals("allow"));
                    break;
                }
                View v = view(w[1]);
                out.println("  tap " + describe(v) + (v.performClick() ? "" : " (no click listener)"));
                break;
            }
            case "type": {
                TextView v = (TextView) view(w[1]);
                v.setText(w.length > 2 ? w[2] : "");
                out.println("  typed into " + describe(v));
                break;
            }
            case "back": {
                Dialog d = dialog();
                if (d != null) {
                    d.onBackPressed();
                    out.println("  back on dialog" + (d.isShowing() ? " (stays)" : " (closed)"));
                } else {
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
            default:
                out.println("  unknown step");
        }
        follow();
    }

    /** Starts what the program asked for and ends the activities that finished. */
    public void follow() {
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 20; round++) {
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                start(next);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    c.pause().stop().destroy();
                    out.println("  finished " + c.get().getClass().getName());
                    if (wasTop && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                    changed = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (!changed) {
                break;
            }
        }
        if (top() != null) {
            out.println("  on top: " + top().getClass().getName());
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
        int[] results = new int[asked.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        Activity a = top();
        permissions = null;
        out.println("  " + (allow ? "allowed " : "denied ") + Arrays.toString(asked));
        a.onRequestPermissionsResult(requestCode, asked, results);
    }

    void start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri == null || !app.getPackageName().equals(ri.activityInfo.packageName)) {
                out.println("  outside the app: " + intent);
                return;
            }
            intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            out.println("  no such activity: " + intent);
            return;
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        out.println("  start " + cls.getName());
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private View root() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
    }

    private View view(String name) {
        View v = root().findViewById(id(name));
        if (v == null || !v.isShown()) {
            throw new IllegalArgumentException("no visible view " + name);
        }
        return v;
    }

    private String describe(View v) {
        String name = "";
        if (v.getId() != View.NO_ID) {
            try {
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
        print(root(), "    ");
    }

    private void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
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
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        new File(file).getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        out.println("  saved " + bitmap.getWidth() + "x" + bitmap.getHeight() + " screen to " + new File(file).getAbsolutePath());
    }
}
