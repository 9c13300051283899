/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: the same sequence under
 * the name that the balance and detail services import.
 */
package kd.ebg.aqap.common.core.utils;

public class Sequence extends kd.ebg.egf.common.utils.Sequence {
}
