/*
 * Builds a date picker from three WheelViews whose item indexes map to values: year index i is
 * START_YEAR + i, month index i is Calendar month i (0 = January), and day index i is day i + 1.
 * Changes on the year or month wheel resize the day wheel through updateDays. Save converts the
 * picked date to seconds and posts it to editMe.action, and InnerHandler shows the outcome and
 * closes the screen on success.
 */
package net.fennotra.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.fennotra.R;
import net.fennotra.request.CommonRequest;
import net.fennotra.utils.BaseHttpUtil;
import net.fennotra.utils.SPUtils;
import net.fennotra.wheelview.NumericWheelAdapter;
import net.fennotra.wheelview.OnWheelChangedListener;
import net.fennotra.wheelview.WheelView;

/**
 * 生日：用年、月、日三个滚轮选择日期，以当天零点的秒数保存
 */
public class BirthdayActivity extends BaseActivity {
    /**
     * 年份滚轮的第一年
     */
    private static final int START_YEAR = 1950;
    /**
     * 打开时默认选中的年份
     */
    private static final int DEFAULT_YEAR = 1995;
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private ImageView iv_back;
    private TextView tv_save;
    private InnerHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthday_layout);
        initView();
        initHandler();
        initWheel();
        setListener();
    }

    private void initWheel() {
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // Years run from START_YEAR up to the current year; updateDays and requestData rely on the
        // index-to-year mapping START_YEAR + i.
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, thisYear));
        // Index 45 selects 1995 (1995 - 1950).
        wv_year.setCurrentItem(DEFAULT_YEAR - START_YEAR);
        // Month items are indexes 0 to 11, matching Calendar's zero-based months, so
        // getCurrentItem is passed to Calendar.set unchanged.
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));
        wv_day.setAdapter(new NumericWheelAdapter(1, 31));
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        // Only the year and month affect a month's length, so the day wheel gets no listener.
        wv_year.addChangingListener(listener);
        wv_month.addChangingListener(listener);
    }

    /**
     * 按所选年月（含闰年二月）重设日的条目数；原来的日超出时停在该月最后一天
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field so only the chosen year and month count, and day 1 keeps the
        // date inside that month before getActualMaximum is read.
        calendar.clear();
        calendar.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
        // Example: year index 46 (1996) with month index 1 (February) gives 29; year index 45
        // (1995) gives 28.
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The adapter is replaced only when the length differs, so moving between two 31-day
        // months leaves the day wheel alone.
        if (wv_day.getAdapter().getItemsCount() != days) {
            wv_day.setAdapter(new NumericWheelAdapter(1, days));
        }
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
    }

    private void requestData() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Day index 0 is day 1, hence the + 1; for example indexes 45, 5 and 14 give 15 June 1995
        // at local midnight.
        calendar.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(),
                wv_day.getCurrentItem() + 1);
        // The profile screen reads the birthday as seconds (birthday * 1000L).
        long seconds = calendar.getTimeInMillis() / 1000;
        // field names the profile value that editMe.action changes; PersonSignatureActivity uses
        // the same endpoint with field personSignature.
        String methodUrl = "userCenter/editMe.action";
        BaseHttpUtil httpUtil = new BaseHttpUtil(mHandler, methodUrl);
        Map<String, String> map = new HashMap<>();
        map.put("access_token", SPUtils.getToken());
        map.put("field", "birthday");
        map.put("value", String.valueOf(seconds));
        httpUtil.postJson(map);
    }

    private void initHandler() {
        mHandler = new InnerHandler();
    }

    private void initView() {
        wv_year = (WheelView) findViewById(R.id.wv_year);
        wv_month = (WheelView) findViewById(R.id.wv_month);
        wv_day = (WheelView) findViewById(R.id.wv_day);
        tv_save = (TextView) findViewById(R.id.tv_save);
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    private class InnerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A what of 2 carries the response body as a JSON string in obj, read as
            // CommonRequest; a what of 1 is treated as a failed request, and any other code is
            // ignored.
            if (msg.what == 2) {
                // A refused edit shows the server's message and keeps the screen open.
                CommonRequest request = new Gson().fromJson((String) msg.obj, CommonRequest.class);
                if (request.getSuccess()) {
                    Toast.makeText(BirthdayActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(BirthdayActivity.this, request.getData(), Toast.LENGTH_SHORT).show();
                }
            }
            if (msg.what == 1) {
                Toast.makeText(BirthdayActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
