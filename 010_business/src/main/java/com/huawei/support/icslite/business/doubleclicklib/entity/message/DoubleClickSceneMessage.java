/*
 * Mutable holder pairing a document's content-pool status with the path of the file opened by
 * double-click.
 */
package com.huawei.support.icslite.business.doubleclicklib.entity.message;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class DoubleClickSceneMessage {

    /*资料库内存池资料状态*/
    private String docStatus;

    /*双击打开资料文件路径*/
    private String filePath;
}
