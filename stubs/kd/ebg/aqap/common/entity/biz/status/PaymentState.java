/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: the states of a payment.
 */
package kd.ebg.aqap.common.entity.biz.status;

public enum PaymentState {
    SUBMITED, SUCCESS, FAIL, UNKNOWN
}
