/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: attachments with the
 * state of their upload.
 */
package kd.ebg.aqap.business.payment.bank;

import java.util.List;

import kd.ebg.egf.common.model.file.PayAttachment;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class BankAttachmentResponse {
    private List<PayAttachment> payAttachments;
}
