/*
 * Reports a batch of selected files being loaded: total, succeeded and failed counts, whether all
 * finished, and each file's status, with chainable setters.
 */
package com.huawei.support.icslite.business.libmanage.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 选择文件加载的批次状态
 *
 */
@Data
@Accessors(chain = true)
public class LibFileLoadRespDto {
    private int totalNum;

    private int successNum;

    private int failNum;

    private boolean allFinished;

    private List<LibLoadDto> libLoadDto = new ArrayList<>();
}
