package com.huawei.support.icscbb.util.libentity.dto;

/**
 * ICS库数据项基类：在库基本信息之外记录应用类型和项目ID
 *
 * @since 2020-01-01
 */
public class IcsBaseDo extends LibBaseDo {
    /**
     * 应用类型
     */
    protected String apptype;

    /**
     * ICS内容中的项目ID
     */
    protected String projectid;

    public String getApptype() {
        return apptype;
    }

    public void setApptype(String apptype) {
        this.apptype = apptype;
    }

    public String getProjectid() {
        return projectid;
    }

    public void setProjectid(String projectid) {
        this.projectid = projectid;
    }
}
