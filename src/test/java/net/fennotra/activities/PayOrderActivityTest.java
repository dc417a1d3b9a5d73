package net.fennotra.activities;

import static net.fennotra.TestSupport.nextActivity;
import static net.fennotra.TestSupport.waitFor;
import static net.fennotra.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PayOrderActivityTest {

    private PayOrderActivity activity;

    @Before
    public void setUp() {
        TestSupport.startServer();
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
    }

    /**
     * A new user (balance 0, no coupons) pays lesson 7 (price 0) from the account.
     */
    @Test
    public void accountPaymentBuysTheLessonOnTheServer() {
        TestSupport.newUser();
        open(7L);
        waitFor(() -> text(activity.findViewById(R.id.tv_lesson_name)).equals("商经法冲刺班"));
        activity.findViewById(R.id.tv_choose_coupon).performClick();
        assertEquals(View.VISIBLE, latestPopup().findViewById(R.id.tv_nothing).getVisibility());

        View dialog = payWithAccount();
        assertEquals("0.0", text(dialog.findViewById(R.id.tv_account_money)));
        assertEquals("0", text(dialog.findViewById(R.id.tv_need_pay)));
        dialog.findViewById(R.id.btn_account_pay).performClick();
        waitForToast("支付成功");
        assertTrue(activity.isFinishing());
        assertTrue(bought(7));
    }

    /**
     * User 13800000003 (balance 50, coupon "3" worth 10) buying lesson 3 (299): 289 is due.
     */
    @Test
    public void couponLowersTheSumDueAndATooSmallBalanceIsRefused() {
        TestSupport.login("13800000003", "abc12345");
        open(3L);
        waitFor(() -> text(activity.findViewById(R.id.tv_lesson_price)).equals("299RMB"));
        activity.findViewById(R.id.tv_choose_coupon).performClick();
        ListView coupons = latestPopup().findViewById(R.id.lv_coupons);
        waitFor(() -> coupons.getAdapter() != null);
        coupons.performItemClick(coupons.getAdapter().getView(0, null, coupons), 0, 0);
        assertEquals("代金券 10", text(activity.findViewById(R.id.tv_choose_coupon)));

        View dialog = payWithAccount();
        assertEquals("50.0", text(dialog.findViewById(R.id.tv_account_money)));
        assertEquals("289.0", text(dialog.findViewById(R.id.tv_need_pay)));
        dialog.findViewById(R.id.btn_account_pay).performClick();
        waitForToast("余额不足");
        assertTrue(activity.isFinishing());
        assertFalse(bought(3));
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
        assertEquals(Long.valueOf(3), WXPayConfig.lastViewedLessonId);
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
        waitFor(() -> latestPopup().findViewById(R.id.btn_account_pay) != null);
        return latestPopup();
    }

    private View latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.isShowing() ? popup.getContentView() : new View(activity);
    }

    private static boolean bought(long lessonId) {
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
