/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: the host's file helpers.
 */
package kd.ebg.egf.common.utils.file;

import java.io.File;

public class FileCommonUtils {

    public static File getFileByPath(String path) {
        return new File(path);
    }
}
