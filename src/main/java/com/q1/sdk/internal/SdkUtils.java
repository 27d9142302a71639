/*
 * Static helpers shared across the SDK: device and app identity, MD5 hashing, regex input checks,
 * time-zone and locale strings, network state, permission checks and toasts. Most helpers read the
 * application context or activity held by the Q1SdkManager singleton, so they assume init has
 * succeeded. getDeviceDetails returns null and getLocaleParam returns an empty string when that
 * context is missing. The app version name is cached in a static field after the first successful
 * lookup.
 */
package com.q1.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkUtils {
    /**
     * Cache filled by getAppVersionName; an empty value counts as not cached.
     */
    public static String appVersionName;
    /**
     * Constant names match the platform permission suffixes, so hasPermission can build
     * "android.permission." plus the name.
     */
    public enum Permission {
        READ_PHONE_STATE, ACCESS_NETWORK_STATE, INTERNET, WRITE_EXTERNAL_STORAGE, ACCESS_WIFI_STATE, CHANGE_CONFIGURATION, ACCESS_COARSE_LOCATION
    }

    /**
     * Returns null before init, when the manager holds no application context.
     */
    public static String getDeviceDetails() {
        Context context = Q1SdkManager.getInstance().getContext();
        if (context == null) {
            return null;
        }
        return new DeviceInfo(context).collect().toString();

    }

    /**
     * Hashes the UTF-8 bytes of str. Any failure, including a null str, is caught and yields an
     * empty string.
     */
    public static String md5(String str) {
        String hexdigest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(str.getBytes("utf-8"));
            hexdigest = toHex(hash);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hexdigest.toLowerCase(Locale.getDefault());
    }

    /**
     * Each byte becomes two hex digits: -3 is shifted to 253 and written "fd", and 10 gets a
     * leading zero as "0a". The whole string is then uppercased.
     */
    private static String toHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];

            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString().toUpperCase(Locale.getDefault());
    }

    public static void showToast(int resourceId) {
        Context context = Q1SdkManager.getInstance().getContext();
        Toast.makeText(context, resourceId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each call appends again, so calling it twice on one WebView adds the suffix twice.
     */
    public static void appendUserAgent(WebView webView) {
        String originalUserAgent = webView.getSettings().getUserAgentString();
        String newUserAgent = originalUserAgent + "; Q1SDK/1.0.0";
        webView.getSettings().setUserAgentString(newUserAgent);
    }

    public static boolean hasPermission(Context context, Permission perms) {
        return context.checkCallingOrSelfPermission("android.permission." + perms.toString()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns an empty string when the permission is missing or the platform throws
     * SecurityException; otherwise returns what the telephony service reports.
     */
    public static String getPhoneNumber() {
        Context context = Q1SdkManager.getInstance().getContext();
        String phoneNumText = "";
        try {
            if (hasPermission(context, Permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                phoneNumText = telephonyManager.getLine1Number();
            }
        } catch (SecurityException ex) {
        }
        return phoneNumText;
    }

    public static boolean isValidAccount(String s) {
        /*
         * 字母数字下划线点符号，可含一个@
         */
        String regex = "^([a-zA-Z0-9_\\-\\.]{2,20}[@]?[a-zA-Z0-9_\\-\\.]{0,20})$";

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(s);
        return m.matches();
    }

    /**
     * Unix time in whole seconds.
     */
    public static String getTimestamp() {

        return String.valueOf(System.currentTimeMillis() / 1000);

    }

    /**
     * "$lv:10$" and "$lv:$" pass because the value may be empty; "$:10$" fails because the key
     * needs 1 to 32 characters.
     */
    public static boolean isValidSign(String s) {
        /*
         * 格式为 $键:值$，值可含中文
         */
        String regex = "^\\$[a-zA-Z0-9-_\\.]{1,32}:[a-zA-Z0-9-_\\.\\u4e00-\\u9fa5]{0,64}\\$$";

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(s);
        return m.matches();
    }

    /**
     * Null, empty or non-numeric input such as "12a" gives 0, the same result as the literal "0".
     */
    public static int parseIntOrZero(String str) {
        int value = 0;
        try {
            value = Integer.parseInt(str);
        } catch (NumberFormatException e) {
// ignore it
        }
        return value;
    }

    /**
     * Counts as a visitor only while a session token exists.
     */
    public static boolean isVisitor() {
        return hasLoginToken() && AccountStore.getInstance().isVisitor();
    }

    public static boolean hasLoginToken() {
        return !TextUtils.isEmpty(AccountStore.getInstance().getSession());
    }

    /**
     * getActiveNetworkInfo is null when no network is active, which counts as not connected.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) Q1SdkManager.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    public static String getAppKey() {
        return Q1SdkManager.getInstance().isDebug() ? "12345678" : "YOUR_APP_KEY";
    }

    /**
     * Prefers the telephony device id when READ_PHONE_STATE is granted and falls back to the
     * Android id when that is null or empty; the result may still be null.
     */
    public static String getDeviceId(){
        String id = null;
        try {
            if (hasPermission(Q1SdkManager.getInstance().getContext(), Permission.READ_PHONE_STATE)) {
                id = ((TelephonyManager)Q1SdkManager.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(id)) {
            try {
                id = Settings.Secure.getString(Q1SdkManager.getInstance().getContext().getContentResolver(), "android_id");
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * Collects the device info first, then returns only its serial.
     */
    public static String getDeviceSerial() {
        Context context = Q1SdkManager.getInstance().getContext();
        DeviceInfo deviceInfo = new DeviceInfo(context);
        deviceInfo.collect();
        return deviceInfo.getSerial();

    }

    public static String getBlank() {
        return "";
    }

    /**
     * Never returns null: a missing Android id becomes an empty string.
     */
    public static String getAndroidId(){
        String androidId = Settings.Secure.getString(Q1SdkManager.getInstance().getContext().getContentResolver(), "android_id");
        if (androidId == null) {
            androidId = "";
        }
        return androidId;
    }

    public static String getTimeZoneOffset() {
        // The offset in force now (daylight saving included); a part hour is given as a fraction, as in "+5.5".
        int offsetMinutes = Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis()) / 1000 / 60;
        // 330 minutes is not a whole number of hours, so it gives 5.5; -300 gives "-5", with the
        // sign coming from the number itself.
        String timeZoneOffset = offsetMinutes % 60 == 0 ? String.valueOf(offsetMinutes / 60) : String.valueOf(offsetMinutes / 60f);
        // Only positive offsets get an added "+", so UTC gives "0".
        String ret = offsetMinutes > 0 ? "+" + timeZoneOffset : timeZoneOffset;
        return ret;
    }

    /**
     * Returns an empty string when no activity is set; otherwise returns the language and country
     * joined by "_", such as "en_US", URL-encoded as UTF-8.
     */
    public static String getLocaleParam() {

        Locale locale = Locale.getDefault();
        String ret="";
        if (Q1SdkManager.getInstance().getActivity() == null) {
            return ret;
        } else {
            ret=locale.getLanguage()+"_"+locale.getCountry();
            Logger.logInfoWithTag("Q1SDK","locale language: "+ret);
            if (locale != null) {
                try {
                    return URLEncoder.encode(ret, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return "";
                }
            }

            return "";
        }
    }


    /**
     * The first successful lookup is cached in appVersionName. If the activity is missing or the
     * lookup fails, the exception is caught and the cached value (null at first) is returned, so a
     * later call tries again.
     */
    public static String getAppVersionName() {
        if (!TextUtils.isEmpty(appVersionName)) {
            Logger.logInfo("getAppVersionName1:" + appVersionName);
            return appVersionName;
        }
        try {
            Activity activity = Q1SdkManager.getInstance().getActivity();
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            appVersionName = packageInfo.versionName;
            Logger.logInfo("getAppVersionName:" + appVersionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersionName;
    }
}
