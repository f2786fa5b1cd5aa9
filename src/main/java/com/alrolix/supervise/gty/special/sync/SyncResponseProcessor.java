/*
 * Handles the raw sync reply stream. parse first splits the stream into temporary files, then
 * hands each file to a parser and returns a DataSyncResponse wrapping this processor. Splitting
 * also decides the format for the whole reply: JSON when any line begins with a brace, otherwise
 * XML. After parsing, it releases each table the files named from DataSyncManager's syncing
 * record, posts a SyncFinishEvent per table and one AllSyncFinishEvent, then clears the record.
 */
package com.alrolix.supervise.gty.special.sync;

import android.text.TextUtils;

import com.alrolix.supervise.gty.special.SystemConfig;
import com.alrolix.supervise.gty.special.event.AllSyncFinishEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.xutils.http.app.InputStreamResponseParser;
import org.xutils.http.request.UriRequest;

/**
 * 数据同步结果处理
 */

public class SyncResponseProcessor extends InputStreamResponseParser {
    private static final String DEPART_FILE_SINGLES = "########";
    private String syncFilePath = "/datasync/";
    private List<File> mSyncDataFiles = null;
    /**
     * Set during splitting and never reset within this object, so once any line has started with a
     * brace, every later file it handles is parsed as JSON.
     */
    private boolean isJsonSupport = false;

    @Override
    public Object parse(Type objType, Class<?> objClass, InputStream inputStream) throws Throwable {
        process(inputStream);
        return new DataSyncResponse(this);
    }

    @Override
    public void checkResponse(UriRequest uriRequest) throws Throwable {

    }

    public void process(InputStream inputStream) {
        saveSyncDataFile(inputStream);
        parseFileAndSave();
    }

    private void saveSyncDataFile(InputStream is) {
        // A fresh list per call, so a null stream leaves it empty and only the all-finished event
        // is posted.
        mSyncDataFiles = new ArrayList<>();
        // 保存数据文件，遇到分隔行时另起新文件
        if (is != null) {
            File dir = new File(SystemConfig.getInstance().getFileRootPath() + syncFilePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            BufferedReader reader;
            String readContent;
            File syncFile;
            PrintWriter writer = null;
            try {
                syncFile = createSyncFile(dir.getAbsolutePath());
                mSyncDataFiles.add(syncFile);

                reader = new BufferedReader(new InputStreamReader(is));
                writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(syncFile)));

                while ((readContent = reader.readLine()) != null) {
                    // A line equal to ######## closes the current file and opens a new one, so A,
                    // ########, B yields two files holding A and B; two separators in a row
                    // produce a file with no lines.
                    if (DEPART_FILE_SINGLES.equals(readContent)) {
                        writer.flush();
                        writer.close();
                        writer = null;
                        syncFile = createSyncFile(dir.getAbsolutePath());
                        mSyncDataFiles.add(syncFile);
                        writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(syncFile)));
                    } else {
                        // Blank lines are dropped and never count toward the JSON check.
                        if (!TextUtils.isEmpty(readContent)) {
                            writer.println(readContent);
                            isJsonSupport = isJsonSupport || readContent.trim().startsWith("{");
                        }
                    }
                }
            } catch (Exception e) {
                // On a read or write failure, the files created so far stay in the list and are
                // still parsed.
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.flush();
                        writer.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private File createSyncFile(String dir) {
        // Random UUID names keep files from separate replies in the shared directory from
        // colliding.
        String name = dir + "/" + UUID.randomUUID().toString() + ".sync";
        File syncFile = new File(name);
        try {
            syncFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return syncFile;
    }

    private void parseFileAndSave() {
        boolean isSuccess;
        HybridSyncParser parser;
        List<String> tables = new ArrayList<>();
        for (File f : mSyncDataFiles) {
            if (isJsonSupport) {
                parser = new HybridSyncParser(new SyncJsonParser());
                isSuccess = parser.parseJson(f);
            } else {
                parser = new HybridSyncParser(new SyncXmlParser());
                isSuccess = parser.parseXml(f);
            }
            String tableName = parser.getTableName();
            // Table names are kept once each, in first-seen order; a parser that reports null adds
            // nothing.
            if (tableName != null && !tables.contains(tableName)) tables.add(tableName);
            if (isSuccess) {
                // Only a successfully parsed file is deleted; a failed one stays on disk in the
                // sync directory.
                f.delete();
            }
        }

        for (String table : tables) {
            DataSyncManager.getInstance().releaseSyncingTable(table);
            EventBus.getDefault().post(new SyncFinishEvent(table));
        }
        EventBus.getDefault().post(new AllSyncFinishEvent());
        // Clearing last drops every syncing entry, including tables this reply did not name.
        DataSyncManager.getInstance().clearSyncingTables();
    }
}
