/*
 * Fetches account transaction details from the bank, using one path for both current and
 * historical requests. processDetail initialises the SDK and sends the date range and account to
 * the details service. parse checks the result code, waits a configured time, then downloads the
 * details file named in the reply. It saves the file under the working directory and reads it back
 * line by line into DetailInfo records. Each record gets a receipt number from the match rule,
 * kept unique within one reply by numbered suffixes, and a pay sequence id when its postscript
 * carries one.
 */
package kd.ebg.aqap.banks.zsb.opa.services.detail;

import com.alibaba.fastjson.JSONObject;
import com.czb.sap.sdk.ServiceBean;
import com.czb.sap.sdk.inf.DownloadFileIn;
import com.czb.sap.sdk.inf.DownloadFileOut;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.zsb.opa.ZsbOpaMetaDataImpl;
import kd.ebg.aqap.banks.zsb.opa.services.utils.SdkInit;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.util.ShowTipUtil;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.file.FileCommonUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * <p>账户管理–明细接口</p>
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(DetailImpl.class);

    @Override
    public EBBankDetailResponse detail(BankDetailRequest request) {
        return processDetail(request);
    }

    /**
     * Shared by detail and hisDetail. The request's start and end dates go out as yyyyMMdd, so a
     * single-day query sends the same value twice.
     */
    private EBBankDetailResponse processDetail(BankDetailRequest request) {
        SdkInit.init();
        Map<String, Object> body = new HashMap<>(4);
        body.put("startDate", request.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        body.put("endDate", request.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        body.put("accNo", request.getAcnt().getAccNo());
        // FT 开头的账号需额外送币种和业务类别
        if(request.getAcnt().getAccNo().startsWith("FT")) {
            body.put("currency", request.getBankCurrency());
            body.put("businessCategory", "201");
        }

        // The raw reply goes straight to parse, which does all status checking, so this method
        // never inspects the result code itself.
        String rsp = SdkInit.send("yqwfw_qryAccountingDetails", Sequence.genSequence(), body);
        return parse(request, rsp);
    }

    @Override
    public EBBankDetailResponse hisDetail(BankDetailRequest request) {
        return processDetail(request);
    }

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        return null;
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String rspStr) {
        JSONObject root = JSONObject.parseObject(rspStr);
        String statusCode = root.getString("resultcode");
        String statusDesc = root.getString("resultdesc");
        // Result code 10011 is treated as an empty result, not an error, and is checked before the
        // general success test.
        if("10011".equalsIgnoreCase(statusCode)) {
            //取不到数据
            return new EBBankDetailResponse(Lists.newArrayList());
        }
        if(!"000000".equalsIgnoreCase(statusCode)) {
            throw EBExceiptionUtil.serviceException(ShowTipUtil.getResponseErrorTips(statusCode,statusDesc));
        }
        List<DetailInfo> list = new ArrayList<>(10);
        JSONObject jsonBody = root.getJSONObject("body");

        String fileId = jsonBody.getString("detailFileName");
        // A zero count returns an empty list even when no file id came back, so only a non-zero
        // count requires the file id.
        int totalNum = jsonBody.getIntValue("totalNum");
        if (totalNum == 0) {
            //没有交易记录
            return new EBBankDetailResponse(list);
        }
        if(StringUtils.isEmpty(fileId)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString(
                    "银行返回的账务明细文件标识为空。",
                    "DetailImpl_3",
                    "ebg-aqap-banks-zsb-opa",
                    new Object[0]));
        }

        InputStreamReader in = null;
        BufferedReader bufr = null;
        //如果存在流水号重复 ，则分别追加-0001 -0002.....
        Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(16);
        try {
            //等待获取银行数据时间
            Thread.sleep(getWaiting4DataTime(totalNum));

            DownloadFileIn downFile = new DownloadFileIn();
            downFile.setTraceno(Sequence.genSequence());
            downFile.setFileid(fileId);
            // The download uses the file id from the reply and a fresh trace number, through the
            // SDK service obtained for the current tenant key.
            DownloadFileOut downOut = ServiceBean.getService(SdkInit.getTenantKey()).downloadFile(downFile);

            logger.info("文件内容：" + new String(downOut.getBody(),"UTF-8"));

            //文件存储路径：user.dir 下的 zsb_opa 文件夹，再按租户编号建文件夹
            String storageRootPath = System.getProperty("user.dir");
            // Files go under the working directory in a zsb_opa folder, one folder per customer
            // id. Each download is written to a new file named by a fresh sequence value.
            String savePath = storageRootPath + File.separator + "zsb_opa" + File.separator + EBContext.getContext().getCustomID();
            File filePath = FileCommonUtils.getFileByPath(savePath);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            String name = filePath + File.separator + Sequence.genSequence();
            File file = FileCommonUtils.getFileByPath(name);
            if(!file.exists()) {
                boolean newFile = file.createNewFile();
                logger.info("保存文件：{}", newFile);
            }

            // The file is written in full, then reopened for reading inside the same block.
            // FileOutputStream does not buffer, so the reader sees every byte written.
            try (FileOutputStream fos = new FileOutputStream(file)) {

                fos.write(downOut.getBody(), 0, downOut.getBody().length);

                BankAcnt acnt = bankDetailRequest.getAcnt();

                in = new InputStreamReader(new FileInputStream(file), "UTF-8");
                bufr = new BufferedReader(in);

                String str;
                while ((str = bufr.readLine()) != null) {
                    // 每行字段以双引号包裹，逗号分隔
                    String[] strs = str.split("\",");
                    if (strs.length > 18) {
                        DetailInfo info = new DetailInfo();
                        info.setAccNo(acnt.getAccNo());
                        info.setAccName(acnt.getAccName());
                        info.setBankName(acnt.getBankName());
                        info.setCurrency(strs[8].replaceAll("\"", ""));
                        info.setBalance(new BigDecimal(strs[2].replaceAll("\"", "")));
                        info.setOppAccNo(strs[3].replaceAll("\"", ""));
                        info.setOppAccName(strs[4].replaceAll("\"", ""));
                        info.setOppBankName(strs[6].replaceAll("\"", ""));
                        String flag = strs[7].replaceAll("\"", "");
                        BigDecimal amt = new BigDecimal(strs[9].replaceAll("\"", ""));
                        // Direction flag 1 books the amount as a debit. Any other value, including
                        // empty, books it as a credit, and the other side is set to zero.
                        if ("1".equals(flag)) {
                            info.setDebitAmount(amt);
                            info.setCreditAmount(BigDecimal.ZERO);
                        } else {
                            info.setDebitAmount(BigDecimal.ZERO);
                            info.setCreditAmount(amt);
                        }
                        String date = strs[11].replaceAll("\"", "");
                        String time = strs[12].replaceAll("\"", "");
                        // A missing date or time is thrown inside this try. It is caught just
                        // below and re-reported with the time-format message, then wrapped again
                        // by the outer catch.
                        try {
                            if (StringUtils.isEmpty(date) || StringUtils.isEmpty(time)) {
                                throw EBExceiptionUtil.serviceException(ResManager.loadKDString(
                                        "明细查询失败,原因：银行返回的交易时间为空.",
                                        "DetailImpl_4",
                                        "ebg-aqap-banks-zsb-opa",
                                        new Object[0]));
                            }
                            info.setTransDate(LocalDate.parse(date, DateTimeFormatter.ofPattern("yyyyMMdd")));
                            info.setTransTime(LocalDateTime.parse(date + time, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
                        } catch (Exception e) {
                            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString(
                                    "明细查询失败，原因：交易时间格式化异常.%1$s。",
                                    "DetailImpl_8",
                                    "ebg-aqap-banks-zsb-opa",
                                    new Object[0]), e.getMessage()), e);
                        }

                        //取用途
                        String purpose = strs[13].replaceAll("\"", "");
                        //取附言
                        String explanation = strs[14].replaceAll("\"", "");
                        //取了账备注
                        String memo = strs[15].replaceAll("\"", "");
                        //取摘要
                        String abstractMsg = strs[18].replaceAll("\"", "");

                        // This JSON is stored as the record's jsonMap. It is also passed, with the
                        // account number and formatted transaction date, to the match rule that
                        // derives the receipt number.
                        JSONObject jsonObject = new JSONObject();
                        String serialNo = strs[10].replaceAll("\"", "");
                        jsonObject.put("transDate", date);
                        jsonObject.put("serialNo", serialNo);
                        jsonObject.put("cdFlag", strs[7].replaceAll("\"", ""));
                        jsonObject.put("amount", strs[9].replaceAll("\"", ""));
                        jsonObject.put("purpose", purpose);
                        jsonObject.put("postScript", explanation);
                        jsonObject.put("memo", memo);
                        jsonObject.put("abstract", abstractMsg);
                        String jsonStr = jsonObject.toJSONString();
                        info.setJsonMap(jsonStr);
                        info.setBankDetailNo(serialNo);
                        String transDateStr = LocalDateUtil.formatDate(info.getTransDate());
                        String receiptNo = MatchRule.getInstance().getReceiptNo(bankDetailRequest.getAcnt().getAccNo(), transDateStr, jsonStr);
                        // The first occurrence of a receipt number keeps it unchanged and records
                        // 0, and later ones get a four-digit suffix. Three lines sharing R become
                        // R, R-0001 and R-0002. The map lives for one parse call only.
                        if (countMap.containsKey(receiptNo)) {
                            int count = countMap.get(receiptNo) + 1;
                            countMap.put(receiptNo, count);
                            receiptNo = receiptNo + "-" + String.format("%04d", count);
                        } else {
                            countMap.put(receiptNo, 0);
                        }
                        info.setReceiptNo(receiptNo);

                        // BizNoUtil splits a postscript containing _KD_ into an id, stored as the
                        // pay bank detail sequence id, and a message, kept as the explanation. Any
                        // other postscript is kept whole.
                        if (StringUtils.isNotEmpty(explanation) &&
                                explanation.indexOf("_KD_") != -1) {
                            String id = BizNoUtil.getId(explanation);
                            String msg = BizNoUtil.getMsg(explanation);
                            info.setPayBankDetailSeqID(id);
                            info.setExplanation(msg);
                        } else {
                            info.setExplanation(explanation);
                        }

                        list.add(info);
                    }
                }
            }

        } catch(Throwable e) {
            logger.error("查询交易明细异常", e);
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString(
                            "浙商查询交易明细异常。",
                            "DetailImpl_6",
                            "ebg-aqap-banks-zsb-opa",
                            new Object[0]),
                    e);
        } finally {
            // The reader and its wrapped stream are closed separately. Close errors are swallowed
            // so they do not replace the returned list or the exception already thrown.
            try {
                if (bufr != null) {
                    bufr.close();
                }
            } catch (IOException e) {
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
        return new EBBankDetailResponse(list);
    }



    /**
     * Returns the wait in milliseconds. This is the waiting4Data bank parameter, replaced by
     * 300000 when there are 1500 or more records, and 500 when the value is missing or not a whole
     * number. For example, 2000 records wait 300000 ms whatever the parameter says, while 20
     * records with an unset parameter wait 500 ms.
     */
    private static long getWaiting4DataTime(int totalNums) {
        //等待获取银行账务明细文件的时间
        String value = RequestContextUtils.getBankParameterValue(ZsbOpaMetaDataImpl.waiting4Data);
        if (totalNums >= 1500) {
            value = String.valueOf(3 * 100 * 1000);
        }
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 500;
        }
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Returns the same service name that processDetail sends.
        return "yqwfw_qryAccountingDetails";
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
