// Stand-in for the ad mediation SDK's request parameters (the SDK is not served by Maven Central): the device's
// own IP address, read from its network interfaces.
package com.taltator.addapptr.internal.http;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public final class AdRequestParams {
    private AdRequestParams() {
    }

    /** The first IPv4 address that is not a loopback one, or null. */
    public static String getIP() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
