/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: the states of an
 * attachment's upload, by id; 0, the id of none, is an attachment not uploaded.
 */
package kd.ebg.aqap.common.entity.biz.status;

public enum AttachmentState {
    SUCCESS(1), FAIL(2);

    private final int id;

    AttachmentState(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
