/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: the host's resource
 * manager. This stand-in holds no translations, so a text comes back as it is, formatted with its
 * arguments when there are any.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String id, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
