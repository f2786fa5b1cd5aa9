/*
 * Shows a test screen whose title and only content are the same text, built as a TextView in code
 * instead of from a layout.
 */
package com.alrolix.supervise.gty.special.activity;

import android.os.Bundle;
import android.widget.TextView;

public class TestActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar("测试页面");
		TextView textView = new TextView(getApplicationContext());
		textView.setText("测试页面");
		setContentView(textView);
	}
}
