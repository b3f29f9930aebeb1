package com.huawei.support.icslite.business.print.dto;

import lombok.Getter;

/**
 * 打印结果对象，用于单文档打印和多文档打印结果校验
 */
public class PrintResultDto {
    /**
     * 是否已有打印任务占满转换资源，true-已占满，false-未占满
     */
    private @Getter boolean hasTask = false;

    /**
     * 是否正常打印，true-正常，false-不正常
     */
    private @Getter boolean normalPrint = true;

    /**
     * 授权是否可用，true-可用，false-不可用
     */
    private @Getter boolean licenseEnabled = true;

    /**
     * 磁盘空间是否足够，true-足够，false-不足够
     */
    private @Getter boolean hasEnoughSpace = true;

    /**
     * 设置是否已有打印任务占满转换资源
     *
     * @param hasTask 是否已有打印任务占满转换资源
     * @return PrintResultDto
     */
    public PrintResultDto setHasTask(boolean hasTask) {
        // Setters return this so one failure can be built in a chain, e.g. new
        // PrintResultDto().setHasTask(true). The defaults describe a successful print, and each
        // failure path sets only its own flag.
        this.hasTask = hasTask;
        return this;
    }

    /**
     * 设置是否正常打印
     *
     * @param normalPrint 是否正常打印
     * @return PrintResultDto
     */
    public PrintResultDto setNormalPrint(boolean normalPrint) {
        this.normalPrint = normalPrint;
        return this;
    }

    /**
     * 设置授权是否可用
     *
     * @param licenseEnabled 授权是否可用
     * @return PrintResultDto
     */
    public PrintResultDto setLicenseEnabled(boolean licenseEnabled) {
        this.licenseEnabled = licenseEnabled;
        return this;
    }

    /**
     * 设置磁盘空间是否足够
     *
     * @param hasEnoughSpace 磁盘空间是否足够
     * @return PrintResultDto
     */
    public PrintResultDto setHasEnoughSpace(boolean hasEnoughSpace) {
        this.hasEnoughSpace = hasEnoughSpace;
        return this;
    }
}
