/*
 * Screen that only sets the account balance layout on creation and adds no behaviour beyond
 * BaseActivity.
 */
package net.fennotra.activities;

import android.os.Bundle;

import net.fennotra.R;

public class AccountBalanceActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_balance_layout);
    }
}
