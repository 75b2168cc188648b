/*
 * Collects device identifiers, display metrics and the server base into static fields when init
 * runs, then serves them through static getters alongside fixed version values. init must be
 * called with a Context first: until then the getters return null or 0, and getUrl and
 * setSessionId read serverBase and sessionId directly. The server base comes from the build
 * configs by build type, and in debuggable builds a preference written by setServerBase can
 * override it. Device identity strings are built from the IMEI, serial, MAC, Android ID, build
 * fields and the tracking pid.
 */
package com.taltevo.android.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.cache.CacheUtil;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.SharedPreferenceManager;
import com.taltevo.android.volley.vendor.tools.Preferences;
import com.taltevo.rest.version.VersionDTO;

import java.lang.reflect.Method;

public final class StaticUtils {
	// Build type this package was compiled with
	private static final String BUILD_TYPE = "release";
	/**
	 * Never null after init, because init stores the empty string when no session id was saved;
	 * setSessionId calls equals on it.
	 */
	private static String sessionId;
	private static String imei;
	private static String androidID;
	private static String serailID;
	private static String macAddress;
	/**
	 * Stays 0 until init runs, so dpToPixel returns 0 before then.
	 */
	private static float sPixelDensity;
	private static int displayWidth;
	private static int displayHeight;
	private static int trackPid;
	private static String channel;
	private static String serverBase;

	/**
	 * Only init sets this, and only when BUILD_TYPE equals "debug" ignoring case. With "release"
	 * it stays false, so the saved server override and verbose logging are off.
	 */
	private static boolean isDebuggable = false;

	// 微信开放appId
	private static String appIdWechat;

	/**
	 * A denied device ID read leaves only the IMEI unset. Otherwise everything in the try block
	 * shares one catch, so the first failure (no service, no meta-data bundle) leaves every later
	 * device field at null or 0. Display size, server base, session and logging are set after the
	 * catch and so still run.
	 */
	public static void init(Context context) {
		try {
			//Initialize debugging checking
			context.getApplicationInfo();

			//Only the debug build type enables debugging
			if (BUILD_TYPE != null && BUILD_TYPE.equalsIgnoreCase("debug")) {
				isDebuggable = true;
			}

			//Get device IMEI
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				imei = telephonyManager.getDeviceId();
			} catch (SecurityException ex) {
				// 没申请 android.permission.READ_PHONE_STATE
			}

			//Get Android Device ID
			androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			//Get serial number
			Class<?> c = Class.forName("android.os.SystemProperties");
			// Looks up SystemProperties.get(key, default) by reflection, which returns "unknown"
			// when the property is unset. A reflection failure jumps to the shared catch and skips
			// the MAC and meta-data reads.
			Method get = c.getMethod("get", String.class, String.class);
			serailID = (String) get.invoke(c, "ro.serialno", "unknown" );

			//Get Mac address
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMan.getConnectionInfo();
			macAddress = wifiInfo.getMacAddress();

			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Throws when the manifest declares no meta-data, leaving trackPid at 0 and channel
			// and appIdWechat null. getInt returns 0 when only this key is missing.
			trackPid = appInfo.metaData.getInt("TALTEVO_PID");
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
			appIdWechat = appInfo.metaData.getString("APP_ID_WECHAT");

		} catch (Exception e) {
			e.printStackTrace();
		}

		//Know device size and density
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wmanager.getDefaultDisplay().getMetrics(metrics);
		sPixelDensity = metrics.density;
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;

		// Runs after the catch, so a server base is set even when the device reads fail.
		serverBase = getDefaultServerBase();
		if (isDebuggable) {
			// The saved developer server wins only in debuggable builds, and the default is the
			// fallback when nothing was saved.
			serverBase = SharedPreferenceManager.getString(context, "key_developer_server_base", serverBase);
		}

		sessionId = SharedPreferenceManager.getSessionId(context);
		if (sessionId == null) {
			sessionId = "";
		}

		// Push-server and websocket logging are off in both branches; only the general, network
		// and debug-info flags follow the debug state.
		if(StaticUtils.isDebuggable()) {
			//Set logger parameters
			ELog.setLoggable(true);
			ELog.setNetworkLoggable(true);
			ELog.setDebugInfoLoggable(true);
			ELog.setPushServerLoggable(false);
			ELog.setWebSocketLoggable(false);
		} else {
			//Set logger parameters
			ELog.setLoggable(false);
			ELog.setNetworkLoggable(false);
			ELog.setDebugInfoLoggable(false);
			ELog.setPushServerLoggable(false);
			ELog.setWebSocketLoggable(false);
		}
	}

	/**
	 * "release" and any unrecognised type both use the production server, so with BUILD_TYPE
	 * "release" this returns server.
	 */
	public static String getDefaultServerBase() {
		String server;
		if (BUILD_TYPE.equalsIgnoreCase("debug")) {
			server = TaltevoApp.getBuildConfigs().testServer;
		} else if (BUILD_TYPE.equalsIgnoreCase("beta")) {
			server = TaltevoApp.getBuildConfigs().betaServer;
		} else if (BUILD_TYPE.equalsIgnoreCase("release")) {
			server = TaltevoApp.getBuildConfigs().server;
		} else {
			server = TaltevoApp.getBuildConfigs().server;
		}
		return server;
	}

	public static boolean isDebuggable() {
		return isDebuggable;
	}

	public static String getVersionName() {
		return "3.10.2";
	}

	public static String getPackageName() {
		return "com.taltevo.android.innospring";
	}

	public static int getVersionCode() {
		return 2016101906;
	}

	public static String getVersion() {
		// Built from the three part getters, giving "3.10.2", which matches getVersionName.
		return getMajor() + "." + getMinor() + "." + getRevision();
	}

	public static String getChannel() {
		return channel;
	}

	public static String getIMEI() {
		return imei;
	}

	public static String getAndroidID() {
		return androidID;
	}

	public static String getSerailID() {
		return serailID;
	}

	public static String getMacAddress() {
		return macAddress;
	}

	public static int getMajor() {
		return Integer.parseInt("3");
	}

	public static int getRevision() {
		return Integer.parseInt("2");
	}

	public static int getMinor() {
		return Integer.parseInt("10");
	}


	public static String getDeviceSignature() {
		String signature;
		// Without an IMEI, the serial, MAC and Android ID are joined by semicolons, so serial
		// "abc", MAC "m", ID "x" and pid 7 give "abc;m;x-7". Null fields appear as "null".
		if(Utils.isNullString(getIMEI())) {
			signature = getSerailID() + ";" + getMacAddress() + ";" + getAndroidID()
					+ "-" + getTrackPid();
		} else {
			signature = getIMEI() + "-" + getTrackPid();
		}

		return signature;
	}

	public static int dpToPixel(int dp) {
		// Rounds to the nearest pixel: at density 1.5, 3 dp is 4.5, which becomes 5.
		return Math.round(sPixelDensity * dp);
	}

	public static String getServerBase() {
		return serverBase;
	}

	public static String getUrl(String path) {
		// Building the buffer from a null serverBase throws NullPointerException, so init or
		// setServerBase must run first.
		StringBuffer sb = new StringBuffer(serverBase);
		if(!serverBase.endsWith("/")) {
			sb.append("/");
		}
		if(path.startsWith("/")) {
			sb.append(path.substring(1));
		} else {
			sb.append(path);
		}
		return sb.toString();
	}

	public static void setServerBase(String newServerBase) {
		// The preference is written only when the value changes, but the in-memory base and
		// Preferences are refreshed either way. init reads this key back only in debuggable
		// builds.
		if(!newServerBase.equals(serverBase)) {
			SharedPreferenceManager.saveString(TaltevoApp.getContext(), "key_developer_server_base", newServerBase);
		}
		serverBase = newServerBase;

		// Re-initializes Preferences with the new base, the configured prefix and a cache
		// directory from CacheUtil, so it uses the new server.
		Preferences.initialize(TaltevoApp.getContext(), serverBase, TaltevoApp.getBuildConfigs().prefix, CacheUtil.generateCacheDir(TaltevoApp.getContext()));
	}

	public static int getTrackPid() {
		return trackPid;
	}

	public static int getDisplayWidth() {
		return displayWidth;
	}

	public static int getDisplayHeight() {
		return displayHeight;
	}

	public static String getAppIdWechat() {
		return appIdWechat;
	}

	public static String getSessionId() {
		return sessionId;
	}

	public static void setSessionId(String newSessionId) {
		if(newSessionId == null) newSessionId = "";
		// Calls equals on the current id, so init must have run. A null argument is treated as the
		// empty string, and an unchanged id skips the write.
		if(sessionId.equals(newSessionId)) return;
		sessionId = newSessionId;
		SharedPreferenceManager.saveSessionId(TaltevoApp.getContext(), newSessionId);
	}

	public static String getDeviceID(Context context) {
		// The namespace is fixed and non-zero, so the result is "ns:", the namespace, ":" and the
		// generated id. The same namespace appears in getUserAgent.
		int namespaceId = 999986;
		String id = "";
		if(namespaceId == 0) {
			id = compatDeviceID(context);
		} else {
			id = new StringBuffer()
					.append("ns:")
					.append(namespaceId)
					.append(":")
					.append(genarateDeviceId(context)).toString();

		}
		return id;
	}

	private static String compatDeviceID(Context context){
		StringBuffer sb = originalDeviceId(context);
		int length = sb.toString().length();

		String id = "";
		// Keeps the last 128 characters, so a 140-character string loses its first 12.
		if(length > 128){
			//substring last 128 bytes
			id = sb.toString().substring(length - 128, length);
		}else{
			//Set last bytes, this will be <= 128
			id = sb.toString();
		}

		return id;
	}



	private static String genarateDeviceId(Context context){
		StringBuffer sb = originalDeviceId(context);
		int length = sb.toString().length();
		String id = "";
		// Trims at 110 characters, so with the 10-character "ns:999986:" prefix added in
		// getDeviceID, the full id is at most 120 characters.
		if(length > 110){
			//substring last 110 bytes
			id = sb.toString().substring(length - 110, length);
		}else{
			//Set last bytes, this will be <= 110
			id = sb.toString();
		}

		return id;
	}

	@SuppressWarnings("deprecation")
	private static StringBuffer originalDeviceId(Context context){
		StringBuffer sb = new StringBuffer();
		sb.append("manufacturer:");
		sb.append(Build.MANUFACTURER);
		sb.append(",brand:");
		sb.append(Build.BRAND);
		sb.append(",model:");
		sb.append(Build.MODEL);
		sb.append(",serial:");
		sb.append(Build.SERIAL);

		// The label is appended before getDeviceId runs, so a denied read leaves a trailing
		// ",deviceId:" with no value.
		try{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			sb.append(",deviceId:");
			sb.append(tm.getDeviceId());
		}catch (SecurityException ex) {
			// 没申请 android.permission.READ_PHONE_STATE
		}

		return sb;
	}

	public static boolean hasUpgradle(VersionDTO versionDTO){
		boolean hasUpgrade = false;
		// A null version never reports an upgrade. Otherwise major, minor and revision are checked
		// in that order, each only when the parts before it are equal.
		if(versionDTO == null) return hasUpgrade;
        // A remote 3.11.0 against the local 3.10.2 is an upgrade at the minor step. 3.9.9 is not,
        // because minor 9 is below 10 and the revision is never compared.
        if(versionDTO.getMajor() > getMajor()){
            hasUpgrade = true;
        }else if (versionDTO.getMajor() == getMajor()) {
            if (versionDTO.getMinor() > getMinor()){
                hasUpgrade = true;
            } else if (versionDTO.getMinor() == getMinor()) {
                if (versionDTO.getRevision() > getRevision()) {
                    hasUpgrade = true;
                }
            }
        }

		return hasUpgrade;
	}
	
    /**
     * 转换 uri
     * 
     * @param uri
     * @param isDebugging
     *            0:使用 wsClient 格式 其他：使用 wsPush 格式
     * @return
     */
    public static String TLSAccess(String uri, int isDebugging) {
        String outs;

        if (uri == null)
            return null;
        
        // 0 selects the wsClient template and any other value selects wsPush; the chosen
        // build-config template is formatted with the uri as its argument.
        if (isDebugging == 0) {
            outs = String.format(TaltevoApp.getBuildConfigs().wsClient, uri);
            Uri mUri = Uri.parse(outs);
            boolean isTcp = false;
            if (mUri != null) {
                // The flag is assigned inside the condition. When the parsed port is 443, every
                // "443" in the string is replaced by "80".
                if (isTcp = mUri.getPort() == 443) {
                }
            }
            if (isTcp) {
                outs = outs.replace("443", "80");
            }
            ELog.d(Log.INFO, "TLSAccess", "border = " + outs);

        } else {
            outs = String.format(TaltevoApp.getBuildConfigs().wsPush, uri);
            Uri mUri = Uri.parse(outs);
            boolean isTcp = false;
            if (mUri != null) {
                if (isTcp = mUri.getPort() == 443) {
                }
            }
            if (isTcp) {
                outs = outs.replace("443", "80");
            }
            // Same port handling as the wsClient branch, but the result is logged at DEBUG rather
            // than INFO.
            ELog.d(Log.DEBUG, "TLSAccess", "border = " + outs);
        }
        return outs;
    }
    
    public static String getUserAgent() {
    	// With the fixed parts this yields "Android_Innospring/3.10.2 ns/999986".
    	String version = getVersion();
    	//格式 : Android_Innospring/版本 ns/域空间ID
		return "Android_Innospring/" + version + " ns/999986";
    }

}
