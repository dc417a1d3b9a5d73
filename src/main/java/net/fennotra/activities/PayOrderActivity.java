/*
 * Runs the checkout screen for one lesson. It loads the lesson and the user's usable coupons, lets
 * the user pick a coupon and one of three payment routes, then places the order. Every server call
 * goes through a BaseHttpUtil bound to one of the inner Handler classes. Replies arrive as
 * messages where code 2 carries the JSON body, and every handler except the lesson one shows a
 * network-error toast on code 1. lessonMoney, needPay and selectedCouponId are the shared state:
 * the lesson reply sets the price, a coupon pick lowers needPay, and every order request sends the
 * picked coupon id. The WeChat and Alipay routes post the order and hand its pay data to the
 * platform SDK, while the balance route first fetches the account, shows a confirm dialog, and
 * posts the order only on confirm.
 */
package net.fennotra.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fennotra.R;
import net.fennotra.adapters.CouponSelectAdapter;
import net.fennotra.configs.WXPayConfig;
import net.fennotra.domains.Account;
import net.fennotra.domains.Coupon;
import net.fennotra.domains.Lesson;
import net.fennotra.domains.WXPayData;
import net.fennotra.request.AccountRequest;
import net.fennotra.request.CouponRequest;
import net.fennotra.request.LessonDetailRequest;
import net.fennotra.request.OrderAndPayRequest;
import net.fennotra.utils.BaseHttpUtil;
import net.fennotra.utils.SPUtils;

public class PayOrderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Gson gson;
	private ImageView back;
	private ImageView lessonImg;
	private TextView lessonPrice;
	private TextView lessonName;
	private TextView lessonType;
	private TextView selectCoupon;
	private Button payButton;
	
	private LinearLayout llWechatPay;
	private LinearLayout llAlipayPay;
	private LinearLayout llAccountPay;
	private RadioButton rbWechat;
	private RadioButton rbAlipay;
	private RadioButton rbAccount;
	private RadioGroup rgPayTools;
	private IWXAPI api;
	/**
	 * Message code for the end of the Alipay flow; it only has to differ from codes 1 and 2, which
	 * aliPayHandler also receives.
	 */
	private static final int PAY_RESULT = 12000;
	private Long lessonId;
	
	/**
	 * Replaced by a new window on each showWaitingFlower call, so the handlers dismiss whichever
	 * spinner was shown last.
	 */
	private PopupWindow waitingFlower;
	private Handler lessonHandler;
	/**
	 * Paths passed to BaseHttpUtil. payInfoUrl places the order for every route, while accountUrl
	 * only fetches the balance shown before a balance payment.
	 */
	private String payInfoUrl = "order/orderAndPay.action";
	private String accountUrl = "userCenter/accountDetail.action";
	private String lessonUrl = "teacherLesson/lessonDetail.action";
	private Handler wechatPayHandler;
	private Handler aliPayHandler;
	private Handler accountHandler;
	private Handler accountPayHandler;
	/**
	 * Amount left after the picked coupon; null until the lesson reply arrives, then equal to
	 * lessonMoney until a coupon is picked.
	 */
	private BigDecimal needPay;
	private BaseHttpUtil payhttpUtil;
	private BaseHttpUtil lessonHttpUtil;
	private BaseHttpUtil couponHttpUtil;
	
	private PopupWindow couponsWindow;
	private View couponView;
	private List<Coupon> coupons;
	private ListView couponList;
	private TextView nothing;
	private ImageView closeWindow;
	/**
	 * Sent as couponIds in every order request; stays null when no coupon was picked.
	 */
	private String selectedCouponId = null;
	/**
	 * Set by callAccountPay; the dialog's close button dismisses it and sets it back to null.
	 */
	private PopupWindow accountPayWindow;
	/**
	 * List price kept unchanged so that each coupon pick subtracts from the full price: with a
	 * price of 100, picking a 30 coupon and then a 50 one leaves 50, not 20.
	 */
	private BigDecimal lessonMoney;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_order_layout);
		// initViews must run before initData, which wraps couponView in couponsWindow, and
		// initData must run before the requests, which need the handlers and lessonId it sets.
		// Both requests go out at once, so their replies can come back in either order.
		initViews();
		initData();
		requestLesson();
		requestCoupon();
		setListener();
	}
	

	private void setListener() {
		back.setOnClickListener(this);
		//选择支付方式
		llAccountPay.setOnClickListener(this);
		llAlipayPay.setOnClickListener(this);
		llWechatPay.setOnClickListener(this);
		payButton.setOnClickListener(this);
		selectCoupon.setOnClickListener(this);
		
		// couponList and closeWindow sit in the popup's layout, not the activity's, but route to
		// this activity's handlers.
		couponList.setOnItemClickListener(this);
		closeWindow.setOnClickListener(this);
	}

	/**
	 * Assumes the reply holds at least one lesson and uses the first. needPay is set here, and a
	 * coupon can only be picked after this has run.
	 */
	private void setData(LessonDetailRequest ldr) {
		Lesson lesson = ldr.getData().get(0);
		lessonName.setText(lesson.getName());
		lessonPrice.setText(lesson.getPrice()+"RMB");
		lessonMoney = lesson.getPrice();
		needPay = lesson.getPrice();
		lessonType.setText(getType(lesson.getLessonType()));
		// The image path from the reply is appended to a fixed host prefix; Picasso fills
		// lessonImg once the download finishes.
		Picasso.with(this).load("http://www.courses.example:88/"+lesson.getXuanchuanImg()).into(lessonImg);
	}
	
	public String getType(String type) {
		// An unrecognized type returns the empty string, so the label stays blank; a null type
		// throws NullPointerException, as any switch on a null String does.
		String chineseType = "";
		switch (type) {
		case "base":
			chineseType = "[基础班]";
			break;
		case "strength":
			chineseType = "[强化班]";
			break;
		case "raise":
			chineseType = "[提高班]";
			break;
		case "rush":
			chineseType = "[冲刺班]";
			break;
		}
		return chineseType;
	}

	private void initViews() {
		rgPayTools = (RadioGroup) findViewById(R.id.rg_pay_tools);
		rbWechat = (RadioButton) findViewById(R.id.rb_wechat);
		rbAlipay = (RadioButton) findViewById(R.id.rb_alipay);
		rbAccount = (RadioButton) findViewById(R.id.rb_account);
		
		llWechatPay = (LinearLayout) findViewById(R.id.ll_wechat_pay);
		llAlipayPay = (LinearLayout) findViewById(R.id.ll_alipay_pay);
		llAccountPay = (LinearLayout) findViewById(R.id.ll_account_pay);
		lessonPrice = (TextView) findViewById(R.id.tv_lesson_price);
		lessonName = (TextView) findViewById(R.id.tv_lesson_name);
		lessonType = (TextView) findViewById(R.id.tv_lesson_type);
		selectCoupon = (TextView) findViewById(R.id.tv_choose_coupon);
		back = (ImageView) findViewById(R.id.iv_back);
		payButton = (Button) findViewById(R.id.btn_pay);
		// Inflated with no parent because it becomes the content of couponsWindow in initData
		// rather than part of this screen's layout.
		couponView = LayoutInflater.from(this).inflate(R.layout.pop_select_coupon_layout, null);
		nothing = (TextView) couponView.findViewById(R.id.tv_nothing);
		couponList = (ListView) couponView.findViewById(R.id.lv_coupons);
		closeWindow = (ImageView) couponView.findViewById(R.id.iv_close);
		lessonImg = (ImageView) findViewById(R.id.iv_lesson_image);
	}

	private void initData() {
		// Defaults to -1 when the extra is missing, and that value is then sent as the string "-1"
		// in every request.
		lessonId = getIntent().getLongExtra("lessonId", -1);
		api = WXAPIFactory.createWXAPI(this, null);
		gson = new Gson();
		wechatPayHandler = new WechatPayRequestHandler();
		aliPayHandler = new AlipayRequestHandler();
		accountHandler = new AccountRequestHandler();
		accountPayHandler = new AccountPayRequestHandler();
		lessonHandler = new LessonHandler();
		lessonHttpUtil = new BaseHttpUtil(lessonHandler, lessonUrl);
		// Full-screen window; it is shown only from selectCoupon and closed by the close icon or
		// by a coupon pick.
		couponsWindow = new PopupWindow(couponView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	}
	
	private void requestLesson() {
		Map<String, String> lessonParams = new HashMap<String, String>();
		lessonParams.put("lessonId", String.valueOf(lessonId));
		lessonHttpUtil.postJson(lessonParams);
	}
	
	private void requestCoupon() {
		couponHttpUtil = new BaseHttpUtil(new CouponRequestHandler(), "order/usableCoupons.action");
		Map<String, String> couponParams = new HashMap<String, String>();
		couponParams.put("lessonId", String.valueOf(lessonId));
		// The stored login token, which every user-specific request in this class sends.
		couponParams.put("access_token", SPUtils.getToken());
		couponHttpUtil.postJson(couponParams);
	}

	class LessonHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only code 2 is handled; on any other code lessonMoney stays null, so coupon picks
			// keep being ignored.
			case 2:
				String json = (String) msg.obj;
				LessonDetailRequest ldr = gson.fromJson(json, LessonDetailRequest.class);
				setData(ldr);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The empty notice shows only while there are no coupons. An empty list still opens the
	 * window so that the notice can be seen.
	 */
	private void selectCoupon() {
		if (coupons == null||coupons.size() == 0) {
			nothing.setVisibility(View.VISIBLE);
		} else {
			nothing.setVisibility(View.GONE);
		}
		// Shown only when not already up, so repeated taps on the coupon label do nothing more.
		if (!couponsWindow.isShowing()) {
			couponsWindow.showAtLocation(lessonName.getRootView(), Gravity.CENTER, 0, 0);
		}
	}

	class CouponRequestHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(PayOrderActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				String result = (String) msg.obj;
				CouponRequest cr = gson.fromJson(result, CouponRequest.class);
				// When success is false, coupons stays null, so selectCoupon shows the empty
				// notice and the list never gets an adapter.
				if (cr.getSuccess()) {
					coupons = cr.getList();
					CouponSelectAdapter adapter = new CouponSelectAdapter(coupons, PayOrderActivity.this);
					couponList.setAdapter(adapter);
				}
				break;
			default:
				break;
			}
		}
	}

	
	private void showWaitingFlower() {
		waitingFlower = new PopupWindow(this);
		View layout = LayoutInflater.from(this).inflate(R.layout.pop_login_waitting_follow_layout, null);
		waitingFlower.setContentView(layout);
		waitingFlower.setWidth(LayoutParams.MATCH_PARENT);
		waitingFlower.setHeight(LayoutParams.MATCH_PARENT);
		// Focusable full-screen window with a transparent background: it covers the screen and
		// takes input while a request is pending.
		waitingFlower.setFocusable(true);
		waitingFlower.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ImageView flower = (ImageView) layout.findViewById(R.id.flower);
		RotateAnimation rotateAnimation = new RotateAnimation(0, 359,
				RotateAnimation.RELATIVE_TO_SELF,0.5f, 
				RotateAnimation.RELATIVE_TO_SELF,0.5f);
		// One turn per 700 ms, repeated 1000 more times, so the spinner runs for about 700 × 1001
		// ms, roughly 11.7 minutes.
		rotateAnimation.setDuration(700);
		rotateAnimation.setRepeatCount(1000);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		flower.setAnimation(rotateAnimation);

		waitingFlower.showAtLocation(lessonName.getRootView(), Gravity.CENTER, 0, 0);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_wechat_pay:
			// Tapping anywhere on a payment row checks its radio button; pay reads the choice back
			// from rgPayTools.
			rbWechat.setChecked(true);
			break;
		case R.id.ll_alipay_pay:
			rbAlipay.setChecked(true);
			break;
		case R.id.ll_account_pay:
			rbAccount.setChecked(true);
			break;
		case R.id.tv_choose_coupon:
			selectCoupon();
			break;
		case R.id.btn_pay:
			pay();
			break;
		case R.id.iv_close:
			couponsWindow.dismiss();
			break;
		// The close and confirm buttons live in the balance dialog, which routes its clicks here
		// through callAccountPay's listeners.
		case R.id.iv_close_cancel_pay:
			if (accountPayWindow != null && accountPayWindow.isShowing()) {
				accountPayWindow.dismiss();
				accountPayWindow = null;
			}
			break;
		case R.id.btn_account_pay:
			// Confirming in the balance dialog places the order with the coupon picked earlier.
			payWithAccount(selectedCouponId);
	    	break;
		default:
			break;
		}
	}

	private void pay() {
		// With no button checked, the RadioGroup returns -1, which falls to default and sends
		// nothing.
		int id = rgPayTools.getCheckedRadioButtonId();
		switch (id) {
		case R.id.rb_wechat:
			callForWeChat(selectedCouponId);
			break;
		case R.id.rb_alipay:
			callForAliPay(selectedCouponId);
			break;
		case R.id.rb_account:
			callForAccount(selectedCouponId);
			break;
		default:
			break;
		}
	}

	public void callForWeChat(String couponId) {
		// Spinner first, then the order post; WechatPayRequestHandler takes the reply.
		showWaitingFlower();
		payhttpUtil = new BaseHttpUtil(wechatPayHandler, payInfoUrl);
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", SPUtils.getToken());
		params.put("lessonId", String.valueOf(lessonId));
		// The WeChat and Alipay routes differ only in this payTool value and in the handler that
		// takes the reply.
		params.put("payTool", "webchat");
		params.put("couponIds", couponId);
		payhttpUtil.postJson(params);
	}
	
	public void callForAliPay(String couponId) {
		showWaitingFlower();
		payhttpUtil = new BaseHttpUtil(aliPayHandler, payInfoUrl);
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", SPUtils.getToken());
		params.put("lessonId", String.valueOf(lessonId));
		params.put("payTool", "alipay");
		params.put("couponIds", couponId);
		payhttpUtil.postJson(params);
	}
	
	public void callForAccount(String couponId) {
		showWaitingFlower();
		// Unlike the other two routes, this posts to accountUrl, which only fetches the balance;
		// the order itself is posted by payWithAccount after the user confirms in the dialog.
		payhttpUtil = new BaseHttpUtil(accountHandler, accountUrl);
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", SPUtils.getToken());
		params.put("lessonId", String.valueOf(lessonId));
		params.put("payTool", "account");
		params.put("couponIds", couponId);
		payhttpUtil.postJson(params);
	}
	
	class WechatPayRequestHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(PayOrderActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				String message = (String) msg.obj;
				OrderAndPayRequest oap = gson.fromJson(message, OrderAndPayRequest.class);
				// On success the spinner stays up while the WeChat app is opened; only the failure
				// branch dismisses it.
				if (oap.getSuccess()) {
					callWXPay(oap);
				} else {
					waitingFlower.dismiss();
					Toast.makeText(PayOrderActivity.this, "服务器错误，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}
	
	class AlipayRequestHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(PayOrderActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				String result = (String) msg.obj;
				OrderAndPayRequest oap = gson.fromJson(result, OrderAndPayRequest.class);
				// On success the spinner stays up until the PAY_RESULT message below closes it.
				if (oap.getSuccess()) {
					callAliPay(oap.getPayData());
				} else {
					waitingFlower.dismiss();
					Toast.makeText(PayOrderActivity.this, "服务器错误，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				break;
			// Posted from the payment thread in callAliPay once payV2 returns; the screen closes
			// whatever the payment outcome.
			case PAY_RESULT:
				Log.e("RESULT", (String) msg.obj);
				waitingFlower.dismiss();
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	class AccountRequestHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(PayOrderActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				String result = (String) msg.obj;
				AccountRequest accountR = gson.fromJson(result, AccountRequest.class);
				if (accountR.getSuccess()) {
					// Uses the first account in the reply; callAccountPay takes over from the
					// spinner and opens the confirm dialog.
					callAccountPay(accountR.getData().get(0));
				} else {
					waitingFlower.dismiss();
					Toast.makeText(PayOrderActivity.this, "未知错误，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}
	
	private void payWithAccount(String couponId) {
		showWaitingFlower();
		payhttpUtil = new BaseHttpUtil(accountPayHandler, payInfoUrl);
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", SPUtils.getToken());
		params.put("lessonId", String.valueOf(lessonId));
		params.put("payTool", "account");
		params.put("couponIds", couponId);
		payhttpUtil.postJson(params);
	}
	
	class AccountPayRequestHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(PayOrderActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
				// A network failure on the balance order also closes the screen.
				finish();
				break;
			case 2:
				String result = (String) msg.obj;
				OrderAndPayRequest oap = gson.fromJson(result, OrderAndPayRequest.class);
				// Both outcomes toast the server's data text; then the spinner and dialog close
				// and the screen finishes either way.
				if (oap.getSuccess()) {
					Toast.makeText(PayOrderActivity.this, oap.getData(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PayOrderActivity.this, oap.getData(), Toast.LENGTH_SHORT).show();
				}
				waitingFlower.dismiss();
				if (accountPayWindow != null) {
					accountPayWindow.dismiss();
				}
				finish();
				break;
			default:
				break;
			}
		}
	}

	private void callAliPay(final JsonObject jsonObject) {
		// Selects the live Alipay environment before the pay task is created.
		EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PayOrderActivity.this);
				String payInfo = jsonObject.get("meLiAppReqData").getAsString();
				Log.e("TAG", payInfo);
				// payV2 blocks until the Alipay flow returns, which is why it runs on its own
				// thread instead of the main thread.
				alipay.payV2(payInfo, true);
				// The message goes to aliPayHandler, so the spinner is dismissed and the activity
				// finished on the main thread.
				Message msg = aliPayHandler.obtainMessage(PAY_RESULT,"123"); 
				msg.sendToTarget();
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	private void callWXPay(OrderAndPayRequest opr) {
		// payData is a JsonObject; turning it back into text and parsing again maps its fields
		// onto WXPayData.
		WXPayData data = gson.fromJson(opr.getPayData().toString(), WXPayData.class);
		// Stored in static fields so they stay reachable after this activity is gone.
		WXPayConfig.lastViewedLessonId = lessonId;
		WXPayConfig.lastCalledOrderId = opr.getOrder().getOrderId();
		PayReq request = new PayReq();
		request.appId = data.getAppid();
		request.partnerId = data.getPartnerid();
		request.prepayId = data.getPrepayid();
		request.packageValue = data.getPackages();
		request.nonceStr = data.getNoncestr();
		// PayReq takes the timestamp as a string.
		request.timeStamp = String.valueOf(data.getTimestamp());
		request.sign = data.getSign();
		// sendReq hands the request to the WeChat app and returns; the outcome does not come back
		// through this activity's handlers.
		api.sendReq(request);
	}

	private void callAccountPay(Account account) {
		// The account reply has arrived, so the spinner gives way to the confirm dialog.
		waitingFlower.dismiss();
		View accountPayView = LayoutInflater.from(this).inflate(R.layout.account_balance_pay_layout, null);
		accountPayWindow = new PopupWindow(accountPayView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		TextView accountMoney = (TextView) accountPayView.findViewById(R.id.tv_account_money);
		TextView needPay = (TextView) accountPayView.findViewById(R.id.tv_need_pay);
		ImageView closeCancel = (ImageView) accountPayView.findViewById(R.id.iv_close_cancel_pay);
		Button accountPayConfirm = (Button) accountPayView.findViewById(R.id.btn_account_pay);
		// Both buttons use this activity as their listener, so their clicks are handled in
		// onClick.
		closeCancel.setOnClickListener(this);
		accountPayConfirm.setOnClickListener(this);
		accountMoney.setText(String.valueOf(account.getAccountMoney().doubleValue()));
		// The local TextView named needPay shadows the field; this.needPay is the amount after any
		// coupon, for example 70 for a 100 lesson with a 30 coupon.
		needPay.setText(String.valueOf(this.needPay));
		if (accountPayWindow.isShowing()) {
			accountPayWindow.dismiss();
		} else {
			accountPayWindow.showAtLocation(llAccountPay.getRootView(), Gravity.CENTER, 0, 0);
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The coupon reply may come before the lesson reply; a pick made before the price is
		// known is ignored.
		if (lessonMoney == null) {
			return;
		}
		// Rows exist only after CouponRequestHandler has set the adapter, so coupons is non-null
		// here and position indexes it directly.
		Coupon coupon = coupons.get(position);
		selectedCouponId = coupon.getCouponId();
		// A coupon worth more than the price leaves nothing to pay. Example: 100 - 30 gives 70.
		needPay = lessonMoney.subtract(coupon.getMoney()).max(BigDecimal.ZERO);
		selectCoupon.setText(coupon.getCouponType()+" "+coupon.getMoney());
		couponsWindow.dismiss();
	}

}
