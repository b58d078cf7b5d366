/*
 * Gathers static helpers for building a query string, packing language preferences into a bit
 * mask, storing language defaults, base64 text conversion with a keyed character decode, and
 * reading device, locale and mobile network details. The locale readers return NaN instead of a
 * null or empty value. The network readers store each successful read in the given preferences and
 * return the stored value when a later read fails, so they need writable SharedPreferences.
 */
package com.welrolin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

public class Tools {
	/**
	 * Builds a query string from the given parameters, with spaces
	 * encoded as %20
	 * 
	 * @param parameters
	 */
	public static String ConvertURLParameters(ArrayList<URLParameter> parameters) {
		String result = "";
		for (int i = 0; i < parameters.size(); i++) {
			// The first parameter gets a ? prefix and every later one gets &. For example, q=a b
			// and lang=en give ?q=a%20b&lang=en, and an empty list gives an empty string.
			if (i == 0)
				result += "?" + parameters.get(i).getParameter() + "="
						+ parameters.get(i).getValue();
			else
				result += "&" + parameters.get(i).getParameter() + "="
						+ parameters.get(i).getValue();
		}

		return convertUTF8(result);
	}
    
    /**
     * Packs the 13 language flags into an int, with bit j standing for lang[j]; a missing key
     * counts as false. For example, english and german alone give 1 + 4 = 5, and all 13 set give
     * 8191.
     */
    public static int ConvertLanguageSettings(SharedPreferences myPrefs){
    	
	    	double l = 0;
	    	double i = 0;
	    	
			// The order of this array fixes each language's bit, so reordering or inserting
			// entries changes the result for the same preferences.
			String[] lang = { "english",
					"turkish",
					"german",
					"greek", 
					"spanish",
					"russian", 
					"french",
					"italian",
					"portuguese", 
					"danish",
					"finnish",
					"dutch",
					"polish"
	            	   };
			for ( int j=0; j<lang.length; j++ ){
				
				if (myPrefs.getBoolean( lang[j], false))
					l+=Math.pow(2, i);
					
				i=i+1;
			}
	
			return (int)l;
		
    }
    
	/**
	 * Stores the language defaults in the "settings" preferences. Both starts, LauncherActivity
	 * and MainActivity, call it before any page reads them.
	 */
	public static void storeLanguageDefaults(SharedPreferences myPrefs) {
		// Each key is written back with its current value, or with the default if the key is
		// absent, so repeated calls keep a user's earlier choice; commit writes synchronously.
		SharedPreferences.Editor prefsEditor = myPrefs.edit();

		// store the language defaults, keeping values already set
		prefsEditor.putBoolean("english", myPrefs.getBoolean("english", true));
		prefsEditor.putBoolean("turkish", myPrefs.getBoolean("turkish", true));
		prefsEditor.putBoolean("german", myPrefs.getBoolean("german", true));
		prefsEditor.putBoolean("greek", myPrefs.getBoolean("greek", true));
		prefsEditor.putBoolean("spanish", myPrefs.getBoolean("spanish", false));
		prefsEditor.putBoolean("russian", myPrefs.getBoolean("russian", false));
		prefsEditor.putBoolean("french", myPrefs.getBoolean("french", false));
		prefsEditor.putBoolean("italian", myPrefs.getBoolean("italian", false));
		prefsEditor.putBoolean("portuguese", myPrefs.getBoolean("portuguese", false));
		prefsEditor.putBoolean("danish", myPrefs.getBoolean("danish", false));
		prefsEditor.putBoolean("finnish", myPrefs.getBoolean("finnish", false));
		prefsEditor.putBoolean("dutch", myPrefs.getBoolean("dutch", false));
		prefsEditor.putBoolean("polish", myPrefs.getBoolean("polish", false));

		prefsEditor.commit();
	}

	/**
	 * Decodes the source with the Base64 helper, reads the bytes as UTF-8, then runs
	 * decodeQuestion with a fixed key. A failed decode is printed and leaves an empty string,
	 * which decodeQuestion returns unchanged.
	 */
	public static String convertQuestion(String source) {
		String result = "";
		try {
			Base64 base64 = new Base64("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/");
			byte[] by = base64.decode(source.getBytes("UTF-8"));
			result = new String(by, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		return decodeQuestion(result, "9~!+#@$0?");
	}

	/**
	 * XORs each character with the key character at the same position modulo the key length; for
	 * example, a 5-character question with a 3-character key uses key positions 0, 1, 2, 0, 1.
	 * Running it twice with the same key restores the input. The key must be non-empty whenever
	 * question is non-empty, or reading keyDataArray[0] throws.
	 */
	public static String decodeQuestion(String question, String key) {
		char[] dataArray = new char[question.length()];
		question.getChars(0, question.length(), dataArray, 0);

		char[] keyDataArray = new char[key.length()];
		key.getChars(0, key.length(), keyDataArray, 0);

		int keyIndex = 0;
		for (int x = 0; x < dataArray.length; x++) {
			dataArray[x] = (char) (dataArray[x] ^ keyDataArray[keyIndex]);
			keyIndex += 1;
			if (keyIndex == key.length())
				keyIndex = 0;
		}

		String result = "";
		for (int x = 0; x < dataArray.length; x++) {
			result += dataArray[x];
		}

		return result;
	}
		
	
	/**
	 * Returns an empty string when decoding throws; the stack trace is printed and the error is
	 * not passed on.
	 */
	public static String decodeBase64(String s) {
		String result = "";
		try {
			Base64 base64 = new Base64("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/");
			byte[] by = base64.decode(s.getBytes("UTF-8"));
			result = new String(by, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Works like decodeBase64 in reverse: the UTF-8 bytes of s are encoded and read back as UTF-8,
	 * with an empty string on failure.
	 */
	public static String encodeBase64(String s) {
		String result = "";
		try {
			Base64 base64 = new Base64("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/");
			byte[] by = base64.encode(s.getBytes("UTF-8"));
			result = new String(by, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Replaces each space with %20 and copies every other character as it is; no other escaping is
	 * done.
	 */
	private static String convertUTF8(String s) {
		StringBuffer sbuf = new StringBuffer();
		int ch;
		int len = s.length();
		for (int i = 0; i < len; i++) {
			ch = s.charAt(i);
			if (ch == ' ') // check for spaces
				sbuf.append("%20");
			else
				sbuf.append((char) ch);
		}
		return sbuf.toString();
	}

	
	public static String getUDID(Context context) {
		return android.provider.Settings.System.getString(
				context.getContentResolver(),
				android.provider.Settings.System.ANDROID_ID);
	}

	public static String getDeviceModel() {
		return android.os.Build.MODEL;
	}

	public static String getDeviceProduct() {
		return android.os.Build.PRODUCT;
	}

	public static String getDeviceDesign() {
		return android.os.Build.DEVICE;
	}

	public static String getAndroidVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Falls back to NaN when the package manager cannot find this app's own package.
	 */
	public static String getAppVersion(Context context) {
		String version = "NaN";
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}

		return version;
	}

	/**
	 * Like the other locale readers, this maps a null or empty value, or any exception, to NaN.
	 * With an en_US default locale it returns en, getDeviceLanguageLongCode returns en_US and
	 * getDeviceCountryCode returns US.
	 */
	public static String getDeviceLanguageCode() {
		try {
			String langCode = Locale.getDefault().getLanguage();
			if (langCode == null)
				return "NaN";
			if (langCode.compareTo("") != 0)
				return langCode;
			else
				return "NaN";
		} catch (Exception e) {
			return "NaN";
		}

	}

	public static String getDeviceLanguageLongCode() {
		try {
			String langCode = Locale.getDefault().toString();
			if (langCode == null)
				return "NaN";
			if (langCode.compareTo("") != 0)
				return langCode;
			else
				return "NaN";
		} catch (Exception e) {
			return "NaN";
		}

	}

	public static String getDeviceLanguage() {
		try {
			String lang = Locale.getDefault().getDisplayName();
			if (lang == null)
				return "NaN";
			if (lang.compareTo("") != 0)
				return lang;
			else
				return "NaN";
		} catch (Exception e) {
			return "NaN";
		}

	}

	/**
	 * The country name is always given in US English, for example United States, while
	 * getDeviceLanguage gives its display name in the default locale's language.
	 */
	public static String getDeviceCountry() {
		try {
			String country = Locale.getDefault().getDisplayCountry(Locale.US);
			if (country == null)
				return "NaN";
			if (country.compareTo("") != 0)
				return country;
			else
				return "NaN";
		} catch (Exception e) {
			return "NaN";
		}

	}

	public static String getDeviceCountryCode() {
		try {
			String country = Locale.getDefault().getCountry();
			if (country == null)
				return "NaN";
			if (country.compareTo("") != 0)
				return country;
			else
				return "NaN";
		} catch (Exception e) {
			return "NaN";
		}

	}

	/**
	 * getNetworkOperator gives the MCC followed by the MNC, so 310260 stores and returns 260. An
	 * empty or short operator string makes substring throw, and the catch then returns the last
	 * stored MNC, or -1 if none was stored.
	 */
	public static String getMNC(Context context, SharedPreferences myPrefs) {
		String s = "-1";
		try {
			TelephonyManager tel = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String networkOperator = tel.getNetworkOperator();
			if (networkOperator != null) {
				SharedPreferences.Editor editor = myPrefs.edit();
				editor.putString("MNC", networkOperator.substring(3));
				editor.commit();
				s = networkOperator.substring(3);
			}
		} catch (Exception e) {
	    	try{
				s = myPrefs.getString("MNC", "-1");
	    	}catch(Exception ee){
	    		s = "-1";
	    	}
		}

		return s;
	}

	/**
	 * Takes the first three characters of the same operator string, for example 310 from 310260,
	 * and stores the MCC and falls back to it, or to -1, the same way getMNC does.
	 */
	public static String getMCC(Context context, SharedPreferences myPrefs) {
		String s = "-1";
		try {
			TelephonyManager tel = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String networkOperator = tel.getNetworkOperator();
			if (networkOperator != null) {
				SharedPreferences.Editor editor = myPrefs.edit();
				editor.putString("MCC", networkOperator.substring(0, 3));
				editor.commit();
				s = networkOperator.substring(0, 3);
			}
		} catch (Exception e) {
	    	try{
				s = myPrefs.getString("MCC", "-1");
	    	}catch(Exception ee){
	    		s = "-1";
	    	}
		}
		return s;

	}

	/**
	 * Stores a non-empty operator name and returns it. A null or empty name, or an exception,
	 * returns the last stored name, or NaN if none was stored.
	 */
	public static String getNetworkName(Context context,
			SharedPreferences myPrefs) {
		String s = "NaN";
		try {
			TelephonyManager tel = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String networkName = tel.getNetworkOperatorName();
			if (networkName != null) {
				if (networkName.length() > 0) {
					SharedPreferences.Editor editor = myPrefs.edit();
					editor.putString("GSMNetworkName", networkName.toString());
					editor.commit();
					s = networkName.toString();
				} else {
					// no current name, fall back to the last stored one
					s = myPrefs.getString("GSMNetworkName", "NaN");
				}
			} else {
				s = myPrefs.getString("GSMNetworkName", "NaN");
			}
		} catch (Exception e) {
	    	try{
				s = myPrefs.getString("GSMNetworkName", "NaN");
	    	}catch(Exception ee){
	    		s = "NaN";
	    	}
		}
		return s;
	}

}
