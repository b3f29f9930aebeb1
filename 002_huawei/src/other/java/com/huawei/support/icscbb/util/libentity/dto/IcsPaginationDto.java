/*
 * Mutable holder for a paged query: a start index, a page size, a search string, a sort column and
 * a sort direction. Defaults are 0, 0 and null for the rest, and the setters store whatever they
 * are given with no range or null checks.
 */
package com.huawei.support.icscbb.util.libentity.dto;

public class IcsPaginationDto {

    /** 
     * 分页查询的起始index 
     */  
    private int        start = 0 ;  
    /** 
     * 分页查询的页面大小 
     */  
    private int        length = 0 ;  
    /** 
     * 页面上面输入的搜索条件 
     */  
    private String     search = null ; 
    /** 
     * 某列的排序 
     */  
    private String     sort   = null ; 
    
    /**
     * 某列的排序
     */
    
    public enum OrderEnum {ASC,DESC}
    /**
     * Null until set, meaning neither ASC nor DESC has been chosen; any code reading it must
     * handle that third case.
     */
    private OrderEnum  order  = null ;  
    public int getStart() {  
        return start ;  
    }  
    public void setStart(int startIn) {  
        this.start = startIn ;  
    }  
    public int getLength() {  
        return length ;  
    }  
    public void setLength(int lengthIn) {  
        this.length = lengthIn ;  
    }  
    public String getSearch() {  
        return search ;  
    }  
    public void setSearch(String searchIn) {  
        this.search = searchIn ;  
    }  
    public String getSort() {  
        return sort ;  
    }  
    public void setSort(String sortIn) {  
        this.sort = sortIn ;  
    }  
    public OrderEnum getOrder() {  
        return order ;  
    }  
    public void setOrder(OrderEnum orderIn) {  
        this.order = orderIn ;  
    }  
    
    
    

}
