/*
 * Shows lessons filtered by price and opens a lesson's detail screen when one is tapped. onCreate
 * reads the isFree extra and posts a lesson search through BaseHttpUtil, handing it
 * MoreLessonHandler. The handler parses the reply into the shared lessons list and binds a new
 * adapter to it. onItemClick reads that same list by position, so taps only reach lessons once a
 * reply has been parsed.
 */
package net.fennotra.activities;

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
import net.fennotra.adapters.SearchTeacherResultAdapter;
import net.fennotra.domains.Lesson;
import net.fennotra.request.SearchLessonRequest;
import net.fennotra.utils.BaseHttpUtil;

public class MoreLessonActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private ImageView back;
	private ListView moreLesson;
	private SearchTeacherResultAdapter resultAdapter;
	/**
	 * Set only by the handler's parsed reply; the adapter and onItemClick share this list, so list
	 * positions index it directly.
	 */
	private List<Lesson> lessons;
	private boolean isFree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_lesson_layout);
		initView();
		initData();
		// initData must run first, since it creates mHandler and gson, which the request and its
		// reply depend on.
		requestData();
		setListener();
	}

	private void setListener() {
		back.setOnClickListener(this);
		moreLesson.setOnItemClickListener(this);
	}

	private void requestData() {
		String url = "/teacherLesson/lessonSearch.action";
		BaseHttpUtil baseHttpUtil = new BaseHttpUtil(mHandler, url);
		Map<String, String> map = new HashMap<>();
		// The extra defaults to true in initData, so a start without it sends priceRange "0_0";
		// passing false sends "1_10000".
		map.put("priceRange", isFree ? "0_0" : "1_10000");
		baseHttpUtil.postJson(map);
	}

	private void initData() {
		mHandler = new MoreLessonHandler();
		gson = new Gson();
		Intent intent = getIntent();
		isFree = intent.getBooleanExtra("isFree", true);
	}

	private MoreLessonHandler mHandler;
	private Gson gson;
	class MoreLessonHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// what 2 carries the raw JSON reply as a String; what 1 is treated as a network
			// failure and only shows a toast.
			case 2:
				String result = (String) msg.obj;
				SearchLessonRequest mSearchLessonRequest = gson.fromJson(result, SearchLessonRequest.class);
				lessons = mSearchLessonRequest.getList();
				setAdapter();
				break;
			case 1:
				Toast.makeText(MoreLessonActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	private  void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		moreLesson = (ListView) findViewById(R.id.lv_more_lesson);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, LessonDetailActivity.class);
		intent.putExtra("lessonId", lessons.get(position).getId());
		startActivity(intent);
	}

	private void setAdapter() {
		// A reply without a list leaves the ListView as it was; each good reply replaces the
		// adapter rather than updating it.
		if (lessons != null) {
			resultAdapter = new SearchTeacherResultAdapter(lessons, this);
			moreLesson.setAdapter(resultAdapter);
		}
	}


}
