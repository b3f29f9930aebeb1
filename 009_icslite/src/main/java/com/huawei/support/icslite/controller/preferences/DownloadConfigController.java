/*
 * Exposes the download preference endpoints under /sys/download for the download directory, backup
 * directories, download configuration, speed limit, concurrent count, retry count and
 * keep-project-file flag. Values are persisted through ConfigServiceHandler keys or
 * PreferencesServiceHandler. A handler failure comes back as an error code on a
 * BackupDownloadResponseDto, which this controller turns into a localized message through
 * ERROR_MAP. The speed settings share state: saveDlSpeed marks the limit as manually controlled,
 * and speedControlByService, whose decision runs once per process, reads that mark to choose
 * whether to apply the service-side limit.
 */
package com.huawei.support.icslite.controller.preferences;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.download.constant.DownloadConstants;
import com.huawei.support.icslite.business.preferences.constant.DownloadConfigConstants;
import com.huawei.support.icslite.business.preferences.dto.BackupDownloadResponseDto;
import com.huawei.support.icslite.business.preferences.dto.DownloadSettingDto;
import com.huawei.support.icslite.business.preferences.serviceimpl.DlLimitRateServiceHandler;
import com.huawei.support.icslite.business.preferences.serviceimpl.DocumentSettingServiceHandler;
import com.huawei.support.icslite.business.preferences.serviceimpl.PreferencesServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.dto.RequestDownloadSpeedDto;
import com.huawei.support.icslite.i18n.init.I18nResources;
import com.huawei.wsf.core.HWEncoder;

import jakarta.validation.constraints.NotBlank;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.validator.constraints.Length;
import org.springframework.http.MediaType;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 下载配置页面功能控制器
 *
 */
@RestController
@Validated
@RequestMapping("/sys")
@GranulationTag({"ICS Lite", "XLite"})
public class DownloadConfigController {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(DownloadConfigController.class);

    // A Windows drive path, or an absolute path of this machine
    private static final String DOWNLOAD_DIR_REG = "^[A-Za-z]:\\\\([^|><?*\":\\/]*)?$|^/([^|><?*\":\\\\]*)?$";

    // Static and initially true, so across all requests only the call of speedControlByService
    // that flips it to false does any work.
    private static final AtomicBoolean IS_FIRST_START = new AtomicBoolean(Boolean.TRUE);

    // Maps an error code to its localized message. The messages are looked up once when the class
    // initializes and stay fixed after that. The format and IO codes share one message, and a code
    // without an entry gives a null message.
    private static final Map<String, String> ERROR_MAP;

    static {
        ERROR_MAP = new HashMap<>();
        ERROR_MAP.put(DownloadConfigConstants.DOWNLOAD_SAVE_ERROR_CODE_FORMAT,
                I18nResources.INSTANCE.getValueByKey("common.dl.basicsetframe.dir.no.correct"));
        ERROR_MAP.put(DownloadConfigConstants.DOWNLOAD_SAVE_ERROR_CODE_IO,
                I18nResources.INSTANCE.getValueByKey("common.dl.basicsetframe.dir.no.correct"));
        ERROR_MAP.put(DownloadConfigConstants.MAX_PATH_LENGTH_CODE,
                I18nResources.INSTANCE.getValueByKey("common.dl.basicsetframe.dir.length.error"));
        ERROR_MAP.put(DownloadConfigConstants.PATH_EMPTY_CODE,
                I18nResources.INSTANCE.getValueByKey("common.dl.basicsetframe.dir.notempty"));
        ERROR_MAP.put(DownloadConfigConstants.PATH_REPEAT_CODE,
                I18nResources.INSTANCE.getValueByKey("common.dl.basicsetframe.dir.repeat"));
        ERROR_MAP.put(DownloadConfigConstants.MAX_PATH_CODE,
                I18nResources.INSTANCE.getValueByKey("common.dl.add.path.disable.title"));
    }

    /**
     * 保存下载目录
     *
     * @param dldir String 下载目录
     * @return 保存结果
     */
    @PostMapping(value = "/download/savedldir.do", consumes = {
            MediaType.APPLICATION_JSON_VALUE}, produces = {"application/json; charset=UTF-8"})
    public ServiceResponse<BackupDownloadResponseDto> saveDlDir(
            @RequestBody @NotBlank @Length(max = 150) String dldir) {

        // 规则校验
        String saveDir = dldir.trim();
        // The match runs on the trimmed value, while the 150-character limit applies to the raw
        // body. The pattern needs a drive letter, a colon and a backslash, followed by names
        // without |, >, <, ?, *, double quote, colon or slash. Backslashes may repeat, so
        // D:\docs\ics matches, while D: and D:\a:b fail. Or a leading slash followed by names
        // without those characters or a backslash, so /home/docs matches and docs/ics fails.
        Pattern pattern = Pattern.compile(DOWNLOAD_DIR_REG);
        // Both alternatives are anchored with ^ and $, so find() succeeds only when the whole
        // trimmed value matches one of them.
        Matcher matcher = pattern.matcher(saveDir);
        if (!matcher.find()) {
            // The echoed path is the raw body, not the trimmed value, and the save handler is
            // never reached.
            return ServiceResponse.getError(
                    new BackupDownloadResponseDto().setPath(dldir)
                            .setErrorCode(DownloadConfigConstants.DOWNLOAD_SAVE_ERROR_CODE_FORMAT)
                            .setErrorMsg(ERROR_MAP.get(DownloadConfigConstants.DOWNLOAD_SAVE_ERROR_CODE_FORMAT)));
        }
        // The handler signals failure by setting an error code on the returned dto. In that case
        // the code is translated through ERROR_MAP and nothing is written to the
        // download.file.savepath key.
        BackupDownloadResponseDto backupDownloadResponseDto = PreferencesServiceHandler.getInstance()
                .saveDownloadDir(saveDir);
        if (StringUtils.isNotBlank(backupDownloadResponseDto.getErrorCode())) {
            backupDownloadResponseDto.setErrorMsg(ERROR_MAP.get(backupDownloadResponseDto.getErrorCode()));
            return ServiceResponse.getError(backupDownloadResponseDto);
        }
        // 保存值
        ConfigServiceHandler.getInstance().set("download.file.savepath", backupDownloadResponseDto.getPath());
        // The path is written to config before it is HTML-encoded, so the stored value stays raw
        // and only the response carries the escaped form. Swapping these two steps would persist
        // escaped text.
        backupDownloadResponseDto.setPath(HWEncoder.encodeForHTML(backupDownloadResponseDto.getPath()));
        return ServiceResponse.getSuccResponse(backupDownloadResponseDto);
    }

    /**
     * 获取下载配置信息
     *
     * @return 下载配置
     */
    @GetMapping(value = "/download/getdlconfig.do", produces = {"application/json; charset=UTF-8"})
    public ServiceResponse<DownloadSettingDto> getDlConfig() {
        DownloadSettingDto downloadSettingDto = PreferencesServiceHandler
                .getInstance().getDlConfig();
        return ServiceResponse.getSuccResponse(downloadSettingDto);
    }

    /**
     * 删除备份目录
     *
     * @param id String
     * @return ServiceResponse<Boolean>
     */
    @PostMapping(value = "/download/delete.do",
            produces = {"application/json; charset=UTF-8"})
    public ServiceResponse<Boolean> deleteBackupDirById(@RequestBody
    @NotBlank @Length(min = 13, max = 13) String id) {
        // The log entry is written before the delete runs and does not depend on its result. The
        // constraint admits only an id of exactly 13 characters.
        OperationLogUtils.INSTANCE.successOperationLog("icslite-common",
                "DELETE", "The download config deleteBackupDirById！");
        return ServiceResponse.getSuccResponse(PreferencesServiceHandler.getInstance().deleteBackupDirById(id));
    }

    /**
     * 托管目录的备份保存
     *
     * @return 保存结果
     */
    @PostMapping(value = "/download/savebackupdir.do",
            produces = {"application/json; charset=UTF-8"})
    public ServiceResponse<BackupDownloadResponseDto> saveBackupDir() {
        OperationLogUtils.INSTANCE.successOperationLog("icslite-common",
                "SAVE", "The download config savedldir！");
        // The directory comes from chooseDirectory, not from the request, so this endpoint takes
        // no body. Errors are translated as in saveDlDir, but on success the path is neither
        // HTML-encoded nor written to the download.file.savepath key.
        BackupDownloadResponseDto backupDownloadResponseDto = PreferencesServiceHandler.getInstance()
                .saveBackupDir(DocumentSettingServiceHandler.getInstance().chooseDirectory(),
                        DownloadConfigConstants.BACKUP_TYPE,false);
        if (StringUtils.isNotBlank(backupDownloadResponseDto.getErrorCode())) {
            backupDownloadResponseDto.setErrorMsg(ERROR_MAP.get(backupDownloadResponseDto.getErrorCode()));
            return ServiceResponse.getError(backupDownloadResponseDto);
        }
        return ServiceResponse.getSuccResponse(backupDownloadResponseDto);
    }

    /**
     * 限制下载速率
     *
     * @param requestDownloadSpeedDto 限制速率对象
     * @return 服务响应
     */
    @PostMapping(value = "/download/savedlspeed.do",
            consumes = {MediaType.APPLICATION_JSON_VALUE}, produces = {MediaType.APPLICATION_JSON_VALUE})
    public ServiceResponse<Boolean> saveDlSpeed(
            @Validated @RequestBody RequestDownloadSpeedDto requestDownloadSpeedDto) {
        // 用户通过页面手动进行的限速操作
        ConfigServiceHandler.getInstance().set("download.speed.control.type", "true");
        // The control type was set to true before this branch, so any save from the page marks the
        // limit as manual for speedControlByService, including switching it off. A speed type of 0
        // closes the limit, and any other value opens it at the given speed.
        if (StringUtils.equals(requestDownloadSpeedDto.getSpeedType(), "0")) {
            DlLimitRateServiceHandler.getInstance().closeDownloadRate();
        } else {
            int speed = requestDownloadSpeedDto.getSpeed();
            // The speed is stored as a string before the limit is applied, and the speed type is
            // stored last, after either branch.
            ConfigServiceHandler.getInstance().set("download.control.speed", String.valueOf(speed));
            DlLimitRateServiceHandler.getInstance().openDownloadRate(speed);
        }
        // 保存限速类型
        ConfigServiceHandler.getInstance()
                .set("download.control.speed.type", requestDownloadSpeedDto.getSpeedType());
        return ServiceResponse.getSuccess();
    }

    /**
     * 保存用户集合数
     *
     * @param dlnum user group num
     * @return success or false
     */
    @PostMapping(value = "/download/savedlnum.do", consumes = {
            MediaType.APPLICATION_JSON_VALUE}, produces = {"application/json; charset=UTF-8"})
    public ServiceResponse<String> saveDlNum(
            @RequestBody @NotBlank @jakarta.validation.constraints.Pattern(regexp = "^(1|2|5|10)$") String dlnum) {
        // The pattern constraint admits only 1, 2, 5 or 10, so the handler never receives another
        // count from this endpoint.
        PreferencesServiceHandler.getInstance().saveDownloadNum(dlnum);
        return ServiceResponse.getSuccess();
    }

    /**
     * 支持用户设定失败重试次数（默认3次）
     *
     * @return 重试次数
     */
    @GetMapping(value = "/download/getfailretrynum.do", produces = {"application/json; charset=UTF-8"})
    public ServiceResponse<String> getMaxRetryNum() {
        // A blank or unset value falls back to DownloadConstants.DEFAULT_DOWNLOAD_TIMES. The value
        // is returned as a string and is not parsed.
        String maxRetryNum = StringUtils
                .defaultIfBlank(ConfigServiceHandler.getInstance().get("download.max.retry.times.v2"),
                        DownloadConstants.DEFAULT_DOWNLOAD_TIMES);
        return ServiceResponse.getSuccResponse(maxRetryNum);
    }

    /**
     * 保存用户失败重试次数
     *
     * @param maxRetryNum 失败重试次数
     * @return 成功
     */
    @PostMapping(value = "/download/savemaxretrynum.do", consumes = {
            MediaType.APPLICATION_JSON_VALUE}, produces = {"application/json; charset=UTF-8"})
    public ServiceResponse<String> saveMaxRetryNum(
            @RequestBody @NotBlank @jakarta.validation.constraints.Pattern(regexp = "^(1|3|5|10)$") String maxRetryNum) {
        // Only 1, 3, 5 or 10 pass the constraint, and the write itself is left to the preferences
        // handler.
        PreferencesServiceHandler.getInstance().saveMaxRetryNum(maxRetryNum);
        return ServiceResponse.getSuccess();
    }

    /**
     * 获取项目文件保存设置
     *
     * @return 设置值
     */
    @GetMapping(value = "/download/getremainfilestatus.do", produces = {"application/json; charset=UTF-8"})
    public ServiceResponse<String> getRemainFileStatus() {
        // An unset or blank value reads as 0.
        String maxRetryNum = StringUtils
                .defaultIfBlank(ConfigServiceHandler.getInstance().get("download.remain.origin.lib.status"), "0");
        return ServiceResponse.getSuccResponse(maxRetryNum);
    }

    /**
     * 保存项目文件是否保存设置
     *
     * @param remainStatus 是否保存项目文件
     * @return succuess
     */
    @PostMapping(value = "/download/saveremainfilestatus.do", consumes = {
            MediaType.APPLICATION_JSON_VALUE}, produces = {"application/json; charset=UTF-8"})
    public ServiceResponse<String> saveRemainFileStatus(
            @RequestBody @NotBlank @jakarta.validation.constraints.Pattern(regexp = "^(0|1)$") String remainStatus) {
        // Writes the same key that getRemainFileStatus reads, so a saved 1 is returned by the next
        // read. Only 0 or 1 pass the constraint.
        ConfigServiceHandler.getInstance().set("download.remain.origin.lib.status", remainStatus);
        OperationLogUtils.INSTANCE.successOperationLog("icslite-common",
                "DOWNLOAD-DIR-CHANGED", "The download config property remainFileStatus is changed.");
        return ServiceResponse.getSuccess();
    }

    /**
     * 限速控制：IS_FIRST_START标志判断用户侧是否有手动限速操作
     * 未操作用户默认设置为服务侧限速
     * 已存在速率用户不需要再操作限速功能，限速配置保持不变
     *
     * @return 成功
     */
    @PostMapping(value = "/download/speecontroldbyservice.do", consumes = {MediaType.APPLICATION_JSON_VALUE}, produces = {
            "application/json; charset=UTF-8"})
    public ServiceResponse<String> speedControlByService() {

        // The plain get() gives a quick exit once the flag is false. compareAndSet lets exactly
        // one thread win even if several first calls race, so the block below runs at most once
        // per process. Every later call returns success without reading config.
        if (IS_FIRST_START.get() && IS_FIRST_START.compareAndSet(Boolean.TRUE, Boolean.FALSE)) {
            // There are three cases. If the control type is true, the user set the limit by hand
            // and nothing changes. If the control type is blank and the speed type is 1, an
            // earlier speed setting is promoted to manual by storing true. Otherwise the type is
            // set to false and the service-side limit is applied; this covers a fresh install with
            // neither key set, and a control type of false left by an earlier run.
            if (StringUtils.equals(ConfigServiceHandler.getInstance().get("download.speed.control.type"),
                    "true")) {
                // 用户采用手动控制时不需要再进行限速控制
                CodeCCUtils.INSTANCE.infoLog(log, "User start with manual control!");
                return ServiceResponse.getSuccess();
            } else if (StringUtils.isBlank(ConfigServiceHandler.getInstance().get("download.speed.control.type"))
                    && StringUtils.equals(ConfigServiceHandler.getInstance().get("download.control.speed.type"),
                    "1")) {
                // 若用户已设置过限速类型则标记为手动控制
                CodeCCUtils.INSTANCE.infoLog(log, "User start with speed control, update manual control!");
                // Once true is stored, later process starts take the first branch.
                ConfigServiceHandler.getInstance().set("download.speed.control.type", "true");
                return ServiceResponse.getSuccess();
            } else {
                // 用户首次启动需要进行限速控制
                ConfigServiceHandler.getInstance().set("download.speed.control.type", "false");
                // The control type was set to false just above, so later starts land here again
                // until a speed is saved through saveDlSpeed.
                DlLimitRateServiceHandler.getInstance().updateSpeedControlByService();
                return ServiceResponse.getSuccess();
            }
        } else {
            return ServiceResponse.getSuccess();
        }
    }
}
