/*
 * Builds one cross-border foreign-currency payment as a key/value body, sends it to the bank
 * operation "excross_commonForeignCurPay" and maps the JSON reply onto payment states. pay() takes
 * the first PaymentInfo and resolves the payer and payee countries. It checks names, addresses and
 * postscripts against length and character rules chosen by the settlement method, and turns
 * internal codes for fee, declaration, pay property and pay attribute into bank codes. When one
 * image attachment exists, pay() uploads it first to get a fileId. That upload swaps the current
 * EBContext, so pay() saves the context before it and restores it after. Failures while building
 * the body become pay-fail exceptions, while failures during sending are recorded on the context
 * and pay() returns null.
 */
package kd.ebg.aqap.banks.zsb.opa.services.payment.oversea;

import com.alibaba.fastjson.JSONObject;

import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.zsb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.zsb.opa.services.token.TokenService;
import kd.ebg.aqap.banks.zsb.opa.services.utils.SdkInit;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankAttachmentRequest;
import kd.ebg.aqap.business.payment.bank.BankAttachmentResponse;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.AttachmentState;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.ISOCountryUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.CountryISOCode;
import kd.ebg.egf.common.framework.service.file.PayAttachmentService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.file.PayAttachment;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;

public class ExcrossCommonForeignCurPay extends AbstractPayImpl implements IPay {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ExcrossCommonForeignCurPay.class);

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // Status polling for payments sent here is done by ExcrossQueryCommForeignCurPayStatus.
        return ExcrossQueryCommForeignCurPayStatus.class;
    }

    @Override
    public EBBankPayResponse pay(BankPayRequest request) {
        try {
            // The SDK is initialised here, before the SdkInit.send call near the end of this
            // method.
            SdkInit.init();
            List<PaymentInfo> paymentInfos = request.getPaymentInfos();
            BankAcnt payerAccount = request.getAcnt();
            // Only the first PaymentInfo is sent and any others in the list are ignored; an empty
            // list throws here and surfaces as the pay-fail exception from the outer catch.
            PaymentInfo info = paymentInfos.get(0);
            Map<String, Object> body = new HashMap<>(32);
            // 收款方类型
            String payeeBankFlag = info.getSettlementMethod();
            // 收款方国家地区
            CountryISOCode payeeCode = getOrThrow(info.getIncomeCountry(), ResManager.loadKDString("收款方国家地区(incomeCountry)必填。", "ExcrossCommonForeignCurPay_0", "ebg-aqap-banks-zsb-opa"));
            logger.info("付款方账号所在国家地区 {}", info.getAccCountry());
            // 付款方账户国家地区
            CountryISOCode payerCode = getOrThrow(info.getAccCountry(), ResManager.loadKDString("付款方账户国家地区必填。", "ExcrossCommonForeignCurPay_1", "ebg-aqap-banks-zsb-opa"));

            // Settlement method "0" selects the overseas rules, both for the payer block below and
            // for the payee branch further down.
            boolean isOversea = "0".equalsIgnoreCase(payeeBankFlag);

            body.put("tradeId", info.getBankDetailSeqId());
            body.put("customerId", BankBusinessConfig.getCustomerIDForWBPay(info.getAccNo()));
            // 付款币种
            String txCcy = info.getPayCurrency();
            // Only ISO currency codes are mapped to the bank's code; any other value is sent
            // unchanged.
            if (CurrencyUtils.isISOCurrency(info.getPayCurrency())){
                txCcy = CurrencyUtils.convert2Bank(info.getPayCurrency());
            }
            body.put("txCcy", txCcy);
            body.put("txAmt", info.getAmount().toPlainString());
            // 付款方机构代码
            body.put("payerOrgCode", "");
            // 付款账号
            body.put("payerAccNo", info.getAccNo());
            // Only payer accounts whose number starts with "FT" send payerAccCcy and feeAccNoCcy;
            // for other accounts the keys are left out of the body entirely.
            if (info.getAccNo().startsWith("FT")){
                String currency = info.getExchangeCurrency();
                String feeAccNoCcy = info.getPayerFeeCurrency();
                // An empty fee currency is sent as an empty string instead of being converted.
                if (StringUtils.isEmpty(feeAccNoCcy)){
                    feeAccNoCcy = "";
                } else {
                    feeAccNoCcy = CurrencyUtils.convert2Bank(feeAccNoCcy);
                }
                if (StringUtils.isEmpty(currency)){
                    currency = payerAccount.getCurrency();
                }
                currency = CurrencyUtils.convert2Bank(currency);
                // For a cross-currency payment the account currency is the exchange currency, or
                // the account's own currency when none is given. Example: no exchange currency,
                // isDiffCurrency true, so payerAccCcy is the bank code of the account currency;
                // when isDiffCurrency is false, payerAccCcy is simply txCcy.
                body.put("payerAccCcy", info.isDiffCurrency() ? currency : txCcy);
                body.put("feeAccNoCcy", feeAccNoCcy);
            }
            body.put("subPayerAccNo", "");
            String zhAccName = info.getAccName();
            // The English account name falls back to the Chinese name when it is empty, so the
            // checks below can still reject it for containing Chinese.
            String enAccName = ensureNonNull(payerAccount.getEnAccName(), zhAccName);
            if (!info.is2SameBank() && isOversea) {
                // The name and address share a budget of 160 characters minus the length of the
                // country's English name. Example: a 5-character country name leaves 155, so a
                // 100-character name plus a 56-character address (156) is rejected.
                int totalLength = 160 - payerCode.getSimpleEn().length();
                if (enAccName.length() + info.getPayerAddress().length() > totalLength) {
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("账户户名与地址（payerAddress）合计长度不能超过%s个字符。", "ExcrossCommonForeignCurPay_2", "ebg-aqap-banks-zsb-opa"), totalLength));
                }
                // The name and address are checked together, so Chinese text in either one fails;
                // a null payer address throws before this check and ends in the outer catch.
                if (containsChinese(enAccName + info.getPayerAddress())) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("账户户名与地址(payerAddress)不允许中文。", "ExcrossCommonForeignCurPay_3", "ebg-aqap-banks-zsb-opa"));
                }
                String appendStr = enAccName + info.getPayerAddress();
                // Values that fail this check are rejected, not cleaned up.
                if (appendStr.contains("&") || appendStr.contains("/") || appendStr.contains("-")){
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("账户户名与地址（payerAddress）不得出现“&、/、-”等特殊字符。", "ExcrossCommonForeignCurPay_4", "ebg-aqap-banks-zsb-opa"));
                }
                body.put("payerName", enAccName);
                body.put("payerAddress", info.getPayerAddress());
                // Locale.ENGLISH keeps the upper-casing independent of the server's default
                // locale.
                body.put("payerCountry", payerCode.getSimpleEn().toUpperCase(Locale.ENGLISH));
            } else {
                // Domestic or same-bank payments send only the Chinese name, cut to 60 characters,
                // and leave the address and country blank.
                body.put("payerName", limitLength(zhAccName, 60));
                body.put("payerAddress", "");
                body.put("payerCountry", "");
            }
            // 账务日期
            body.put("tradeDate", info.getBookingTime().format(DateTimeFormatter.BASIC_ISO_DATE));
            body.put("shareAccNo", "");
            body.put("payeeBankNameId", payeeBankFlag);
            // 收款账号
            body.put("payeeAccNo", info.getIncomeAccNo());
            String incomeAccName = info.getIncomeAccName();

            String incomeAddress = info.getIncomeAddress();
            body.put("payeeBankSwiftBic", info.getIncomeSwiftCode());
            // There are three payee layouts: "0" for overseas, "1", and any other method, which
            // sends only a name and a postscript.
            if ("0".equalsIgnoreCase(payeeBankFlag)) {
                int totalLength = 131;
                // Here an over-long value is rejected rather than truncated. Example: a
                // 80-character name plus a 52-character address is 132 and fails the 131 limit.
                if (incomeAccName.length() + incomeAddress.length() > totalLength) {
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("收款人户名与收款人地址合计长度不能超过%s个字符。", "ExcrossCommonForeignCurPay_5", "ebg-aqap-banks-zsb-opa"), totalLength));
                }
                body.put("payeeEnglishName", incomeAccName);
                body.put("payeeEnglishAddress", incomeAddress);
                body.put("recvCountry", payeeCode.getSimpleEn());
                body.put("payeeBankNameAndAddr", "");
                body.put("payeeLocalBankno", info.getIncomeBankLocalClearingCode());
                body.put("payeeBankAccNo", "");
                body.put("midTransBank", "");
                // The error text also mentions full-width characters at certain positions, but the
                // check is only containsChinese; a null explanation is checked as "", as limitLength
                // sends it.
                if (containsChinese(ensureNonNull(info.getExplanation(), ""))) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("附言不允许包含中文且第36，71，106位字符不可以为全角字符。", "ExcrossCommonForeignCurPay_6", "ebg-aqap-banks-zsb-opa"));
                }
                body.put("postscript", limitLength(info.getExplanation(), 140));
            } else if ("1".equalsIgnoreCase(payeeBankFlag)) {
                // In this branch fields are silently truncated: 60 for the name, 63 for the
                // address and 132 for the postscript.
                body.put("oppUser", limitLength(incomeAccName, 60));
                body.put("payeeAddress", limitLength(incomeAddress, 63));
                body.put("payeeBankName", "");
                body.put("postscript", limitLength(info.getExplanation(), 132));
                body.put("businessType", info.getBusinessTypeCode());
                body.put("payerAccProperty", "");
            } else {
                body.put("oppUser", limitLength(incomeAccName, 60));
                body.put("postscript", limitLength(info.getExplanation(), 60));
            }
            // Same-bank payments send no fee type and no fee account.
            if (info.is2SameBank()) {
                body.put("feeType", "");
                body.put("feeAccNo", "");
            } else {
                body.put("feeAccNo", info.getPayerFeeAccNo());
                String feeType;
                // "01" maps to OUR, "02" to BEN, which also clears the fee account set just above,
                // and anything else, including null, maps to SHA.
                if ("01".equalsIgnoreCase(info.getPayerFeeType())) {
                    feeType = "OUR";
                } else if ("02".equalsIgnoreCase(info.getPayerFeeType())) {
                    feeType = "BEN";
                    body.put("feeAccNo", "");
                } else {
                    feeType = "SHA";
                }
                body.put("feeType", feeType);
            }
            if (StringUtils.isEmpty(info.getDeclareFlag())){
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("申报标识(declareFlag)必填。", "ExcrossCommonForeignCurPay_7", "ebg-aqap-banks-zsb-opa"));
            }
            // The declare flag is checked for emptiness first because convertDeclareFlag would
            // throw on null.
            body.put("repInfoCate", convertDeclareFlag(info.getDeclareFlag()));
            body.put("isRef", info.isBondGoodsFlag() ? "Y" : "N");
            body.put("tx1Code", info.getTxCode());
            // The whole amount is reported under the first transaction code, and the second
            // transaction slot is left blank.
            body.put("tx1Amt", info.getAmount().toPlainString());
            body.put("tx1Rem", info.getTxPostscript());
            body.put("tx2Code", "");
            body.put("tx2Amt", "");
            body.put("tx2Rem", "");
            // A missing contract or invoice number is sent as "N/A", while a missing registration
            // number is sent as an empty string.
            String contractNo = ensureNonNull(info.getContractNo(), "N/A");
            String invoiceNo = ensureNonNull(info.getInvoiceNo(), "N/A");
            body.put("contrNo", contractNo);
            body.put("invoiNo", invoiceNo);
            body.put("regNo", ensureNonNull(info.getAuthFileNo(), ""));
            body.put("crtUser", info.getApplyName());
            body.put("inptelc", info.getApplyPhone());
            // Pay property "1" maps to P, "0" to A and "2" to R; any other value, including null,
            // maps to O.
            String pay_type = "O";
            if ("1".equalsIgnoreCase(info.getPayProperty())) {
                pay_type = "P";
            } else if ("0".equalsIgnoreCase(info.getPayProperty())) {
                pay_type = "A";
            } else if ("2".equalsIgnoreCase(info.getPayProperty())) {
                pay_type = "R";
            }
            body.put("amtType", pay_type);
            // The country sent here is the payer's eChart3 code, not its English name as used for
            // payerCountry.
            body.put("country", payerCode.geteChart3());
            // Pay attribute D maps to 3, E to 2, M to 5 and X to 1, matched without regard to
            // case; anything else maps to 6.
            String payAttribute = "6";
            if ("D".equalsIgnoreCase(info.getPayAttribute())) {
                payAttribute = "3";
            } else if ("E".equalsIgnoreCase(info.getPayAttribute())) {
                payAttribute = "2";
            } else if ("M".equalsIgnoreCase(info.getPayAttribute())) {
                payAttribute = "5";
            } else if ("X".equalsIgnoreCase(info.getPayAttribute())) {
                payAttribute = "1";
            }
            body.put("payType", payAttribute);
            // 影像附件，上传后返回fileId
            String fileId = "";
            // Attachments are looked up by batch sequence ID, and at most one is allowed.
            List<PayAttachment> payAttachments = PayAttachmentService.getInstance().findByBankBatchSeqId(info.getBankBatchSeqID());
            if (payAttachments.size() > 1) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("仅支持上传1个影像附件。", "ExcrossCommonForeignCurPay_8", "ebg-aqap-banks-zsb-opa"));
            }
            if (!payAttachments.isEmpty()) {
                // newAttachmentRequest replaces the current EBContext with one built for the
                // upload, so the payment context is saved here and put back right after doBiz,
                // even when the upload throws, before the token and send steps use it.
                EBContext context = EBContext.getContext();
                BankAttachmentResponse attachmentResponse;
                try {
                    attachmentResponse = new AttachmentUploadImpl().doBiz(newAttachmentRequest(payAttachments, info));
                } finally {
                    EBContext.setContext(context);
                }
                PayAttachment payAttachment = attachmentResponse.getPayAttachments().get(0);
                // A FAIL status reports the bank's message; any other non-success status gets a
                // generic upload-failed message.
                if (payAttachment.getStatus() != AttachmentState.SUCCESS.getId()) {
                    if (payAttachment.getStatus() == AttachmentState.FAIL.getId()){
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("影像附件上传失败，%s。", "ExcrossCommonForeignCurPay_9", "ebg-aqap-banks-zsb-opa"), payAttachment.getBankMsg()));
                    }
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("影像附件上传失败。", "ExcrossCommonForeignCurPay_10", "ebg-aqap-banks-zsb-opa"));
                }
                fileId = attachmentResponse.getPayAttachments().get(0).getFileID();
            }
            body.put("fileId", fileId);
            body.put("rmk1", "");
            body.put("rmk2", "");
            body.put("rmk3", ensureNonNull(info.getOrigDeclNo(), ""));
            String token = TokenService.getInstance().getToken();
            // Errors from send or parse are kept apart from the outer catch: they are attached to
            // the restored payment context and the method returns null instead of a response.
            try {
                String rsp = SdkInit.send("excross_commonForeignCurPay", info.getBankDetailSeqId(), token, body);
                return parse(request, rsp);
            } catch (Throwable t) {
                EBContext.getContext().setThrowableAfterSend(t);
                return null;
            }
        } catch (Exception e) {
            // Any exception thrown before sending, including the validation failures above, is
            // rewrapped as a pay-fail exception.
            throw EBExceiptionUtil.payFailException(ResManager.loadKDString("打包银行付款请求报文出现异常。", "PayImpl_5", "ebg-aqap-banks-zsb-opa"), e);
        }
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        JSONObject root = JSONObject.parseObject(rspStr);
        String statusCode = root.getString("resultcode");
        String statusDesc = root.getString("resultdesc");
        if (!"000000".equals(statusCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", statusCode, statusDesc);
            return new EBBankPayResponse(paymentInfos);
        }
        JSONObject body = root.getJSONObject("body");
        String status = body.getString("payStatus");
        String desc = body.getString("desc");
        if ("1".equals(status) || "2".equals(status)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", status, desc);
        } else if ("3".equals(status)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", status, desc);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", status, desc);
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // This matches the operation name pay() passes to SdkInit.send.
        return "excross_commonForeignCurPay";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    /**
     * Both null and empty input return the default, as far as StringUtils.isEmpty treats them as
     * empty; a non-empty value is returned as it is.
     */
    public String ensureNonNull(String s, String defaultStr) {
        if (StringUtils.isEmpty(s)) {
            return defaultStr;
        }
        return s;
    }

    public boolean containsChinese(String str) {
        // This matches any single character in U+4E00 to U+9FA5 or one of the listed full-width
        // punctuation marks. The pattern is compiled on every call, and a null argument throws
        // from matcher.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5！，。（）《》“”？：；【】]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * Empty input becomes "", and longer text keeps its first limit UTF-16 units. Example:
     * "ABCDEFG" with a limit of 3 gives "ABC", while "AB" with 3 stays "AB".
     */
    public String limitLength(String str, int limit) {
        if (StringUtils.isEmpty(str)) {
            return "";
        }
        return str.substring(0, Math.min(limit, str.length()));
    }

    public CountryISOCode getOrThrow(String country, String message) {
        CountryISOCode code = ISOCountryUtils.getInstance().getCountryInfoByName(country);
        if (null == code) {
            code = ISOCountryUtils.getInstance().getCountryInfo(country);
        }
        if (code == null) {
            throw EBExceiptionUtil.serviceException(message);
        }
        return code;
    }

    /**
     * Builds a fresh EBContext for the upload: the batch sequence ID is used for the log fields,
     * new sequences are generated for the other IDs and the bank account is empty. The context is
     * installed as current and its parameters initialised, so the caller must restore its own
     * context afterwards. Only the first attachment supplies context data, but the whole list is
     * put on the request.
     */
    public BankAttachmentRequest newAttachmentRequest(List<PayAttachment> payAttachments, PaymentInfo paymentInfo){
        PayAttachment payAttachment = payAttachments.get(0);
        EBContext context = EBContext.builder().createTime(System.currentTimeMillis())
                .customID(payAttachment.getCustomID())
                .logRequestSeqID(paymentInfo.getBankBatchSeqID())
                .bizName("attachmentUpload")
                .subBizName("attachmentUpload")
                .bankVersionID(payAttachment.getBankVersionID())
                .bankLoginID(payAttachment.getBankLoginID())
                .logBizSeqID(paymentInfo.getBankBatchSeqID())
                .bizSeqID(Sequence.genSequence())
                .requestSeqID(Sequence.genSequence())
                .loggerBatchNo(paymentInfo.getBankBatchSeqID())
                .loggerDetailNo(Sequence.genSequence())
                .loggerBankNo(Sequence.genSequence())
                .build();
        BankAcnt bankAcnt = new BankAcnt();
        context.setBankAcnt(bankAcnt);
        EBContext.setContext(context);
        EBContext.initParameter();
        BankAttachmentRequest bankAttachmentRequest = new BankAttachmentRequest();
        bankAttachmentRequest.setPayAttachments(payAttachments);
        return bankAttachmentRequest;
    }

    /**
     * "0" and "2" are swapped and every other value becomes "1". Example: "0" gives "2", "2" gives
     * "0", and "1" or "9" gives "1".
     */
    public String convertDeclareFlag(String ebgFlag){
        switch (ebgFlag){
            case "0" : return "2";
            case "2" : return "0";
        }
        return "1";
    }
}
