/*
 * Shows the detail of one supervision record chosen by the "XH" intent extra. It loads the
 * SuperviseRecord from the local database, the handling row from T_ZFPT_GSJCJL and the inspection
 * rows from T_ZFPT_XCJL, and binds each result to its own view section. Before binding, every JSON
 * value that is empty or reads "null" is replaced with "". The single menu action passes the
 * loaded record and its JSON to InspectAcitity, so it relies on loadDetail having run in onCreate.
 * Any exception while loading is only printed, and sections bound before it stay as they are.
 */
package com.alrolix.supervise.gty.special.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolix.supervise.gty.special.R;
import com.alrolix.supervise.gty.special.bean.Evidence;
import com.alrolix.supervise.gty.special.bean.GsclRecord;
import com.alrolix.supervise.gty.special.bean.InspectRecord;
import com.alrolix.supervise.gty.special.bean.SuperviseRecord;
import com.google.gson.reflect.TypeToken;
import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.util.BeanUtil;
import com.szboanda.android.platform.util.JsonUtils;
import com.szboanda.android.platform.view.AutoLineFeedLayout;
import com.szboanda.android.platform.view.CustomViewBinder;
import com.szboanda.android.platform.view.PropertyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.db.Selector;

public class ToInspectDetailActivity extends BaseActivity {
    private int mEvidenceColumnCount = 4;
    private int mEvidenceItemMargin;
    private int mColumnWidth;
    /**
     * One id is used both to add the menu action and to match it in onOptionsItemSelected.
     */
    private final int MENU_ID_INSPECT=111;
    private View superviseView;
    private View gsxcView;
    private View xcView;
    private LinearLayout inspectContainer;
    
    private SuperviseRecord superviseRecord;
    private List<InspectRecord> inspectRecords;
    private JSONObject detailJson;
  
    private CustomViewBinder mSuperviseViewBinder;
    private CustomViewBinder mGsxcViewBinder;
    private CustomViewBinder mXcViewBinder;
    private SparseArray<Evidence> mEvidences;
    private PropertyView wrydz;
    
    private AutoLineFeedLayout mEvidenceContainer;
    private HashMap<String, String> pwyzItems;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspect_detail);
        initActionBar("详细信息");
        
        superviseView=findViewById(R.id.supervise_container);
        gsxcView=findViewById(R.id.gsxc_container);
        xcView=findViewById(R.id.xc_container);
        inspectContainer=(LinearLayout)findViewById(R.id.inspect_container);
        
        // The inspection section stays hidden until loadDetail finds at least one inspection row.
        xcView.setVisibility(View.GONE);

        wrydz = (PropertyView) findViewById(R.id.wrydz);

        // Only the supervise and handling sections get binders here; each inspection row gets its
        // own binder when it is inflated in loadDetail.
        mSuperviseViewBinder=new CustomViewBinder(superviseView);
        mGsxcViewBinder=new CustomViewBinder(gsxcView);
        
        mEvidences = new SparseArray<Evidence>();
        mEvidenceContainer = findViewAutoConvert(R.id.evidences_container);
        // Runs last because loadDetail binds into the binders and containers set up above.
        loadDetail();
    }
    
    private void loadDetail(){
        // The same key selects the SuperviseRecord and is matched against ZFID in both SQL
        // queries.
        String xh = getIntent().getStringExtra("XH");
        // 拼接到SQL中的值需转义单引号
        String safeXh = xh == null ? null : xh.replace("'", "''");
        // All three loads share one try, so a failure in an earlier load also skips the sections
        // after it.
        try {
            Selector<SuperviseRecord> selector = DbHelper.getDao().selector(SuperviseRecord.class);
            selector.where("XH", "=", xh);
            superviseRecord = selector.findFirst();
            // When no record matches, superviseRecord and detailJson stay null, and the menu
            // handler does nothing.
            if (superviseRecord != null) {
            	
            	Log.d("upload---getRecord", superviseRecord.toString());
                // Kept as a field because onOptionsItemSelected passes this JSON on to the
                // inspection screen.
                detailJson = BeanUtil.entitys2JsonObj(superviseRecord);

                Iterator<String> keys = detailJson.keys();

                // Keys are collected first and rewritten after the loop, so the JSON is not
                // changed while its key iterator runs; a value that is null or the text "null"
                // becomes "" and the view shows nothing instead of "null".
                List<String> resetKeys = new ArrayList<>();
                String k, v;

                while (keys.hasNext()) {
                    k = keys.next();
                    v = detailJson.optString(k, "");
                    if (TextUtils.isEmpty(v) || "null".equalsIgnoreCase(v)) {
                        resetKeys.add(k);
                    }
                }

                for (String key : resetKeys) {
                    JsonUtils.put(detailJson, key, "");
                }

                mSuperviseViewBinder.recursiveBindData(detailJson, false);
            }
            
            // The join to the code table adds SFCLTGTEXT, the display text for the SFCLTG code;
            // when no row comes back, the handling section is left unbound.
            String sql= "select AJBM,ZFID,CLSJ,CLJG,SFCLTG,DMZ.DMNR AS SFCLTGTEXT from T_ZFPT_GSJCJL GSJCJL LEFT JOIN T_ZFPT_GGDMZ DMZ ON GSJCJL.SFCLTG=DMZ.DMZBH where ZFID='" + safeXh + "'";
            JSONObject gsDetailJson = DbHelper.getDao().getSingleValue(sql);
            if(gsDetailJson!=null){
                GsclRecord gsclRecord = BeanUtil.convertJsonStr2Entity(gsDetailJson.toString(), new TypeToken<GsclRecord>() {
                }.getType());
                
                Iterator<String> keys = gsDetailJson.keys();
                List<String> resetKeys = new ArrayList<>();
                String k, v;

                while (keys.hasNext()) {
                    k = keys.next();
                    v = gsDetailJson.optString(k, "");
                    if (TextUtils.isEmpty(v) || "null".equalsIgnoreCase(v)) {
                        resetKeys.add(k);
                    }
                }
                for (String key : resetKeys) {
                    JsonUtils.put(gsDetailJson, key, "");
                }
                mGsxcViewBinder.recursiveBindData(gsDetailJson, false);
            }
            
            // Only rows with SFYXC='1' are fetched, ordered by XCSJ, so the numbering below
            // follows the inspection time.
            String sqlInspect= "SELECT XH,ZFID,XCR,XCZ,XCJG,SFXCTG,DMZ.DMNR AS SFXCTGTEXT,XCSJ,SFYXC" +
            		" FROM T_ZFPT_XCJL XCJL LEFT JOIN T_ZFPT_GGDMZ DMZ ON XCJL.SFXCTG=DMZ.DMZBH" +
            		" where ZFID='" + safeXh + "' AND SFYXC='1' ORDER BY XCSJ";
            JSONArray jsonArray = DbHelper.getDao().getListValue(sqlInspect);
            if(jsonArray!=null&&jsonArray.length()>0){
            	xcView.setVisibility(View.VISIBLE);

                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each row inflates its own item view and gets its own binder, so rows share
                    // no bound state.
                    View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_inspect, null);
                    
                    TextView xcCountView = findViewAutoConvert(view, R.id.xc_count);
                    // The title counts from 1; for example the third row, i=2, gets the number 3.
                    String count=String.format("第%s次巡查情况",(i+1)+"");
                    JSONObject inspectDetailJson = jsonArray.getJSONObject(i);
                    InspectRecord inspectRecord = BeanUtil.convertJsonStr2Entity(inspectDetailJson.toString(), new TypeToken<InspectRecord>() {
                    }.getType());
                    
                    CustomViewBinder customViewBinder =new CustomViewBinder(view);
                    // A row whose converted SFYXC is not 1 adds no view, though its index still
                    // counts toward the numbering of later rows.
                    if(inspectRecord.getSfyxc()==1){
                        // 处理字段为null的情况
                        Iterator<String> iterator = inspectDetailJson.keys();
                        List<String> inspectResetKeys = new ArrayList<>();
                        String inspectKey;
                        String inspectValue;
                        while (iterator.hasNext()) {
                            inspectKey = iterator.next();
                            inspectValue = inspectDetailJson.optString(inspectKey, "");
                            if (TextUtils.isEmpty(inspectValue) || "null".equalsIgnoreCase(inspectValue)) {
                                inspectResetKeys.add(inspectKey);
                            }
                        }

                        for (String key : inspectResetKeys) {
                            JsonUtils.put(inspectDetailJson, key, "");
                        }

                        xcCountView.setText(count);
                        customViewBinder.recursiveBindData(inspectDetailJson,false);
                        // Each row fills the container width and takes its height from its
                        // content.
                        LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                        view.setLayoutParams(layoutParams);
                        inspectContainer.addView(view);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ID_INSPECT, Menu.NONE, "巡查");
        // The action is always shown in the action bar with its icon.
        menu.findItem(MENU_ID_INSPECT).setIcon(R.drawable.record_inspect).setTitle("巡查").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Intent intent = new Intent();
    	Bundle bundle = new Bundle();
    	intent.putExtra("type", android.R.attr.type);
        switch (item.getItemId()) {
        case MENU_ID_INSPECT: {
			// Nothing to inspect when no stored record matched the key.
			if (superviseRecord == null) {
				return true;
			}
			intent.setClass(this, InspectAcitity.class);
			bundle.putSerializable("data", superviseRecord);
			bundle.putString("detailJson", detailJson.toString());
			
			System.out.print("detail1"+superviseRecord.toString());
			Log.d("upload---detail", superviseRecord.toString());
			
			intent.putExtras(bundle);
			// Any result from the inspection screen comes back under request code 10010.
			this.startActivityForResult(intent, 10010);
			return true;
        }
        default:
            break;
        }
        // Any other item, such as the home button, goes to the base class handling.
        return super.onOptionsItemSelected(item);
    }
}
