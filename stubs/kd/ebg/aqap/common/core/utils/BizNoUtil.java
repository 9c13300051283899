/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: a postscript that the host
 * wrote as ID_KD_MESSAGE, split back into its two parts.
 */
package kd.ebg.aqap.common.core.utils;

public class BizNoUtil {
    private static final String SEPARATOR = "_KD_";

    public static String getId(String postscript) {
        return postscript.substring(0, postscript.indexOf(SEPARATOR));
    }

    public static String getMsg(String postscript) {
        return postscript.substring(postscript.indexOf(SEPARATOR) + SEPARATOR.length());
    }
}
