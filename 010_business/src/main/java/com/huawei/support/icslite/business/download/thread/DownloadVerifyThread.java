/*
 * Computes the SHA-256 hex digest of one file on its own thread; sha256 is written before the
 * volatile isOver, so a caller that sees isOver true also sees the digest.
 */
package com.huawei.support.icslite.business.download.thread;

import com.huawei.support.icslite.business.downloadmanage.util.DownloadManangeUtils;

/**
 * 下载文件校验线程.
 *
 */
public class DownloadVerifyThread extends Thread {
    private final String filePath;

    private volatile String sha256;

    private volatile boolean isOver;

    public DownloadVerifyThread(String filePath) {
        super("DownloadVerifyThread");
        this.filePath = filePath;
    }

    @Override
    public void run() {
        this.sha256 = DownloadManangeUtils.getSha256Hex(filePath);
        this.isOver = true;
    }

    public String getSha256() {
        return sha256;
    }

    public boolean isOver() {
        return isOver;
    }
}
