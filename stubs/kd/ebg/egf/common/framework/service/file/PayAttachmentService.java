/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: the host's attachment
 * store, kept in memory.
 */
package kd.ebg.egf.common.framework.service.file;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import kd.ebg.egf.common.model.file.PayAttachment;

public class PayAttachmentService {
    private static final PayAttachmentService INSTANCE = new PayAttachmentService();

    private final List<PayAttachment> attachments = new CopyOnWriteArrayList<>();

    public static PayAttachmentService getInstance() {
        return INSTANCE;
    }

    public void save(PayAttachment attachment) {
        attachments.add(attachment);
    }

    public List<PayAttachment> findByBankBatchSeqId(String bankBatchSeqID) {
        return attachments.stream()
                .filter(attachment -> Objects.equals(bankBatchSeqID, attachment.getBankBatchSeqID()))
                .collect(Collectors.toList());
    }
}
