/*
 * Shows the inspected-enterprises screen: it sets the list layout and the action bar title,
 * nothing more.
 */
package com.alrolix.supervise.gty.special.activity;

import android.os.Bundle;

import com.alrolix.supervise.gty.special.R;

public class SupervisedListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		initActionBar("已检查企业");
	}

}
