/*
 * Tests the order payment screen under Robolectric against the test server. It covers paying from
 * the account balance with and without a coupon, a coupon picked before the lesson has loaded, and
 * the WeChat and Alipay paths. Each test opens the screen with a lessonId extra and polls until
 * the lesson reply fills the price or the name. Popups are read through latestPopup, which returns
 * a blank view while no popup is showing, so lookups return null during waits. Results are checked
 * on the server: bought lists the user's lessons, and the account detail endpoint gives the
 * balance.
 */
package net.fennotra.activities;

import static net.fennotra.TestSupport.nextActivity;
import static net.fennotra.TestSupport.waitFor;
import static net.fennotra.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;

import net.fennotra.R;
import net.fennotra.TestSupport;
import net.fennotra.configs.WXPayConfig;
import net.fennotra.utils.SPUtils;
import net.fennotra.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PayOrderActivityTest {

    private PayOrderActivity activity;

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * User 13800000004 (balance 500, coupon "4" worth 30; only this test uses it) buys lesson 6
     * (199) from the account: 169 is due and taken from the balance.
     */
    @Test
    public void accountPaymentWithACouponBuysTheLessonOnTheServer() {
        TestSupport.login("13800000004", "pay12345");
        open(6L);
        // The price appears only after the lesson reply has come back.
        waitFor(() -> text(activity.findViewById(R.id.tv_lesson_price)).equals("199RMB"));
        activity.findViewById(R.id.tv_choose_coupon).performClick();
        ListView coupons = latestPopup().findViewById(R.id.lv_coupons);
        waitFor(() -> coupons.getAdapter() != null);
        // Clicks the first coupon row, using a view built by the adapter.
        coupons.performItemClick(coupons.getAdapter().getView(0, null, coupons), 0, 0);
        assertEquals("满减券 30", text(activity.findViewById(R.id.tv_choose_coupon)));

        View dialog = payWithAccount();
        assertEquals("500.0", text(dialog.findViewById(R.id.tv_account_money)));
        // 199 - 30 = 169 is due.
        assertEquals("169", text(dialog.findViewById(R.id.tv_need_pay)));
        dialog.findViewById(R.id.btn_account_pay).performClick();
        waitForToast("支付成功");
        assertTrue(activity.isFinishing());
        assertTrue(bought(6));
        // 500 - 169 = 331 is left, read from the first account detail entry for lesson 6.
        assertEquals(331, TestSupport.post("userCenter/accountDetail.action", "access_token", SPUtils.getToken(),
                "lessonId", "6", "payTool", "account").getAsJsonArray("data").get(0).getAsJsonObject()
                .get("accountMoney").getAsInt());
    }

    /**
     * A new user (balance 0, no coupons) cannot pay lesson 3 (299) from the account.
     */
    @Test
    public void tooSmallBalanceIsRefused() {
        TestSupport.newUser();
        open(3L);
        waitFor(() -> text(activity.findViewById(R.id.tv_lesson_price)).equals("299RMB"));
        activity.findViewById(R.id.tv_choose_coupon).performClick();
        // The user has no coupons, so the popup shows its empty marker.
        assertEquals(View.VISIBLE, latestPopup().findViewById(R.id.tv_nothing).getVisibility());

        View dialog = payWithAccount();
        assertEquals("0.0", text(dialog.findViewById(R.id.tv_account_money)));
        assertEquals("299", text(dialog.findViewById(R.id.tv_need_pay)));
        dialog.findViewById(R.id.btn_account_pay).performClick();
        waitForToast("余额不足");
        // The screen finishes even when the payment is refused, and the lesson stays unbought.
        assertTrue(activity.isFinishing());
        assertFalse(bought(3));
    }

    /**
     * A coupon picked before the lesson reply has come is not taken.
     */
    @Test
    public void couponPickedBeforeTheLessonReplyIsNotTaken() {
        TestSupport.newUser();
        // Only create is run and nothing waits afterwards, so no lesson reply has been handled
        // yet.
        ActivityController<PayOrderActivity> controller = Robolectric.buildActivity(PayOrderActivity.class,
                new Intent().putExtra("lessonId", 3L)).create();
        activity = controller.get();
        Handler coupons = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "couponHttpUtil"), "handler");
        // handleMessage is called directly, so the coupon list fills at once on this thread,
        // before any lesson reply.
        coupons.handleMessage(coupons.obtainMessage(2, "{\"success\":true,\"list\":[{\"couponId\":\"9\",\"money\":30,\"endTime\":1924963200000}]}"));
        ListView list = ReflectionHelpers.getField(activity, "couponList");
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The label keeps its default text, so the coupon was not taken.
        assertEquals(activity.getString(R.string.choose_coupon), text(activity.findViewById(R.id.tv_choose_coupon)));
    }

    /**
     * WeChat's answer (unpaid) comes through WXPayEntryActivity, which leads back to the lesson.
     */
    @Test
    public void weChatAndAlipayAnswerUnpaidAndWeChatLeadsBackToTheLesson() {
        TestSupport.newUser();
        open(3L);
        waitFor(() -> text(activity.findViewById(R.id.tv_lesson_name)).equals("行政法强化班"));
        activity.findViewById(R.id.ll_wechat_pay).performClick();
        activity.findViewById(R.id.btn_pay).performClick();
        Intent weChat = nextActivity();
        assertEquals(WXPayEntryActivity.class.getName(), weChat.getComponent().getClassName());
        // The screen records the lesson id in a static field before it starts the WeChat screen.
        assertEquals(Long.valueOf(3), WXPayConfig.lastViewedLessonId);
        // Building the WeChat entry screen from that intent makes it start the lesson screen next.
        Robolectric.buildActivity(WXPayEntryActivity.class, weChat).setup();
        ActivityController<LessonDetailActivity> lesson =
                Robolectric.buildActivity(LessonDetailActivity.class, nextActivity()).setup();
        TextView name = lesson.get().findViewById(R.id.tv_course_name);
        waitFor(() -> text(name).equals("行政法强化班"));
        assertEquals("参与该课程", text(lesson.get().findViewById(R.id.buy_course)));
        lesson.destroy();

        open(3L);
        waitFor(() -> text(activity.findViewById(R.id.tv_lesson_name)).equals("行政法强化班"));
        activity.findViewById(R.id.ll_alipay_pay).performClick();
        activity.findViewById(R.id.btn_pay).performClick();
        // Alipay's unpaid answer finishes the screen.
        waitFor(() -> activity.isFinishing());
        assertFalse(bought(3));
    }

    private void open(long lessonId) {
        activity = Robolectric.buildActivity(PayOrderActivity.class, new Intent().putExtra("lessonId", lessonId))
                .setup().get();
    }

    /**
     * Chooses the account and pays; returns the balance dialog once it shows.
     */
    private View payWithAccount() {
        activity.findViewById(R.id.ll_account_pay).performClick();
        activity.findViewById(R.id.btn_pay).performClick();
        // Until the balance dialog shows, latestPopup returns a blank view and this lookup returns
        // null.
        waitFor(() -> latestPopup().findViewById(R.id.btn_account_pay) != null);
        return latestPopup();
    }

    private View latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A closed popup is replaced by an empty view, so callers can call findViewById without
        // checking for null.
        return popup.isShowing() ? popup.getContentView() : new View(activity);
    }

    private static boolean bought(long lessonId) {
        // Scans the user's lessons on the server for a matching id. An empty list means nothing
        // was bought.
        for (JsonElement lesson : TestSupport.post("userCenter/lessons.action", "access_token", SPUtils.getToken())
                .getAsJsonArray("list")) {
            if (lesson.getAsJsonObject().get("id").getAsLong() == lessonId) {
                return true;
            }
        }
        return false;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
