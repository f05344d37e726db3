/*
 * Keeps the per-user key pair on top of C2SecurityManager and adds decryption helpers, checks
 * against the profile's public key, and a password-protected key import. initialize must run
 * first: it builds the single instance for a user id, and its constructor loads any stored key
 * pair from C2Keystore; getInstance returns null until then. Decryption goes through the static
 * helpers into getDecryptedMessage. Key import starts in showEmailImportDialog, which passes the
 * entered password to handleEmailImport; that method reads and unlocks the key file, rejects a
 * pair whose public key differs from the profile's, and only then stores it with setKeyPair.
 */
package com.belmevia.sdk.runtime;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.InputType;
import android.util.Base64;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.security.C2Keystore;
import com.belmevia.lib.security.C2SecurityManager;
import com.belmevia.sdk.R;
import com.belmevia.sdk.inputdialog.DialogResult;
import com.belmevia.sdk.inputdialog.DismissListener;
import com.belmevia.sdk.inputdialog.InputTextDialog;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.device.ToastUtil;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCProfileHandler;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.PrivateKey;

public class UserSecurityManager extends C2SecurityManager {
    /*-----------------------------------------------------------
     *  members
     -----------------------------------------------------------*/
    private static UserSecurityManager instance = null;

    /**
     * The import dialog currently shown, or null; the dismiss listener reads it to set errors and
     * clears it when the dialog is finished with.
     */
    private InputTextDialog importDialog = null;

    /*-----------------------------------------------------------
     *  construction
     -----------------------------------------------------------*/
    private UserSecurityManager(String userid) {
        super(userid);

        Ln.d("fc_tmp", "UserSecurityManager.UserSecurityManager() - alias: %s", userid);
        this.setUserid(userid);
        // The loaded pair may be null when nothing is stored for this user; hasCorrectKey and
        // getPrivateKeyString check for that.
        KeyPair kp = C2Keystore.instance().loadUserKey(C2CallSdk.context(), userid);
        Ln.d("fc_tmp", "UserSecurityManager.UserSecurityManager() - existing keypair: %s", kp);
        this.setUserKeyPair(kp);
    }

    /*-----------------------------------------------------------
     *  getter
     -----------------------------------------------------------*/
    public static UserSecurityManager getInstance() {
        return instance;
    }

    /*-----------------------------------------------------------
     *  public
     -----------------------------------------------------------*/

    @Override
    public boolean removeKeyPair(Context context) {

        return super.removeKeyPair(context);
    }

    @Override
    public void setKeyPair(Context context, KeyPair newKeyPair) {
        super.setKeyPair(context, newKeyPair);
    }


    /**
     * Returns the plaintext only when the decrypted text is no longer flagged by isEncrypted. If
     * the output still looks encrypted, or any exception is thrown, defval is returned.
     */
    public String getDecryptedMessage(Context context, PrivateKey privateKey, String msg, String defval) {
        // Checks the static singleton, so defval comes back whenever initialize has not run yet.
        if (instance == null) {
            Ln.w("fc_tmp", "* * * Warning: UserSecurityManager.getDecryptedMessage() - UserSecurityManager is not initialized");
            return defval;
        }

        try {
            final String result = decryptMessage(msg, privateKey);
            Ln.d("fc_tmp", "UserSecurityManager.getDecryptedMessage() - isEncrypted: %b",
                    C2SecurityManager.isEncrypted(result));
            if(!C2SecurityManager.isEncrypted(result)) {
                return result;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defval;
    }


    /*-----------------------------------------------------------
     *  public static interface
     -----------------------------------------------------------*/
    public static void initialize(String userid) {
        instance = new UserSecurityManager(userid);
    }

    /**
     * Needs initialize to have run and a key pair to be loaded, and decrypts with that pair's
     * private key through decryptWithKey.
     */
    public static String decryptWithUserKey(Context context, String msg, String defmsg) {
        return decryptWithKey(context, instance.getKeyPair().getPrivate(), msg, defmsg);
    }

    public static String decryptWithKey(Context context, PrivateKey key, String msg, String defmsg) {

        // With no instance, the message comes back unchanged rather than as defmsg, whereas a
        // failed decryption with an instance gives defmsg.
        if (instance != null)
            return instance.getDecryptedMessage(context, key, msg, defmsg);
        return msg;
    }

    /**
     * Compares the Base64 NO_WRAP encoding of the given public key with the profile's stored key
     * string; the result is false for a null pair, a missing profile or an empty encoding.
     */
    public boolean matchesProfileKey(KeyPair keypair) {
        if(keypair == null)
            return false;

        final SCProfile profile = SCProfileHandler.instance().getProfile();

        String usrKey = (profile != null) ? profile.getPublicKeyString() : null;
        String locKey = Base64.encodeToString(keypair.getPublic().getEncoded(),
                Base64.NO_WRAP);

        return (!StringUtil2.isEmpty(locKey) && locKey.equals(usrKey));
    }

    /**
     * Makes the same comparison as matchesProfileKey for the pair currently held; the result is
     * false when there is no profile, no profile key or no local pair.
     */
    public boolean hasCorrectKey(Context context) {
        final SCProfile profile = SCProfileHandler.instance().getProfile();
        KeyPair pair = this.getKeyPair();

        String usrKey = (profile != null) ? profile.getPublicKeyString() : null;
        String locKey = (pair != null) ? Base64.encodeToString(pair.getPublic().getEncoded(),
                Base64.NO_WRAP) : null;

        Ln.d("fc_tmp", "UserSecurityManager.hasCorrectKey() - usrKey: %s", usrKey);
        Ln.d("fc_tmp", "UserSecurityManager.hasCorrectKey() - locKey: %s", locKey);

        return (usrKey != null) && usrKey.equals(locKey);
    }

    /**
     * Null when no private key is held; otherwise the Base64 NO_WRAP form of its encoded bytes.
     */
    public String getPrivateKeyString() {
        KeyPair pair = this.getKeyPair();
        if(pair == null || pair.getPrivate() == null)
            return null;

        return Base64.encodeToString(pair.getPrivate().getEncoded(),
                Base64.NO_WRAP);
    }


    public boolean showEmailImportDialog(final Activity activity, final Uri uri) {

        // Only one import dialog is kept, so an older one is dismissed before the new one replaces
        // it.
        if (importDialog != null) {
            importDialog.dismiss();
            importDialog = null;
        }

        importDialog = new InputTextDialog(activity, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Keeps the dialog open after the positive button, so a bad password can be shown as an
        // input error and retried; only the success branch dismisses it.
        importDialog.setDismissOnPositive(false);
        importDialog.setTitle(R.string.email_import_dialog_title);
        importDialog.setDismissListener(new DismissListener() {

            @Override
            public void onDismiss(DialogResult result, Object... whatfor) {
                if (result == DialogResult.Positive) {
                    // The listener delivers the entered text as the first extra argument.
                    String password = (String) whatfor[0];
                    final int code = handleEmailImport(activity, uri, password);

                    switch (code) {
                        case -1: // Wrong password
                            // The dialog stays open here so the user can type the password again.
                            importDialog.getInputText().setError(activity.getString(R.string.email_import_error_wrong_password));
                            break;

                        case -2: // Key does not match profile key
                            ToastUtil.showToast(activity, R.string.msg_import_key_error_wrong_key, Toast.LENGTH_LONG, Gravity.CENTER);

                            break;
                        case 0:

                            ToastUtil.showToast(activity, R.string.msg_import_keypair_success, Toast.LENGTH_SHORT, Gravity.CENTER);
                            importDialog.dismiss();
                            importDialog = null;

                            break;

                        // Covers -3, from a null uri or an I/O failure, and any other code.
                        default:
                            ToastUtil.showToast(activity, R.string.sc_msg_unknown_error, Toast.LENGTH_SHORT, Gravity.CENTER);
                            break;
                    }

                } else {
                    // Only the reference is dropped here, since the positive path is the one that
                    // keeps the dialog open.
                    importDialog = null;
                }
            }
        });

        final TextView title = (TextView) importDialog.findViewById(android.R.id.title);
        // Lets a long title wrap instead of being cut to a single line.
        if (title != null)
            title.setSingleLine(false);

        importDialog.show();
        // Always true; outcomes are reported through the dialog, not through this value.
        return true;

    }

    /**
     * Return codes are 0 when the pair was stored, -1 when the key file could not be unlocked, -2
     * when the key differs from the profile key, and -3 for a null uri or an I/O error. The file
     * is read and imported on the caller's thread.
     */
    public int handleEmailImport(Activity activity, final Uri uri, String password) {
        if (uri == null)
            return -3;

        InputStream is = null;
        try {
            // Content URIs must be opened through the ContentResolver; any other scheme, or none,
            // is treated as a plain file path.
            if (uri.getScheme() != null && uri.getScheme().startsWith("content"))
                is = activity.getContentResolver().openInputStream(uri);

            else {
                final File file = new File(uri.getPath());
                is = new FileInputStream(file);
            }

            DataInputStream dis = new DataInputStream(is);

            KeyPair keypair = importKeyFile(dis, password);

            if (keypair == null) {
                // probably wrong password
                Ln.w("fc_tmp", "* * * Warning: UserSecurityManager.handleEmailImport() - Import failed. Wrong Password?");
                return -1; // -1 : wrong password?
            }

            Ln.d("fc_tmp", "UserSecurityManager.handleEmailImport() - pub: %s", keypair.getPublic());

            // Stops a pair that does not belong to the current profile from being installed;
            // nothing is stored in that case.
            if (!matchesProfileKey(keypair)) {
                return -2;
            }

            setKeyPair(activity, keypair);

        } catch (IOException e1) {
            e1.printStackTrace();
            return -3;

        } finally {
            // Closing the underlying stream also covers the DataInputStream that wraps it, and
            // this runs on every return path, including the -1 and -2 returns.
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

        }

        return 0;
    }

}
