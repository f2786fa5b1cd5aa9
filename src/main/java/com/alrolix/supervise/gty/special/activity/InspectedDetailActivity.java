/*
 * Shows the full record of one supervision visit, fetched from the GET_XCJL_DETAIL_ZX service
 * using the XH extra. onCreate finds the three sections and two containers, wraps each section in
 * a CustomViewBinder, then calls loadDetail. On a result of "1", XCJC fills the supervise section
 * and GSJCQK fills the gsxc section. Each XCQK entry inflates its own item_inspect row into
 * inspectContainer. FJXX becomes mEvidences. loadEvidences adds one square thumbnail per evidence
 * to mEviContainer, and tapping a thumbnail opens an image viewer for the evidence at the same
 * position.
 */
package com.alrolix.supervise.gty.special.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolix.supervise.gty.special.R;
import com.alrolix.supervise.gty.special.bean.Evidence;
import com.alrolix.supervise.gty.special.bean.GsclRecord;
import com.alrolix.supervise.gty.special.bean.InspectRecord;
import com.alrolix.supervise.gty.special.bean.SuperviseRecord;
import com.alrolix.supervise.gty.special.net.InvokeParams;
import com.alrolix.supervise.gty.special.net.ServiceType;
import com.alrolix.supervise.gty.special.utils.ImageHelper;
import com.google.gson.reflect.TypeToken;
import com.szboanda.android.platform.http.HttpTask;
import com.szboanda.android.platform.http.ResponseProcessor;
import com.szboanda.android.platform.util.BeanUtil;
import com.szboanda.android.platform.util.DimensionUtils;
import com.szboanda.android.platform.util.JsonUtils;
import com.szboanda.android.platform.view.AutoLineFeedLayout;
import com.szboanda.android.platform.view.CustomViewBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectedDetailActivity extends BaseActivity implements View.OnClickListener {
	private View superviseView;
	private View xcView;
	private View gsxcView;
	private CustomViewBinder mSuperviseViewBinder;
	private CustomViewBinder mXcViewBinder;
	private CustomViewBinder mGsxcViewBinder;
	private String type;
	private AutoLineFeedLayout mEviContainer;
	private LinearLayout inspectContainer;
	/**
	 * Margin and column width start at -1 and are recomputed inside addEvidenceItem for every
	 * tile. The column count fixes four tiles per row.
	 */
	private int mEvidenceItemMargin = -1;
	private int mColumnWidth = -1;
	private int mEvidenceColumnCount = 4;
	/**
	 * Built from FJXX with null entries removed. onClick uses a tile's child index directly as a
	 * position in this list, so tiles and entries must stay in the same order.
	 */
	private List<Evidence> mEvidences;
	private SuperviseRecord record;
	private HashMap<String, String> pwyzItems;
	private JSONObject detailJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inspect_detail);
		initActionBar("详细信息");
		type = getIntent().getStringExtra("type");
		superviseView = findViewById(R.id.supervise_container);
		gsxcView = findViewById(R.id.gsxc_container);
		xcView = findViewById(R.id.xc_container);
		mEviContainer = (AutoLineFeedLayout) findViewById(R.id.evidences_container);
		inspectContainer = (LinearLayout) findViewById(R.id.inspect_container);
		mSuperviseViewBinder = new CustomViewBinder(superviseView);
		mGsxcViewBinder=new CustomViewBinder(gsxcView);
		mXcViewBinder=new CustomViewBinder(xcView);
		loadDetail();
	}
	/**
	 * 加载详情
	 */
	private void loadDetail() {
		String xh=getIntent().getStringExtra("XH");
		InvokeParams params=new InvokeParams(ServiceType.GET_XCJL_DETAIL_ZX);
		params.addQueryStringParameter("xh", xh);
		HttpTask task=new HttpTask(this,"正在加载详情...");
		task.executePost(params, true, new ResponseProcessor<JSONObject>() {
			
			@Override
			public void onSuccessTyped(JSONObject response) {
				// Only a result of "1" is handled. Any other result leaves the screen with its
				// unfilled layout and shows no message.
				if("1".equals(response.optString("result"))){
					JSONObject data=response.optJSONObject("data");
					detailJson = data.optJSONObject("XCJC");
					if(detailJson!=null){
						// XCJC is also converted into a SuperviseRecord, which is marked as
						// submitted and kept in the record field.
						record= BeanUtil.convertJsonStr2Entity(detailJson.toString(),SuperviseRecord.class);
						record.setSubmitted(true);
						Log.d("upload---getRecord", record.toString());
						// Values that are empty or the text "null" (what optString returns for a
						// JSON null) are collected first. A second loop then overwrites them with
						// "", so the binder shows blanks instead of the word null. The same
						// cleanup is repeated for GSJCQK and for each XCQK entry.
						Iterator<String> keys = detailJson.keys();
						List<String> resetKeys = new ArrayList<>();
						while (keys.hasNext()) {
							String k = keys.next();
							String v = detailJson.optString(k, "");
							if (TextUtils.isEmpty(v) || "null".equalsIgnoreCase(v)) {
								resetKeys.add(k);
							}
						}
						for (String k : resetKeys) {
							JsonUtils.put(detailJson, k, "");
						}
					}
					
					mSuperviseViewBinder.recursiveBindData(detailJson, false);
					JSONObject gsjcqk=data.optJSONObject("GSJCQK");
					if(gsjcqk!=null){
						GsclRecord record = BeanUtil.convertJsonStr2Entity(gsjcqk.toString(),
								GsclRecord.class);
						Iterator<String> keys = gsjcqk.keys();
						List<String> resetKeys = new ArrayList<>();
						while (keys.hasNext()) {
							String k = keys.next();
							String v = gsjcqk.optString(k, "");
							if (TextUtils.isEmpty(v) || "null".equalsIgnoreCase(v)) {
								resetKeys.add(k);
							}
						}
						for (String k : resetKeys) {
							JsonUtils.put(gsjcqk, k, "");
						}
					}
					
					mGsxcViewBinder.recursiveBindData(gsjcqk, false);
					JSONArray xcqk=data.optJSONArray("XCQK");
					if(xcqk!=null&&xcqk.length()>0){
						for(int i=0;i<xcqk.length();i++){
							try {
								JSONObject inspectDetailJson=xcqk.getJSONObject(i);
								// The heading counts from one: entry 0 reads 第1次巡查情况 and entry 2
								// reads 第3次巡查情况.
								String count = String.format("第%s次巡查情况",i+1+"");
								InspectRecord record = BeanUtil.convertJsonStr2Entity(inspectDetailJson.toString(),
										InspectRecord.class);
								View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_inspect, null);
								TextView xcCount = findViewAutoConvert(view, R.id.xc_count);
								// With a single round, the numbered heading is hidden.
								if (xcqk.length() == 1) {
									xcCount.setVisibility(View.GONE);
								}
								CustomViewBinder customViewBinder = new CustomViewBinder(view);
								Iterator<String> keys = inspectDetailJson.keys();
								List<String> resetKeys = new ArrayList<>();
								while (keys.hasNext()) {
									String k = keys.next();
									String v = inspectDetailJson.optString(k, "");
									if (TextUtils.isEmpty(v) || "null".equalsIgnoreCase(v)) {
										resetKeys.add(k);
									}
								}
								for (String k : resetKeys) {
									JsonUtils.put(inspectDetailJson, k, "");
								}
								xcCount.setText(count);
								customViewBinder.recursiveBindData(inspectDetailJson, false);
								inspectContainer.addView(view);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					JSONArray evidenceArray=data.optJSONArray("FJXX");
					if(evidenceArray!=null){
						mEvidences = BeanUtil.convertArrayStr2Entitys(evidenceArray.toString(),
								new TypeToken<List<Evidence>>(){}.getType());
						// Null entries get no thumbnail, so they are dropped to keep tile positions
						// in step with mEvidences.
						mEvidences.removeAll(Collections.singleton(null));
						loadEvidences(mEvidences);
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ex.printStackTrace();
			}
		});
	}

	private void loadEvidences(final List<Evidence> evidenceList) {
		if (evidenceList != null && evidenceList.size() > 0) {
			// addEvidenceItem reads the container's measured width, so the tiles are built from a
			// runnable posted 100 ms later instead of directly inside the response callback.
			mEviContainer.postDelayed(new Runnable() {
				@Override
				public void run() {
					for (Evidence evidence : evidenceList) {
						addEvidenceItem(evidence);
					}
				}
			}, 100);
		}
	}

	private void addEvidenceItem(Evidence e) {
		mEvidenceItemMargin = DimensionUtils.dip2Px(getApplication(), 10);
		mEviContainer.setHorizontalMargin(mEvidenceItemMargin);
		mEviContainer.setVerticalMargin(mEvidenceItemMargin);
		int cw = mEviContainer.getMeasuredWidth();
		// The width subtracts the three gaps between four columns and twice the left padding. For
		// example, a width of 1080 px, a 30 px margin and 15 px padding give (1080 - 90 - 30) / 4
		// = 240 px square tiles.
		mColumnWidth = (cw - mEvidenceItemMargin * (mEvidenceColumnCount - 1)
				- mEviContainer.getPaddingLeft() * 2) / mEvidenceColumnCount;

		ImageView itemView = new ImageView(this);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mColumnWidth, mColumnWidth);
		itemView.setLayoutParams(lp);
		itemView.setOnClickListener(this);
		// evindence maybe null
		if (e != null) {
			// Only a non-null evidence gets its tile added, at the end of the container, so child
			// order follows list order. ImageHelper loads the thumbnail from the evidence's link.
			itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mEviContainer.addView(itemView, mEviContainer.getChildCount());
			ImageHelper.load(itemView, e.getLink());
		}
	}

	@Override
	public void onClick(View v) {
		// indexOfChild gives the tapped tile's position among the thumbnails, and previewEvidence
		// reads the evidence at that position from mEvidences.
		int index = mEviContainer.indexOfChild(v);
		previewEvidence(index);
	}

	private void previewEvidence(int position) {
		// The viewer is reached through an implicit action and receives showType 2 and the single
		// tapped link in image_paths.
		Intent intent = new Intent("alrolix.supervise.special.action.IMAGE_SHOW");
		intent.putExtra("showType", 2);
		intent.putExtra("image_paths", mEvidences.get(position).getLink());
		startActivity(intent);

	}
	
}
