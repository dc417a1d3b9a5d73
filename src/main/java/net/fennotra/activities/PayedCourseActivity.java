/*
 * Fetches the user's bought lessons with the stored token and shows them in lv_payed through
 * PayedCourseAdapter. The same list is kept in lessons, so a tapped row's position maps to a
 * lesson id, which is passed to LessonDetailActivity as "lessonId".
 */
package net.fennotra.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fennotra.R;
import net.fennotra.adapters.PayedCourseAdapter;
import net.fennotra.domains.Lesson;
import net.fennotra.request.PayedCourseRequest;
import net.fennotra.utils.BaseHttpUtil;
import net.fennotra.utils.SPUtils;

/**
 * 已购课程
 * Screen listing the lessons the user has bought. Tapping a row opens that lesson's details.
 */
public class PayedCourseActivity extends BaseActivity {

	private ImageView back;
	private ListView lv_payed;
	private BaseHttpUtil baseHttpUtil;
	private InnerHandler mHandler;
	private Gson gson;
	private PayedCourseAdapter payedCourseAdapter;
	/**
	 * The activity itself, stored so the inner handler can pass it to the adapter.
	 */
	private Context context;
	private List<Lesson> lessons;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payed_course_layout);
		initView();
		// initData creates mHandler, which requestData binds to the request, so this order must
		// hold.
		initData();
		requestData();
		setListener();
	}
	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayedCourseActivity.this.finish();
			}
		});
		lv_payed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(PayedCourseActivity.this, LessonDetailActivity.class);
				// Rows exist only once the reply has set the adapter, so lessons is already filled
				// when a tap arrives.
				intent.putExtra("lessonId", lessons.get(position).getId());
				startActivity(intent);
			}
		});
	}
	private void requestData() {
		String url = "userCenter/lessons.action";
		baseHttpUtil = new BaseHttpUtil(mHandler, url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", SPUtils.getToken());
		baseHttpUtil.postJson(params);
	}
	private void initData() {
		mHandler = new InnerHandler();
		gson = new Gson();
	}
	private void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		context = PayedCourseActivity.this;
		lv_payed = (ListView) findViewById(R.id.lv_payed);
	}
	
	private class InnerHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 2 carries the JSON body; every other code is treated as a network failure.
			if (msg.what == 2) {
				String json = (String) msg.obj;
				PayedCourseRequest pcr = gson.fromJson(json, PayedCourseRequest.class);
				payedCourseAdapter = new PayedCourseAdapter(pcr.getList(), context);
				// Taken from the same list the adapter shows, so row positions line up with it.
				lessons = pcr.getList();
				lv_payed.setAdapter(payedCourseAdapter);
			} else {
				Toast.makeText(PayedCourseActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	
}
