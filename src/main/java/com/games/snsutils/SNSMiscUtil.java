/*
 * Static helpers that merge JSON objects, format Unix-second timestamps and read the device's
 * locale, build, external-storage and advertising-ID values.
 */
package com.games.snsutils;

import android.os.Build;
import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SNSMiscUtil
{
	public static String adid = null;

	/**
	 * Copies each key of right into left, overwriting keys with the same name. Keys whose value is
	 * missing or JSON null are skipped, so they never erase values already in left. Exceptions go
	 * to logException.
	 */
	public static void joinJSONObjects(JSONObject left, JSONObject right)
	{
		try {
			JSONArray keys = right.names();
			for(int i=0; i<keys.length(); i++) {
				Object oo = right.opt(keys.optString(i));
				if(oo != null && oo != JSONObject.NULL) {
					left.put(keys.optString(i), oo);
				}
			}
		} catch(Exception e) {
			SNSConfigManager.getConfigManager().logException(e);
		}
	}

	/**
	 * regtime is in seconds and is multiplied by 1000 for Date. For example, 86400 formats one day
	 * after the epoch, using datestyle and the default time zone.
	 */
	public static String convertTimestampToString(long regtime, String datestyle)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(datestyle);
		Date dt = new Date(regtime*1000);
		String formattedTime = sdf.format(dt);
		return formattedTime;
	}

	public static String getDeviceLanguage()
	{
		// Case is mapped with Locale.US, so the result does not depend on the device locale's
		// casing rules.
		return Locale.getDefault().getLanguage().toLowerCase(Locale.US);
	}

	public static String getDeviceCountry()
	{
		return Locale.getDefault().getCountry().toUpperCase(Locale.US);
	}

	public static String getOSVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceModel()
	{
		return Build.MODEL;
	}

	public static String getDeviceBrand()
	{
		return Build.MANUFACTURER;
	}

	// Checks if external storage is available for read and write
	public static boolean isExternalStorageWritable() {
		// Writable only when storage is fully mounted.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Also true when storage is mounted read-only, unlike isExternalStorageWritable.
	 */
	public static boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) ||
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	public static boolean unzipFile(String unzipPath, String savePath) {
		return false;
	}

	/**
	 * Returns null until some other code assigns adid.
	 */
	public static String getAdId() {
		return adid;
	}
}
