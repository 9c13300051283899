/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: attachments to upload to
 * the bank.
 */
package kd.ebg.aqap.business.payment.bank;

import java.util.List;

import kd.ebg.egf.common.model.file.PayAttachment;
import lombok.Data;

@Data
public class BankAttachmentRequest {
    private List<PayAttachment> payAttachments;
}
