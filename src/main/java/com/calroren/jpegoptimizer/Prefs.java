/*
 * Stores the app's settings in the default SharedPreferences, one key per setting, with each
 * getter supplying a default when its key is unset. The output size is kept as an index into
 * R.array.sizes, and getOutputWidth and getOutputHeight turn the chosen entry into numbers. Most
 * setters commit synchronously; setJPEGDir, setGalleryLocation and setRewardedTime use apply,
 * which returns before the disk write finishes.
 */
package com.calroren.jpegoptimizer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

public class Prefs {
	public static int getOutputSizeIndex(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to 0, the index that getOutputWidth and getOutputHeight treat as no fixed size.
		return prefs.getInt("outputsize",0);
	}

	public static void setOutputSizeIndex(Context context, int i){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putInt("outputsize",i);
		editor.commit();
	}

	public static int getOutputWidth(Context context){
		int i=getOutputSizeIndex(context);
		// Index 0 means keep the original size and yields -1 for both width and height.
		if(i==0)
			return -1;
		// Entries are split at x: an entry 1280x720 would give width 1280 here and height 720
		// below. A malformed entry throws NumberFormatException.
		String size = context.getResources().getStringArray(R.array.sizes)[i];
		return Integer.parseInt(size.split("x")[0]);
	}

	public static int getOutputHeight(Context context){
		int i=getOutputSizeIndex(context);
		if(i==0)
			return -1;
		String size = context.getResources().getStringArray(R.array.sizes)[i];
		return Integer.parseInt(size.split("x")[1]);
	}

	public static boolean getNoiseReduction(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Noise reduction is on unless turned off.
		return prefs.getBoolean("noisereduction",true);
	}

	public static void setNoiseReduction(Context context, boolean noisereduction){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putBoolean("noisereduction",noisereduction);
		editor.commit();
	}


	public static int getQuality(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to 95; setQuality stores any int without a range check.
		return prefs.getInt("quality",95);
	}

	public static void setQuality(Context context, int q){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putInt("quality",q);
		editor.commit();
	}

	public static boolean getViewPdfPassword(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true, so the password dialog shows the text in clear until the box is
		// unchecked.
		return prefs.getBoolean("viewpdfpassword",true);
	}

	public static void setViewPdfPassword(Context context, boolean v){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putBoolean("viewpdfpassword",v);
		editor.commit();
	}

	public static boolean getSavePdfPassword(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true, so the password dialog prefills the stored password.
		return prefs.getBoolean("savepdfpassword",true);
	}

	public static void setSavePdfPassword(Context context, boolean v){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putBoolean("savepdfpassword",v);
		editor.commit();
	}

	public static boolean getEncryptPdf(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Encryption is off by default.
		return prefs.getBoolean("pdfencryption",false);
	}

	public static void setPreserveExif(Context context, boolean save){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putBoolean("preserveexif",save);
		editor.commit();
	}

	public static boolean preserveExif(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// EXIF preservation is off by default.
		return prefs.getBoolean("preserveexif",false);
	}

	public static boolean getGDPRValid(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("gdpr",false);
	}

	public static void setGDPRValid(Context context, boolean v){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putBoolean("gdpr",v);
		editor.commit();
	}

	public static int getGDPRConsent(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns -1 when no consent value was ever stored.
		return prefs.getInt("gdprconsent",-1);
	}

	public static void setGDPRConsent(Context context, int v){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putInt("gdprconsent",v);
		editor.commit();
	}

	public static Uri getJPEGDir(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String StartDir =prefs.getString("jpegdir",null);
		// Returns null when no directory has been chosen; otherwise the stored string is parsed
		// back into a Uri.
		return StartDir==null?null:Uri.parse(StartDir);
	}

	public static void setJPEGDir(Context context, Uri path) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// Writing null through putString removes the key, so a later getJPEGDir returns null.
		editor.putString("jpegdir", path == null ? null : path.toString());
		// apply writes in the background, but getJPEGDir sees the new value at once.
		editor.apply();
	}

	public static String getGalleryLocation(Context context) {
		// Defaults to the folder name Optimized JPEGs.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("gallery_location", "Optimized JPEGs");
	}

	public static void setGalleryLocation(Context context, String location) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("gallery_location", location);
		editor.apply();
	}

	public static boolean getJpegli(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// jpegli is on by default.
		return prefs.getBoolean("jpegli", true);
	}

	public static void setJpegli(Context context, boolean jpegli) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("jpegli", jpegli);
		editor.commit();
	}

	public static void setRewardedTime(Context context, long time) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("rewarded_time", time);
		editor.apply();
	}

	public static long getRewardedTime(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns 0 when no rewarded time was stored.
		return prefs.getLong("rewarded_time", 0);
	}

	public static int getOutputFormat(Context context) {
		// Defaults to format index 0.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("output_format", 0);
	}

	public static void setOutputFormat(Context context, int format) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("output_format", format);
		editor.commit();
	}
}
