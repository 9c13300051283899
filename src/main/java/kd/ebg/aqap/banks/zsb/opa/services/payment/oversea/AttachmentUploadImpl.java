/*
 * Uploads a payment's image attachments to the bank through the SDK. Each attachment is marked
 * SUCCESS with the file id the bank gave, or FAIL with the bank's message.
 */
package kd.ebg.aqap.banks.zsb.opa.services.payment.oversea;

import com.czb.sap.sdk.ServiceBean;
import com.czb.sap.sdk.inf.UploadFileIn;

import java.nio.file.Files;
import java.nio.file.Paths;

import kd.ebg.aqap.banks.zsb.opa.services.utils.SdkInit;
import kd.ebg.aqap.business.payment.bank.BankAttachmentRequest;
import kd.ebg.aqap.business.payment.bank.BankAttachmentResponse;
import kd.ebg.aqap.common.entity.biz.status.AttachmentState;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.file.PayAttachment;
import kd.ebg.egf.common.utils.Sequence;

public class AttachmentUploadImpl {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(AttachmentUploadImpl.class);

    /**
     * Initialises the SDK for the current login before any upload, since the service is looked up
     * by that login's tenant key. Each attachment gets its own trace number and is read whole into
     * memory. An unreadable file or a failed upload is logged and marked on that attachment only,
     * and the loop goes on. The response wraps the request's own list, so callers see the changes
     * on the objects they passed.
     */
    public BankAttachmentResponse doBiz(BankAttachmentRequest request) {
        SdkInit.init();
        for (PayAttachment payAttachment : request.getPayAttachments()) {
            try {
                UploadFileIn upFile = new UploadFileIn();
                upFile.setTraceno(Sequence.genSequence());
                upFile.setBody(Files.readAllBytes(Paths.get(payAttachment.getFilePath())));
                payAttachment.setFileID(ServiceBean.getService(SdkInit.getTenantKey()).uploadFile(upFile).getFileid());
                payAttachment.setStatus(AttachmentState.SUCCESS.getId());
            } catch (Exception e) {
                logger.error("影像附件上传失败", e);
                payAttachment.setStatus(AttachmentState.FAIL.getId());
                payAttachment.setBankMsg(e.getMessage());
            }
        }
        return new BankAttachmentResponse(request.getPayAttachments());
    }
}
