/*
 * Stand-in for China Zheshang Bank's SDK (com.czb.sap.sdk), which no registry serves; not the
 * bank's code. init sets a tenant up with the address of the bank's open API; this stand-in takes
 * that address as the path of a ledger file and plays the bank itself from it (LedgerBank).
 */
package com.czb.sap.sdk;

import com.czb.sap.sdk.inf.DownloadFileIn;
import com.czb.sap.sdk.inf.DownloadFileOut;
import com.czb.sap.sdk.inf.UploadFileIn;
import com.czb.sap.sdk.inf.UploadFileOut;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceBean {
    private static final Map<String, ServiceBean> SERVICES = new ConcurrentHashMap<>();

    private final LedgerBank bank;

    private ServiceBean(LedgerBank bank) {
        this.bank = bank;
    }

    public static void init(String tenantKey, String url) {
        SERVICES.put(tenantKey, new ServiceBean(new LedgerBank(url)));
    }

    public static ServiceBean getService(String tenantKey) {
        ServiceBean service = SERVICES.get(tenantKey);
        if (service == null) {
            throw new IllegalStateException("SDK not initialised for tenant " + tenantKey);
        }
        return service;
    }

    /** Sends a JSON body under a service name and answers the bank's reply {resultcode, resultdesc, body}. */
    public String send(String service, String traceNo, String token, String body) {
        return bank.answer(service, token, body);
    }

    public DownloadFileOut downloadFile(DownloadFileIn in) {
        DownloadFileOut out = new DownloadFileOut();
        out.setBody(bank.file(in.getFileid()));
        return out;
    }

    public UploadFileOut uploadFile(UploadFileIn in) {
        UploadFileOut out = new UploadFileOut();
        out.setFileid(bank.keep(in.getBody()));
        return out;
    }
}
