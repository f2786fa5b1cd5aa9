/*
 * Fetches the logged-in user's inspection data from the server with a POST and stores it in the
 * local database. On a response whose result is "1", stored GsclRecord and InspectRecord rows are
 * deleted. The three JSON arrays are then converted to SuperviseRecord, GsclRecord and
 * InspectRecord lists and saved one list at a time through saveRecordLocal. tipMsg does double
 * duty: it is the HttpTask's message, and when it is non-empty each saved list posts a
 * QueryCompletedEvent on the default EventBus.
 */
package com.alrolix.supervise.gty.special.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alrolix.supervise.gty.special.SpecialActionManager;
import com.alrolix.supervise.gty.special.SystemConfig;
import com.alrolix.supervise.gty.special.bean.ActorPool;
import com.alrolix.supervise.gty.special.bean.GsclRecord;
import com.alrolix.supervise.gty.special.bean.InspectRecord;
import com.alrolix.supervise.gty.special.bean.SuperviseRecord;
import com.alrolix.supervise.gty.special.event.QueryCompletedEvent;
import com.alrolix.supervise.gty.special.http.SuperviseResponseProcessor;
import com.alrolix.supervise.gty.special.net.InvokeParams;
import com.alrolix.supervise.gty.special.net.ServiceType;
import com.google.gson.reflect.TypeToken;
import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.http.HttpTask;
import com.szboanda.android.platform.util.BeanUtil;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.ex.DbException;

/**
 * 巡检数据加载
 */
public class InspectDataHelper {

    private String tipMsg;
    private Context mContext;

    /**
     * Without a message, the task uses its default constructor and no completion event is ever
     * posted.
     */
    public InspectDataHelper(Context activity) {
        this(activity, null);
    }

    public InspectDataHelper(Context activity, String msg) {
        this.mContext = activity;
        this.tipMsg = msg;
    }

    public void queryInspectData(boolean showDialog) {
        ActorPool actor = SpecialActionManager.getSpecialActor();
        if (actor != null) {
            actor.getRegionCode();
        }
        String parms = "yhid";
        // Needs a logged-in user, since the user object is dereferenced directly to get the id
        // sent as yhid.
        String value = SystemConfig.getInstance().getLoginedUser().getUserId();
        InvokeParams params = new InvokeParams(ServiceType.GET_XCJL_LIST_ZX);
        params.addQueryStringParameter(parms, value);
        params.addQueryStringParameter("SFYXC", "0");
        HttpTask mHttpTask;
        if (!TextUtils.isEmpty(tipMsg)) {
            mHttpTask = new HttpTask(mContext, tipMsg);
        } else {
            mHttpTask = new HttpTask(mContext);
        }
        // Allows up to 60 seconds for the request.
        mHttpTask.setTimeOut(60 * 1000);
        mHttpTask.executePost(params, showDialog, new SuperviseResponseProcessor<JSONObject>() {

            @Override
            public void onSuccessTyped(JSONObject response) {
                // Any other result value, or a missing field, leaves the local tables untouched.
                String result = response.optString("result");
                if ("1".equals(result)) {
                    boolean inspectTableExist = DbHelper.getDao().isTableExist(InspectRecord.class);
                    boolean deviceTableExist = DbHelper.getDao().isTableExist(GsclRecord.class);
                    // Old rows are deleted from whichever tables exist. A failed delete is only
                    // printed, and saving then goes ahead over the existing rows.
                    if (inspectTableExist || deviceTableExist) {
                        try {
                            // SuperviseRecord rows are not deleted here; they go through
                            // saveOrUpdate like the other records.
                            DbHelper.getDao().delete(GsclRecord.class);
                            DbHelper.getDao().delete(InspectRecord.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }

                    // A missing or empty array skips that save, so no event is posted for that
                    // list.
                    JSONArray dailyArray = response.optJSONArray("XCJC");
                    if (dailyArray != null && dailyArray.length() > 0) {
                        // The anonymous TypeToken carries the generic element type so the JSON
                        // text converts into typed entities.
                        List<? extends Serializable> list = BeanUtil.convertArrayStr2Entitys(dailyArray.toString(), new TypeToken<List<SuperviseRecord>>() {
                        }.getType());
                        saveRecordLocal(list);
                    }
                    JSONArray deviceArray = response.optJSONArray("GSJCQK");
                    if (deviceArray != null && deviceArray.length() > 0) {
                        List<? extends Serializable> list = BeanUtil.convertArrayStr2Entitys(deviceArray.toString(),
                                new TypeToken<List<GsclRecord>>() {
                                }.getType());
                        saveRecordLocal(list);
                    }
                    JSONArray inspectArray = response.optJSONArray("XCQK");
                    if (inspectArray != null && inspectArray.length() > 0) {
                        List<? extends Serializable> list = BeanUtil.convertArrayStr2Entitys(inspectArray.toString(),
                                new TypeToken<List<InspectRecord>>() {
                                }.getType());
                        saveRecordLocal(list);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * Saves items one by one. An exception stops the rest of that list and skips its event, but
     * items already saved stay. The event is posted once per list, so one response can post up to
     * three.
     */
    private void saveRecordLocal(List<? extends Serializable> list) {
        try {
            for (Serializable item : list) {
                DbHelper.getDao().saveOrUpdate(item);
            }
            if (!TextUtils.isEmpty(tipMsg)) {
                EventBus.getDefault().post(new QueryCompletedEvent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
