/*
 * Runs one application upgrade on its own thread. It reads the target version, publish time and
 * package name from the upgrade config, but only when heartbeat data exists; otherwise all three
 * stay null. It then stops the app, backs up the old version and installs the files from the temp
 * upgrade directory. The rest of the path is chosen by the state string in the UpgradeStateHandler
 * singleton, which the called services and this class both write. On success it checks the CMS
 * signature of the checksum file, then compares file digests, cleans up and records the new
 * version; a failed or permission-failed state triggers a rollback and a bubble message instead.
 */
package com.huawei.support.icslite.upgrader.service;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.verify.util.CMSVerify;
import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.upgrader.constant.UpgraderConstants;
import com.huawei.support.icslite.upgrader.dto.FileInfoDto;
import com.huawei.support.icslite.upgrader.messages.BubbleSettings;
import com.huawei.support.icslite.upgrader.messages.UpgradeProgressBar;
import com.huawei.support.icslite.upgrader.util.FileOperateUtil;
import com.huawei.support.icslite.upgrader.util.FileShaCode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.jce.provider.AnnotatedException;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.tsp.TSPException;
import org.dom4j.Document;

/**
 * 升级流程
 *
 */
public class UpgradeProcess implements Runnable {
    /**
     * Progress value shown once the old version is backed up; the success path then moves to 75
     * and 95.
     */
    private static final int BACKUP_THRESHOLD = 55;

    private static final int SIGNATURE_THRESHOLD = 75;

    private static final int UPGRADE_THRESHOLD = 95;

    /**
     * Progress value set after a rollback; it is higher than every success-path value.
     */
    private static final int ROLLBACK_THRESHOLD = 110;

    /**
     * Pause after a rollback before the result bubble is shown.
     */
    private static final int SLEEP_MILLIS = 500;

    /**
     * Wait after exitApp and before the backup starts, which gives the stopped app time to finish.
     */
    private static final int SLEEP_SECONDS = 5;

    /**
     * Temp directory that holds the unpacked package, the checksum file, its CMS signature and the
     * revocation list. It is computed once when the class loads, so the app root dir must already
     * be set by then.
     */
    private static final String PATH = IcsCommonServiceHandler.getInstance().getAppRootDir()
        + UpgraderConstants.APP_UPGRADE_TEMP_DIR;

    /**
     * Type token that lets fastjson parse the checksum JSON into a String-to-String map of
     * relative path to digest.
     */
    private static final TypeReference<HashMap<String, String>> MAP_TYPE_REFERENCE =
        new TypeReference<HashMap<String, String>>() {};

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(UpgradeProcess.class);

    /**
     * One segment of the embedded certificate body. verifySingature appends the segments in a
     * fixed order, and any change to this text or to that order breaks the certificate.
     */
    private static final String CERT_PEM_CONTENT_TWO = "GAy35FW5bNBtvYH3xN4ne0oGW6qWkgJQsDHG6iFZqRBKLx1O7yOhwvEdG5jfJwg26NK5ad75vM6LHA6tEPG9ttMhcmj9VgzUdAFOHOt1"
        + "IlAkZ+odFn6Prte4i/M0bYZgD/LShlgtBp+iDrWD+zHfcWADEGEsEzxyX7CJviJBTnoUwKM0/CQGLzaUTcGKfmVRqvlxCuSGR"
        + "YsZWlOyoGomiSzmHxCMKzshrHW+RTO6YidFvbt/eKM0TRl3sXm6S1+C+FRY25es4lrXBm1/7VIcYy8CAmBAzYscFkaJqDiOqZ"
        + "2wH3nDmonZeLgL0gfhSN5XofsOa3+K0FwLGMSs8S6znSyFdmgsdAu53EzQQ/CDolyDKza38sqRMxa2FSvIrbjilypuUg6QH4p8"
        + "XZdLac/D63s69rVbDgct9Yt39e7PCx51XLkQZevzW0wacuylvzyWTCHqvNHo3zVLvfhtfB70LkhTTnZIcJFSi/Qz62BfQwBri"
        + "MLEtNaFDyVA1/ZyJLPaO0NvQ7T2tkkfsopSjGq8U9bcirLLyIJT3PW5j+zr96cO4nnO6TK2esXnBC6m/tqrNhKnQwIDAQABo2"
        + "MwYTAOBgNVHQ8BAf8EBAMCAQYwDwYDVR0TAQH/BAUwAwEB/zAd";

    @Override
    public void run() {
        // 存在客户端心跳信息时，从升级配置中获取软件版本号
        JSONObject heartData = UpgraderService.getJsonData(CommonConstants.UPGRADE_URL_DATA_JSON);
        // These three stay null when there is no heartbeat data, and the null values are passed to
        // backup, upgrade and rollback as they are.
        String softVersion = null;
        String publishTime = null;
        String zipFileName = null;
        if (MapUtils.isNotEmpty(heartData)) {
            JSONObject clientUpgradeJson = UpgraderService.getJsonData(CommonConstants.SERVER_UPGRADE_PATH);
            softVersion = clientUpgradeJson.getString(UpgraderConstants.CLIENT_VERSION);
            publishTime = clientUpgradeJson.getString(UpgraderConstants.CLIENT_PUBLISH_TIME);
            zipFileName = clientUpgradeJson.getString(UpgraderConstants.CLIENT_NAME);
        }
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Icslite upgrader obtain upgrade version and name.");
        // 停止客户端进程
        IcsCommonServiceHandler.getInstance().exitApp();
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Icslite upgrader to stop icslite app.");
        try {
            TimeUnit.SECONDS.sleep(SLEEP_SECONDS);
        } catch (InterruptedException e) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "thread sleep occur error {0}.", e.toString());
        }

        // The backup runs before upgradeApp overwrites any files, so a rollback can restore from
        // it.
        UpgradeOperateService.oldVersionBackUp(softVersion);
        // 升级条 设置备份成功55%
        UpgradeProgressBar.setProcess(BACKUP_THRESHOLD);
        // 升级
        UpgradeOperateService.upgradeApp(
            IcsCommonServiceHandler.getInstance().getAppRootDir() + UpgraderConstants.APP_UPGRADE_TEMP_DIR,
            IcsCommonServiceHandler.getInstance().getAppRootDir(), softVersion);
        // upgradeApp does not return a result. Its outcome is read back from the shared upgrade
        // state.
        if (StringUtils.equals(UpgradeStateHandler.getInstance().getAppUpgradeState(),
            UpgraderConstants.UPGRADE_STATE_SUCCESS)) {
            // 升级成功
            // 校验cms数字签名
            boolean isSuccess = verifySingature();
            // Setting FAILED here makes the rollback check below fire.
            if (!isSuccess) {
                UpgradeStateHandler.getInstance().setAppUpgradeState(UpgraderConstants.UPGRADE_STATE_FAILED);
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "the fileCheckSum signature doesn't pass,app will rollback.");
            }

            // 设置签名校验完成75%
            UpgradeProgressBar.setProcess(SIGNATURE_THRESHOLD);
            // Digest checks and cleanup run only after the signature passes, because the checksum
            // file they rely on is only trusted once its signature is verified.
            if (isSuccess) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "cms verification passed.");
                verifyShaCodeProcessAndCleanFiles(softVersion, publishTime, zipFileName);
            }
        }

        // This check runs after the success branch, so a FAILED state set during signature or
        // digest checks also leads to a rollback. Any other state, success included, ends the run
        // here.
        if (StringUtils.equalsAny(UpgradeStateHandler.getInstance().getAppUpgradeState(),
            UpgraderConstants.UPGRADE_STATE_FAILED, UpgraderConstants.UPGRADE_STATE_PERMISSION_FAILED)) {
            // rollback
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Upgrade failed,app will rollback immediately.");
            // The current state is passed as the failure code so the bubble can tell a permission
            // failure from other failures.
            rollback(softVersion, zipFileName,
                UpgradeStateHandler.getInstance().getAppUpgradeState());
        }
    }

    /**
     * 执行数据校验以及执行清理操作
     *
     * @param softVersion 升级包版本
     * @param publishTime 升级包发布时间
     * @param zipFileName 升级包名称
     */
    private void verifyShaCodeProcessAndCleanFiles(String softVersion, String publishTime, String zipFileName) {
        // 校验升级包数据和SHA
        boolean isSuccess;
        // A read error during the digest check counts as a failed verification, not as a crash.
        try {
            isSuccess = verifyShaCode(softVersion);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "internal file SHA code verify error.");
            isSuccess = false;
        }
        if (!isSuccess) {
            UpgradeStateHandler.getInstance().setAppUpgradeState(UpgraderConstants.UPGRADE_STATE_FAILED);
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "the result of verifying internal file sha code failed,"
                + "app will rollback.");
        }
        // Cleanup and the version record update happen only after the digests match. On a mismatch
        // the state is FAILED, and run() rolls back instead.
        if (isSuccess) {
            // 校验成功执行清理并更新版本信息
            UpgraderService.deleteRelativeDir(softVersion, zipFileName);
            updateSoftWareVersion(softVersion, publishTime);
            // 设置升级完成95%
            UpgradeProgressBar.setProcess(UPGRADE_THRESHOLD);
        }
    }

    /**
     * Restores the backup from <appRoot>/upgrade/<backup dir> into the app root, reports progress
     * 110, then shows the bubble.
     */
    private void rollback(String softVersion, String zipFileName, String failStatusCode) {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Upgrade failed,enter rollback method.");
        RollbackOperateService.rollBackProcess(
            IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator + "upgrade"
                + File.separator
                + UpgraderConstants.UPGRADE_BACKUP_OLDVERSION,
            IcsCommonServiceHandler.getInstance().getAppRootDir(), softVersion, zipFileName);
        // 设置回滚进度
        UpgradeProgressBar.setProcess(ROLLBACK_THRESHOLD);
        try {
            TimeUnit.MILLISECONDS.sleep(SLEEP_MILLIS);
        } catch (InterruptedException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "rollback app,thread sleep error.", e);
        }
        // failStatusCode was captured before the rollback. The upgrade and rollback states are
        // read again after rollBackProcess returns.
        BubbleSettings.bubbleWindowEvent(failStatusCode, UpgradeStateHandler.getInstance().getAppUpgradeState(),
            UpgradeStateHandler.getInstance().getAppRollbackState());
    }

    /**
     * Writes the new version and publish time into the app upgrade XML document, with the origin
     * marked as this client.
     */
    private void updateSoftWareVersion(String softVersion, String publishTime) {
        Document appUpgradeData = UpgraderService.getAppUpgradeData();
        UpgraderService.updateAppUpgradeXml(appUpgradeData, softVersion, publishTime,
            UpgraderConstants.SOFT_VERSION_ORIGIN_ICSLITE);
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Icslite upgrader will restart icslite app.");
    }

    /**
     * Builds the PEM certificate text and checks the CMS signature of the checksum file against it
     * and the revocation list. It returns false when any input file is missing or when
     * verification throws.
     */
    private boolean verifySingature() {
        // The certificate is put together from the head constant, two literals,
        // CERT_PEM_CONTENT_TWO and UpgradeStateHandler.CERT_PEM_CONTENT_FOUR. Appending them in
        // this exact order rebuilds one continuous base64 body.
        StringBuffer builder = new StringBuffer();
        builder.append(UpgraderConstants.CERT_PEM_CONTENT_HEAD);
        builder.append("MIIGQjCCA/agAwIBAgIDPDrbMEEGCSqGSIb3DQEBCjA0oA8wDQYJYIZIAWUDBAIBBQChHDAaBgkqhkiG9w0BAQgwDQYJYIZIAWUDBAIBBQ"
            + "CiAwIBIDB8MQswCQYDVQQGEwJDTjEcMBoGA1UEChMTSHVhd2VpIFRlY2hub2xvZ2llczEnMCUGA1UECxMeSHVhd2VpIENlcnRpZmljYXRpb24gQXV0"
            + "aG9yaXR5MSYwJAYDVQQDEx1IdWF3ZWkgSW50ZWdyaXR5IFJvb3QgQ0EgLSBHMjAgFw0yMTAyMDcwOTM2NDZaGA8yMDUxMDUwNzA5MzY0NlowfDELM"
            + "AkGA1UEBhMCQ04xHDAaBgNVBAoTE0h1YXdlaSBUZWNobm9sb2dpZXMxJzAlBgNVBAsTHkh1YXdlaSBDZXJ0aWZpY2F0aW9uIEF1dGhvcml0eTEmMC"
            + "QGA1UEAxMdSHVhd2VpIEludGVncml0eSBSb290IENBIC0gRzIwggIiMA0GCSqGSIb3DQEBAQUAA4ICDwAwggIKAoICAQDdiU8j/HUtpiSLjsmr1t1P"
            + "/nBDTbxuun0OVciaQ6Oc+E6y1YXCUmFn+p1WwKEJQetkKbCWlcZch8I2G/f86J/Z4m4ZwZJSV04B/uKQ");
        builder.append(CERT_PEM_CONTENT_TWO);
        builder.append("BgNVHQ4EFgQUDjkBfSbLAmrgyjRlUCChRGzsf54wHwYDVR0jBBgwFoAUDjkBfSbLAmrgyjRlUCChRGzsf54wQQYJKoZIhvcNAQEKMDSgDzANBglghkgBZQ"
            + "MEAgEFAKEcMBoGCSqGSIb3DQEBCDANBglghkgBZQMEAgEFAKIDAgEgA4ICAQBhnanpVOz0exdFfSyv8VxBZKL0XIYDue5nmeo0CJ2770Tj6NZawOJPkOAluz"
            + "SAJpGKZdZgTfZdjKgRUmGAzL0IBdOf2lbmRyz4Qm1e6nTqB6TvveyeksnxfxDAQq0t2zbIv41OS3RObf5CT56TKR7mp7t6QR83Er8zaK8WbehFMx0puRTt+k"
            + "ST7b32Nzp2jI7jxlugi7+/oJoRdwYd7NKTdkpjLSBz3dfigt2Gp8U5BTXxAvO6hsVkb4OHbJ5n+h5avY8q/Hzzd2xc7bJFHVy5pL4nh/vM1z8/MRZUpxGLKO"
            + "ozNarYESVSzIZc9ovA08WKmaSqXkCgNwEv7K/cDCnKAp73aknUAGJg6zAN3BZikSLYM+V+Tmc4FR/UQG/+GSkdvg0kmxKt3izwoVctj/Je350VQLOgYkmOTQX"
            + "dBCtMo8T5q/ZWq8mct1DtS4KaLxgLQQN214QS5MqY");
        builder.append(UpgradeStateHandler.CERT_PEM_CONTENT_FOUR);
        builder.append("-----END CERTIFICATE-----");
        String content = builder.toString();
        byte[] crtFileData = content.getBytes(StandardCharsets.UTF_8);
        // ----文件校验
        // 吊销列表
        String crlFilePath = PATH + UpgraderConstants.CLIENT_CRL;
        // 校验文件
        String srcFilePath = PATH + UpgraderConstants.FILE_CHECK_SUM;
        // 校验文件cms数字签名
        String sigFilePath = PATH + UpgraderConstants.FILE_CHECK_SUM_CMS;
        // All three files are required. If any one is missing, verification is never attempted and
        // the method returns false.
        if (!(FileUtils.getFile(crlFilePath).exists() && FileUtils.getFile(srcFilePath).exists()
            && FileUtils.getFile(sigFilePath).exists())) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "when verify fileCheckSum file,relativate file doesn't exist");
            return false;
        }

        // cms校验
        CMSVerify cmsVerify = new CMSVerify();
        // 添加证书数据
        cmsVerify.addCrtData(crtFileData);
        // 设置校验签名cms文件
        cmsVerify.setSigFile(sigFilePath);
        // 设置待校验的文件
        cmsVerify.setSrcFile(srcFilePath);
        // 添加吊销列表
        cmsVerify.addCrlFile(crlFilePath);
        boolean result = false;
        // result starts as false, so any listed exception is treated as a failed signature.
        try {
            result = cmsVerify.verify();
        } catch (GeneralSecurityException | AnnotatedException | CMSException | OperatorCreationException
            | TSPException e) {
            // 任意异常均认为验证证书校验失败
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "cms signature verify failed.", e);
        }
        return result;
    }

    /**
     * Loads the list of files to check for this version and the checksum JSON. It splits out the
     * optional ExcludePath list and hands everything to verifyProcess. An empty file list returns
     * false, and read errors propagate as IOException.
     */
    private boolean verifyShaCode(String version) throws IOException {
        List<FileInfoDto> fileInfos = FileOperateUtil.getFileInfo(version, UpgraderConstants.FILE_REPLACE_TYPE_CHECK);
        if (CollectionUtils.isEmpty(fileInfos)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "cann't verify SHA code, the fileInfo is null.");
            return false;
        }
        String content = IcsFileUtils.readFileContent(PATH + UpgraderConstants.FILE_CHECK_SUM, StringUtils.EMPTY);
        JSONObject jsonObject = JSONObject.parseObject(content);

        String[] excludePath = null;
        // A value such as "[conf, logs]" becomes {"conf", " logs"}: the brackets are stripped and
        // the text is split on commas. The entries are trimmed later in matchAnyExcludePattern.
        String value = jsonObject.getString("ExcludePath");
        if (value != null) {
            excludePath = value.replace("[", StringUtils.EMPTY).replace("]", StringUtils.EMPTY).split(",");
        }

        // The whole JSON object is re-parsed as a flat string map, so ExcludePath ends up in it
        // too. getFileMap later keeps only keys that start with the path being checked.
        HashMap<String, String> cmsMap = JSONObject.parseObject(jsonObject.toJSONString(), MAP_TYPE_REFERENCE);
        return verifyProcess(fileInfos, excludePath, cmsMap);
    }

    /**
     * 判断真实路径是否在排除列表中
     *
     * @param path path
     * @param exclude exclude
     * @return boolean
     */
    private boolean matchAnyExcludePattern(String path, String[] exclude) {
        // A null list means the checksum file had no ExcludePath key, so nothing is excluded.
        if (exclude == null) {
            return false;
        }
        for (String pattern : exclude) {
            // Prefix match against the app root plus the trimmed pattern. For example, root
            // /opt/app and pattern "logs" exclude /opt/app/logs/x.txt.
            if (StringUtils.startsWith(path,
                IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator + pattern.trim())) {
                return true;
            }
        }
        return false;
    }

    private boolean verifyProcess(List<FileInfoDto> fileInfos, String[] excludePath, Map<String, String> cmsMap)
        throws IOException {
        for (FileInfoDto fileInfoDto : fileInfos) {
            // Any entry under /bin/ is collapsed to "bin/", so the whole bin directory is checked
            // as one unit. This mutates the DTO in the list.
            if (StringUtils.startsWith(fileInfoDto.getRelativePath(), File.separator + "bin" + File.separator)) {
                fileInfoDto.setRelativePath("bin" + File.separator);
            }
            String filePath =
                IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator + fileInfoDto.getRelativePath();
            File files = FileUtils.getFile(filePath);
            // The canonical path is compared, so a link or ".." segment is resolved before the
            // exclude check.
            if (matchAnyExcludePattern(files.getCanonicalPath(), excludePath)) {
                continue;
            }
            // 获取升级包内sign的sha code map集合
            Map<String, String> upgradeMap = getUpgradeMap(files);
            // 获取checkSum文件的cms中的sign的sha code map集合
            Map<String, String> fileMap = getFileMap(filePath, cmsMap);
            // The first unit that fails stops the loop. The remaining units are not checked.
            if (!verifySha(fileMap, upgradeMap)) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "{0} file sha256 check failed", fileInfoDto.getRelativePath());
                return false;
            }
        }
        return true;
    }

    /**
     * Walks the file tree breadth-first from the given file or directory. It hashes every regular
     * file and keys each digest by its canonical path with the app root removed and backslashes
     * changed to slashes. For example, C:\app\bin\a.jar under root C:\app gives "/bin/a.jar".
     * readAttributes throws IOException for a missing path.
     */
    private Map<String, String> getUpgradeMap(File files) throws IOException {
        Queue<File> queue = new LinkedList<>();
        Map<String, String> shaMap = new HashMap<>();
        queue.add(files);
        while (!CollectionUtils.isEmpty(queue)) {
            File file = queue.poll();
            if (file == null) {
                continue;
            }
            BasicFileAttributes basicFileAttributes = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
            // Directories only add their children to the queue. A null listing, which listFiles
            // gives on an I/O error, adds nothing.
            if (basicFileAttributes.isDirectory()) {
                File[] fileList = file.listFiles();
                if (fileList != null) {
                    Collections.addAll(queue, fileList);
                }
            }
            if (basicFileAttributes.isRegularFile()) {
                String shaCode = FileShaCode.getFileSha(file);
                String key = file.getCanonicalPath().replace(IcsCommonServiceHandler.getInstance().getAppRootDir(),
                    StringUtils.EMPTY);
                key = key.replace("\\", "/");
                shaMap.put(key, shaCode);
            }
        }
        return shaMap;
    }

    /**
     * Turns filePath into the same slash-separated relative form as getUpgradeMap, then selects
     * the checksum entries whose key starts with it. For example, root + "/bin/" gives "/bin/" and
     * selects "/bin/a.jar". The map it returns is new, so later removals do not touch cmsMap.
     */
    private Map<String, String> getFileMap(String filePath, Map<String, String> cmsMap) {
        Map<String, String> fileMap = new HashMap<>();
        String relativePath = filePath
            .replace(IcsCommonServiceHandler.getInstance().getAppRootDir(), StringUtils.EMPTY)
            .replace("\\", "/");
        for (Map.Entry<String, String> entry : cmsMap.entrySet()) {
            if (StringUtils.startsWith(entry.getKey(), relativePath)) {
                fileMap.put(entry.getKey(), entry.getValue());
            }
        }
        return fileMap;
    }

    /**
     * Fails if either map is empty, or if any on-disk entry has an empty path or digest or a
     * digest that differs from the checksum. An on-disk file that the checksum does not list is
     * only warned about.
     */
    private boolean verifySha(Map<String, String> fileMap, Map<String, String> upgradeMap) {
        if (MapUtils.isEmpty(fileMap) || MapUtils.isEmpty(upgradeMap)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "SHA code verify failed,one of maps is empty.");
            return false;
        }

        for (Map.Entry<String, String> entry : upgradeMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (StringUtils.isEmpty(key)) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "the relative path is null in upgradeMap.");
                return false;
            }

            if (StringUtils.isEmpty(value)) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "the SHA code value is null in upgradeMap,"
                    + "the relative path : {0}", key);
                return false;
            }

            if (!fileMap.containsKey(key)) {
                CodeCCUtils.INSTANCE.warnLog(LOGGER, "the relative path {0} doesn't exist in fileCheckSum file", key);
                continue;
            }

            if (!value.equals(fileMap.get(key))) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "file sha code value is different,"
                    + "the relative path:{0}", key);
                return false;
            }
            // Each matched entry is removed, so what is left afterwards are checksum entries with
            // no file on disk.
            fileMap.remove(key);
        }
        // For example, checksum {"/bin/a":"x","/bin/b":"y"} against disk {"/bin/a":"x"} leaves
        // "/bin/b", so the check returns false.
        if (fileMap.size() > 0) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "splus relative path and sha code {0}", fileMap.toString());
            return false;
        }
        return true;
    }
}
