/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: one transaction of an
 * account's details.
 */
package kd.ebg.aqap.common.model;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Data;

@Data
public class DetailInfo {
    private String accNo;
    private String accName;
    private String bankName;
    private String currency;
    private BigDecimal balance;
    private String oppAccNo;
    private String oppAccName;
    private String oppBankName;
    private BigDecimal debitAmount;
    private BigDecimal creditAmount;
    private LocalDate transDate;
    private LocalDateTime transTime;
    private String jsonMap;
    private String bankDetailNo;
    private String receiptNo;
    private String payBankDetailSeqID;
    private String explanation;
}
