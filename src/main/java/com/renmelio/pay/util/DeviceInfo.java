/*
 * Reads facts about the phone when asked, from the Context it is given and from the platform. It
 * catches the failures some of these sources can raise and returns null instead.
 */
package com.renmelio.pay.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * What the SDK tells its servers about the phone.
 */
public class DeviceInfo {

	private final Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	/**
	 * The SIM's own number, or null when the phone doesn't give it or the app may not read it.
	 */
	public String getNativePhoneNumber() {
		try {
			// getSystemService can return null where the device has no telephony service, hence
			// the check.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	public String getBuildMode() {
		// Build.MODEL is the model name the device maker sets.
		return Build.MODEL;
	}

	/**
	 * The first IPv4 address that isn't loopback, or null when there is none.
	 */
	public String getIP() {
		try {
			// Interfaces and their addresses are walked in the order the platform lists them, so
			// when there are several, that order decides which address is returned.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// Only IPv4 counts, so a phone with only IPv6 addresses gets null.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}
}
