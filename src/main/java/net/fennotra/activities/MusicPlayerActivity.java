/*
 * Plays a lesson's audio through a bound MusicPlayerService and shows its progress and the
 * lesson's details. onCreate binds the service. Once it connects, the activity keeps the service
 * reference, registers ServiceHandler with it and fills the page from the service's current lesson
 * JSON and catalog name. From then on the service sends messages to ServiceHandler for total
 * length, current position, completion, new lesson data and catalog name. Taps and seek-bar
 * releases call the service directly, and until binding completes the play controls do nothing.
 */
package net.fennotra.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import net.fennotra.R;
import net.fennotra.domains.Lesson;
import net.fennotra.request.LessonDetailRequest;
import net.fennotra.services.MusicPlayerService;
import net.fennotra.utils.FormatUtil;

public class MusicPlayerActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Codes for ServiceHandler's msg.what; the message must carry an Integer or a String in
	 * msg.obj, matching the cast in each case.
	 */
	public static final int MSG_CURRENT_PROGRESS = 1002;
	
	public static final int MSG_TOTAL_PROGRESS = 1001;

	public static final int MSG_PLAY_COMPLETE = 1003;

	public static final int MSG_DATA_TRANSFORMED = 1004;
	
	public static final int MSG_CATALOG_NAME = 10000;

	private TextView currentTime; //当前歌曲播放的时间

	private TextView totalTime;//总时间

	private ImageView fastBack;//快退

	private ImageView fastForward;//快进

	private CheckBox cbPlayer;//封面播放停止

	private MusicConnection musicConnection;

	/**
	 * Created in initData on the main thread and handed to the service in onServiceConnected, so
	 * its messages are handled on the thread that owns the views.
	 */
	private Handler serviceHandler;

	private MusicPlayerService playerService;

	private SeekBar progressBar;

	private TextView lessonName;//课程名称

	private TextView lessonType;//课程类型

	private TextView effectTime; //有效期

	private TextView studyPersonNumber; //在学人数

	private TextView price; // 价格

	private TextView lessonIntroduce;// 课程简介

	private Gson gson;

	private TextView catalogName;//目录名称
	
	private ScrollView scrollView;
	
	private ImageView topPic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_player_layout);
		initView();
		// initData runs before bindService so serviceHandler and gson exist by the time
		// onServiceConnected uses them.
		initData();
		setListener();
		bindService();
	}

	private void setListener() {
		fastBack.setOnClickListener(this);
		fastForward.setOnClickListener(this);
		cbPlayer.setOnClickListener(this);
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeking only on release means a drag makes one seekTo call instead of one per
				// step; the value is in the units MSG_TOTAL_PROGRESS set as the bar's max.
				int currentProgress = seekBar.getProgress();
				if (playerService != null) {
					playerService.seekTo(currentProgress);
				}
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags update the label here, because progress pushed by the service
				// already sets the label in ServiceHandler.
				if (fromUser) {
					currentTime.setText(FormatUtil.formatTime(progress));
				}
				
			}
		});
	}

	private void initData() {
		gson = new Gson();
		serviceHandler = new ServiceHandler();
	}

	private void bindService() {
		Intent intent = new Intent(this, MusicPlayerService.class);
		musicConnection = new MusicConnection();
		bindService(intent, musicConnection, Context.BIND_AUTO_CREATE);
	}

	private void initView() {
		currentTime = (TextView) findViewById(R.id.current_time);
		totalTime = (TextView) findViewById(R.id.total_time);
		fastBack = (ImageView) findViewById(R.id.iv_fast_back);
		fastForward = (ImageView) findViewById(R.id.iv_fast_forward);
		cbPlayer = (CheckBox) findViewById(R.id.cb_player_start);
		progressBar = (SeekBar) findViewById(R.id.process);
		//课程简介部分
		lessonName = (TextView) findViewById(R.id.tv_lesson_name);
		lessonType = (TextView) findViewById(R.id.tv_lesson_type);
		effectTime = (TextView) findViewById(R.id.tv_effect_date);
		studyPersonNumber = (TextView) findViewById(R.id.tv_study_person_number);
		price = (TextView) findViewById(R.id.price);
		lessonIntroduce = (TextView) findViewById(R.id.tv_lesson_introduce);
		catalogName = (TextView) findViewById(R.id.tv_catalog_name);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		topPic = (ImageView) findViewById(R.id.top_pic);
	}

	@Override
	public void onClick(View v) {
		// playerService stays null until onServiceConnected, so a tap that comes before binding
		// finishes is ignored.
		if (playerService == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.iv_fast_back:
			playerService.last();
			break;
		case R.id.cb_player_start:
			// The checkbox flips itself on click; the service state decides between play and
			// pause, and the next progress message sets the checkbox to match isPlaying.
			if (playerService.isPlaying()) {
				playerService.pause();
			} else {
				playerService.start();
			}
			break;
		case R.id.iv_fast_forward:
			playerService.next();
			break;
		default:
			break;
		}
	}

	class ServiceHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TOTAL_PROGRESS:
				// msg.obj is an Integer, unboxed by the cast; the same total becomes the bar's
				// max, so bar positions map straight onto playback positions.
				totalTime.setText(FormatUtil.formatTime((int)msg.obj));
				progressBar.setMax((int)msg.obj);
				break;
			case MSG_CURRENT_PROGRESS:
				// Before binding there is no service to ask about play state, so the bar is simply
				// reset.
				if (playerService == null) {
					progressBar.setProgress(0);
					break;
				}
				currentTime.setText(FormatUtil.formatTime((int)msg.obj));
				progressBar.setProgress((int) msg.obj);
				// Each progress tick re-syncs the play checkbox with the service, which undoes any
				// mismatch left by a click.
				cbPlayer.setChecked(playerService.isPlaying());
				break;
			case MSG_PLAY_COMPLETE:
				cbPlayer.setChecked(false);
				break;
			case MSG_DATA_TRANSFORMED:
				String data = (String) msg.obj;
				setData(data);
				break;
			case MSG_CATALOG_NAME:
				String name = (String) msg.obj;
				catalogName.setText(name);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the bind in onCreate.
		unbindService(musicConnection);
		progressBar.setProgress(0);
		super.onDestroy();
	}

	class MusicConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MusicPlayerService.MusicPlayerBinder playerBinder = (MusicPlayerService.MusicPlayerBinder) service;
			playerService = playerBinder.getService();
			playerService.setUpdateProgressHandler(serviceHandler);
			setData(playerService.getInfo());
			catalogName.setText(playerService.getCatalogName());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Toast.makeText(playerService, "连接失败", Toast.LENGTH_SHORT).show();
		}

	}

	private void setData(String data) {
		LessonDetailRequest mLessonDetailRequest = gson.fromJson(data, LessonDetailRequest.class);
		// A null parse or a reply without success leaves every field unchanged.
		if (mLessonDetailRequest != null && mLessonDetailRequest.getSuccess()) {
			// Requires at least one lesson in data; only the first is shown. Below, deadTime
			// counts seconds and is scaled by 1000L in long arithmetic, so 1500000000 becomes
			// 1500000000000 ms without int overflow. A price whose float value is 0 shows as free,
			// and any other as a yuan amount.
			Lesson lesson = mLessonDetailRequest.getData().get(0);
			Picasso.with(this).load("http://www.app-server.example:88/"+lesson.getXuanchuanImg()).into(topPic);
			//设置课程的名字
			lessonName.setText(lesson.getName());
			//设置课程类型
			setLessonTypeForColor(lesson.getLessonType(), lessonType);
			//设置课程有效期
			effectTime.setText("有效期:"+FormatUtil.formatDate(lesson.getDeadTime()*1000L));
			//设置课程在学人数
			studyPersonNumber.setText("在学人数:"+lesson.getStudyNum());
			// The count is written but the view is then hidden, so it takes no space in the
			// layout.
			studyPersonNumber.setVisibility(View.GONE);
			//设置课程价格
			price.setText(lesson.getPrice().floatValue()==0? "免费" : "￥"+FormatUtil.formatInt(lesson.getPrice()));
			//设置课程简介
			lessonIntroduce.setText(lesson.getDesc());
		}
	}

	// 设置课程类型
	private void setLessonTypeForColor(String type, TextView textView) {
		String tvType = type;
		// An unknown type is shown as its raw text in the label's current color.
		int typeColor = textView.getCurrentTextColor();
		// Known codes map to a bracketed label and a color, e.g. "rush" becomes "[冲刺班]" in
		// #FF603F; the text and color are applied together after the switch.
		switch (type) {
		case "base":
			tvType = "[基础班]";
			typeColor = Color.parseColor("#FFB902");
			break;
		case "strength":
			tvType = "[强化班]";
			typeColor = Color.parseColor("#FF9A02");
			break;
		case "raise":
			tvType = "[提高班]";
			typeColor = Color.parseColor("#95D94D");
			break;
		case "rush":
			tvType = "[冲刺班]";
			typeColor = Color.parseColor("#FF603F");
			break;
		default:
			break;
		}
		textView.setText(tvType);
		textView.setTextColor(typeColor);

	}
}
