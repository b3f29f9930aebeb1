/*
 * Holds one cached ICS content item: profile attributes read from a library's XML, such as
 * product, version, library, language and owner, plus load bookkeeping like state, error text,
 * load time and file modification time, all with Lombok accessors.
 */
package com.huawei.support.icscbb.hwics.common.content.dto;

import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;

import lombok.Getter;
import lombok.Setter;

/**
 * <数据缓存项>
 *
 */
@Getter
@Setter
public class IcsContentDo extends IcsBaseDo {
    protected String state = "";           // 状态
    protected String errMessage = "";      // 错误信息
    protected long loadTime = 0L;          // 加载时间
    protected long lastModified = 0L;     //文件修改时间

    private String productid = "";        // 产品ID
    private String productversionid = ""; //产品版本ID
    private String srctype = "";
    private String updatetype = "";
    private String guid = "";
    private String owner = "";

    private String libType = "";
    private String type = "";

    private boolean flag;
    private String libId = "";     // 版本Id
    private String upgradeType = "";
    private String hdx = "";

    /**
     * New items start as type ICS in state Task init, not in use, with empty id, path and error
     * text; SaxIcsLib fills in the rest.
     */
    public IcsContentDo() {
        this.docId = "";
        this.state = "Task init";
        this.errMessage = "";
        this.loadTime = 0;
        this.path = "";
        this.lastModified = 0;
        this.bUse = false;   // 默认false
        this.type = "ICS";
    }
}
