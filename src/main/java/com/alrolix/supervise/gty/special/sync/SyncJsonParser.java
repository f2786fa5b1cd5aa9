package com.alrolix.supervise.gty.special.sync;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON同步文件：{"TABLE":"表名","ROWS":[{"列名":"值",...},...]}
 */
public class SyncJsonParser implements ISyncJsonParser {

    private String mTableName;

    @Override
    public boolean parseJson(File syncFile) {
        try {
            String text = new String(Files.readAllBytes(syncFile.toPath()), StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) {
                return true;
            }
            JSONObject chunk = new JSONObject(text);
            mTableName = chunk.getString("TABLE");
            JSONArray rows = chunk.optJSONArray("ROWS");
            List<Map<String, String>> list = new ArrayList<>();
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                Map<String, String> values = new LinkedHashMap<>();
                for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, row.isNull(key) ? null : row.getString(key));
                }
                list.add(values);
            }
            return HybridSyncParser.saveRows(mTableName, list);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String getTableName() {
        return mTableName;
    }
}
