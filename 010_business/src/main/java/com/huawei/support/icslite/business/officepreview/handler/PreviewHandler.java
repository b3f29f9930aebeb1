/*
 * Serves preview content for entries in a library archive, turning office files into HTML inside a
 * separate JVM child process. getTopicSourceView returns a cached final HTML file when present,
 * the raw entry for non-office files, an error page for known failures, and otherwise runs
 * convertToHtml and moves the temporary output to its final path. Three path sets are shared with
 * getConvertStatus, which reads them to report not-converting, converting or finished to pollers.
 * convertToHtml launches PreviewSubProcess, writes the JSON request and waits up to the configured
 * number of minutes.
 */
package com.huawei.support.icslite.business.officepreview.handler;

import static com.huawei.support.icscbb.util.sys.SystemCommandUtils.getProcessArgs;
import static com.huawei.support.icscbb.util.sys.SystemCommandUtils.waitFor;
import static com.huawei.support.icslite.business.officepreview.constant.PreviewConstants.DOC_CONVERTING;
import static com.huawei.support.icslite.business.officepreview.constant.PreviewConstants.DOC_CONVERT_FINISHED;
import static com.huawei.support.icslite.business.officepreview.constant.PreviewConstants.DOC_NOT_CONVERTING;
import static com.huawei.support.icslite.business.officepreview.constant.PreviewConstants.JAVAX_RUNNING_FILE_PATH;
import static com.huawei.support.icslite.business.officepreview.constant.PreviewConstants.PREVIEW_DUMP_PATH;
import static com.huawei.support.icslite.business.officepreview.constant.PreviewConstants.PREVIEW_PROCESS_RUNNING_FILE_PATH;
import static com.huawei.support.icslite.business.officepreview.constant.PreviewConstants.PREVIEW_PROCESS_TIMEOUT;
import static com.huawei.support.icslite.business.officepreview.constant.PreviewConstants.PREVIEW_SET_JAVA_OPTS_HEAP_DUMP_PATH;

import com.alibaba.fastjson2.JSON;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.pool.ZipFilePool;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.docexport.serviceimpl.AsposeServiceHandler;
import com.huawei.support.icslite.business.docexport.util.FontUtils;
import com.huawei.support.icslite.business.index.process.helper.ProcessHelper;
import com.huawei.support.icslite.business.officepreview.dto.PreviewDto;
import com.huawei.support.icslite.business.officepreview.process.PreviewSubProcess;
import com.huawei.support.icslite.business.officepreview.util.PreviewUtils;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

public class PreviewHandler {

    private static final CommonLogger log = CommonLoggerFactory.getLogger(PreviewHandler.class);

    /**
     * First argument substituted into both message templates; the download URL is the second.
     */
    private static final String ERROR_MAG_TOP_GAP = "40%";

    /**
     * Passed as the exclusion list when getProcessArgs builds the child command.
     */
    private static final List<String> EXCLUDE_JAR_LIST = Collections
            .unmodifiableList(Arrays
                    .asList("common-adapter-encryption", "icscbb-cms-verify", "bcpg-jdk18on", "bcpkix-jdk18on",
                            "icslite-db", "hibernate-validator", "derby", "javafx"));

    private String errorMsg = I18nResources.INSTANCE.getValueByKey("doc.preview.error.msg.tip");

    private String licenseErrorMsg = I18nResources.INSTANCE.getValueByKey("doc.preview.license.error.msg.tip");

    /**
     * Child of the latest conversion; each call to convertToHtml overwrites it.
     */
    private Process process;

    /**
     * Holds temporary destination paths, not final ones, so getConvertStatus must look them up
     * with getAsposeDestPath.
     */
    private Set<String> convertingPaths = new CopyOnWriteArraySet<>();

    /**
     * Final paths whose entry was missing or whose conversion produced no file; while present,
     * requests get the error page without another attempt. A later existing final file removes the
     * entry.
     */
    private Set<String> convertErrorPaths = new CopyOnWriteArraySet<>();

    /**
     * Cleared before each license check and whenever getConvertStatus reports finished, so a blank
     * license is reported once per poll cycle.
     */
    private Set<String> licenseErrorPaths = new HashSet<>();

    static {
        // Runs once on class load; a copy failure is only logged, leaving later launches to depend
        // on the file.
        try {
            if (!FileUtils.getFile(PREVIEW_PROCESS_RUNNING_FILE_PATH).exists()) {
                IcsFileUtils.copyFile(JAVAX_RUNNING_FILE_PATH, PREVIEW_PROCESS_RUNNING_FILE_PATH);
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.infoLog(log, "Create preview progress running file error.");
        }
    }

    @SuppressWarnings("squid:S1118")
    private PreviewHandler() {
    }

    /**
     * The holder class is loaded on the first call, so the instance and the static initializer's
     * copy happen lazily.
     */
    public static PreviewHandler getInstance() {
        return PreviewHandlerHolder.INSTANCE;
    }

    public InputStream getTopicSourceView(PreviewDto previewDto, String topicDocId, String resourcePath, String officeDownloadUrl) throws IOException {
        String filePath = previewDto.getFilePath();
        String libPath = previewDto.getLibPath();
        String finalDestPath = PreviewUtils.getAsposeFinalDestPath(resourcePath, topicDocId, filePath);
        File finalDestFile = FileUtils.getFile(finalDestPath);
        // A cached result takes priority over any recorded error for the same path.
        if (finalDestFile.exists()) {
            this.convertErrorPaths.remove(finalDestPath);
            return FileUtils.openInputStream(finalDestFile);
        }
        // A null result reaches the caller when the entry cannot be opened.
        if (isStreamEmpty(libPath, filePath, finalDestPath)) {
            return null;
        }
        if (!PreviewUtils.isOffice(filePath)) {
            return ZipFilePool.getInputStream(libPath, filePath);
        }
        // An earlier failure yields an HTML message with the download link instead of a retry.
        if (convertErrorPaths.contains(finalDestPath)) {
            return new ByteArrayInputStream(String.format(Locale.ENGLISH, errorMsg, ERROR_MAG_TOP_GAP, officeDownloadUrl)
                    .getBytes(StandardCharsets.UTF_8));
        }
        this.licenseErrorPaths.clear();
        // 检测license证书是否失效，如果失效，给出提示信息，证书正常，就执行转换流程
        String licenseContent = AsposeServiceHandler.getInstance().validateAndGetLicense();
        // A blank license is recorded so getConvertStatus reports finished and pollers stop
        // waiting.
        if (StringUtils.isBlank(licenseContent)) {
            licenseErrorPaths.add(finalDestPath);
            return new ByteArrayInputStream(String.format(Locale.ENGLISH, licenseErrorMsg, ERROR_MAG_TOP_GAP, officeDownloadUrl)
                    .getBytes(StandardCharsets.UTF_8));
        }
        previewDto.setLicenseContent(licenseContent);
        //在converting字典中添加路径
        String destPath = PreviewUtils.getAsposeDestPath(resourcePath, topicDocId, filePath);
        // Added before the blocking conversion so a concurrent getConvertStatus returns
        // DOC_CONVERTING until the remove below.
        this.convertingPaths.add(destPath);
        convertToHtml(previewDto.setDestPath(destPath));
        //删除converting路径
        this.convertingPaths.remove(destPath);
        File destFile = FileUtils.getFile(destPath);
        //转换失败情况
        if (!destFile.exists() && !finalDestFile.exists()) {
            this.convertErrorPaths.add(finalDestPath);
        }
        //重命名为最终目标文件，失败时改为复制后删除
        boolean isRenameSuccess = destFile.renameTo(finalDestFile);
        if (!isRenameSuccess) {
            IcsFileUtils.copyFile(destPath, finalDestPath);
            IcsFileUtils.delFile(destPath);
        }
        return FileUtils.openInputStream(finalDestFile);
    }

    /**
     * Opens and closes the entry only to test that it exists; a null stream also marks the path as
     * failed, while an IOException returns true without marking it.
     */
    private boolean isStreamEmpty(String libPath, String filePath, String finalDestPath) {
        try (InputStream is = ZipFilePool.getInputStream(libPath, filePath)) {
            if (is != null) {
                return false;
            } else {
                convertErrorPaths.add(finalDestPath);
                return true;
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "IOException, when ZipFilePool getInputStream.", e);
            return true;
        }
    }


    /**
     * 返回：0-未转换
     * 1-转换中
     * 2-转换完成
     *
     * @param topicDocId topic document id
     * @param filePath file path inside the library
     * @param resourcePath resource path
     * @return convert status
     */
    public String getConvertStatus(String topicDocId, String filePath, String resourcePath) {
        String finalDestPath = PreviewUtils.getAsposeFinalDestPath(resourcePath, topicDocId, filePath);
        // Either output or a recorded error counts as finished; clearing license errors here means
        // the next poll for that path, after a license failure, returns DOC_NOT_CONVERTING.
        if (FileUtils.getFile(finalDestPath).exists() || convertErrorPaths.contains(finalDestPath)
                || licenseErrorPaths.contains(finalDestPath)) {
            this.licenseErrorPaths.clear();
            return DOC_CONVERT_FINISHED;
        } else {
            String destPath = PreviewUtils.getAsposeDestPath(resourcePath, topicDocId, filePath);
            return convertingPaths.contains(destPath) ? DOC_CONVERTING : DOC_NOT_CONVERTING;
        }
    }

    /**
     * Blocks the caller until the child exits or the timeout elapses; output is expected at
     * previewDto's destPath.
     */
    public void convertToHtml(PreviewDto previewDto) throws IOException {
        createDumpDir();
        int processStatus = 0;
        // Launches the copied preview executable instead of javaw, with no extra program
        // arguments.
        List<String> cmdList = getProcessArgs(PreviewSubProcess.class, PREVIEW_PROCESS_RUNNING_FILE_PATH, getPreviewProcessJvmOpts(), new ArrayList<>(), EXCLUDE_JAR_LIST);
        ProcessBuilder builder = new ProcessBuilder(cmdList);
        try {
            this.process = builder.start();
            // The fonts directory, chosen by lang, is set before serialization so the child
            // receives it in the JSON.
            String args = JSON.toJSONString(previewDto.setFontsDir(FontUtils.getFontsPath(previewDto.getLang())));
            ProcessHelper.writeArg(this.process, args);
            // A nonzero result makes the finally block kill the child.
            processStatus = waitFor(this.process, getProcessTimeOut(), TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "[Preview]" + PreviewSubProcess.class.getSimpleName() + " process error", e);
            // An interrupt is counted as failure so the child is still destroyed.
            processStatus = 1;
        } finally {
            if (processStatus != 0) {
                this.process.destroyForcibly();
            }
        }
        CodeCCUtils.INSTANCE.infoLog(log, "[Preview]End preview process, the target file is:{0}", previewDto.getDestPath());
    }

    private void createDumpDir() {
        File previewDumpDir = FileUtils.getFile(PREVIEW_DUMP_PATH);
        // An existing directory is kept; a failed mkdirs is logged, not thrown, and conversion
        // goes on.
        if (!previewDumpDir.exists() && !previewDumpDir.mkdirs()) {
            CodeCCUtils.INSTANCE.errorLog(log, "Create preview dump log dir fail.");
        }
    }

    /**
     * Configured xms/xmx values are added verbatim, so they must be complete flags; blank ones are
     * skipped. With root C:\app and time 123, the dump option becomes
     * -XX:HeapDumpPath=C:\app\applog\previewDump\heapdump_123.hprof.
     */
    private List<String> getPreviewProcessJvmOpts() {
        List<String> jvmOpts = new ArrayList<>();
        String jvmXms = ConfigServiceHandler.getInstance().get("preview.process.env.jvm.xms");
        if (StringUtils.isNotBlank(jvmXms)) {
            jvmOpts.add(jvmXms);
        }

        String jvmXmx = ConfigServiceHandler.getInstance().get("preview.process.env.jvm.xmx");
        if (StringUtils.isNotBlank(jvmXmx)) {
            jvmOpts.add(jvmXmx);
        }

        String dumpPath = String.format(Locale.ENGLISH, PREVIEW_SET_JAVA_OPTS_HEAP_DUMP_PATH,
                IcsCommonServiceHandler.getInstance().getAppRootDir(), System.currentTimeMillis());
        jvmOpts.add("-XX:+HeapDumpOnOutOfMemoryError");
        jvmOpts.add(dumpPath);

        return jvmOpts;
    }

    /**
     * Minutes; a non-numeric configured value makes parseLong throw NumberFormatException.
     */
    private long getProcessTimeOut() {
        return Long
                .parseLong(ConfigServiceHandler.getInstance().getOrSetDefault("preview.process.timeout", PREVIEW_PROCESS_TIMEOUT));
    }

    private static class PreviewHandlerHolder {

        private static final PreviewHandler INSTANCE = new PreviewHandler();
    }
}
