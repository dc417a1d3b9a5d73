/*
 * Shows the wallet screen with rows for account balance, reward money and coupons. onCreate
 * inflates the layout, finds the row containers and their text views, and makes this activity the
 * click listener for the three rows. onClick then routes taps by view id.
 */
package net.fennotra.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fennotra.R;

/**
 * 我的钱包界面
 * 
 *
 */
public class PurseActivity extends Activity implements View.OnClickListener{

	private LinearLayout llAccountBalance;
	private LinearLayout llRewardMoney;
	private LinearLayout llMyCoupons;
	private TextView accountBalance;
	private TextView rewardMoney;
	private TextView couponNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purse_layout);
		initViews();
		setListeners();
		
	}
	private void initViews() {
		llAccountBalance = (LinearLayout) findViewById(R.id.ll_account_balance);
		llRewardMoney = (LinearLayout) findViewById(R.id.ll_reward_money);
		llMyCoupons = (LinearLayout) findViewById(R.id.ll_my_coupons);
		accountBalance = (TextView) findViewById(R.id.tv_account_money);
		rewardMoney = (TextView) findViewById(R.id.tv_reward_money);
		couponNum = (TextView) findViewById(R.id.tv_coupon_num);
	}

	/**
	 * Must follow initViews, which fills these fields.
	 */
	private void setListeners() {
		llAccountBalance.setOnClickListener(this);
		llRewardMoney.setOnClickListener(this);
		llMyCoupons.setOnClickListener(this);
	}
	
	
	public void onClick(View v){
		Intent intent = new Intent();
		// Only the account balance row has a case, which opens AccountBalanceActivity; taps on the
		// other two rows match nothing and do nothing.
		switch (v.getId()){
		case R.id.ll_account_balance:
			intent.setClass(this, AccountBalanceActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	private void requestData(){
		
	}
	
	class PurseHandler  extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	}
}
