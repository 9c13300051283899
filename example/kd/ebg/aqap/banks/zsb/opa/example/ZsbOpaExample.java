/*
 * Plays the bank-gateway host's part, the way a user starts each job of the plug-in: it hands the
 * host one bank login's parameters, sets up the host's context for that login and calls the
 * plug-in's service.
 *   balance ACCNO [END_DATE]                    TodayBalanceImpl
 *   detail ACCNO START_DATE END_DATE [CURRENCY]  DetailImpl
 *   pay PAYMENT_JSON [IMAGE_FILE]               ExcrossCommonForeignCurPay, then its status query
 * Dates are yyyy-MM-dd. The parameters come from example/bank.properties, or the file that
 * -Dbank.parameters=FILE names.
 */
package kd.ebg.aqap.banks.zsb.opa.example;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import kd.ebg.aqap.banks.zsb.opa.services.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.zsb.opa.services.detail.DetailImpl;
import kd.ebg.aqap.banks.zsb.opa.services.payment.oversea.ExcrossCommonForeignCurPay;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.service.file.PayAttachmentService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.file.PayAttachment;

/**
 * Runs as a command-line program: main loads the bank parameters, logs in under one fixed login
 * id, then run picks the job from the arguments; any exception ends the process with exit status
 * 1.
 */
public class ZsbOpaExample {
    /**
     * Serves as the login id and the custom id, and through SdkInit.getTenantKey as the SDK
     * tenant, so the context, the bank parameters and the SDK all go by this one name.
     */
    private static final String BANK_LOGIN_ID = "zsb_opa_example";

    public static void main(String[] args) {
        try {
            Properties parameters = new Properties();
            // The bank.parameters system property overrides the default path, which is resolved
            // against the working directory; a missing or unreadable file ends the run through the
            // catch below.
            try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty("bank.parameters", "example/bank.properties")))) {
                parameters.load(reader);
            }
            // login has to come first, because the services read the login's parameters and
            // context, and run sets neither up.
            login(BANK_LOGIN_ID, Maps.fromProperties(parameters));
            run(args);
        } catch (Exception e) {
            // Puts the whole cause chain on one line, for example "error: outer <- inner", so a
            // reason held only in a cause still shows.
            StringBuilder message = new StringBuilder("error: " + e.getMessage());
            for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                message.append(" <- ").append(cause.getMessage());
            }
            System.err.println(message);
            System.exit(1);
        }
    }

    /** Hands the host a bank login's parameters and sets up the context the host gives a plug-in for it. */
    public static void login(String bankLoginID, Map<String, String> parameters) {
        // Stores the parameters under the login id, then builds a context whose bankLoginID and
        // customID name the same login and whose bankVersionID is the fixed ZSB_OPA; initParameter
        // is called only once both are in place.
        EBContext.setBankParameters(bankLoginID, parameters);
        EBContext.setContext(EBContext.builder().createTime(System.currentTimeMillis())
                .customID(bankLoginID).bankVersionID("ZSB_OPA").bankLoginID(bankLoginID).build());
        EBContext.initParameter();
    }

    private static void run(String[] args) throws Exception {
        // args[0] counts as the job only when at least one more argument follows it, so "balance"
        // on its own falls through to the usage error.
        String job = args.length > 1 ? args[0] : "";
        BankAcnt acnt = new BankAcnt();
        if (job.equals("balance")) {
            acnt.setAccNo(args[1]);
            // Without an end date, the balance is asked for today.
            LocalDate endDate = args.length > 2 ? LocalDate.parse(args[2]) : LocalDate.now();
            for (BalanceInfo info : new TodayBalanceImpl().doBiz(new BankBalanceRequest(acnt, endDate, null)).getBalanceInfos()) {
                System.out.printf("%s current=%s available=%s lastDayAvailable=%s time=%s%n", info.getCurrency(),
                        info.getCurrentBalance(), info.getAvailableBalance(), info.getLastDayAvlBalance(), info.getBalanceDateTime());
            }
        } else if (job.equals("detail") && args.length > 3) {
            acnt.setAccNo(args[1]);
            BankDetailRequest request = new BankDetailRequest(acnt, LocalDate.parse(args[2]), LocalDate.parse(args[3]),
                    args.length > 4 ? args[4] : null);
            DetailImpl detailImpl = new DetailImpl();
            // An end date before today takes the history query, and any other date takes the
            // current-day one; for example, an end date of yesterday goes to hisDetail, and
            // today's goes to detail.
            EBBankDetailResponse response = request.getEndDate().isBefore(LocalDate.now())
                    ? detailImpl.hisDetail(request) : detailImpl.detail(request);
            for (DetailInfo info : response.getDetails()) {
                System.out.printf("%s debit=%s credit=%s balance=%s %s opp=%s %s receipt=%s paySeq=%s explanation=%s%n",
                        info.getTransTime(), info.getDebitAmount(), info.getCreditAmount(), info.getBalance(), info.getCurrency(),
                        info.getOppAccNo(), info.getOppAccName(), info.getReceiptNo(), info.getPayBankDetailSeqID(), info.getExplanation());
            }
        } else if (job.equals("pay")) {
            // The same JSON is parsed twice, here as the payment and below as the payer account,
            // so one file has to carry both sets of fields.
            String json = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
            PaymentInfo payment = JSON.parseObject(json, PaymentInfo.class);
            // An image file given after the JSON is saved before the pay, under this login and the
            // payment's bankBatchSeqID.
            if (args.length > 2) {
                PayAttachment attachment = new PayAttachment();
                attachment.setCustomID(EBContext.getContext().getCustomID());
                attachment.setBankVersionID(EBContext.getContext().getBankVersionID());
                attachment.setBankLoginID(EBContext.getContext().getBankLoginID());
                attachment.setBankBatchSeqID(payment.getBankBatchSeqID());
                attachment.setFilePath(args[2]);
                PayAttachmentService.getInstance().save(attachment);
            }
            acnt = JSON.parseObject(json, BankAcnt.class);
            // The payer account goes into the context before the pay, as PaymentTest also does.
            EBContext.getContext().setBankAcnt(acnt);
            BankPayRequest request = new BankPayRequest(acnt, Collections.singletonList(payment));
            ExcrossCommonForeignCurPay pay = new ExcrossCommonForeignCurPay();
            EBBankPayResponse response = pay.pay(request);
            // When the pay returns null, the throwable that the context recorded after sending is
            // printed instead.
            if (response == null) {
                System.out.println("pay: " + EBContext.getContext().getThrowableAfterSend());
            } else {
                print("pay", response);
            }
            // The status query runs even after a null pay response. Its class comes from the pay's
            // defaultQueryClass and is built through its no-argument constructor, so that class
            // needs one.
            print("status", pay.defaultQueryClass().getDeclaredConstructor().newInstance().query(request));
        } else {
            throw new IllegalArgumentException("usage: balance ACCNO [END_DATE] | detail ACCNO START_DATE END_DATE [CURRENCY]"
                    + " | pay PAYMENT_JSON [IMAGE_FILE]");
        }
    }

    /**
     * Prints one line per payment, headed by the step name, pay or status.
     */
    private static void print(String step, EBBankPayResponse response) {
        for (PaymentInfo info : response.getPaymentInfos()) {
            System.out.printf("%s %s: state=%s code=%s message=%s%n", step, info.getBankDetailSeqId(), info.getPaymentState(),
                    info.getBankResponseCode(), info.getBankResponseMsg());
        }
    }
}
