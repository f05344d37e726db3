/*
 * Creates and removes the current profile user's key pair, and does nothing when SCProfileHandler
 * reports no user id. Both generate methods first look up an existing key for that user in
 * C2Keystore. They reuse it or report success without generating unless told to replace it. New
 * keys come from UserSecurityManager.
 */
package com.belmevia.sdk.pub.util;

import android.app.Activity;
import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.security.C2Keystore;
import com.belmevia.sdk.runtime.UserSecurityManager;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.core.SCProfileHandler;

import java.security.KeyPair;

public class SecurityUtil {

    /*= ============================================================================ =*/
    /*=                             PUBLIC METHODS SECTION                          =*/
    /*= ============================================================================ =*/

    public static boolean deleteKeyPair(Context context){
        // The user id is only a precondition here, since removal is called with just the context.
        // Returns the manager's result, or false on an empty id or an exception.
        String userid = SCProfileHandler.instance().getProfileUserId();
        if(StringUtil2.isEmpty(userid)) {
            Ln.w("fc_tmp", "* * * Warning: SecurityUtil.deleteKeyPair() - userid is null!");
            return false;
        }else{
            try {
                boolean success = UserSecurityManager.getInstance().removeKeyPair(context);
                Ln.d("fc_tmp", "SecurityUtil.deleteKeyPair() - success: %b", success);
                return success;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * newCreated is reset to FALSE first and set to TRUE only after a new key was generated, so
     * callers can tell a reused key from a fresh one. With force false an existing key is returned
     * as is; with force true generation is attempted even when a key exists. Null means there is
     * no user id or generation failed.
     */
    public static KeyPair generateKeyPair(Context context, boolean force, Out<Boolean> newCreated){
        if(newCreated != null)
            newCreated.value = Boolean.FALSE;
        String userid = SCProfileHandler.instance().getProfileUserId();
        if(StringUtil2.isEmpty(userid)) {
            Ln.w("fc_tmp", "* * * Warning: SecurityUtil.generateKeyPair() - userid is null!");
            return null;
        }else{
            KeyPair pair = C2Keystore.instance().loadUserKey(context, userid);
            if(pair != null && !force){
                Ln.d("fc_tmp", "SecurityUtil.generateKeyPair() - this user already has a key, do NOT create a new one.");
                return pair;
            }
            else{
                try {
                    Ln.d("fc_tmp", "SecurityUtil.generateKeyPair() - generating new key...");
                    pair = UserSecurityManager.getInstance().generateKeyPair(context);
                    if(newCreated != null)
                        newCreated.value = Boolean.TRUE;
                    Ln.d("fc_tmp", "SecurityUtil.generateKeyPair() - generating new key... - done: %s", pair);
                    return pair;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }
    }

    /**
     * Reports through the listener, which may be null. It gives false at once when there is no
     * user id, and true at once when a key exists and onlyIfNotExist is set. Otherwise it reports
     * the outcome of generating a key in the background.
     */
    public static void generateKeyPairAsync(Activity context, boolean onlyIfNotExist, IBooleanResultListener listener){
        String userid = SCProfileHandler.instance().getProfileUserId();
        if(StringUtil2.isEmpty(userid)){
            if(listener != null)
                listener.onResult(false);
        }else{
            KeyPair keyPair = C2Keystore.instance().loadUserKey(context, userid);
            if(keyPair != null && onlyIfNotExist){
                if(listener != null)
                    listener.onResult(true);
                return;
            }
            // Generation runs in a SimpleAsyncTask. The listener receives true from onSuccess and
            // false from onFailure.
            new SimpleAsyncTask<KeyPair>(context){
                @Override
                protected KeyPair doInBackground(Void... voids) {
                    try {
                        // An exception becomes a null result instead of propagating out of the
                        // background step.
                        return UserSecurityManager.getInstance().generateKeyPair(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                protected void onFailure() {
                    if(listener != null)
                        listener.onResult(false);
                }

                @Override
                protected void onSuccess(KeyPair result) {
                    if(listener != null)
                        listener.onResult(true);
                }
            }.execute();
        }
    }

}
