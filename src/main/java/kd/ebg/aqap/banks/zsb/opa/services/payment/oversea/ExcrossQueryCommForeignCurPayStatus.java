/*
 * Queries the status of cross-border foreign-currency payments sent by ExcrossCommonForeignCurPay,
 * by their tradeId. The reply maps as that class's parse does, except that payStatus 2 is final
 * here: 1 SUBMITED, 2 SUCCESS, 3 FAIL, anything else, or a result code other than 000000, UNKNOWN.
 */
package kd.ebg.aqap.banks.zsb.opa.services.payment.oversea;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.banks.zsb.opa.services.token.TokenService;
import kd.ebg.aqap.banks.zsb.opa.services.utils.SdkInit;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.Sequence;

public class ExcrossQueryCommForeignCurPayStatus implements IQueryPay {

    /**
     * One token, fetched once, serves every payment in the request; if TokenService throws, no
     * payment is updated. Each payment is then asked about separately, with its bankDetailSeqId
     * sent as the tradeId.
     */
    @Override
    public EBBankPayResponse query(BankPayRequest request) {
        SdkInit.init();
        String token = TokenService.getInstance().getToken();
        for (PaymentInfo info : request.getPaymentInfos()) {
            Map<String, Object> body = new HashMap<>(1);
            body.put("tradeId", info.getBankDetailSeqId());
            String rsp = SdkInit.send("excross_queryCommForeignCurPayStatus", Sequence.genSequence(), token, body);
            JSONObject root = JSONObject.parseObject(rsp);
            String statusCode = root.getString("resultcode");
            List<PaymentInfo> paymentInfos = Collections.singletonList(info);
            // Any result code but 000000 leaves that payment UNKNOWN, with the bank's code and
            // description, and moves on to the next; for example, PaymentTest's unpaid tradeId
            // gives code 10004 and UNKNOWN.
            if (!"000000".equals(statusCode)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", statusCode, root.getString("resultdesc"));
                continue;
            }
            JSONObject result = root.getJSONObject("body");
            // The raw payStatus is stored as the bank response code and desc as the message,
            // whatever state they map to.
            String status = result.getString("payStatus");
            String desc = result.getString("desc");
            // Starts as UNKNOWN, so a payStatus matched by none of the branches below, such as 9,
            // stays UNKNOWN.
            PaymentState state = PaymentState.UNKNOWN;
            if ("1".equals(status)) {
                state = PaymentState.SUBMITED;
            } else if ("2".equals(status)) {
                state = PaymentState.SUCCESS;
            } else if ("3".equals(status)) {
                state = PaymentState.FAIL;
            }
            // The list of one keeps the update to this payment; the response below returns the
            // request's infos, changed in place.
            EBGBusinessUtils.setPaymentState(paymentInfos, state, "", status, desc);
        }
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}
