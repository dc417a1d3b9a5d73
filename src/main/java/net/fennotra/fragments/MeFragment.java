/*
 * Shows the signed-in user's profile summary and a menu of account screens. Views are wired in
 * onViewCreated. The profile is requested with the stored access token there and again on every
 * onResume, which also runs on return from the screens this fragment opens. InnerHandler parses
 * message 2 into PersonalDataRequest and binds its first user. Menu rows open their activities,
 * while the phone row checks CALL_PHONE, asks for it if needed, and shows a popup whose confirm
 * button places the call.
 */
package net.fennotra.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import net.fennotra.R;
import net.fennotra.activities.AttentionTeacherActivity;
import net.fennotra.activities.BugReportActivity;
import net.fennotra.activities.DownLoadActivity;
import net.fennotra.activities.NicknameActivity;
import net.fennotra.activities.PayedCourseActivity;
import net.fennotra.activities.PersonSignatureActivity;
import net.fennotra.activities.PersonalDataActivity;
import net.fennotra.activities.PurseActivity;
import net.fennotra.activities.SettingsActivity;
import net.fennotra.domains.User;
import net.fennotra.request.PersonalDataRequest;
import net.fennotra.utils.BaseHttpUtil;
import net.fennotra.utils.FormatUtil;
import net.fennotra.utils.SPUtils;

public class MeFragment extends Fragment implements View.OnClickListener
{

	private Context context;

	private LinearLayout layoutPersonalData;

	private LinearLayout layoutSettings;

	private LinearLayout layoutBugReport;

	private LinearLayout layoutPayCourse;

	private LinearLayout layoutDownload;

	private LinearLayout layoutPurse;

	private LinearLayout layoutAttention;

	private LinearLayout layoutTelephone;

	private ImageView head;

	private TextView name;

	private TextView personSignature;

	private TextView attentionNumber;

	private TextView studyTime;


	private View callPhoneConfirmView;

	/**
	 * Built once in initVariables around callPhoneConfirmView and reused each time it is shown.
	 */
	public PopupWindow callPhoneWindow;

	private InnerHandler mHandler;

	private Gson gson;

	/**
	 * The last parsed profile response, replaced on each message 2.
	 */
	private PersonalDataRequest data;

	public static MeFragment newInstance(Context context)
	{
		MeFragment meFragment = new MeFragment();
		meFragment.setContext(context);
		return  meFragment;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_me_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// A fragment the system recreates with its no-argument constructor has no context yet.
		if (context == null) context = getActivity();
		// initView must run before initVariables, which wraps callPhoneConfirmView in the popup,
		// and initVariables must run before requestData, which hands mHandler to BaseHttpUtil.
		initView(view);
		setListener();
		initVariables();
		requestData();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// On first display both onViewCreated and onResume run, so two profile requests are sent.
		requestData();
	}

	private void initVariables()
	{
		callPhoneWindow = new PopupWindow(callPhoneConfirmView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
				.LayoutParams.MATCH_PARENT);
		gson = new Gson();
		mHandler = new InnerHandler();
	}

	private void requestData()
	{
		String url = "userCenter/me.action";
		BaseHttpUtil baseHttpUtil = new BaseHttpUtil(mHandler, url);
		Map<String, String> params = new HashMap<String, String>();
		// The token comes from SPUtils, and the reply is delivered to mHandler.
		params.put("access_token", SPUtils.getToken());
		baseHttpUtil.postJson(params);
	}


	private void setListener()
	{
		layoutPersonalData.setOnClickListener(this);
		layoutSettings.setOnClickListener(this);
		layoutBugReport.setOnClickListener(this);
		layoutPayCourse.setOnClickListener(this);
		layoutDownload.setOnClickListener(this);
		layoutPurse.setOnClickListener(this);
		name.setOnClickListener(this);
		personSignature.setOnClickListener(this);
		layoutAttention.setOnClickListener(this);
		layoutTelephone.setOnClickListener(this);
	}

	private void initView(View view)
	{
		layoutPersonalData = (LinearLayout) view.findViewById(R.id.layout_personal_data);
		layoutSettings = (LinearLayout) view.findViewById(R.id.layout_settings);
		layoutBugReport = (LinearLayout) view.findViewById(R.id.layout_bug_report);
		layoutPayCourse = (LinearLayout) view.findViewById(R.id.layout_pay_course);
		layoutAttention = (LinearLayout) view.findViewById(R.id.layout_attention);
		layoutPurse = (LinearLayout) view.findViewById(R.id.layout_purse);
		head = (ImageView) view.findViewById(R.id.iv_head);
		name = (TextView) view.findViewById(R.id.tv_name);
		personSignature = (TextView) view.findViewById(R.id.tv_person_signature);
		attentionNumber = (TextView) view.findViewById(R.id.tv_attention_num);
		layoutDownload = (LinearLayout) view.findViewById(R.id.layout_download);
		studyTime = (TextView) view.findViewById(R.id.tv_study_time);
		layoutTelephone = (LinearLayout) view.findViewById(R.id.layout_tel);
		// Inflated with a null parent, so it appears only inside the PopupWindow; showPopWindow
		// finds its buttons on it.
		callPhoneConfirmView = LayoutInflater.from(context)
				.inflate(R.layout.dialogue_call_layout, null);
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent();
		switch (v.getId())
		{
			case R.id.tv_person_signature:
				intent.setClass(context, PersonSignatureActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_name:
				intent.setClass(context, NicknameActivity.class);
				startActivity(intent);
				break;
			case R.id.layout_attention:
				intent.setClass(context, AttentionTeacherActivity.class);
				startActivity(intent);
				break;
			case R.id.layout_personal_data:
				intent.setClass(context, PersonalDataActivity.class);
				startActivity(intent);
				break;
			case R.id.layout_pay_course:
				intent.setClass(context, PayedCourseActivity.class);
				startActivity(intent);
				break;
			case R.id.layout_download:
				intent.setClass(context, DownLoadActivity.class);
				startActivity(intent);
				break;
			case R.id.layout_purse:
				intent.setClass(context, PurseActivity.class);
				startActivity(intent);
				break;
			case R.id.layout_settings:
				intent.setClass(context, SettingsActivity.class);
				startActivity(intent);
				break;
			case R.id.layout_tel:
					requestPermission();
				break;
			case R.id.layout_bug_report:
				intent.setClass(context, BugReportActivity.class);
				startActivity(intent);
				break;
		}
	}

	private void requestPermission(){
		// If CALL_PHONE is already granted, the popup shows at once; otherwise the system asks
		// with request code 1002, and the answer arrives in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager
				.PERMISSION_GRANTED)
		{
			showPopWindow();
		} else
		{
			requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1002);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// The request code is not checked. This fragment makes a single request, for CALL_PHONE,
		// so result 0 is that permission. An empty result, as when the request is cancelled, shows
		// nothing.
		if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

			showPopWindow();
		}
	}

	private void showPopWindow(){
		// A background is set together with outside touch so that a tap outside the popup can
		// close it; the popup fills the screen as sized in initVariables.
		callPhoneWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		callPhoneWindow.setOutsideTouchable(true);
		callPhoneWindow.showAtLocation(LayoutInflater.from(context).inflate(R.layout.activity_settings_layout,
				null), Gravity.CENTER, 0, 0);
		// The listeners are set on every show, each replacing the previous one; tapping the
		// layout_pop_window area dismisses the popup.
		callPhoneConfirmView.findViewById(R.id.layout_pop_window).setOnClickListener(new View.OnClickListener
				()
		{
			@Override
			public void onClick(View v)
			{
				callPhoneWindow.dismiss();
			}
		});

		callPhoneConfirmView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:01000000000"));
				// Checked again because ACTION_CALL needs CALL_PHONE when it is launched, and the
				// grant can be revoked while the popup is open.
				if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager
						.PERMISSION_GRANTED)
				{
					startActivity(intent);
				}

			}
		});
	}

	private class InnerHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// what 2 carries the JSON body in obj; what 1 shows a short error toast.
			if (msg.what == 2)
			{
				String json = (String) msg.obj;
				data = gson.fromJson(json, PersonalDataRequest.class);
				setData(data);
			}
			if (msg.what == 1)
			{
				Toast.makeText(context, "网络出错", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Binds the first user in the response, so an empty list makes get(0) throw. A null name or
	 * signature shows a prompt to set it, and a null attention count shows 0.
	 */
	private void setData(PersonalDataRequest data)
	{
		//显示
		User user = data.getData().get(0);
		// The portrait path is appended to the fixed media host base address before loading.
		Picasso.with(context).load("http://www.media-host.example:88/" + user.getPortrait()).into
				(head);
		name.setText((user.getUserName() == null) ? "点击设置昵称" : user.getUserName());
		personSignature.setText((user.getPersonSignature() == null) ? "点击设置签名" : user.getPersonSignature());

		//秒转小时
		// Seconds are converted to hours as a float. For example, 5400 seconds becomes 1.5 before
		// formatting.
		studyTime.setText(FormatUtil.format(user.getUserDetail().getLearnSeconds() / 3600f));
		attentionNumber.setText(user.getAttentionNum() == null ? "0" : user.getAttentionNum());
	}


}
