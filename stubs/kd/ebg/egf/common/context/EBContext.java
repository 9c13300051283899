/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: the context of one
 * request, held per thread, with the parameters of its bank login. The host keeps each bank login's
 * parameters; initParameter() loads those of the current context's login.
 */
package kd.ebg.egf.common.context;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.egf.common.model.bank.BankAcnt;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Builder
public class EBContext {
    private static final ThreadLocal<EBContext> CURRENT = new ThreadLocal<>();
    private static final Map<String, Map<String, String>> BANK_PARAMETERS = new ConcurrentHashMap<>();

    private long createTime;
    private String customID;
    private String logRequestSeqID;
    private String bizName;
    private String subBizName;
    private String bankVersionID;
    private String bankLoginID;
    private String logBizSeqID;
    private String bizSeqID;
    private String requestSeqID;
    private String loggerBatchNo;
    private String loggerDetailNo;
    private String loggerBankNo;
    private BankAcnt bankAcnt;
    private Throwable throwableAfterSend;
    private Map<String, String> parameters;

    public static EBContext getContext() {
        return CURRENT.get();
    }

    public static void setContext(EBContext context) {
        CURRENT.set(context);
    }

    public static void setBankParameters(String bankLoginID, Map<String, String> parameters) {
        BANK_PARAMETERS.put(bankLoginID, parameters);
    }

    public static void initParameter() {
        EBContext context = getContext();
        context.setParameters(BANK_PARAMETERS.getOrDefault(context.getBankLoginID(), Collections.emptyMap()));
    }
}
