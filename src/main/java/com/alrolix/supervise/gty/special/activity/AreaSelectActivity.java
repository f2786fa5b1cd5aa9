package com.alrolix.supervise.gty.special.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alrolix.supervise.gty.special.bean.AreaInfo;
import com.alrolix.supervise.gty.special.fragment.CascadingMenuViewOnSelectListener;
import com.szboanda.android.platform.db.DbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 行政区选择：省、市、区县逐级选择
 */
public class AreaSelectActivity extends BaseActivity implements CascadingMenuViewOnSelectListener {
	private static final String[] TITLES = {"选择省份", "选择城市", "选择区县"};
	private ListView mListView;
	private List<AreaInfo> mLevelItems = new ArrayList<>();
	private final List<AreaInfo> mChosen = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView = new ListView(this);
		setContentView(mListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mChosen.add(mLevelItems.get(position));
				if (mChosen.size() == TITLES.length || !showLevel(mLevelItems.get(position).getCode())) {
					getValue(mChosen);
				}
			}
		});
		showLevel(null);
	}

	/**
	 * Lists the areas under the parent code (the provinces for null). False when there is none.
	 */
	private boolean showLevel(String parentCode) {
		List<AreaInfo> items = null;
		try {
			items = DbHelper.getDao().selector(AreaInfo.class).where("SJXZQHDM", "=", parentCode)
					.orderBy("XZQHDM").findAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (items == null || items.isEmpty()) {
			return false;
		}
		mLevelItems = items;
		initActionBar(TITLES[mChosen.size()]);
		List<String> names = new ArrayList<>();
		for (AreaInfo area : items) {
			names.add(area.getName());
		}
		mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
		return true;
	}

	@Override
	public void getValue(List<AreaInfo> values) {
		String[] nameKeys = {"provName", "cityName", "districtName"};
		HashMap<String, Object> addressInfo = new HashMap<>();
		for (int i = 0; i < values.size(); i++) {
			addressInfo.put(nameKeys[i], values.get(i).getName());
		}
		addressInfo.put("districtId", values.get(values.size() - 1).getCode());
		Intent data = new Intent();
		data.putExtra("addressInfo", addressInfo);
		setResult(RESULT_OK, data);
		finish();
	}
}
