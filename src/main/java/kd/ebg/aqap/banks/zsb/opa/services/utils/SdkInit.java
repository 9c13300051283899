/*
 * Sets the bank's SDK up for the current bank login and sends requests through it. init hands the
 * SDK the bank's address from the login's parameters, once per login. send writes the body as JSON
 * under the service name and trace number (and token) and returns the bank's reply text,
 * {"resultcode", "resultdesc", "body"}, which the callers parse.
 */
package kd.ebg.aqap.banks.zsb.opa.services.utils;

import com.alibaba.fastjson.JSON;
import com.czb.sap.sdk.ServiceBean;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.ebg.aqap.banks.zsb.opa.ZsbOpaMetaDataImpl;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;

public class SdkInit {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(SdkInit.class);
    private static final Set<String> initialised = new HashSet<>();

    public static synchronized void init() {
        String tenantKey = getTenantKey();
        if (!initialised.contains(tenantKey)) {
            ServiceBean.init(tenantKey, RequestContextUtils.getBankParameterValue(ZsbOpaMetaDataImpl.sdkUrl));
            initialised.add(tenantKey);
        }
    }

    /** The SDK knows each bank login as a tenant. */
    public static String getTenantKey() {
        return EBContext.getContext().getBankLoginID();
    }

    public static String send(String service, String traceNo, Map<String, Object> body) {
        return send(service, traceNo, null, body);
    }

    public static String send(String service, String traceNo, String token, Map<String, Object> body) {
        String request = JSON.toJSONString(body);
        logger.info("浙商银行请求 {} {}：{}", service, traceNo, request);
        String response = ServiceBean.getService(getTenantKey()).send(service, traceNo, token, request);
        logger.info("浙商银行响应 {} {}：{}", service, traceNo, response);
        return response;
    }
}
