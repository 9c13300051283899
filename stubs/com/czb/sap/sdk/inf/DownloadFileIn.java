/*
 * Stand-in for China Zheshang Bank's SDK (com.czb.sap.sdk), which no registry serves; not the
 * bank's code: a file transfer's request.
 */
package com.czb.sap.sdk.inf;

import lombok.Data;

@Data
public class DownloadFileIn {
    private String traceno;
    private String fileid;
}
