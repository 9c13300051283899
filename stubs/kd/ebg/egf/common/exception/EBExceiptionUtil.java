/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: builds the unchecked
 * exceptions that the plug-in throws, each carrying its message and cause.
 */
package kd.ebg.egf.common.exception;

public class EBExceiptionUtil {

    public static RuntimeException serviceException(String message) {
        return new RuntimeException(message);
    }

    public static RuntimeException serviceException(String message, Throwable cause) {
        return new RuntimeException(message, cause);
    }

    public static RuntimeException payFailException(String message, Throwable cause) {
        return new RuntimeException(message, cause);
    }
}
