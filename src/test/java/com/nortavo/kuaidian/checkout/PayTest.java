/*
 * Tests the pay screen of a newly made order. setUp places a fresh order and opens PayActivity for
 * every test. Each test then calls payWith to pick a pay-type row and press pay, and waitForDialog
 * to wait for the answer. Rows are WeChat Pay (0), Alipay (1) and UnionPay (2), in the order the
 * screen lists them. The tests check the answer dialog and that the order's status stays "0", and
 * they feed a success result into onActivityResult to reach PaySuccessActivity and then
 * OrderDetailsActivity.
 */
package com.nortavo.kuaidian.checkout;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.TestSupport;
import com.nortavo.kuaidian.activity.OrderDetailsActivity;
import com.nortavo.kuaidian.activity.PayActivity;
import com.nortavo.kuaidian.activity.PaySuccessActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The pay screen (PayActivity) of a new order: the pay types it allows, /Order/pay and the billing stand-ins' unpaid answers. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private PayActivity pay;
    private RecyclerView types;

    @Before
    public void setUp() throws Exception {
        Checkout.begin();
        // Makes an order and opens its pay screen; the order is the one Checkout.lastOrder later
        // returns.
        pay = Checkout.orderAndOpenPay();
        types = (RecyclerView) pay.findViewById(R.id.pay_recyclerview);
    }

    /**
     * The row index picks the pay type: 0, 1 or 2 as above.
     */
    private void payWith(int typeRow) {
        TestSupport.tap(types, typeRow);
        pay.findViewById(R.id.pay_pay_button).performClick();
    }

    private String waitForDialog() {
        // Skips the dialog whose text is R.string.dialog_msg, so only the later answer dialog ends
        // the wait.
        TestSupport.waitFor("the pay answer", () -> Checkout.latestDialogText() != null
                && !Checkout.latestDialogText().equals(pay.getString(R.string.dialog_msg)));
        return Checkout.latestDialogText();
    }

    @After
    public void finishRequests() {
        TestSupport.finishRequests();
    }

    @Test
    public void alipayShowsTheOrdersTypesAndItsUnpaidAnswer() {
        String screen = TestSupport.screenText(pay);
        assertTrue(screen, screen.contains("微信支付 | 支付宝支付 | 银联支付"));
        // Row 1 is Alipay; its answer is the cancelled dialog, and the order stays unpaid.
        payWith(1);
        assertEquals("您已取消支付", waitForDialog());
        assertEquals("0", Checkout.lastOrder().get("status").getAsString());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void unionPayAnswerComesBackThroughOnActivityResult() {
        // Row 2 is UnionPay, whose answer arrives through onActivityResult.
        payWith(2);
        assertEquals("用户取消了支付", waitForDialog());
        assertEquals("0", Checkout.lastOrder().get("status").getAsString());
    }

    @Test
    public void weChatPayGetsTheOrdersRequestAndPaysNothing() {
        payWith(0);
        // The log line expected under tag "wxpay" is built from the order's order_no.
        String prepay = "prepayId == wx" + Checkout.lastOrder().get("order_no").getAsString();
        TestSupport.waitFor("the WeChat request", () -> ShadowLog.getLogsForTag("wxpay").stream().anyMatch(l -> prepay.equals(l.msg)));
        // WeChat Pay shows no dialog; the test only waits for the logged request.
        assertNull(Checkout.latestDialogText());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void paidByTestOpensPaySuccessThenTheOrdersDetails() {
        payWith(2);
        waitForDialog();
        Intent paid = new Intent().putExtra("pay_result", "success").putExtra("result_data", "{\"sign\":\"s\",\"data\":\"d\"}");
        // Result code -1 is Activity.RESULT_OK. Together with pay_result "success", this makes the
        // pay screen finish and open PaySuccessActivity.
        pay.onActivityResult(10, -1, paid);
        assertTrue(pay.isFinishing());
        PaySuccessActivity success = TestSupport.next(pay, PaySuccessActivity.class);
        success.findViewById(R.id.pay_success_view_order_details_textview).performClick();
        OrderDetailsActivity details = TestSupport.next(success, OrderDetailsActivity.class);
        // The details screen receives the order id 1028 as its "data" extra.
        assertEquals("1028", details.getIntent().getStringExtra("data"));
    }
}
