/*
 * Shows the recommendation reward screen by inflating its layout, with no further behavior in
 * onCreate.
 */
package net.fennotra.activities;

import android.os.Bundle;

import net.fennotra.R;

public class RecommendRewardActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_reward_layout);
	}
}
