/*
 * Shows the signed-in user's profile and lets it be edited. On create and on every resume,
 * requestData posts the stored token to the profile endpoint. InnerHandler runs on the main thread
 * and turns each reply into view updates through setData. Row taps open separate editor screens,
 * and the sex buttons post an edit directly. The portrait row runs pick, crop and upload through
 * onActivityResult, and the upload reply loads the new portrait. initVariables must run before any
 * request because each BaseHttpUtil is handed mHandler, and initView must run before setListener
 * so the listeners attach to real views.
 */
package net.fennotra.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.fennotra.R;
import net.fennotra.domains.User;
import net.fennotra.request.CommonRequest;
import net.fennotra.request.PersonalDataRequest;
import net.fennotra.utils.BaseHttpUtil;
import net.fennotra.utils.SPUtils;

public class PersonalDataActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout layoutHead;
	private LinearLayout layoutPersonSignature;
	private ImageView head;
	private ImageView back;
	private Gson gson;
	private TextView nickName;
	private TextView address;
	private LinearLayout layoutNickname;
	private RadioButton radioMale;
	private RadioButton radioFemale;
	private LinearLayout layoutBirthday;
	private TextView birthday;
	private TextView phone;
	private LinearLayout layoutAddress;
	private TextView personSignature;
	private LinearLayout layoutSchool;
	private TextView school;
	/**
	 * Holds the last parsed profile reply and is replaced on each successful parse in
	 * InnerHandler.
	 */
	private PersonalDataRequest data;
	/**
	 * Receives every HTTP reply of this screen; msg.what selects profile parsing, the failure
	 * toast or portrait loading.
	 */
	private InnerHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data_layout);
		initView();
		initVariables();
		setListener();
		requestData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refills the views from the server after returning from an editor screen opened in
		// onClick; on first start this follows onCreate, so the profile is requested twice.
		requestData();
	}

	/**
	 * 请求个人资料数据
	 */
	private void requestData() {
		String url = "userCenter/me.action";
		BaseHttpUtil baseHttpUtil = new BaseHttpUtil(mHandler, url);
		HashMap<String, String> params = new HashMap<String, String>();
		// The token saved by SPUtils identifies the user; the reply reaches InnerHandler as case 2
		// on success or case 1 on failure.
		params.put("access_token", SPUtils.getToken());
		baseHttpUtil.postJson(params);
	}

	private void setListener() {
		layoutPersonSignature.setOnClickListener(this);
		back.setOnClickListener(this);
		layoutHead.setOnClickListener(this);
		layoutNickname.setOnClickListener(this);
		// The radio buttons use click listeners, so the setChecked calls in setData do not fire
		// updateSex; only a user tap posts a sex edit.
		radioFemale.setOnClickListener(this);
		radioMale.setOnClickListener(this);
		layoutBirthday.setOnClickListener(this);
		layoutAddress.setOnClickListener(this);
		layoutSchool.setOnClickListener(this);
	}

	private void initView() {
		layoutPersonSignature = (LinearLayout) findViewById(R.id.layout_person_signature);
		personSignature = (TextView) findViewById(R.id.tv_person_signature);
		back = (ImageView) findViewById(R.id.iv_back);
		layoutHead = (LinearLayout) findViewById(R.id.layout_head);
		head = (ImageView) findViewById(R.id.iv_head_personal_data);
		nickName = (TextView) findViewById(R.id.tv_nickname);
		radioMale = (RadioButton) findViewById(R.id.rb_male);
		radioFemale = (RadioButton) findViewById(R.id.rb_female);
		layoutBirthday = (LinearLayout) findViewById(R.id.layout_birthday);
		birthday = (TextView) findViewById(R.id.tv_birthday);
		phone = (TextView) findViewById(R.id.tv_telphone);
		layoutAddress = (LinearLayout) findViewById(R.id.layout_address);
		address = (TextView) findViewById(R.id.tv_adress);
		layoutNickname = (LinearLayout) findViewById(R.id.layout_nickname);
		layoutSchool = (LinearLayout) findViewById(R.id.layout_school);
		school = (TextView) findViewById(R.id.tv_school);
	}

	public void onClick(View v) {
		// One Intent serves whichever branch starts an editor activity; the other branches leave
		// it unused.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.layout_head:
			choseHeadImageFromGallery();
			break;
		case R.id.layout_nickname:
			intent.setClass(PersonalDataActivity.this, NicknameActivity.class);
			// Hands the current text to the editor; a user name equal to the placeholder is shown
			// as empty, so it arrives as an empty string.
			intent.putExtra("nickname", nickName.getText().toString());
			startActivity(intent);
			break;
		case R.id.layout_person_signature:
			intent.setClass(PersonalDataActivity.this,
					PersonSignatureActivity.class);
			startActivity(intent);
			break;
		case R.id.rb_male:
			// The result comes back through mHandler as what == 2; it is no profile, so it
			// requests the profile again.
			updateSex("male");
			break;
		case R.id.rb_female:
			updateSex("female");
			break;
		case R.id.layout_birthday:
			intent.setClass(PersonalDataActivity.this, BirthdayActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_school:
			intent.setClass(PersonalDataActivity.this, SchoolActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_address:
			intent.setClass(PersonalDataActivity.this, ProvinceActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void choseHeadImageFromGallery() {
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The same request code is matched in onActivityResult to send the picked image on to
		// cropping.
		startActivityForResult(intentFromGallery, 0x4008);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and cancelled crops are ignored; both cases below otherwise read data,
		// which the picker and UCrop fill.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			// Second step: UCrop returns the cropped file's URI, and its path is uploaded with the
			// token to the portrait endpoint, with the reply also going to mHandler.
			case UCrop.REQUEST_CROP:
				String url = "userCenter/editPortrait.action";
				Uri uriCrop = UCrop.getOutput(data);
				File file = new File(uriCrop.getPath());
				HashMap<String, String> params = new HashMap<>();
				params.put("access_token", SPUtils.getToken());
				BaseHttpUtil baseHttpUtil = new BaseHttpUtil(mHandler, url);
				baseHttpUtil.upload(params, file, this);
				break;
			case 0x4008:
				// First step: the picked content URI becomes a file path, and startCrop launches
				// UCrop, which later returns here as REQUEST_CROP.
				Uri uri = data.getData();
				String realPath = getRealPathFromURI(uri);
				startCrop(realPath);
				break;
			}
		}
	}

	public void startCrop(String realPath) {
		// Every crop writes to the same cache file, so each crop replaces the previous result.
		File file = new File(getCacheDir(), "cacheImage.png");
		// Forces a square crop scaled to at most 300 by 300 pixels; start(this) delivers the
		// result back to onActivityResult.
		UCrop.of(Uri.parse(realPath), Uri.fromFile(file))
				.withAspectRatio(1, 1)
				.withMaxResultSize(300, 300)
				.start(this);
	}

	/**
	 * Created in onCreate with the default constructor, so it runs on the main thread and may
	 * touch the views directly.
	 */
	private class InnerHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:// 请求成功
				// On what 2, msg.obj carries the reply body as a string.
				String json = (String) msg.obj;
				try {
					data = gson.fromJson(json, PersonalDataRequest.class);
					setData(data);
				} catch (JsonSyntaxException e) {
					// Not a profile: the sex edit's reply also comes here and requests the profile
					// again, so the saved sex is shown.
					/**
					 * 重复请求
					 */
					requestData();
				} catch (Exception e) {
					// A profile without a user or its fields cannot be shown.
					Toast.makeText(PersonalDataActivity.this, "数据出错",
							Toast.LENGTH_SHORT).show();
				}

				break;

			case 1:// 请求失败
				// On what 1, msg.obj carries the exception that made the request fail.
				Exception e = (Exception) msg.obj;
				e.printStackTrace();
				Toast.makeText(PersonalDataActivity.this, "网络出错",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				String jsonStr = (String) msg.obj;
				// commonRequest is final so the delayed Runnable can read its data, which is
				// appended to the portal address to load the new portrait.
				final CommonRequest commonRequest = gson.fromJson(jsonStr,
						CommonRequest.class);
				if (commonRequest.getSuccess()) {
					// Only a successful reply loads an image, 500 ms later on this same handler; a
					// failed reply changes nothing.
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							Picasso.with(PersonalDataActivity.this)
									.load("http://www.portal.example:88/"
											+ commonRequest.getData())
									.into(head);
						}
					}, 500);
				}
				break;
			default:

				break;
			}
		}

	}

	/**
	 * 设置请求过来的个人资料数据
	 * 
	 * @param data
	 */
	@SuppressWarnings("deprecation")
	private void setData(PersonalDataRequest data) {
		// Only the first user in the reply is shown; an empty list throws, which InnerHandler
		// shows as a data error.
		User user = data.getData().get(0);
		// Both Picasso caches are skipped, so the portrait is fetched from the server each time
		// the profile is shown rather than reused from memory or disk.
		Picasso.with(this)
				.load("http://www.portal.example:88/" + user.getPortrait())
				.memoryPolicy(MemoryPolicy.NO_CACHE)
				.networkPolicy(NetworkPolicy.NO_CACHE).into(head);
		String nickNameStr;
		// Unlike the fields below, a user name equal to the placeholder is shown as empty text
		// rather than as the placeholder.
		if ("未设置".equals(user.getUserName())) {
			nickNameStr = null;
		} else {
			nickNameStr = user.getUserName();
		}

		nickName.setText(nickNameStr);

		String personSignatureStr;
		if (user.getPersonSignature() == null) {
			personSignatureStr = "未设置";
		} else {
			personSignatureStr = user.getPersonSignature();
		}
		personSignature.setText(personSignatureStr);

		// Any value but male checks the female button; a null sex throws here, so the handler
		// shows the data error and the fields below keep their old text.
		if (user.getSex().equals("male")) {
			radioMale.setChecked(true);
		} else {
			radioFemale.setChecked(true);
		}

		// A null user detail also throws and ends in the data error toast.
		if (user.getUserDetail().getBirthday() != null) {
			Calendar calendar = Calendar.getInstance();
			// The birthday is in seconds, and multiplying by 1000L makes the product a long, e.g.
			// 946684800 becomes 946684800000 ms, shown as 2000年1月1 in a UTC or UTC+8 zone.
			// Calendar months start at zero, hence the plus one, and the day gets no suffix.
			calendar.setTimeInMillis(user.getUserDetail().getBirthday() * 1000L);
			birthday.setText(calendar.get(Calendar.YEAR) + "年"
					+ (calendar.get(Calendar.MONTH) + 1) + "月"
					+ calendar.get(Calendar.DAY_OF_MONTH));
		} else {
			birthday.setText("未设置");
		}
		// The phone is set as received; a null phone shows as empty text.
		phone.setText(user.getPhone());

		String addressStr;
		if (user.getUserDetail().getAddress() == null) {
			addressStr = "未设置";
		} else {
			addressStr = user.getUserDetail().getAddress();
		}
		address.setText(addressStr);
		String schoolStr;
		if (user.getUserDetail().getSchool() == null) {
			schoolStr = "未设置";
		} else {
			schoolStr = user.getUserDetail().getSchool();
		}
		school.setText(schoolStr);
	}

	private void initVariables() {
		gson = new Gson();
		// The no-argument Handler binds to the Looper of the calling thread, which is the main
		// thread because onCreate calls this.
		mHandler = new InnerHandler();
	}

	private void updateSex(String sex) {
		// Posts a single-field edit as a field name and value pair, along with the token.
		String url = "userCenter/editMe.action";
		BaseHttpUtil baseHttpUtil = new BaseHttpUtil(mHandler, url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", SPUtils.getToken());
		params.put("field", "sex");
		params.put("value", sex);
		baseHttpUtil.postJson(params);
	}

	public String getRealPathFromURI(Uri uri) {
		String result;
		if (uri.getScheme().equals("file")) {
			result = "file://" + uri.getPath();
		} else {
			Cursor cursor = getContentResolver().query(uri, null, null, null,
					null);
			// Other URIs are resolved in two queries. The first column of the first row is taken
			// as an id, keeping only the text after the last colon, e.g. image:42 gives 42; text
			// without a colon stays whole because lastIndexOf returns -1.
			cursor.moveToFirst();
			String document_id = cursor.getString(0);
			document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
			cursor.close();
			// The id is looked up among external images, and that row's DATA column, the file
			// path, becomes the result with the file scheme prefix; an empty cursor makes
			// getString throw.
			cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
					MediaStore.Images.Media._ID + " = ? ",
					new String[] { document_id }, null);
			cursor.moveToFirst();
			result = "file://"
					+ cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
			cursor.close();
		}
		return result;
	}
}
