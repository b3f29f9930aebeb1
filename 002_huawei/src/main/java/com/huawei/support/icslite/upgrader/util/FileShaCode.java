/*
 * Computes a hex digest of a file for checking upgrade files. The algorithm comes from the
 * "DigestAlgorithms" key of the checksum JSON in the upgrade temp directory, and SHA-256 is used
 * when that key is absent or empty. PATH and content are read once when the class is initialized,
 * so a checksum file written later is not seen by getFileSha.
 */
package com.huawei.support.icslite.upgrader.util;

import com.alibaba.fastjson.JSONObject;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.upgrader.constant.UpgraderConstants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.bind.annotation.adapters.HexBinaryAdapter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 文件进行摘要与检摘要工具类。
 */
public class FileShaCode {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(FileShaCode.class);
    private static final String PATH =
            IcsCommonServiceHandler.getInstance().getAppRootDir() + UpgraderConstants.APP_UPGRADE_TEMP_DIR;
    private static final int LENGTH = 1024;
    /**
     * Read once at class load with "" as the fallback. A missing checksum file therefore ends in
     * the SHA-256 default.
     */
    private static String content =
            IcsFileUtils.readFileContent(PATH + UpgraderConstants.FILE_CHECK_SUM, "");

    /**
     * 获取文件哈希值。
     *
     * @param file 需要获取摘要的文件
     * @return 返回哈希值
     */
    public static String getFileSha(File file) {
        // An empty content parses to no object, which the null check turns into the default
        // algorithm.
        JSONObject jsonObject = JSONObject.parseObject(content);
        String shaType = jsonObject == null ? null : jsonObject.getString("DigestAlgorithms");
        if (StringUtils.isEmpty(shaType)) {
            shaType = "SHA-256";
        }
        return getHash(file, shaType);
    }

    /** 获取哈希值
     *
     * @param file 需要校验得文件
     * @param hashType 校验方式
     * @return 哈希值结果
     */
    private static String getHash(File file, String hashType) {
        String result = null;
        try (BufferedInputStream fis = new BufferedInputStream(FileUtils.openInputStream(file))) {
            byte[] buffer = new byte[LENGTH];
            MessageDigest md = MessageDigest.getInstance(hashType);
            int numRead = 0;
            while ((numRead = fis.read(buffer)) > 0) {
                md.update(buffer, 0, numRead);
            }
            result = new HexBinaryAdapter().marshal(md.digest());
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Get {0} IO error.", hashType);
        } catch (NoSuchAlgorithmException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Get {0} IO error.", hashType, e);
        }
        return result;
    }
}
