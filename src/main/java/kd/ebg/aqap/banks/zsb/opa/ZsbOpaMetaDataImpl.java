/*
 * The names of the bank parameters that a ZSB open-API bank login holds in the host, read through
 * RequestContextUtils.getBankParameterValue.
 */
package kd.ebg.aqap.banks.zsb.opa;

public class ZsbOpaMetaDataImpl {
    /** 等待获取银行账务明细文件的时间（毫秒） */
    public static final String waiting4Data = "waiting4Data";
    /** 浙商银行开放平台地址，交给SDK */
    public static final String sdkUrl = "sdkUrl";
    /** 跨境外币付款的客户号：账号=客户号，多个以逗号分隔 */
    public static final String customerIDForWBPay = "customerIDForWBPay";
}
