/*
 * Runs the cross-border foreign-currency pay and its status query end to end against the sample
 * ledger. Each test uses a new login and a payment freshly parsed from payment.json with a new
 * batch number. Some tests check the state the bank reports; others check refusals, whose reasons
 * are read from the cause of the thrown exception. Two tests wrap SdkInit in a static mock that
 * passes the other calls through, to record the bodies sent or to supply a canned status reply.
 */
package kd.ebg.aqap.banks.zsb.opa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.mockStatic;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.banks.zsb.opa.services.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.zsb.opa.services.payment.oversea.ExcrossCommonForeignCurPay;
import kd.ebg.aqap.banks.zsb.opa.services.utils.SdkInit;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.service.file.PayAttachmentService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.file.PayAttachment;
import kd.ebg.egf.common.utils.Sequence;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;

/** Payments from the sample ledger's FT3310000201, which holds USD 30000.00, as example/payment.json makes them. */
class PaymentTest {
    private final ExcrossCommonForeignCurPay pay = new ExcrossCommonForeignCurPay();
    private PaymentInfo payment;
    private BankAcnt acnt;

    @BeforeEach
    void openBank() throws Exception {
        TestBank.open("stubs/zsb-ledger.json");
        String json = Files.readString(Paths.get("example/payment.json"));
        payment = JSON.parseObject(json, PaymentInfo.class);
        // attach saves attachments under this batch number, so each test's attachments are its
        // own.
        payment.setBankBatchSeqID(Sequence.genSequence());
        acnt = JSON.parseObject(json, BankAcnt.class);
        EBContext.getContext().setBankAcnt(acnt);
    }

    @Test
    void paysAndQueriesStatus() throws Exception {
        // The pay's own reply leaves the payment SUBMITED, though the ledger settles it at once;
        // only the status query turns it SUCCESS.
        assertEquals(PaymentState.SUBMITED, pay(payment).getPaymentState());
        // The ledger debits the amount from both balances, so 28799.50 means 1200.50 left the
        // account's 30000.00; get(0) is the first currency the ledger lists for the account.
        assertEquals(new BigDecimal("28799.50"), new TodayBalanceImpl().doBiz(new BankBalanceRequest(acnt, LocalDate.now(), null))
                .getBalanceInfos().get(0).getCurrentBalance());
        assertEquals(PaymentState.SUCCESS, query(payment).getPaymentState());
    }

    @Test
    void paysWithImageAttachment(@TempDir Path dir) throws Exception {
        PayAttachment attachment = attach(Files.write(dir.resolve("scan.png"), new byte[]{1, 2, 3}));
        EBContext context = EBContext.getContext();
        assertEquals(PaymentState.SUBMITED, pay(payment).getPaymentState());
        // The pay must leave the same context object in place after uploading the attachment, and
        // the file id below shows that the upload happened.
        assertSame(context, EBContext.getContext());
        assertNotNull(attachment.getFileID());
    }

    @Test
    void shortBalanceFails() throws Exception {
        // One cent over the 30000.00 available makes the ledger refuse with payStatus 3, so both
        // the pay and the query report FAIL.
        payment.setAmount(new BigDecimal("30000.01"));
        PaymentInfo paid = pay(payment);
        assertEquals(PaymentState.FAIL, paid.getPaymentState());
        assertEquals("账户余额不足", paid.getBankResponseMsg());
        assertEquals(PaymentState.FAIL, query(payment).getPaymentState());
    }

    @Test
    void attachmentFailuresFailThePayment(@TempDir Path dir) throws Exception {
        // The empty file makes the upload fail; that attachment stays saved, so the next attach
        // leaves two for the batch and the pay is refused for having more than one.
        attach(Files.write(dir.resolve("empty.png"), new byte[0]));
        assertEquals("影像附件上传失败，上传文件为空。", payFailure());
        attach(Files.write(dir.resolve("second.png"), new byte[]{1}));
        assertEquals("仅支持上传1个影像附件。", payFailure());
    }

    @Test
    void overseasNameAndAddressChecks() {
        // The address is sized to 156 less the English account name's length, so name and address
        // come to 156, one over the 155 in the message.
        payment.setPayerAddress("A".repeat(160 - "China".length() - acnt.getEnAccName().length() + 1));
        assertEquals("账户户名与地址（payerAddress）合计长度不能超过155个字符。", payFailure());
        // Each step changes one field and puts the one that last failed right again, so every
        // assertion meets the next check alone.
        payment.setPayerAddress("杭州");
        assertEquals("账户户名与地址(payerAddress)不允许中文。", payFailure());
        payment.setPayerAddress("1 ROAD A/B");
        assertEquals("账户户名与地址（payerAddress）不得出现“&、/、-”等特殊字符。", payFailure());
        payment.setPayerAddress("1 ROAD");
        // Payee name plus address comes to 132, one over the 131 in the message.
        payment.setIncomeAddress("A".repeat(132 - payment.getIncomeAccName().length()));
        assertEquals("收款人户名与收款人地址合计长度不能超过131个字符。", payFailure());
        payment.setIncomeAddress("1 ROAD");
        payment.setDeclareFlag("");
        assertEquals("申报标识(declareFlag)必填。", payFailure());
    }

    @Test
    void codesAsTheyReachTheBank() throws Exception {
        List<Map<String, Object>> sent = new ArrayList<>();
        // The mock's default answer records the body of each four-argument send to
        // excross_commonForeignCurPay and then runs the real method, so the ledger still answers.
        try (MockedStatic<SdkInit> sdk = mockStatic(SdkInit.class, call -> {
            if (call.getArguments().length == 4 && "excross_commonForeignCurPay".equals(call.getArgument(0))) {
                sent.add(call.getArgument(3));
            }
            return call.callRealMethod();
        })) {
            // Three pays of the same payment: first as payment.json has it, then with the fee,
            // declaration, property and attribute inputs changed together, then changed again with
            // no fee type and no explanation; each body is checked below.
            pay(payment);
            payment.setPayerFeeType("02");
            payment.setDeclareFlag("2");
            payment.setPayProperty("2");
            payment.setPayAttribute("x");
            pay(payment);
            payment.setPayerFeeType(null);
            payment.setDeclareFlag("1");
            payment.setPayProperty("9");
            payment.setPayAttribute("Q");
            payment.setExplanation(null);
            pay(payment);
        }
        // C0001 is the customer id that the parameters' customerIDForWBPay gives the payer
        // account.
        assertEquals("C0001", sent.get(0).get("customerId"));
        assertCodes(sent.get(0), "OUR", "3310000101", "2", "A", "3");
        // With fee type 02 the body carries BEN and an empty fee account; with no fee type it
        // carries SHA, and no explanation gives an empty postscript.
        assertCodes(sent.get(1), "BEN", "", "0", "R", "1");
        assertCodes(sent.get(2), "SHA", "3310000101", "1", "O", "6");
        assertEquals("", sent.get(2).get("postscript"));
    }

    @Test
    void statusMapping() throws Exception {
        // 2 and 3 come from the bank in the tests above; an unknown tradeId is a bank error
        assertEquals("10004", query(payment).getBankResponseCode());
        assertEquals(PaymentState.UNKNOWN, payment.getPaymentState());
        for (String[] status : new String[][]{{"1", "SUBMITED"}, {"9", "UNKNOWN"}}) {
            String reply = "{resultcode:'000000',body:{payStatus:'" + status[0] + "',desc:'d'}}";
            // Only the status service's four-argument send gets the canned reply; the token
            // request still reaches the ledger. payStatus 1 is expected to give SUBMITED and 9
            // UNKNOWN.
            try (MockedStatic<SdkInit> sdk = mockStatic(SdkInit.class, call -> call.getArguments().length == 4
                    && "excross_queryCommForeignCurPayStatus".equals(call.getArgument(0)) ? reply : call.callRealMethod())) {
                assertEquals(PaymentState.valueOf(status[1]), query(payment).getPaymentState());
            }
        }
    }

    private PayAttachment attach(Path file) {
        PayAttachment attachment = new PayAttachment();
        attachment.setBankLoginID(EBContext.getContext().getBankLoginID());
        attachment.setBankBatchSeqID(payment.getBankBatchSeqID());
        attachment.setFilePath(file.toString());
        PayAttachmentService.getInstance().save(attachment);
        return attachment;
    }

    private PaymentInfo pay(PaymentInfo info) {
        return pay.pay(new BankPayRequest(acnt, Collections.singletonList(info))).getPaymentInfos().get(0);
    }

    private PaymentInfo query(PaymentInfo info) throws Exception {
        // The query class is built the way the example builds it, through its no-argument
        // constructor.
        return pay.defaultQueryClass().getDeclaredConstructor().newInstance()
                .query(new BankPayRequest(acnt, Collections.singletonList(info))).getPaymentInfos().get(0);
    }

    /** The reason a payment is refused before it reaches the bank. */
    private String payFailure() {
        // The refusal's reason is the cause's message, not the thrown exception's own.
        return assertThrows(RuntimeException.class, () -> pay(payment)).getCause().getMessage();
    }

    private static void assertCodes(Map<String, Object> body, String feeType, String feeAccNo, String repInfoCate, String amtType, String payType) {
        assertEquals(feeType, body.get("feeType"));
        assertEquals(feeAccNo, body.get("feeAccNo"));
        assertEquals(repInfoCate, body.get("repInfoCate"));
        assertEquals(amtType, body.get("amtType"));
        assertEquals(payType, body.get("payType"));
    }
}
