/*
 * One page of topic metadata for a document, together with its paging counters. Nothing here
 * derives one counter from another. For example, setting totalCount to 45 and pageSize to 10
 * leaves totalPageCount at 0 until a caller sets it.
 */
package com.huawei.support.icscbb.hwics.common.navi.dto;

import java.util.ArrayList;
import java.util.List;

public class IcsTopicPageDto {
    private String docId;

    /**
     *页码
     */
    private int pageNo=0;

    /**
     *每页记录条数
     */
    private int pageSize=0;


    /**
     *表格时，每页的起始条数
     */
    private int index=0;


    /**
     *总记录数
     */
    private int totalCount=0;


    /**
     *总页数
     */
    private int totalPageCount=0;
    /**
     * Starts as an empty list rather than null. getDatas returns this live list, and setDatas
     * replaces it with whatever is passed, including null.
     */
    private List<IcsTopicMetaDo> datas = new ArrayList<IcsTopicMetaDo>();

    public String getDocId()
    {
        return this.docId;
    }

    public void setDocId(String newdocId)
    {
        this.docId = newdocId;
    }

    public int getPageNo()
    {
        return this.pageNo;
    }

    public void setPageNo(int newpageNo)
    {
        this.pageNo = newpageNo;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public void setPageSize(int newpageSize) {
        this.pageSize = newpageSize;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int newindex) {
        this.index = newindex;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public void setTotalCount(int newtotalCount) {
        this.totalCount = newtotalCount;
    }

    public int getTotalPageCount() {
        return this.totalPageCount;
    }

    public void setTotalPageCount(int newtotalPageCount) {
        this.totalPageCount = newtotalPageCount;
    }

    public List<IcsTopicMetaDo> getDatas() {
        return this.datas;
    }

    public void setDatas(List<IcsTopicMetaDo> newdatas) {
        this.datas = newdatas;
    }
}
