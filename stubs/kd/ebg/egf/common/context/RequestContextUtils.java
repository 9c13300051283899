/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: reads a parameter of the
 * current context's bank login.
 */
package kd.ebg.egf.common.context;

public class RequestContextUtils {

    public static String getBankParameterValue(String name) {
        return EBContext.getContext().getParameters().get(name);
    }
}
