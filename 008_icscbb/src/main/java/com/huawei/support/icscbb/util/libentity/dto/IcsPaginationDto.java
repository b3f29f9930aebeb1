package com.huawei.support.icscbb.util.libentity.dto;

/**
 * Datatable专用分页参数实体类。
 *
 */
public class IcsPaginationDto {

    /**
     * 开始页。
     */
    private int start = 0;
    /**
     * 显示长度。
     */
    private int length = 0;
    /**
     * 查询过滤内容。
     */
    private String search = null;
    /**
     * 排序字段。
     */
    private String sort = null;
    /**
     * 升序/降序。
     */
    private OrderEnum order = null;

    /**
     * 取开始页。
     *
     * @return int
     */
    public int getStart() {
        // Defaults to 0. The setter has no range check, so negative values are kept.
        return start;
    }

    /**
     * 设置开始页。
     *
     * @param startIn startIn
     */
    public void setStart(int startIn) {
        this.start = startIn;
    }

    /**
     * 取长度。
     *
     * @return int
     */
    public int getLength() {
        // Defaults to 0 when never set. Any value, including zero or negative, is stored
        // unchanged.
        return length;
    }

    /**
     * 设置长度。
     *
     * @param lengthIn lengthIn
     */
    public void setLength(int lengthIn) {
        this.length = lengthIn;
    }

    /**
     * 取查询过滤内容。
     *
     * @return String
     */
    public String getSearch() {
        return search;
    }

    /**
     * 设置查询过滤内容。
     *
     * @param searchIn searchIn
     */
    public void setSearch(String searchIn) {
        this.search = searchIn;
    }

    /**
     * 取排序字段。
     *
     * @return String
     */
    public String getSort() {
        return sort;
    }

    /**
     * 设置排序字段。
     *
     * @param sortIn sortIn
     */
    public void setSort(String sortIn) {
        this.sort = sortIn;
    }

    /**
     * 取升序/降序。
     *
     * @return OrderEnum
     */
    public OrderEnum getOrder() {
        // Null until set, meaning neither ASC nor DESC was chosen.
        return order;
    }

    /**
     * 设置升序/降序。
     *
     * @param orderIn orderIn
     */
    public void setOrder(OrderEnum orderIn) {
        // Accepts null, which returns the order to unset.
        this.order = orderIn;
    }

    /**
     * 升序/降序。
     *
     */
    public enum OrderEnum {
        /**
         * 升序/降序。
         */
        ASC, DESC,
    }
}
