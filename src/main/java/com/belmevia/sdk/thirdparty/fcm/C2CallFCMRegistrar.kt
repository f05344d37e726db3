/*
 * Registers and unregisters this device's FCM token with the C2Call server and remembers the
 * outcome in a private SharedPreferences file. register(context) and unregister(context) first
 * fetch the token from FirebaseInstanceId asynchronously and then make the server call on a new
 * thread. register(context, regId) calls the server directly on the caller's thread. Each
 * successful server call ends in setRegisteredOnServer, which stores the flag together with an
 * expiry time based on the stored lifespan, and successful registrations also notify the SDK's
 * push handler.
 */
package com.belmevia.sdk.thirdparty.fcm

import android.content.Context
import android.content.SharedPreferences
import android.text.format.DateUtils
import android.util.Log
import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.service.mediator.C2CallServiceMediator
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import java.sql.Timestamp

class C2CallFCMRegistrar
{

    companion object
    {
        private val TAG = "sc_fcm";
        private val PREFERENCES = "com.belmevia.pref.fcm";
        private val PROPERTY_REG_ID = "regId";
        private val PROPERTY_APP_VERSION = "appVersion";
        private val PROPERTY_ON_SERVER = "onServer";
        private val PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTime";
        private val PROPERTY_ON_SERVER_LIFESPAN = "onServerLifeSpan";
        // Fallback lifespan of one hour, used when no value is stored under
        // PROPERTY_ON_SERVER_LIFESPAN.
        val DEFAULT_ON_SERVER_LIFESPAN_MS: Long = DateUtils.HOUR_IN_MILLIS;

        private fun getGCMPreferences(context: Context): SharedPreferences {
            return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        }

        // Reads the stored lifespan in milliseconds, falling back to
        // DEFAULT_ON_SERVER_LIFESPAN_MS.
        fun getRegisterOnServerLifespan(context: Context): Long {
            return getGCMPreferences(context).getLong(PROPERTY_ON_SERVER_LIFESPAN,
                    DEFAULT_ON_SERVER_LIFESPAN_MS);
        }

        // Returns true as soon as the token request is started; whether the server accepted the
        // token shows only later, in the stored flag and the onRegisteredOnServer callback.
        fun register(context: Context): Boolean
        {
            Ln.i(TAG, "C2CallFCMRegistrar.register(FirebaseMessaging.getInstance().token)");
            
            FirebaseInstanceId.getInstance().instanceId
                    .addOnCompleteListener(OnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            Log.w(TAG, "C2CallFCMRegistrar.getInstanceId failed", task.exception)
                            // A failed token fetch is only logged, so the stored flag keeps its
                            // earlier value.
                            return@OnCompleteListener
                        }

                        // Get the FCM registration token
                        val token = task.result?.token;

                        Ln.i(TAG, "C2CallFCMRegistrar.register() - device (token = " + token + ")");

                        // The server call, which returns its result directly, runs on its own
                        // thread rather than on the completion listener's thread.
                        object : Thread()
                        {
                            override fun run()
                            {
                                try
                                {
                                    // The token is sent with the "fcm:" prefix, and unregister
                                    // uses the same prefix so both calls name the same entry.
                                    if (C2CallServiceMediator.getInstance().registerAps(0, 0, "fcm:" + token))
                                    {
                                        C2CallFCMRegistrar.setRegisteredOnServer(context, true);
                                        if (C2CallSdk.instance().getPushHandler() != null)
                                        {
                                            C2CallSdk.instance().getPushHandler().onRegisteredOnServer(context, token);
                                        }
                                    }
                                }
                                catch (e: Exception)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    });

            return true;
        }

        // Writes the flag and an expiry of now plus the lifespan, and the expiry is written for
        // false as well. For example, at 1,000,000 ms with the one-hour default the expiry is
        // 4,600,000 ms. commit writes synchronously, so the values are stored when this returns.
        fun setRegisteredOnServer(context: Context, flag: Boolean)
        {
            val prefs = getGCMPreferences(context);
            val editor = prefs.edit();
            editor.putBoolean(PROPERTY_ON_SERVER, flag);

            var lifeSpanMs = getRegisterOnServerLifespan(context);
            var expirationTime = System.currentTimeMillis() + lifeSpanMs;
            Log.v(TAG, "Setting registeredOnServer status as " + flag + " until " + Timestamp(expirationTime));

            editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
            editor.commit();
        }

        // Like register, returns true at once; on server success the flag is set to false, and the
        // push handler is not notified.
        fun unregister(context: Context): Boolean
        {
            FirebaseInstanceId.getInstance().instanceId
                    .addOnCompleteListener(OnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            Log.w(TAG, "C2CallFCMRegistrar.getInstanceId failed", task.exception)
                            return@OnCompleteListener
                        }

                    // Get the FCM registration token
                    val token = task.result?.token;

                        Ln.i(TAG, "C2CallFCMRegistrar.unregister() - device (token = " + token + ")");

                    object : Thread() {
                        override fun run()
                        {
                            try
                            {
                                if (C2CallServiceMediator.getInstance().unregisterAps("fcm:" + token))
                                {
                                    setRegisteredOnServer(context, false);
                                }
                            }
                            catch (e: Exception)
                            {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                });

            return true;
        }

        // Synchronous variant that returns the server's answer, or false if the call throws; only
        // on success does it store the flag and notify the push handler.
        fun register(context: Context, regId: String): Boolean
        {
            Ln.i(TAG, "C2CallFCMRegistrar.register() - device (regId = " + regId + ")");

            try
            {
                var registered = C2CallServiceMediator.getInstance().registerAps(0, 0, "fcm:" + regId);
                if (registered)
                {
                    C2CallFCMRegistrar.setRegisteredOnServer(context, true);
                    if (C2CallSdk.instance().getPushHandler() != null)
                    {
                        C2CallSdk.instance().getPushHandler().onRegisteredOnServer(context, regId);
                    }
                }
                return registered;
            }
            catch (e: Exception)
            {
                e.printStackTrace();
                return false;
            }
        }
    }
}
