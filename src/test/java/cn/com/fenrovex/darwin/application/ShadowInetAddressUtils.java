package cn.com.fenrovex.darwin.application;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * libcore's numeric-address parse as a device does it (getaddrinfo with AI_NUMERICHOST): only an IP
 * literal is numeric. Robolectric's own shadow resolves any host name, so "localhost" counted as an IP
 * and the OSS SDK refused the stand-in's end point. Set for every test in robolectric.properties.
 */
@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false)
public class ShadowInetAddressUtils {

    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        try {
            return address.matches("[0-9.]+|.*:.*") ? InetAddress.getByName(address) : null;
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
