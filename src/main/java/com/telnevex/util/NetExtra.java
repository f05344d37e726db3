/*
 * Picks a local IPv4 address by walking the network interfaces in enumeration order. Interfaces
 * that are down or virtual are skipped, and each remaining address must pass validateIP. The first
 * accepted address is returned, or null when none qualifies or any step throws. isUp and isVirtual
 * call NetworkInterface methods by reflection and fall back to treating the interface as usable.
 */
package com.telnevex.util;

import com.telnevex.logger.SipLogger;
import com.belmevia.lib.androidlog.Ln;

import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.LinkedList;

public class NetExtra {

	/**
	 * Get the IP address of the device.
	 * 
	 * @return IP address of device or null on error.
	 */
	public static InetAddress getActiveAddress() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			LinkedList<InetAddress> l = new LinkedList<InetAddress>();
			while (en.hasMoreElements()) {
				NetworkInterface nf = en.nextElement();

				boolean isUp = NetExtra.isUp(nf);
				boolean isVirtual = NetExtra.isVirtual(nf);
				SipLogger.debug("NIF : " + nf.getName() + " : "
						+ nf.getDisplayName() + " - isUp: " + isUp
						+ ", isVirtual: " + isVirtual);

				boolean isActive = isUp && !isVirtual;

				for (Enumeration<InetAddress> enumIpAddr = nf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					String info = nf.getName() + " : " + nf.getDisplayName()
							+ " - " + inetAddress.toString();
					SipLogger.debug("Checking address : " + info);
					if (!isActive) {
						SipLogger
								.debug("NIF is not up or virtual -> ignore this address!");
						continue;
					}
					if (NetExtra.validateIP(inetAddress)) {
						l.add(inetAddress);
						SipLogger.debug("Added address : " + info);
					}
				}

				SipLogger.debug("Found IP Addresses : " + l.size());
				// Runs after each interface, so the first interface with a valid address decides
				// the result and later interfaces are not examined.
				for (InetAddress inetAddress : l) {
					SipLogger.debug("Check IP Address : "
							+ inetAddress.getHostAddress());
					if (NetExtra.validateIP(inetAddress)) {
						return inetAddress;
					}
				}

			}
		} catch (Exception e) {
			// Any exception ends the search with null rather than a partial result.
			e.printStackTrace();
		}

		return null;
	}

	public static boolean isUp(NetworkInterface ni) {
		// A null interface counts as down here and as not virtual in isVirtual.
		if (ni == null) {
			return false;
		}

		try {
			Method methodIsUp = NetworkInterface.class.getMethod("isUp");
			if (methodIsUp == null) {
				return true;
			}

			return (Boolean) methodIsUp.invoke(ni);
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	public static boolean isVirtual(NetworkInterface ni) {
		if (ni == null) {
			return false;
		}

		try {
			Method methodIsVirtual = NetworkInterface.class.getMethod("isVirtual");
			if (methodIsVirtual == null) {
				return false;
			}

			return (Boolean) methodIsVirtual.invoke(ni);
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}
	}

	/**
	 * IPv6 addresses are rejected by type; IPv4 ones go on to the string check.
	 */
	public static boolean validateIP(InetAddress a) {
		if (a == null) {
			return false;
		}

		SipLogger.debug("validateIP: " + a + " / "
				+ a.getClass().getSimpleName());

		if (a instanceof Inet6Address) {
			return false;
		}

		return NetExtra.validateIP(a.getHostAddress());
	}

	public static boolean validateIP(String strip) {
		if (strip == null || strip.equals("")) {
			return false;
		}

		if (strip.length() > 15) {
			return false;
		}

		if (strip.startsWith("127")) {
			return false;
		}

		// check for 0.0.0.0
		if (strip.startsWith("0.0.0.0")) {
			Ln.d("fc_error",
					"* * * Warning: SipAddressManager::validateIp() - IP is 0.0.0.0 -> invalid!");

			return false;
		}

		SipLogger.debug("IP is valid : " + strip);

		return true;
	}

}
