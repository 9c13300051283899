/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: a payment's attachment in
 * the host's store, with the file id and state of its upload to the bank.
 */
package kd.ebg.egf.common.model.file;

import lombok.Data;

@Data
public class PayAttachment {
    private String customID;
    private String bankVersionID;
    private String bankLoginID;
    private String bankBatchSeqID;
    private String filePath;
    private String fileID;
    private String bankMsg;
    private int status;
}
