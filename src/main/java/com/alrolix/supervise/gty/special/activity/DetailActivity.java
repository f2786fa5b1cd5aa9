package com.alrolix.supervise.gty.special.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alrolix.supervise.gty.special.R;
import com.alrolix.supervise.gty.special.net.InvokeParams;
import com.alrolix.supervise.gty.special.net.ServiceType;
import com.alrolix.supervise.gty.special.utils.ImageHelper;
import com.szboanda.android.platform.http.HttpTask;
import com.szboanda.android.platform.http.ResponseProcessor;
import com.szboanda.android.platform.util.DimensionUtils;
import com.szboanda.android.platform.view.AutoLineFeedLayout;
import com.szboanda.android.platform.view.CustomViewBinder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 已提交检查记录的详细信息：记录内容与现场照片，从服务端加载
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener {
	private CustomViewBinder mViewBinder;
	private AutoLineFeedLayout mEvidenceContainer;
	private final List<String> mLinks = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_nots);
		initActionBar("详细信息");
		mViewBinder = new CustomViewBinder(findViewById(R.id.container));
		mEvidenceContainer = findViewAutoConvert(R.id.evidences_container);
		int margin = DimensionUtils.dip2Px(this, 10);
		mEvidenceContainer.setHorizontalMargin(margin);
		mEvidenceContainer.setVerticalMargin(margin);
		loadDetail();
	}

	private void loadDetail() {
		InvokeParams params = new InvokeParams(ServiceType.GET_XCJC_DETAIL_ZX);
		params.addQueryStringParameter("xh", getIntent().getStringExtra("XH"));
		HttpTask task = new HttpTask(this, "正在加载...");
		task.executePost(params, true, new ResponseProcessor<JSONObject>() {
			@Override
			public void onSuccessTyped(JSONObject response) {
				JSONObject data = response.optJSONObject("data");
				if ("1".equals(response.optString("result")) && data != null) {
					mViewBinder.recursiveBindData(data.optJSONObject("XCJC"), false);
					showEvidences(data.optJSONArray("FJXX"));
				}
			}
		});
	}

	private void showEvidences(JSONArray evidences) {
		int size = DimensionUtils.dip2Px(this, 80);
		for (int i = 0; evidences != null && i < evidences.length(); i++) {
			String link = evidences.optJSONObject(i).optString("LINK");
			mLinks.add(link);
			ImageView itemView = new ImageView(this);
			itemView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
			itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			itemView.setOnClickListener(this);
			mEvidenceContainer.addView(itemView);
			ImageHelper.load(itemView, link);
		}
	}

	/** 全屏查看照片 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent("alrolix.supervise.special.action.IMAGE_SHOW");
		intent.putExtra("showType", 2);
		intent.putExtra("image_paths", mLinks.get(mEvidenceContainer.indexOfChild(v)));
		startActivity(intent);
	}
}
