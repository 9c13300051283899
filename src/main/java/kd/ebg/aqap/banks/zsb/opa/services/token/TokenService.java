/*
 * Asks the bank for the token that its cross-border (excross_) services require.
 */
package kd.ebg.aqap.banks.zsb.opa.services.token;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

import kd.ebg.aqap.banks.zsb.opa.services.utils.SdkInit;
import kd.ebg.aqap.business.util.ShowTipUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.Sequence;

/**
 * Holds no state besides the instance, so each getToken asks the bank for a new token;
 * ExcrossQueryCommForeignCurPayStatus keeps one for its whole batch.
 */
public class TokenService {
    private static final TokenService instance = new TokenService();

    public static TokenService getInstance() {
        return instance;
    }

    public String getToken() {
        // Sent without a token, through the three-argument send.
        JSONObject root = JSON.parseObject(SdkInit.send("excross_getToken", Sequence.genSequence(), new HashMap<>(1)));
        String statusCode = root.getString("resultcode");
        // A result code other than 000000, compared ignoring case, throws a service exception
        // carrying the code and description, so the callers here send nothing without a token.
        if (!"000000".equalsIgnoreCase(statusCode)) {
            throw EBExceiptionUtil.serviceException(
                    ShowTipUtil.getResponseErrorTips(statusCode, root.getString("resultdesc")));
        }
        return root.getJSONObject("body").getString("token");
    }
}
