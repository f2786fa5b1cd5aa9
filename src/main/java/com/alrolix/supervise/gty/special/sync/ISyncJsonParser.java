/*
 * Parses one sync file as JSON; a true result makes the processor delete it.
 */
package com.alrolix.supervise.gty.special.sync;

import java.io.File;

/**
 * 数据同步时操作Json文件业务接口
 *
 */
public interface ISyncJsonParser extends ISyncTableNameParser {

    boolean parseJson(File syncFile);
}
