package com.huawei.support.icscbb.util.libentity.dto;

/**
 * 库实体基类：文档ID、路径、校验标识和是否在用标记
 *
 * @since 2020-01-01
 */
public class LibEntityDo {
    /**
     * 文档ID
     */
    protected String docId;

    /**
     * 文件路径
     */
    protected String path;

    /**
     * 校验标识
     */
    protected String verify;

    /**
     * 是否在用
     */
    protected boolean bUse = false;

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    /**
     * 名称沿用字段名bUse，转换器按isbUse/setbUse调用
     *
     * @return 是否在用
     */
    public boolean isbUse() {
        return bUse;
    }

    public void setbUse(boolean bUse) {
        this.bUse = bUse;
    }
}
