package com.alrolix.supervise.gty.special.sync;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * XML同步文件：&lt;TABLE NAME="表名"&gt;&lt;ROW&gt;&lt;列名&gt;值&lt;/列名&gt;...&lt;/ROW&gt;...&lt;/TABLE&gt;
 */
public class SyncXmlParser implements ISyncXmlParser {

    private String mTableName;

    @Override
    public boolean parseXml(File syncFile) {
        if (syncFile.length() == 0) {
            return true;
        }
        List<Map<String, String>> rows = new ArrayList<>();
        try (InputStream in = new FileInputStream(syncFile)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            Map<String, String> row = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("TABLE".equals(tag)) {
                    mTableName = parser.getAttributeValue(null, "NAME");
                } else if ("ROW".equals(tag)) {
                    row = new LinkedHashMap<>();
                    rows.add(row);
                } else if (row != null) {
                    String value = parser.nextText();
                    row.put(tag, value.isEmpty() ? null : value);
                }
            }
            return mTableName != null && HybridSyncParser.saveRows(mTableName, rows);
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
