/*
 * Reads device details for the given context: Wi-Fi MAC, model name and phone number. The MAC and
 * number getters give an empty string instead of null and swallow any exception, such as a
 * SecurityException when a permission is missing.
 */
package com.renbevia.tools;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class MobileMng {
	private Context context;

	public MobileMng(Context context) {
		this.context = context;
	}

	public String getMac() {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wm.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getPhoneNum() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String num = tm.getLine1Number();
			return num == null ? "" : num;
		} catch (Exception e) {
			return "";
		}
	}
}
