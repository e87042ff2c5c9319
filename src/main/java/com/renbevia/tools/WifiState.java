package com.renbevia.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class WifiState {
	private Context context;

	public WifiState(Context context) {

		this.context = context;
	}

	public boolean isConnected() {
		ConnectivityManager conMan = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiinfo = conMan.getActiveNetworkInfo();
		// No active network gives false. Otherwise the result depends only on availability, not on
		// whether the network is connected.
		if (null != wifiinfo && wifiinfo.isAvailable()) {
			return true;
		} else {
			return false;
		}

	}

	public boolean isWifi() {
		ConnectivityManager conMan = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only a connected Wi-Fi returns true, so the mobile
		// state never changes the result.
		// A device without one of the radios has no info for it, and that radio is not connected.
		State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? null : conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ? null : conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (wifi == State.CONNECTED) {
			return true;
		} else if (mobile == State.CONNECTED) {
			return false;
		}
		return false;
	}
}
