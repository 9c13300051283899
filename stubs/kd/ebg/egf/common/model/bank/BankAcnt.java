/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: a bank account as the host
 * keeps it.
 */
package kd.ebg.egf.common.model.bank;

import lombok.Data;

@Data
public class BankAcnt {
    private String accNo;
    private String accName;
    private String enAccName;
    private String bankName;
    private String currency;
}
