/*
 * Shows the inspected-companies screen, with its layout and an action bar titled 巡查企业;
 * InspectAcitity returns here after saving or submitting.
 */
package com.alrolix.supervise.gty.special.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.alrolix.supervise.gty.special.R;

/**
 * 巡查企业
 */
public class InspectListActivity extends BaseActivity {

    private MenuItem syncItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspect_list);
        initActionBar("巡查企业");
    }


}
