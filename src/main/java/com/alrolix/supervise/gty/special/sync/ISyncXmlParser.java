/*
 * Parses one sync file as XML; a true result makes the processor delete it.
 */
package com.alrolix.supervise.gty.special.sync;

import java.io.File;

/**
 * 数据同步时操作xml文件业务接口
 *
 */
public interface ISyncXmlParser extends ISyncTableNameParser {

    boolean parseXml(File syncFile);

}
