/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: the transactions a query
 * gives.
 */
package kd.ebg.aqap.business.detail.bank;

import java.util.List;

import kd.ebg.aqap.common.model.DetailInfo;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class EBBankDetailResponse {
    private List<DetailInfo> details;
}
