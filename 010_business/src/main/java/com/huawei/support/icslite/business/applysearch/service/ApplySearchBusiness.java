package com.huawei.support.icslite.business.applysearch.service;

import com.huawei.support.icslite.business.applysearch.dto.ApplyFileDto;
import com.huawei.support.icslite.business.applysearch.vo.QueryApplyFileVo;
import com.huawei.support.icslite.business.applysearch.vo.QueryApplyVo;

/**
 * Apply records and their download packages, fetched from HOUP endpoints. getApplyFile merges the
 * results of every apply number.
 */
public interface ApplySearchBusiness {
    /**
     * 获取申请记录列表
     * @param domain 领域
     * @return applyListVo
     */
    QueryApplyVo getApplyList(String domain);

    /**
     * 获取申请计划拥有的下载包（软件包、license文件）
     * @param applyFileDto 前端传递到后台的执行计划号
     * @return applyFileVo
     */
    QueryApplyFileVo getApplyFile(ApplyFileDto applyFileDto);
}
