/*
 * Collects user, app, device, network and locale details as Beacon attributes and opens the Beacon
 * screen. addUserAttributesAndFieldData reads the current SCProfile plus platform build and
 * package data, and the private helpers turn missing pieces into "unknown". openBeaconScreen sets
 * a colour override and then launches BeaconActivity. The two public calls share no state here, so
 * attributes reach Beacon only when addUserAttributesAndFieldData is called.
 */
package com.tallanix.mobile.android.core

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build

import androidx.core.os.ConfigurationCompat

import com.belmevia.sdk.pub.common.SCProfile
import com.belmevia.sdk.pub.core.SCProfileHandler
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.core.model.BeaconConfigOverrides
import com.melvinia.beacon.internal.core.model.PreFilledForm
import com.melvinia.beacon.ui.BeaconActivity
import com.tallanix.mobile.android.R
import com.tallanix.mobile.android.util.Str

import java.util.Locale

class MelviNiaWrapper {
    companion object {
        /**
         * Turns any value that Str.isEmpty reports as empty into "unknown", so the pieces the
         * helpers join are not blank.
         */
        private fun checkEmptyValue(param: String): String {
            return if (Str.isEmpty(param)) "unknown" else param
        }

        private fun getAppVersion(context: Context?): String {
            if (context == null) return "unknown"
            // Falls back to "unknown" when there is no context, no package manager, no package
            // info or no versionName.
            val packageManager: PackageManager = context.packageManager ?: return "unknown"
            val packageInfo: PackageInfo? = packageManager.getPackageInfo(context.packageName, 0)
            return if (packageInfo != null) packageInfo.versionName ?: "unknown" else "unknown"
        }

        private fun getLocale(): String {
            var result = "unknown_unknown"
            // Reads the first locale of the system-wide configuration, not the app's. The result
            // is country, underscore, display name: a German locale for Germany shown in English
            // gives "DE_German (Germany)", and an empty country gives "unknown_German (Germany)".
            val locale: Locale? = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
            locale?.also {
                result = checkEmptyValue(it.country) + "_" + checkEmptyValue(it.displayName)
            }
            return result
        }

        private fun getNetWorkInfo(context: Context?): String {
            // On API 26 and above this skips ConnectivityManager and reports "unknown_unknown".
            // Below that it returns typeName, underscore, extraInfo, and only when the active
            // network has extraInfo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return "unknown_unknown"
            var info: NetworkInfo? = null
            val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            info = cm?.activeNetworkInfo
            return if (info != null && info.extraInfo != null) {
                checkEmptyValue(info.typeName) + "_" + checkEmptyValue(info.extraInfo)
            } else "unknown_unknown"
        }

        fun addUserAttributesAndFieldData(context: Context?) {
            // User Data
            val userId: String
            val userName: String
            val fullName: String
            // With a profile, userName is first name, a space and last name (held in fullName),
            // and it also pre-fills the Beacon form. Without a profile, both user attributes are
            // "unknown" and no form is added.
            val profile: SCProfile? = SCProfileHandler.instance().profile
            if (profile != null) {
                userId = checkEmptyValue(profile.id)
                fullName = Str.toSafeString(profile.lastName)
                userName = Str.toSafeString(profile.firstName) + " " + fullName
                com.melvinia.beacon.Beacon.addPreFilledForm(PreFilledForm("$userName"))
            } else {
                userId = "unknown"
                userName = "unknown"
            }
            Beacon.addAttributeWithKey("Tallanix User Id", userId)
            Beacon.addAttributeWithKey("App version", getAppVersion(context))
            Beacon.addAttributeWithKey("OS version", "Android " + Build.VERSION.RELEASE)
            Beacon.addAttributeWithKey("Device", Build.MANUFACTURER + " " + Build.MODEL)
            Beacon.addAttributeWithKey("Connection Type & Name", getNetWorkInfo(context))
            Beacon.addAttributeWithKey("Country & Language", getLocale())
            Beacon.addAttributeWithKey("Tallanix User Name", userName)
        }

        fun openBeaconScreen(context: Context?) {
            //Update Color
            com.melvinia.beacon.Beacon.setConfigOverrides(
                BeaconConfigOverrides(
                    null, null, null, null,
                    context?.resources?.getString(R.color.apptheme_color)
                )
            )

            //Open Beacon Screen
            val intent = Intent(context, BeaconActivity::class.java)
            // NEW_TASK lets a non-activity context start BeaconActivity; with a null context
            // nothing is started.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context?.startActivity(intent)
        }
    }
}
