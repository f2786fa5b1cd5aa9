package com.alrolix.supervise.gty.special;

import android.database.DatabaseUtils;

import com.alrolix.supervise.gty.special.bean.ActorPool;
import com.alrolix.supervise.gty.special.bean.SpecialAction;
import com.alrolix.supervise.gty.special.bean.ZfryXx;
import com.google.gson.reflect.TypeToken;
import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.util.BeanUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialActionManager {
	
	/**
	 * 查看系统中是否存在正在进行的专项检查任务
	 */
	public static boolean isActioning() {
		boolean isActioning = false;
		try {
			ActorPool actor = DbHelper.getDao().selector(ActorPool.class).where("YHID", "=", 
					SystemConfig.getInstance().getLoginedUser().getUserId()).and("SFYX", "=", "1").findFirst();
			if(actor != null) {
				SpecialAction action = DbHelper.getDao().selector(SpecialAction.class).where("SFYX", "=", "1").
						and("ZXJCBH", "=", actor.getZxjcbh()).findFirst();
				if(action != null) {
					isActioning = true;
				} else {
					isActioning = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isActioning;
	}
	
	public static ActorPool getSpecialActor() {
		ActorPool actor = null;
		try {
			// Applies the same validity test as isActioning in one join. The user id is escaped
			// through quote.
			String sql = "SELECT GXB.* FROM T_ZXJCRYGXB GXB LEFT JOIN T_ZXJCB JCB ON GXB.ZXJCBH=JCB.ZXJCBH WHERE "
					+ "GXB.SFYX='1' AND JCB.SFYX='1' AND YHID=" + quote(SystemConfig.getInstance().getLoginedUser().getUserId());
			JSONObject object = DbHelper.getDao().getSingleValue(sql);
			// No matching row means the user is not in an active inspection, and null is returned.
			if(object == null) {
				actor = null;
			} else {
				Type type = new TypeToken<ActorPool>(){}.getType();
				actor = BeanUtil.convertJsonStr2Entity(object.toString(), type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actor;
	}
	
	/**
	 * Returns the first valid action found, without reference to the current user. Errors yield
	 * null.
	 */
	public static SpecialAction getAction() {
		SpecialAction result = null;
		try {
			result = DbHelper.getDao().selector(SpecialAction.class).where("SFYX", "=", "1").findFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns the actors of the user's inspection and region, ordered by organisation. The result
	 * is null, not an empty list, when there is no actor, no rows, or an error.
	 */
	public static List<ZfryXx> getActors() {
		List<ZfryXx> result = null;
		try {
			ActorPool specialActor = getSpecialActor();
			if(specialActor != null) {
				String regionCode = specialActor.getRegionCode();
				String sql = "SELECT  GXB.YHID, JG.BMMC ZZJGMC, RY.XM FROM T_ZXJCRYGXB GXB  LEFT JOIN T_ZXRYXX RY ON GXB.YHID=RY.YHID "
						+ "LEFT JOIN T_ZZJGB JG ON RY.SSJGID=JG.SSJGID WHERE GXB.ZXJCBH=" + quote(specialActor.getZxjcbh()) + " "
						+ "AND GXB.JCDQDM=" + quote(regionCode) + "  AND GXB.SFYX='1' ORDER BY RY.SSJGID ASC";
				JSONArray array = DbHelper.getDao().getListValue(sql);
				if(array != null && array.length() > 0) {
					result = BeanUtil.convertArrayStr2Entitys(array.toString(), new TypeToken<List<ZfryXx>>(){}.getType());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private static String quote(Object value) {
		// sqlEscapeString wraps the value in single quotes and doubles inner quotes, so abc'd
		// becomes 'abc''d'. A null value becomes the text 'null'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
}
