/*
 * Collects device, screen, storage, telephony, locale and identity facts from Android system
 * services and build constants, as static helpers that share no fields. getDeviceReport builds a
 * multi-line text report from build values, native CPU probes and the two storage helpers.
 * getDeviceInfoSummary joins SDK name, profile, model, API level, layout size, density and SIM
 * state into one delimited string. Identity comes from the advertising ID when ad tracking is not
 * limited, otherwise from a random UUID stored once in global preferences. Country detection tries
 * SIM, network, network-location geocoding and locale in that order, and reports which one decided
 * through an Out holder.
 */
package com.belmevia.sdk.lib.util.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.PermissionChecker;

import com.belmevia.lib.android.cpufeatures.NativeCpuFeatures;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.affiliate.AffiliateManager;
import com.belmevia.sdk.account.AccountManagerReflector;
import com.belmevia.sdk.account.AccountReflector;
import com.belmevia.sdk.phone.number.country.CountryRegistry;
import com.belmevia.sdk.prefs.GlobalPrefs;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.util.Dimension;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.pub.util.SCCountry;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceExtra {

    /**
     * Prefers the native library's core count. It catches Throwable rather than Exception, so
     * errors from the native call also fall back to the JVM's available-processor count.
     */
    private static int getCpuCount() {
		try {
			return NativeCpuFeatures.instance().safeGetCpuCount();
		} catch (Throwable e) {
			e.printStackTrace();
			return Runtime.getRuntime().availableProcessors();
		}
	}

	/**
	 * Any exception stops the report and returns what was built so far. If the package lookup
	 * fails first, the result is the empty string.
	 */
	public static String getDeviceReport(Context ctx) {
		String str = "";
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			String versionName = pi.versionName;
			String pkg = pi.packageName;

			String versionCode = Build.VERSION.RELEASE;
			String manufacturer = Build.MANUFACTURER;
			String board = Build.BOARD;
			String brand = Build.BRAND;
			String device = Build.DEVICE;
			String display = Build.DISPLAY;
			String fingerPrint = Build.FINGERPRINT;
			String host = Build.HOST;
			String id = Build.ID;
			String model = Build.MODEL;
			String product = Build.PRODUCT;
			String tags = Build.TAGS;
			long time = Build.TIME;
			String type = Build.TYPE;
			String user = Build.USER;
			String filePath = ctx.getFilesDir().getAbsolutePath();

			boolean neon = NativeCpuFeatures.instance().safeIsNEON();
			boolean arm7 = NativeCpuFeatures.instance().safeIsARMv7();
			boolean vfpv3 = NativeCpuFeatures.instance().safeIsVFPv3();

			int cores = getCpuCount();

			// The value comes from a string resource, so it reflects whichever resource qualifier
			// Android picked for the current configuration.
			String density = ctx.getString(R.string.screen_density);

			StringBuilder sbuffer = new StringBuilder();
			// Each entry is one line of the form "Label : value" followed by a newline; boolean
			// and numeric values appear in their Java string form.
			str += sbuffer.append("Version").append(" : ").append(versionName).append("\n").toString();

			sbuffer = new StringBuilder();
			str += sbuffer.append("Package").append(" : ").append(pkg).append("\n").toString();

			sbuffer = new StringBuilder();
			str += sbuffer.append("FilePath").append(" : ").append(filePath).append("\n").toString();

			sbuffer = new StringBuilder();
			str += sbuffer.append("Android Version").append(" : ").append(versionCode).append("\n").toString();

			sbuffer = new StringBuilder();
			str += sbuffer.append("Manufacturer").append(" : ").append(manufacturer).append("\n").toString();

			sbuffer = new StringBuilder();
			str += sbuffer.append("Board").append(" : ").append(board).append("\n").toString();

			sbuffer = new StringBuilder();
			str += sbuffer.append("Brand").append(" : ").append(brand).append("\n").toString();

			sbuffer = new StringBuilder();
			str += sbuffer.append("Device").append(" : ").append(device).append("\n").toString();

			sbuffer = new StringBuilder();
			str += sbuffer.append("Display").append(" : ").append(display).append("\n").toString();

			sbuffer = new StringBuilder();
			str += sbuffer.append("Finger Print").append(" : ").append(fingerPrint).append("\n").toString();

			sbuffer = new StringBuilder();
			str += sbuffer.append("Host").append(" : ").append(host).append("\n").toString();

			sbuffer = new StringBuilder();
			str += sbuffer.append("ID").append(" : ").append(id).append("\n").toString();

			sbuffer = new StringBuilder();
			str += sbuffer.append("Model").append(" : ").append(model).append("\n").toString();

			sbuffer = new StringBuilder();
			str += sbuffer.append("Product").append(" : ").append(product).append("\n").toString();

			sbuffer = new StringBuilder();
			str += sbuffer.append("Tags").append(" : ").append(tags).append("\n").toString();

			sbuffer = new StringBuilder();
			str += sbuffer.append("Time").append(" : ").append(time).append("\n").toString();

			sbuffer = new StringBuilder();
			str += sbuffer.append("Type").append(" : ").append(type).append("\n").toString();

			sbuffer = new StringBuilder();
			str += sbuffer.append("User").append(" : ").append(user).append("\n").toString();

			sbuffer = new StringBuilder();
			str += sbuffer.append("ARMv7").append(" : ").append(arm7).append("\n").toString();

			sbuffer = new StringBuilder();
			str += sbuffer.append("NEON").append(" : ").append(neon).append("\n").toString();

			sbuffer = new StringBuilder();
			str += sbuffer.append("VFPv3").append(" : ").append(vfpv3).append("\n").toString();

			sbuffer = new StringBuilder();
			// Both storage figures are raw byte counts for the data partition, not formatted
			// sizes.
			str += sbuffer.append("Total Internal memory").append(" : ").append(getTotalInternalStorage()).append("\n").toString();

			sbuffer = new StringBuilder();
			str += sbuffer.append("Available Internal memory").append(" : ").append(getAvailableInternalStorage()).append("\n").toString();

			sbuffer = new StringBuilder();
			str += sbuffer.append("Number Cores").append(" : ").append(cores).append("\n").toString();

			// The screen density line is appended only when the resource string is non-null.
			if(density != null){
				sbuffer = new StringBuilder();
				str += sbuffer.append("Screen Density").append(" : ").append(density).append("\n").toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;

	}

	/**
	 * Multiplies in long because blockSize is widened first. For example, 4096-byte blocks ×
	 * 8,000,000 blocks = 32,768,000,000 bytes, which would overflow an int.
	 */
	public static long getTotalInternalStorage() {
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = statFs.getBlockSize();
		return blockSize * statFs.getBlockCount();
	}

	/**
	 * Same calculation as the total, but counts only the blocks available to applications rather
	 * than all blocks.
	 */
	public static long getAvailableInternalStorage() {
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = statFs.getBlockSize();
		return blockSize * statFs.getAvailableBlocks();
	}

	/**
	 * Returns -1 when the package manager cannot find this app's own package.
	 */
	public static int getVersionCode(Context context) {
		int code = -1;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			code = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * Reads the manifest meta-data of this application. If the app has no meta-data bundle, the
	 * null access throws, is caught, and the method returns false; an empty key also gives false.
	 */
	public static boolean hasMapsApiKey(Context context){
        Ln.d("fc_tmp", "DeviceExtra.isMapsV2()... ");

		boolean result = false;

		try{
			final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			final String apiKey = ai.metaData.getString("com.google.android.geo.API_KEY");
			Ln.d("fc_tmp", "DeviceExtra.isMapsV2() - apiKey present: %b", !StringUtil2.isEmpty(apiKey));
			result = !StringUtil2.isEmpty(apiKey);
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
            Ln.d("fc_tmp", "DeviceExtra.isMapsV2()... - done.");
		}

		return result;
	}
	
	/**
	 * Compares itemid case-sensitively with each device account name, with accounts obtained
	 * through the reflector classes. An empty id, no accounts or any exception all give false.
	 */
	public static boolean containsItemId(Context context, String itemid) {
		try{
			if(StringUtil2.isEmpty(itemid))
				return false;

			Object[] accounts = AccountManagerReflector.getAccounts(context);
			if (accounts == null || accounts.length == 0)
				return false;

			for (Object account: accounts) {
				if (itemid.equals(AccountReflector.getAccountName(account)))
					return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Permissions are checked against the SDK-wide context, while the argument only supplies the
	 * telephony service. Any one of the three permissions is enough; without them, or on any
	 * exception, the result is null.
	 */
	public static String getPhoneNumber(Context context){
		try{
			TelephonyManager tMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			int perm1 = PermissionChecker.checkSelfPermission(C2CallSdk.context(), Manifest.permission.READ_PHONE_STATE);
			int perm2 = PermissionChecker.checkSelfPermission(C2CallSdk.context(), Manifest.permission.READ_SMS);
			int perm3 = PermissionChecker.checkSelfPermission(C2CallSdk.context(), Manifest.permission.READ_PHONE_NUMBERS);
			if(perm1 == PackageManager.PERMISSION_GRANTED || perm2 == PackageManager.PERMISSION_GRANTED || perm3 == PackageManager.PERMISSION_GRANTED) {
				return tMgr.getLine1Number();
			}
			return null;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static String getDeviceModel(){
		return Build.MODEL;
	}
	
	/**
	 * True only when the device reports the telephony feature and the SIM state is READY. Absent,
	 * locked or unknown SIM states give false.
	 */
	public static boolean hasSim(Context context){
		if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)){
			return false;
		}
		
		TelephonyManager telephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    return  telephonyMgr.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * Surface.ROTATION_0 and any value not listed fall through to 0 degrees.
	 */
	public static int getScreenRotationDegrees(Context context){
        final WindowManager wnd = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wnd.getDefaultDisplay();

        switch (display.getRotation()) {
            case Surface.ROTATION_90:
                return 90;

            case Surface.ROTATION_180:
                return 180;

            case Surface.ROTATION_270:
                return 270;
        }

        return 0;
    }
	
	/**
	 * Returns the longer side of the default display in pixels. For example, a 1080×2340 display
	 * gives 2340 in either orientation.
	 */
	public static int getScreenMaxDimension(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		return Math.max(display.getWidth(), display.getHeight());
	}

	public static Dimension getScreenDimension(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		return new Dimension(display.getWidth(), display.getHeight());
	}
	
	/**
	 * Masking leaves only the size class of the screen layout (small=1, normal=2, large=3,
	 * xlarge=4). The method returns 0, the undefined size, if reading the configuration throws.
	 */
	public static int getScreenLayoutSize(Context context){
		try{
			final Configuration config = context.getResources().getConfiguration();
		    return  config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		}catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}
	
	/**
	 * The first call creates a UUID, stores it and commits immediately so later calls and restarts
	 * read the same value. Every call after that only reads the stored value.
	 */
	public static String getOrCreateRandomId(){
		String id = GlobalPrefs.getInstance().getString("sc_device_id", null);
        if(id == null){
            id = UUID.randomUUID().toString();
        	GlobalPrefs.getInstance().putString("sc_device_id", id);
        	GlobalPrefs.getInstance().commit();
        }
        Ln.d("fc_device", "getRandomId: " + id);
        return id;
	}

    public static String getRandomDeviceId(Context context) {
		return getOrCreateRandomId();
    }
	
	/**
	 * Uses the advertising ID only when the user has not limited ad tracking. Otherwise, or when
	 * the lookup throws, it falls back to the stored random id, so the result is non-null. The
	 * Play services lookup blocks, and it throws when called on the main thread; that case is
	 * caught here and yields the random id.
	 */
	public static String getDeviceId(Context context){
		String id = null;
		try{
			AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			if(!advertisingIdInfo.isLimitAdTrackingEnabled()){
				id = advertisingIdInfo.getId();
			}
		}catch (Exception e) {
            Ln.e("fc_extra", "getDeviceId: ", e);
		}

        if(id == null)
            id = getOrCreateRandomId();

        Ln.d("fc_device", "getDeviceId: " + id);

		return  id;
	}
	
	/**
	 * Produces seven "::"-separated fields, e.g.
	 * "<sdkName>::<profile>::<model>::34::2::XHDPI::true". Density is printed through its enum
	 * name.
	 */
	@SuppressLint("DefaultLocale")
	public static String getDeviceInfoSummary(Context context){
		// Returned unchanged, with placeholder fields, if any of the lookups below throws.
		String result = "FriendCallerAndroid::???::???::???::???::???::???::???";
		try{
			final String sdkName = getSdkName(context);
			result = String.format(Locale.getDefault()
					, "%s::%s::%s::%d::%d::%s::%b"
					, sdkName
					, DeviceProfile.getProfile(context)
					, getDeviceModel()
					, getSdkVersion()
					, getScreenLayoutSize(context)
					, getDensity(context)
					, hasSim(context)
					);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
		
	}
	
	public static int getSdkVersion(){
		return Build.VERSION.SDK_INT;
	}

	/**
	 * With no affiliate name, returns the default SDK name. Otherwise it builds "SDK_name#domain";
	 * for example, affiliate "foo" with domain "bar" gives "SDK_foo#bar". Any exception also
	 * yields the default name.
	 */
	public static String getSdkName(Context context){
		try{
			if(StringUtil2.isEmpty(AffiliateManager.getInstance().getAffiliateName()))
				return "FriendCallerAndroid";
			else
				return String.format("SDK_%s#%s", AffiliateManager.getInstance().getAffiliateName(), AffiliateManager.getInstance().getAffiliateDomain());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return "FriendCallerAndroid";

	}
	
	public static boolean isXLargeScreen(Context context){
		return hasScreenSizeAtLeast(context, Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}
	
	public static boolean isLargeScreen(Context context){
		return hasScreenSizeAtLeast(context, Configuration.SCREENLAYOUT_SIZE_LARGE);
	}
	
	/**
	 * Size classes are ordered integers, so the >= test makes an xlarge screen (4) also count as
	 * large (3). An undefined size (0) fails both checks.
	 */
	public static boolean hasScreenSizeAtLeast(Context context, int size){
        final Configuration config = context.getResources().getConfiguration();
	    return ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= size);
	}

	/**
	 * Each scale is the display density factor relative to the 160 dpi baseline used by MDPI.
	 */
	public enum Density{
		None(-1)
		, LDPI(0.75f)
		, MDPI(1)
		, HDPI(1.5f)
		, XHDPI(2)
		;

		private final float scale;

		Density(float scale){
			this.scale = scale;
		}

		public float getScale() {
			return scale;
		}

		/**
		 * Buckets by lower bounds: below 1.0 gives LDPI, [1.0, 1.5) gives MDPI, [1.5, 2.0) gives
		 * HDPI, and 2.0 or above gives XHDPI. For example, 2.625 and 3.0 both map to XHDPI. None
		 * is never returned from here.
		 */
		public static Density fromScale(float scale){
			if(scale < LDPI.getScale())
				return LDPI;
			if(scale < MDPI.getScale())
				return LDPI;
			if(scale >= MDPI.getScale() && scale < HDPI.getScale())
				return MDPI;
			if(scale >= HDPI.getScale() && scale < XHDPI.getScale())
				return HDPI;

			return XHDPI;
		}
	}

	public static Density getDensity(Context context){
		return Density.fromScale(context.getResources().getDisplayMetrics().density);
	}
	
	/**
	 * The hide request uses the window token of the focused view. If nothing has focus,
	 * getCurrentFocus returns null and the resulting exception is swallowed. HIDE_NOT_ALWAYS
	 * leaves a keyboard that was shown with the forced flag.
	 */
	public static void hideKeyboard(Activity activty){
		if(activty == null)
			return;
		
		try{
			InputMethodManager imm = (InputMethodManager)activty.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activty.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Dumps the current logcat buffer. Requires the READ_LOGS permission.
	 */
	public static String getLogcat(){
		// Without the permission, the method returns a readable instruction message. Null is
		// returned only when starting or reading the process fails.
		if(PermissionChecker.checkSelfPermission(C2CallSdk.context(), Manifest.permission.READ_LOGS) != PackageManager.PERMISSION_GRANTED)
			return "Please extract logcat separately from your device!";

		BufferedReader reader = null;
		try{
			// The -d flag makes logcat dump its buffer and exit, so the read loop ends at end of
			// stream. The threadtime format adds date, time, process and thread IDs to each line.
			Process process = Runtime.getRuntime().exec("logcat -d -v threadtime '*:V'");
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			StringBuilder log = new StringBuilder();
			String separator = System.getProperty("line.separator");
			String line;
			// readLine strips line terminators, so each line is rejoined with the platform line
			// separator.
			while((line = reader.readLine()) != null){
				log.append(line);
				log.append(separator);
			}
			return log.toString();
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally {
			if(reader != null){
				try{
					reader.close();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Vibrate mode counts when the ringer itself is set to vibrate, or when the ringer is normal
	 * and the vibrate setting for the given type is on. Silent mode always gives false.
	 */
	public static boolean isVibrateMode(Context context, int type){
		 AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		 int ringer = audio.getRingerMode();
		 int vibrate = audio.getVibrateSetting(type);
    
    return ((AudioManager.RINGER_MODE_VIBRATE == ringer)
            || ((AudioManager.RINGER_MODE_NORMAL == ringer) && (AudioManager.VIBRATE_SETTING_ON == vibrate)));
	}

	/**
	 * Records which input decided detectCountryCode's result. None means no input gave a country
	 * or detection threw.
	 */
	public enum CountrySource{
		None(-1)
		, Locale(0)
		, LocNetwork(2)
		, Network(3)
		, Sim(4)
		;

		private final int priority;

		CountrySource(int priority){
			this.priority = priority;
		}
	}

	/**
	 * Reverse-geocodes to at most one address. It returns null for a null location, an empty
	 * result or any exception, for example a missing geocoder backend.
	 */
	private static String getCountryCodeFromLocation(Context context, Location location){
		try{
			if(location == null){
				return null;
			}

			final Geocoder geocoder = new Geocoder(context);
			final List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if(addresses.size() > 0)
				return addresses.get(0).getCountryCode();

		}catch (Exception e){
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The first non-empty input wins in this order: SIM, network, geocoded network location,
	 * default locale. The chosen code is lowercased; for example, an empty SIM country with
	 * network "DE" gives "de" and source Network.
	 */
	public static String detectCountryCode(Context context, Out<CountrySource> out){
		CountrySource source = CountrySource.None;
		// fallback if no source yields a country
		String result = "us";
		try{
			final TelephonyManager telephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			final String simCountry = telephonyMgr.getSimCountryIso();
			final String networkCountry = telephonyMgr.getNetworkCountryIso();
			final String localeCountry = Locale.getDefault().getCountry();

			Location nwLocation = null;

			int perm1 = PermissionChecker.checkSelfPermission(C2CallSdk.context(),Manifest.permission.ACCESS_COARSE_LOCATION);
			int perm2 = PermissionChecker.checkSelfPermission(C2CallSdk.context(),Manifest.permission.ACCESS_FINE_LOCATION);
			// The last known network location is read only when either location permission is
			// granted. Otherwise nwLocation stays null and the geocoding step yields null.
			if(perm1 == PackageManager.PERMISSION_GRANTED || perm2 == PackageManager.PERMISSION_GRANTED)
				nwLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			final String locationNetworkCountry = getCountryCodeFromLocation(context, nwLocation);

            Ln.d("fc_tmp", "--- Location heuristics (sim/net/locNet/locale/): %s / %s / %s / %s"
                    , simCountry
                    , networkCountry
                    , locationNetworkCountry
                    , localeCountry
            );

			if(!StringUtil2.isEmpty(simCountry)){
				source = CountrySource.Sim;
				result = simCountry.toLowerCase(Locale.getDefault());
			}
			else if(!StringUtil2.isEmpty(networkCountry)){
				source = CountrySource.Network;
				result = networkCountry.toLowerCase(Locale.getDefault());
			}
			else if(!StringUtil2.isEmpty(locationNetworkCountry)){
				source = CountrySource.LocNetwork;
				result = locationNetworkCountry.toLowerCase(Locale.getDefault());
			}
			else if(!StringUtil2.isEmpty(localeCountry)){
				source = CountrySource.Locale;
				result = localeCountry.toLowerCase(Locale.getDefault());
			}
 		}catch (Exception e) {
			e.printStackTrace();
			source = CountrySource.None;
		}finally{
			// The finally block sets out even after an exception. In that case source is None and
			// the result is still the "us" default, since every assignment to result is the last
			// step of its branch.
			if(out != null)
				out.value = source;
		}

		return result;
	}

	/**
	 * Looks up the detected two-letter code in the country registry. out receives the same source
	 * that detectCountryCode reports.
	 */
	public static SCCountry detectCountry(Context context, Out<CountrySource> out){
        String countryIso2 = detectCountryCode(context, out);
		return CountryRegistry.getInstance().findByIso2(context, countryIso2);
	}
	
	/**
	 * Returns false for a null context or an empty permission name. checkCallingOrSelfPermission
	 * also accepts a permission held by the process making an incoming IPC call.
	 */
	public static boolean hasPermission(Context context, String permission){
		if(context == null)
			return false;

		if(StringUtil2.isEmpty(permission))
			return false;

		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
	
	public static String getManufacturer(){
		return Build.MANUFACTURER;
	}
	
	/**
	 * The prefix test is case-sensitive and avoids repeating the manufacturer. For example,
	 * manufacturer "Acme" with model "Acme X1" gives the capitalized model alone, while model "X1"
	 * gives the capitalized manufacturer, a space, then "X1".
	 */
	public static String getDeviceName(){
		String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    if (model.startsWith(manufacturer)) {
	        return StringUtil2.capitalize(model);
	    } else {
	        return StringUtil2.capitalize(manufacturer) + " " + model;
	    }		
	}
}
