/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: one payment with the
 * fields of a cross-border foreign-currency payment, and the state the bank's reply gives it.
 */
package kd.ebg.aqap.common.model;

import java.math.BigDecimal;
import java.time.LocalDate;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;

@Data
public class PaymentInfo {
    private String bankBatchSeqID;
    private String bankDetailSeqId;
    private String accNo;
    private String accName;
    private String accCountry;
    private String payerAddress;
    private String payCurrency;
    private BigDecimal amount;
    private String exchangeCurrency;
    private boolean diffCurrency;
    private String payerFeeAccNo;
    private String payerFeeType;
    private String payerFeeCurrency;
    @Getter(AccessLevel.NONE)
    private boolean is2SameBank;
    private LocalDate bookingTime;
    private String settlementMethod;
    private String incomeAccNo;
    private String incomeAccName;
    private String incomeAddress;
    private String incomeCountry;
    private String incomeSwiftCode;
    private String incomeBankLocalClearingCode;
    private String explanation;
    private String businessTypeCode;
    private String declareFlag;
    private boolean bondGoodsFlag;
    private String txCode;
    private String txPostscript;
    private String contractNo;
    private String invoiceNo;
    private String authFileNo;
    private String origDeclNo;
    private String applyName;
    private String applyPhone;
    private String payProperty;
    private String payAttribute;
    private PaymentState paymentState;
    private String bankRefID;
    private String bankResponseCode;
    private String bankResponseMsg;

    public boolean is2SameBank() {
        return is2SameBank;
    }
}
