/*
 * Builds and signs request strings for the push API. createBaseString sorts parameters in a
 * TreeMap, adds the product key, joins the entries as key=value with & and percent-encodes the
 * whole string, with the encoded domain optionally put in front. createSignature then computes
 * HMAC-SHA1 over that text, keyed with the percent-encoded secret, and returns it Base64-encoded.
 * percentEncode, decodePercent and an MD5 hex helper support these steps and the random secret
 * generator changeSecret. All members are static and keep no state.
 */
package com.netease.push.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AuthUtils {

    /**
     * This name, PRODUCT_KEY and PRODUCT_DOMAIN are removed from caller params by
     * createBaseString, so callers cannot inject them into the signed text.
     */
    public static final String PRODUCT_SIGNATURE = "product_signature";
    public static final String PRODUCT_KEY = "product_key";

    public static final String PRODUCT_DOMAIN = "product_domain";
    public static final String USER_ACCOUNT = "user_account";
    public static final String NONCE = "nonce";
    public static final String EXPIRE_TIME = "expire_time";
    public static final String SIGNATURE_METHOD = "HMAC-SHA1";
    //Header名称

    public static final String HEADER_NAME = "m-auth";

    //编码方式：UTF-8用于签名，ISO-8859-1用于Base64结果
    private static final String ENCODING = "UTF-8";
    private static final String BASE64_ENCODING = "ISO-8859-1";

    //签名算法
    private static final String MAC_NAME = "HmacSHA1";


    /**
     * 密钥变化算法：基于当前时间生成新的密钥
     * @param productName
     * @param domain
     * @param productKey
     * @return
     */
    public static String changeSecret(String productName, String domain, String productKey){

        // Mixes in random bytes, so the same inputs give a new value on every call. The
        // result is 32 hex characters.
        long effectTime = Calendar.getInstance().getTimeInMillis();
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        String data = domain + effectTime + productName + productKey + base64Encode(salt);
        return getMD5Str(data);
    }

    /**
     * Same as the three-argument form with a null domain, so the result has no domain& prefix.
     */
    public static String createBaseString(String productKey, Map<String, String> params) {
        return createBaseString(null, productKey, params);
    }

    public static String createBaseString(String domain, String productKey, Map<String, String> params) {

        if (params != null) {
            // These keys are removed from the caller's own map, not from a copy.
            params.remove(AuthUtils.PRODUCT_DOMAIN);
            params.remove(AuthUtils.PRODUCT_KEY);
            params.remove(AuthUtils.PRODUCT_SIGNATURE);
        }

        // Example: domain d.com, productKey k and params {message=hi} sort to
        // message=hi&product_key=k, and the result is d.com&message%3Dhi%26product_key%3Dk.
        Map<String, String> tmpMap = new TreeMap<String, String>();
        tmpMap.put(AuthUtils.PRODUCT_KEY, productKey);
        if (params != null) {
            tmpMap.putAll(params);
        }
        if(domain !=null) {
            return  percentEncode(domain) + "&" + createBaseString(tmpMap);
        } else {
            return createBaseString(tmpMap);
        }

    }

    public static String createBaseString(Map<String, String> params) {

        Map<String, String> tmpMap = new TreeMap<String, String>();
        tmpMap.putAll(params);

        String subBase = "";
        for (Map.Entry<String, String> e : tmpMap.entrySet()) {
            // The separator goes before every entry but the first; the check is true once subBase
            // holds any text.
            if (!subBase.trim().isEmpty()) {
                subBase += "&";
            }
            subBase += e.getKey() + "=" + e.getValue();
        }

        // Keys and values are joined raw and only the whole string is encoded, so = and & inside
        // it become %3D and %26.
        return percentEncode(subBase);
    }

    public static String createSignature(String baseString, String productSecret)
            throws UnsupportedEncodingException, NoSuchAlgorithmException,
            InvalidKeyException {
        // The MAC key is the percent-encoded secret, not the raw one: a secret "a b" keys the MAC
        // as "a%20b".
        byte[] keyBytes = percentEncode(productSecret).getBytes(ENCODING);
        SecretKey key = new SecretKeySpec(keyBytes, MAC_NAME);

        Mac mac = Mac.getInstance(MAC_NAME);

        mac.init(key);

        byte[] text = baseString.getBytes(ENCODING);

        byte[] sig = mac.doFinal(text);

        // HMAC-SHA1 gives 20 bytes, which Base64 turns into 28 characters.
        return base64Encode(sig);
    }

    private static String getMD5Str(String str) {
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();

            messageDigest.update(str.getBytes(ENCODING));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // If MD5 or UTF-8 is unavailable, the input string comes back unchanged and unhashed.
            return str;
        }

        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++) {
            // Pads single-digit bytes, so 0x0A gives "0a" and each of the 16 digest bytes adds
            // exactly two characters.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(
                        Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }

        return md5StrBuff.toString();
    }

    public static String percentEncode(String s) {
        try {
            // Turns form encoding into percent encoding: "a b*~" becomes "a%20b%2A~". Null gives
            // an empty string.
            return s == null ? "" : URLEncoder.encode(s, ENCODING).replace("+", "%20").replace("*", "%2A")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static String decodePercent(String s) {
        try {
            // URLDecoder also turns + into a space, and %20 from percentEncode decodes to a space
            // as well.
            return URLDecoder.decode(s, ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private static String base64Encode(byte[] b) {
        Base64 base64 = new Base64();
        byte[] b2 = base64.encode(b);
        String s = null;
        try {
            // Base64 output is ASCII, and ISO-8859-1 maps each byte to one character, so the text
            // matches the encoded bytes exactly.
            s = new String(b2, BASE64_ENCODING);
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform charset if ISO-8859-1 is unavailable.
            System.err.println("" + e);
            s = new String(b2);
        }
        return s;
    }
}
