/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: the kind of service the
 * host calls a plug-in's class for.
 */
package kd.ebg.aqap.business.detail.atomic;

public interface IDetail {
}
