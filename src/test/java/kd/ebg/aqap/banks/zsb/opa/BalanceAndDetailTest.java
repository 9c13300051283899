/*
 * Checks the balance and detail queries against a small ledger written before each test, with its
 * dates set relative to today so the expected figures hold on any day the tests run. Each test
 * opens a new login, because SdkInit hands the SDK the ledger path only the first time it sees a
 * login id. Every expected balance comes from rolling the ledger's present balances back by the
 * transactions dated after the day asked for.
 */
package kd.ebg.aqap.banks.zsb.opa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.ebg.aqap.banks.zsb.opa.services.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.zsb.opa.services.balance.ZSBalance;
import kd.ebg.aqap.banks.zsb.opa.services.detail.DetailImpl;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.model.bank.BankAcnt;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BalanceAndDetailTest {
    private static final LocalDate TODAY = LocalDate.now();

    @BeforeEach
    void openBank(@TempDir Path dir) throws Exception {
        // A1 holds CNY and USD, with transactions two days ago, yesterday and today, and two of
        // them share serial S2 on the same day; FT1 moves USD and EUR today only; cdFlag 1 is a
        // debit and 2 a credit.
        String ledger = "{accounts:{"
                + "A1:{balances:{CNY:{bal:'1000.00',availableBal:'900.00'},USD:{bal:'50.00',availableBal:'50.00'}},transactions:["
                + "{serialNo:'S1',date:'" + day(2) + "',time:'101500',currency:'CNY',cdFlag:'2',amount:'200.00',oppAccNo:'B9',oppAccName:'Buyer',postscript:'PAY7_KD_rent'},"
                + "{serialNo:'S2',date:'" + day(1) + "',time:'093000',currency:'CNY',cdFlag:'1',amount:'300.00',postscript:'fee'},"
                + "{serialNo:'S2',date:'" + day(1) + "',time:'094000',currency:'USD',cdFlag:'2',amount:'5.00'},"
                + "{serialNo:'S3',date:'" + day(0) + "',time:'080000',currency:'CNY',cdFlag:'1',amount:'100.00'}]},"
                + "FT1:{balances:{USD:{bal:'70.00',availableBal:'70.00'},EUR:{bal:'9.00',availableBal:'9.00'}},transactions:["
                + "{serialNo:'F1',date:'" + day(0) + "',time:'080000',currency:'USD',cdFlag:'2',amount:'70.00'},"
                + "{serialNo:'F2',date:'" + day(0) + "',time:'090000',currency:'EUR',cdFlag:'2',amount:'9.00'}]}}}";
        TestBank.open(Files.writeString(dir.resolve("ledger.json"), ledger).toString());
    }

    @Test
    void todayBalance() {
        // Nothing is dated after today, so current and available are the ledger's 1000.00 and
        // 900.00; the last-day figure, 1100.00, is 1000.00 with today's 100.00 debit undone. USD
        // has no movement after yesterday, so all three of its figures are 50.00.
        List<BalanceInfo> balances = new TodayBalanceImpl().doBiz(new BankBalanceRequest(account("A1"), TODAY, null)).getBalanceInfos();
        assertEquals(2, balances.size());
        assertBalance(balances.get(0), "CNY", "1000.00", "900.00", "1100.00");
        assertBalance(balances.get(1), "USD", "50.00", "50.00", "50.00");
    }

    @Test
    void pastDayBalance() {
        // For yesterday, today's 100.00 debit is undone, giving CNY 1100.00 current and 1000.00
        // available; the day before also undoes yesterday's 300.00 debit, so 1000 + 100 + 300 =
        // 1400.00. USD's 5.00 credit was yesterday, so only its last-day figure drops, to 45.00.
        List<BalanceInfo> balances = new TodayBalanceImpl().doBiz(new BankBalanceRequest(account("A1"), TODAY.minusDays(1), null)).getBalanceInfos();
        assertBalance(balances.get(0), "CNY", "1100.00", "1000.00", "1400.00");
        assertBalance(balances.get(1), "USD", "50.00", "50.00", "45.00");
        // A past day's balance is stamped at the last second of that day.
        assertEquals(TODAY.minusDays(1).atTime(23, 59, 59), balances.get(0).getBalanceDateTime());
    }

    @Test
    void bankErrorStopsTheQuery() {
        // NONE is not in the ledger, which answers 10001; that code has to appear in the
        // exception's message, and the detail query must throw as well.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> new TodayBalanceImpl().doBiz(new BankBalanceRequest(account("NONE"), TODAY, null)));
        assertTrue(e.getMessage().contains("10001"), e.getMessage());
        assertThrows(RuntimeException.class, () -> new DetailImpl().detail(new BankDetailRequest(account("NONE"), TODAY, TODAY, null)));
    }

    @Test
    void balanceListsPositionByPosition() {
        // "x" is not a number and availableBal is empty; both are expected to come back as null,
        // not as errors.
        List<ZSBalance> balances = ZSBalance.into(JSON.parseObject("{bal:'1.00,x,3.00',availableBal:'',yestodayBal:'4.00,5.00',currency:'CNY,USD,EUR'}"));
        // yestodayBal has no third value, so the walk stops after two entries
        assertEquals(2, balances.size());
        assertEquals(new BigDecimal("1.00"), balances.get(0).getBal());
        assertNull(balances.get(0).getAvailBalance());
        assertNull(balances.get(1).getBal());
        assertEquals("USD", balances.get(1).getCurrency());
    }

    @Test
    void pastDetails() {
        // Two days ago through yesterday takes S1 and then both S2 entries, in ledger order;
        // today's S3 falls outside the range.
        List<DetailInfo> details = new DetailImpl().hisDetail(new BankDetailRequest(account("A1"), TODAY.minusDays(2), TODAY.minusDays(1), null)).getDetails();
        assertEquals(3, details.size());
        DetailInfo credit = details.get(0);
        assertEquals(new BigDecimal("200.00"), credit.getCreditAmount());
        assertEquals(BigDecimal.ZERO, credit.getDebitAmount());
        // The balance after S1 is today's 1000.00 with the later CNY debits of 300.00 and 100.00
        // undone.
        assertEquals(new BigDecimal("1400.00"), credit.getBalance());
        assertEquals("B9", credit.getOppAccNo());
        // The postscript PAY7_KD_rent is expected to split into the payment sequence PAY7 and the
        // explanation rent; a postscript without _KD_, such as fee below, gives no sequence and
        // stands as the explanation.
        assertEquals("PAY7", credit.getPayBankDetailSeqID());
        assertEquals("rent", credit.getExplanation());
        assertEquals(TODAY.minusDays(2).atTime(10, 15), credit.getTransTime());
        DetailInfo debit = details.get(1);
        assertEquals(new BigDecimal("300.00"), debit.getDebitAmount());
        assertEquals(BigDecimal.ZERO, debit.getCreditAmount());
        // Only S3's 100.00 debit comes later in CNY, so 1000.00 + 100.00.
        assertEquals(new BigDecimal("1100.00"), debit.getBalance());
        assertNull(debit.getPayBankDetailSeqID());
        assertEquals("fee", debit.getExplanation());
        // the same serial number on the same day gives the same receipt number: the second is numbered
        assertEquals(debit.getReceiptNo() + "-0001", details.get(2).getReceiptNo());
    }

    @Test
    void ftAccountDetailsInItsCurrency() {
        // A range of today uses detail rather than hisDetail, and the EUR currency limits FT1 to
        // F2.
        List<DetailInfo> details = new DetailImpl().detail(new BankDetailRequest(account("FT1"), TODAY, TODAY, "EUR")).getDetails();
        assertEquals(1, details.size());
        assertEquals("EUR", details.get(0).getCurrency());
    }

    @Test
    void noDetailsIsAnEmptyResult() {
        // Eight and nine days back hold no transactions; the ledger answers 10011, and the test
        // expects an empty list where bankErrorStopsTheQuery's 10001 throws.
        assertTrue(new DetailImpl().hisDetail(new BankDetailRequest(account("A1"), TODAY.minusDays(9), TODAY.minusDays(8), null)).getDetails().isEmpty());
    }

    private static void assertBalance(BalanceInfo balance, String currency, String current, String available, String lastDay) {
        assertEquals(currency, balance.getCurrency());
        assertEquals(new BigDecimal(current), balance.getCurrentBalance());
        assertEquals(new BigDecimal(available), balance.getAvailableBalance());
        assertEquals(new BigDecimal(lastDay), balance.getLastDayAvlBalance());
    }

    private static BankAcnt account(String accNo) {
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(accNo);
        return acnt;
    }

    private static String day(int daysAgo) {
        return TODAY.minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE);
    }
}
