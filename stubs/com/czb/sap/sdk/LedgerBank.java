/*
 * Part of the stand-in for China Zheshang Bank's SDK (com.czb.sap.sdk), which no registry serves:
 * it plays the bank, not written from the bank's code. It answers the open API's services from a
 * ledger file, JSON of the form
 *   {"accounts": {ACCNO: {"balances": {CURRENCY: {"bal": ..., "availableBal": ...}},
 *                         "transactions": [{"serialNo", "date" yyyyMMdd, "time" HHmmss, "currency",
 *                           "cdFlag" (1 debit, 2 credit), "amount", "oppAccNo", "oppAccName",
 *                           "oppBankName", "purpose", "postscript", "memo", "abstract"}, ...]}}}
 * with the balances as they stand now and the transactions oldest first. Payments, tokens and
 * files live in memory; the ledger file is only read.
 */
package com.czb.sap.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

class LedgerBank {
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    /** The fields of a details-file line, by position; "" leaves a position blank. */
    private static final String[] DETAIL_LINE = {"accNo", "", "balanceAfter", "oppAccNo", "oppAccName", "",
            "oppBankName", "cdFlag", "currency", "amount", "serialNo", "date", "time", "purpose", "postscript",
            "memo", "", "", "abstract"};

    private final JSONObject accounts;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, JSONObject> payments = new HashMap<>();

    LedgerBank(String ledgerFile) {
        try {
            String ledger = new String(Files.readAllBytes(Paths.get(ledgerFile)), StandardCharsets.UTF_8);
            accounts = JSON.parseObject(ledger, Feature.OrderedField).getJSONObject("accounts");
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the ledger " + ledgerFile, e);
        }
    }

    synchronized String answer(String service, String token, String request) {
        JSONObject in = JSON.parseObject(request);
        if (service.startsWith("excross_") && !"excross_getToken".equals(service) && !tokens.contains(token)) {
            return reply("10002", "令牌无效", null);
        }
        switch (service) {
            case "yqwfw_qryAccBalance":
                return balance(in);
            case "yqwfw_qryAccountingDetails":
                return details(in);
            case "excross_getToken":
                String issued = UUID.randomUUID().toString();
                tokens.add(issued);
                JSONObject body = new JSONObject();
                body.put("token", issued);
                return reply("000000", "成功", body);
            case "excross_commonForeignCurPay":
                return pay(in);
            case "excross_queryCommForeignCurPayStatus":
                JSONObject payment = payments.get(in.getString("tradeId"));
                return payment == null ? reply("10004", "交易不存在", null) : reply("000000", "成功", payment);
            default:
                return reply("10003", "不支持的服务：" + service, null);
        }
    }

    synchronized String keep(byte[] content) {
        if (content == null || content.length == 0) {
            throw new IllegalArgumentException("上传文件为空");
        }
        String fileId = UUID.randomUUID().toString();
        files.put(fileId, content);
        return fileId;
    }

    synchronized byte[] file(String fileId) {
        byte[] content = files.get(fileId);
        if (content == null) {
            throw new IllegalArgumentException("文件不存在：" + fileId);
        }
        return content;
    }

    /** Balances as at the end of reqDate (today when none is sent), one list position a currency. */
    private String balance(JSONObject in) {
        JSONObject account = accounts.getJSONObject(in.getString("accNo"));
        if (account == null) {
            return reply("10001", "账户不存在", null);
        }
        LocalDate day = in.containsKey("reqDate") ? LocalDate.parse(in.getString("reqDate"), DAY) : LocalDate.now();
        JSONObject balances = account.getJSONObject("balances");
        List<String> bal = new ArrayList<>();
        List<String> availableBal = new ArrayList<>();
        List<String> yestodayBal = new ArrayList<>();
        for (String currency : balances.keySet()) {
            JSONObject held = balances.getJSONObject(currency);
            BigDecimal later = movedAfter(account, currency, day);
            bal.add(held.getBigDecimal("bal").subtract(later).toPlainString());
            availableBal.add(held.getBigDecimal("availableBal").subtract(later).toPlainString());
            yestodayBal.add(held.getBigDecimal("bal").subtract(movedAfter(account, currency, day.minusDays(1))).toPlainString());
        }
        JSONObject body = new JSONObject();
        body.put("bal", String.join(",", bal));
        body.put("availableBal", String.join(",", availableBal));
        body.put("yestodayBal", String.join(",", yestodayBal));
        body.put("currency", String.join(",", balances.keySet()));
        return reply("000000", "成功", body);
    }

    /** The account's transactions dated in the range, written as a details file kept under a new file id. */
    private String details(JSONObject in) {
        String accNo = in.getString("accNo");
        JSONObject account = accounts.getJSONObject(accNo);
        if (account == null) {
            return reply("10001", "账户不存在", null);
        }
        String currency = in.getString("currency");
        JSONArray transactions = account.getJSONArray("transactions");
        StringBuilder lines = new StringBuilder();
        int count = 0;
        for (int i = 0; i < transactions.size(); i++) {
            JSONObject line = (JSONObject) transactions.getJSONObject(i).clone();
            String date = line.getString("date");
            if (date.compareTo(in.getString("startDate")) < 0 || date.compareTo(in.getString("endDate")) > 0
                    || currency != null && !currency.equals(line.getString("currency"))) {
                continue;
            }
            // the balance after a transaction: today's, less what every later one moved
            BigDecimal balanceAfter = account.getJSONObject("balances").getJSONObject(line.getString("currency")).getBigDecimal("bal");
            for (int j = i + 1; j < transactions.size(); j++) {
                if (line.getString("currency").equals(transactions.getJSONObject(j).getString("currency"))) {
                    balanceAfter = balanceAfter.subtract(moved(transactions.getJSONObject(j)));
                }
            }
            line.put("accNo", accNo);
            line.put("balanceAfter", balanceAfter.toPlainString());
            List<String> fields = new ArrayList<>();
            for (String key : DETAIL_LINE) {
                fields.add(Objects.toString(line.get(key), ""));
            }
            lines.append('"').append(String.join("\",\"", fields)).append("\"\n");
            count++;
        }
        if (count == 0) {
            return reply("10011", "无符合条件的记录", null);
        }
        JSONObject body = new JSONObject();
        body.put("detailFileName", keep(lines.toString().getBytes(StandardCharsets.UTF_8)));
        body.put("totalNum", count);
        return reply("000000", "成功", body);
    }

    /** Debits the payer account and records the payment under its tradeId: payStatus 2 done, 3 refused. */
    private String pay(JSONObject in) {
        JSONObject account = accounts.getJSONObject(in.getString("payerAccNo"));
        String currency = in.getString("payerAccCcy");
        if (currency == null || currency.isEmpty()) {
            currency = in.getString("txCcy");
        }
        BigDecimal amount = in.getBigDecimal("txAmt");
        String fileId = in.getString("fileId");
        JSONObject held = account == null ? null : account.getJSONObject("balances").getJSONObject(currency);
        JSONObject payment = new JSONObject();
        payment.put("tradeId", in.getString("tradeId"));
        payment.put("payStatus", "3");
        if (account == null) {
            payment.put("desc", "付款账户不存在");
        } else if (fileId != null && !fileId.isEmpty() && !files.containsKey(fileId)) {
            payment.put("desc", "影像文件不存在");
        } else if (held == null || held.getBigDecimal("availableBal").compareTo(amount) < 0) {
            payment.put("desc", "账户余额不足");
        } else {
            held.put("bal", held.getBigDecimal("bal").subtract(amount));
            held.put("availableBal", held.getBigDecimal("availableBal").subtract(amount));
            JSONObject transaction = new JSONObject();
            transaction.put("serialNo", in.getString("tradeId"));
            transaction.put("date", LocalDate.now().format(DAY));
            transaction.put("time", LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss")));
            transaction.put("currency", currency);
            transaction.put("cdFlag", "1");
            transaction.put("amount", amount.toPlainString());
            transaction.put("oppAccNo", in.getString("payeeAccNo"));
            transaction.put("oppAccName", in.containsKey("oppUser") ? in.getString("oppUser") : in.getString("payeeEnglishName"));
            transaction.put("postscript", in.getString("postscript"));
            account.getJSONArray("transactions").add(transaction);
            payment.put("payStatus", "2");
            payment.put("desc", "交易成功");
        }
        payments.put(in.getString("tradeId"), payment);
        return reply("000000", "成功", payment);
    }

    /** What the account's transactions in that currency dated after the day moved its balance by. */
    private static BigDecimal movedAfter(JSONObject account, String currency, LocalDate day) {
        BigDecimal sum = BigDecimal.ZERO;
        String date = day.format(DAY);
        JSONArray transactions = account.getJSONArray("transactions");
        for (int i = 0; i < transactions.size(); i++) {
            JSONObject transaction = transactions.getJSONObject(i);
            if (currency.equals(transaction.getString("currency")) && transaction.getString("date").compareTo(date) > 0) {
                sum = sum.add(moved(transaction));
            }
        }
        return sum;
    }

    private static BigDecimal moved(JSONObject transaction) {
        BigDecimal amount = transaction.getBigDecimal("amount");
        return "1".equals(transaction.getString("cdFlag")) ? amount.negate() : amount;
    }

    private static String reply(String resultcode, String resultdesc, JSONObject body) {
        JSONObject root = new JSONObject();
        root.put("resultcode", resultcode);
        root.put("resultdesc", resultdesc);
        root.put("body", body);
        return root.toJSONString();
    }
}
