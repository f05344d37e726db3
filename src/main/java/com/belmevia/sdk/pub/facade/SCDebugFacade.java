/*
 * Gathers diagnostic data into files and hands them to an email intent. sendDeviceInfo bundles the
 * current logcat, a device report and, when one exists, the auto-login user's database.
 * handlePreviousCrash asks the user whether to mail data recorded from an earlier crash. Both
 * write through FileUtil under fixed file names, and the class is a singleton created when it
 * loads.
 */
package com.belmevia.sdk.pub.facade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.lib.util.device.EmailIntentUtil;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCCrashLogHandler;
import com.belmevia.sdk.pub.util.FileUtil;

import java.io.File;

public class SCDebugFacade {
    /**
     * Created eagerly at class load; the private constructor keeps this the only instance.
     */
    private static SCDebugFacade instance = new SCDebugFacade();
    /**
     * Fixed names for the files attached to emails, reused unchanged on every call.
     */
    private static String         TEMP_FILE_LOG               = "sc_log.txt";
    private static String         TEMP_FILE_INFO              = "sc_deviceinfo.txt";
    private static String         TEMP_FILE_CRASH_LOG         = "sc_crash_log.txt";
    private static String         TEMP_FILE_CRASH_INFO        = "sc_crash_deviceinfo.txt";
    private static String         TEMP_FILE_DATABASE          = "sc_database.sqlite";
    @SuppressWarnings("unused")
    private static String         TEMP_FILE_ADDRESS_BOOK      = "sc_addressbook.txt";

    public static SCDebugFacade instance() {
        return instance;
    }

    private SCDebugFacade() {

    }

    public boolean handlePreviousCrash(final Activity context) {
        return handlePreviousCrash(context, null);
    }

    /**
     * Returns true once the intent has been handed to EmailIntentUtil, not when mail is actually
     * sent; any exception while collecting, writing or sending is printed and turns into false.
     */
    public boolean sendDeviceInfo(Activity context, String[] addr, String subject, String text) {
        try {
            String logcat = DeviceExtra.getLogcat();
            String devInfo = DeviceExtra.getDeviceReport((Context) context);
            // The log file starts with the SDK version string and a dashed separator line, then
            // the raw logcat text.
            String info = "C2CallSdk Version: " + C2CallSdk.instance().getVersionString() + "\n-----\n" + logcat;
            File logcatFile = FileUtil.writeToFile(context, TEMP_FILE_LOG, info);
            File devInfoFile = FileUtil.writeToFile(context, TEMP_FILE_INFO, devInfo);

            // A database is attached only when an auto-login email is known and a database file
            // named from it exists; otherwise dbFile stays null and is passed to sendEmail as
            // null.
            String email = SCCoreFacade.instance().getEmailForAutoLogin();
            File dbFile = null;
            if (email != null) {
                File dbPath = context.getDatabasePath("c2call_" + email + ".sqlite");
                if (dbPath.exists()) {
                    Ln.d("fc_tmp", "SCDebugFacade.sendDeviceInfo() - found user database: %s", dbPath);
                    // The attachment is the file copyFileToDebugFolder returns under
                    // TEMP_FILE_DATABASE, not dbPath itself.
                    dbFile = FileUtil.copyFileToDebugFolder(context, dbPath, TEMP_FILE_DATABASE);
                }
            }

            Ln.d("fc_tmp",
                    "SCDebugFacade.sendDeviceInfo() - logcat: %s (size: %d), info: %s, database: %s (size: %d)",
                    logcatFile, info != null ? info.length() : -1, devInfoFile, dbFile,
                    dbFile != null ? dbFile.length(): -1L);
            EmailIntentUtil.sendEmail(context, addr, subject, text, logcatFile, devInfoFile, dbFile);

            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false with no UI when no earlier crash is recorded; otherwise shows a dialog and
     * returns true at once, before the user answers.
     */
    public boolean handlePreviousCrash(final Activity context,
            final DialogInterface.OnDismissListener dismissListener) {

        boolean crashFound = SCCrashLogHandler.instance().check();
        Ln.d("fc_tmp", "SCDebugFacade.handlePreviousCrash() - crashFound: %b",
                crashFound);

        if (!crashFound) {
            return false;
        }

        // OK mails the stored crash logcat and device info to the address and subject from string
        // resources with an empty body; Cancel has no listener and only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.sc_crashlog_title)
                .setMessage(R.string.sc_crashlog_text)
                .setPositiveButton(R.string.sc_std_btn_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface paramDialogInterface,
                                    int paramInt) {

                                // Android dismisses the dialog only after this listener returns,
                                // so the crash data are read here before onDismiss clears them.
                                String logcat = SCCrashLogHandler.instance().getLogcat();
                                File logcatFile = FileUtil.writeToFile(context, TEMP_FILE_CRASH_LOG,
                                        logcat);

                                String info = SCCrashLogHandler.instance().getDeviceInfo();
                                File infoFile = FileUtil.writeToFile(context, TEMP_FILE_CRASH_INFO,
                                        info);

                                Ln.d("fc_tmp",
                                        "SCDebugFacade.handlePreviousCrash() - logcat: %s, info: %s",
                                        logcatFile, infoFile);

                                String email = context.getString(R.string.sc_crashlog_email);
                                String subject = context.getString(R.string.sc_crashlog_subject);
                                EmailIntentUtil.sendEmail(context, new String[] { email }, subject,
                                        "", logcatFile, infoFile);
                            }
                        }).setNegativeButton(R.string.sc_std_btn_cancel, null)
                .create();

        // Runs whichever way the dialog closes, OK, Cancel or back, so the stored crash is cleared
        // whether or not it was sent, and only after that is the caller's listener, if given,
        // told.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface paramDialogInterface) {
                SCCrashLogHandler.instance().clear();

                if (dismissListener != null) {
                    dismissListener.onDismiss(paramDialogInterface);
                }
            }
        });

        dialog.show();
        return true;
    }
}
