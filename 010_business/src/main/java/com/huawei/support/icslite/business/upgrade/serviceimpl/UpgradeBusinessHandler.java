/*
 * Runs the client's self-upgrade on top of shared config, network and file services. A scheduled
 * check fetches upgrade info, tracks how long the client has been offline in config, and stores
 * low-version and push-tip state in instance fields that isPush and openNetworkCheckUpgrade
 * consume once. A separate upgrade task is a SoftUpgradeDto kept in SoftUpgradeDao. It moves
 * through these stages: download the upgrader, download the software package, SHA-256 check and
 * unzip, replace the upgrader's JRE, then write a marker file. Each stage method returns early
 * unless the DTO's status, flags and thread references show its stage is due, so repeated calls
 * advance the task one stage at a time. The single instance registers on the shared async event
 * bus and receives the "softDownLoaded" message it posts itself.
 */
package com.huawei.support.icslite.business.upgrade.serviceimpl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.Subscribe;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.date.DateUtils;
import com.huawei.support.icscbb.util.eventbus.EventBusUtils;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.http.dto.HttpClientDto;
import com.huawei.support.icscbb.util.http.exception.CustomSslException;
import com.huawei.support.icscbb.util.http.exception.NetWorkSwitchException;
import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.dto.UrlDataDto;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkConnServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.business.schedule.util.ScheduleUtils;
import com.huawei.support.icslite.business.upgrade.dao.SoftUpgradeDao;
import com.huawei.support.icslite.business.upgrade.dto.SoftUpgradeDto;
import com.huawei.support.icslite.business.upgrade.message.SoftUpgradeMessage;
import com.huawei.support.icslite.business.upgrade.service.UpgradeBusiness;
import com.huawei.support.icslite.business.upgrade.task.UpgradeTask;
import com.huawei.support.icslite.business.upgrade.thread.SoftUpgradeThread;
import com.huawei.support.icslite.business.upgrade.thread.SoftwareUpgradeManageThread;
import com.huawei.support.icslite.business.upgrade.thread.UpgraderDownloadThread;
import com.huawei.support.icslite.business.upgrade.tip.UpgradeRestartTip;
import com.huawei.support.icslite.business.upgrade.tip.UpgradeTip;
import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.config.service.impl.CustomizeConfigServiceHandler;
import com.huawei.support.icslite.upgrade.constant.UpgradeAtomConstants;
import com.huawei.support.icslite.upgrade.constant.UpgradeValueConstants;
import com.huawei.support.icslite.upgrade.dto.UpgradeInfoDto;
import com.huawei.support.icslite.upgrade.service.impl.UpgradeFileServiceHandler;
import com.huawei.support.icslite.upgrade.service.impl.UpgradeServiceHandler;
import com.huawei.support.icslite.upgrade.util.GetFileSha256;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 
 * 软件升级信息 处理service
 * 
 *
 */
public class UpgradeBusinessHandler implements UpgradeBusiness {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(UpgradeBusinessHandler.class);

    /**
     * Root of the per-version download folders; it ends with a separator so a version string can
     * be appended directly. It is computed once at class initialisation, so the application root
     * directory must already be known by then.
     */
    private static final String LOCAL_UPGRADE_DIR = IcsCommonServiceHandler.getInstance()
            .getAppRootDir() + File.separator + "upgrade" + File.separator;

    /**
     * Shared bus: the constructor registers this instance so receiveSoftUpgradeMessage gets the
     * SoftUpgradeMessage posted by createUpgradeOperateFile.
     */
    private static final AsyncEventBus EVENT_BUS = EventBusUtils.INSTANCE.getEventBus();

    /**
     * Suffix appended to URL config keys and to the reported client version.
     */
    private static final String SYSTEM_64 = "64";

    /**
     * System type codes sent with role and collect requests; getSystemType chooses between them.
     */
    private static final String SYSTEM_TYPE_CARRIER = "1";

    private static final String SYSTEM_TYPE_ENTERPRISE = "2";

    /**
     * 默认免费升级告警框体宽度
     */
    private static final int DEFAULT_UPGRADE_TIP_WIDTH = 430;

    /**
     * 默认免费升级告警框体高度
     */
    private static final int DEFAULT_UPGRADE_TIP_HEIGHT = 210;

    /**
     * 软件升级的提示内容
     */
    private String upgradeMsg = "";

    /**
     * 软件升级的提示信息标题
     */
    private String upgradeTipTitle = "";

    /**
     * 软件低版本提示的内容
     */
    private String lowVersionMsg = "";

    /**
     * 官网升级提示窗口宽度
     */
    private int upgradeTipWidth = DEFAULT_UPGRADE_TIP_WIDTH;

    /**
     * 官网升级提示窗口高度
     */
    private int upgradeTipHeight = DEFAULT_UPGRADE_TIP_HEIGHT;

    /**
     * Runs once, from the holder class, so the bus never gets a second subscriber from this class.
     */
    private UpgradeBusinessHandler() {
        EVENT_BUS.register(this);
    }

    /**
     * Holder idiom: the JVM creates INSTANCE lazily on the first getInstance call, and class
     * initialisation guarantees it is built only once even when threads race.
     */
    private static class UpgradeBusinessHandlerHolder {
        private static final UpgradeBusinessHandler INSTANCE = new UpgradeBusinessHandler();

        private UpgradeBusinessHandlerHolder() {
        }
    }

    public static UpgradeBusinessHandler getInstance() {
        return UpgradeBusinessHandlerHolder.INSTANCE;
    }

    /**
     * Starts the upgrader download from the local backup JSON. If that JSON is empty, the task
     * gets the failed error code and no thread starts. The URL is the "DOWNLOAD.NGINX" domain
     * followed by the relative path under "upgraderDownLoadUrl.v2". The integrity code is handed
     * to the thread with the URL.
     */
    private static void startDownloadUpgrader(SoftUpgradeDto softUpgradeDto) {
        JSONObject liteUpgraderBakData = UpgradeFileServiceHandler.getInstance()
                .getLocalJsonData(File.separator + "upgrade" + File.separator + "liteUpgraderBak.json");
        if (MapUtils.isEmpty(liteUpgraderBakData)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Local upgrader backup json file is empty.");
            softUpgradeDto.setErrorCode(UpgradeAtomConstants.UPGRADE_STATE_FAILED);
            return;
        }
        String upgraderDownloadPath = IcsCommonServiceHandler.getInstance().getAppBinDir() + File.separator
                + "icsLiteUpgrade.zip";
        String upgraderIntegrityCode = liteUpgraderBakData.getString("upgraderIntegrityCode");
        // Marked as started before the thread exists, so a later downloadUpgrader call returns at
        // its guard instead of starting a second download.
        softUpgradeDto.setStartDownloadUpgrader(true);
        String upgraderDownloadUrl = new StringBuilder()
                .append(UrlDataServiceHandler.getInstance().getDomainByScene("DOWNLOAD.NGINX"))
                .append(liteUpgraderBakData.getString("upgraderDownLoadUrl.v2")).toString();
        UpgraderDownloadThread upgraderDownloadThread = new UpgraderDownloadThread(upgraderDownloadUrl,
                upgraderDownloadPath, upgraderIntegrityCode);
        upgraderDownloadThread.start();
        // The thread is stored on the DTO so countPercent, errorHandler and
        // canStartDownloadSoftware can poll its progress, error and completion.
        softUpgradeDto.setUpgraderDownloadThread(upgraderDownloadThread);
    }

    @Override
    public UpgradeInfoDto checkUpgradeInfo() {
        HttpClientDto httpClientForHuawei;
        try {
            httpClientForHuawei = NetworkServiceHandler.getInstance().getHttpClientForHuawei();
            String upgradeDefinitionUrl = getSoftwareUpgradeInfoUrl(httpClientForHuawei);
            String clientLowVersionUrl = UrlDataServiceHandler.getInstance()
                    .getUrlEntry(null, "clientLowVersion", false);
            UpgradeInfoDto upgradeInfoDto = UpgradeServiceHandler.getInstance()
                    .checkUpgradeInfo(httpClientForHuawei, upgradeDefinitionUrl, clientLowVersionUrl);
            // Overlays whether the upgrade manager thread is currently in use, so callers of the
            // check also learn if a task is running.
            upgradeInfoDto.setUse(SoftwareUpgradeManageThread.getInstance().isUse());
            return upgradeInfoDto;
        } catch (NetWorkSwitchException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "NetWorkSwitchException. failed to get the httpClient.", e);
        }
        return null;
    }

    private String getSoftwareUpgradeInfoUrl(HttpClientDto httpClient) {
        UrlDataDto urlDataDto = UrlDataServiceHandler.getInstance().getUrl(httpClient, getUpgradeKey(), true);
        // Falls back to an empty string when no URL entry exists for the key.
        String softwareUpgradeInfoUrl = urlDataDto != null ? urlDataDto.getMainUrl() : "";
        CodeCCUtils.INSTANCE.infoLog(LOG, "Get download upgrade lite soft url is {0}", softwareUpgradeInfoUrl);
        return softwareUpgradeInfoUrl;
    }

    /**
     * Only the exact value "en" selects the English key, giving "ClientUpgrade_en_64". Any other
     * language, including null, gives "ClientUpgrade_zh_64".
     */
    private String getUpgradeKey() {
        String lang = ConfigServiceHandler.getInstance().get("system.lang");
        if (StringUtils.equals(lang, "en")) {
            return "ClientUpgrade_en_" + SYSTEM_64;
        }
        return "ClientUpgrade_zh_" + SYSTEM_64;
    }

    @Override
    public String getLiteCurrentVersion() {
        return IcsCommonServiceHandler.getInstance().getAppVersion();
    }

    @Override
    public void upgradeProcess(boolean shouldRestart) {
        // Any previous task is removed before the fresh TO_UPGRADE task is added, then the manage
        // thread is told to start.
        SoftUpgradeDao.remove();
        SoftUpgradeDto softUpgradeDto = initUpgradeTask();
        // Read at the end by createUpgradeOperateFile. true launches the upgrader at once; false
        // posts "softDownLoaded", which schedules a restart reminder instead.
        softUpgradeDto.setRestartNow(shouldRestart);
        SoftUpgradeDao.addSoftUpgradeTask(softUpgradeDto);
        SoftwareUpgradeManageThread.getInstance().toStart();
    }

    private SoftUpgradeDto initUpgradeTask() {
        SoftUpgradeDto softUpgradeDto = new SoftUpgradeDto();
        softUpgradeDto.setUpgradeStatus(UpgradeValueConstants.UPGRADE_STATUS_TO_UPGRADE);
        return softUpgradeDto;
    }

    @Override
    public void openUpgrader() {
        OperationLogUtils.INSTANCE.successOperationLog("icslite-upgrade-service", "UPGRADE",
                "operate restart button succeed.");
        // The pending restart reminder is cancelled before the upgrader opens, so the reminder
        // cannot pop up after the user already chose to restart.
        ScheduleUtils.cancelRestartRemindSchedule();
        UpgradeServiceHandler.getInstance().openUpgrader();
    }

    @Override
    public void upgradeInfoSchedule() {
        // With networking closed, only the offline-day counter advances; the low-version and tip
        // fields keep their previous values.
        if (NetworkConnServiceHandler.getInstance().isClosed()) {
            setOfflineTime();
            CodeCCUtils.INSTANCE.infoLog(LOG, "Networking is not enabled.");
            return;
        }
        UpgradeInfoDto upgradeInfoDto;
        try {
            upgradeInfoDto = checkUpgradeInfo();
        } catch (CustomSslException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "upgradeInfoSchedule has CustomSslException", e);
            return;
        }
        // A null result, for example from a network-switch failure in checkUpgradeInfo, returns
        // without touching the offline counter.
        if (ObjectUtils.isEmpty(upgradeInfoDto)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "checkUpgradeInfo upgradeInfoDto is null");
            return;
        }
        // A check error of "1" counts as another offline day, the same as closed networking. Any
        // successful check clears the counter on the next line.
        if (StringUtils.equals(upgradeInfoDto.getCheckError(), "1")) {
            setOfflineTime();
            CodeCCUtils.INSTANCE.errorLog(LOG, "The software upgrade detection is abnormal.");
            return;
        }
        delOfflineTime();
        // isMatchConfigRole sends a network request, and the short-circuit means it is only sent
        // when the server reports a low version.
        if (upgradeInfoDto.isLowVersion() && isMatchConfigRole()) {
            setLowVersionMsg("true");
            CodeCCUtils.INSTANCE.infoLog(LOG, "Schedule check upgrade info and current version is low version.");
        } else {
            resetLowVersionMsg();
        }
        // The tip is filled only when the push is both automatic and changed. Every other outcome
        // restores an empty title and message and the default 430x210 size, so isPush then returns
        // false.
        if (upgradeInfoDto.isAutoUpgrade() && upgradeInfoDto.isChanged()) {
            setUpgradeTipInfo(upgradeInfoDto);
            CodeCCUtils.INSTANCE.infoLog(LOG, "Upgrade push, a new version is available.");
            return;
        }
        resetUpgradeTipInfo();
    }

    private void setUpgradeTipInfo(UpgradeInfoDto upgradeInfoDto) {
        setUpgradeTipTitle(upgradeInfoDto.getUpgradeTipTitle());
        setUpgradeMsg(upgradeInfoDto.getReleaseNote());
        setUpgradeTipWidth(upgradeInfoDto.getUpgradeTipWidth());
        setUpgradeTipHeight(upgradeInfoDto.getUpgradeTipHeight());
    }

    private void resetUpgradeTipInfo() {
        resetUpgradeTipTitle();
        resetUpgradeMsg();
        resetUpgradeTipWidth();
        resetUpgradeTipHeight();
    }

    /**
     * 检测将发送软件升级的配置信息, 判断是否符合发送软件升级的角色
     * 
     * @return boolean 是否是发送的角色
     */
    @Override
    public boolean isMatchConfigRole() {
        // Returns true when there is no response or the response code equals the error code, so an
        // unreachable server still lets the low-version flag through. Otherwise the response data
        // must be a Boolean, because it is cast directly.
        Map<String, String> paramMap = new HashMap<>();
        String systemType = getSystemType();
        paramMap.put("systemType", systemType);
        String upgradeMatchRoleUrl = UrlDataServiceHandler.getInstance().getUrlFromConfig("UpgradeRoleMatch");
        CodeCCUtils.INSTANCE.infoLog(LOG,
                "Upgrade send request check configured roles, the url is {0}, the systemType is {1}.",
                upgradeMatchRoleUrl, systemType);
        Optional<ServiceResponse<Object>> response = NetworkServiceHandler.getInstance()
                .sendRequest(upgradeMatchRoleUrl, paramMap, true);
        if (response.isPresent() && response.get().getCode() != ResultCode.ERROR.getReusltCode()) {
            return (boolean) response.get().getData();
        }
        return true;
    }

    @Override
    public void initUpgradeTips(String tipTitle, String tipMessage, int tipWidth, int tipHeight) {
        UpgradeTip.getInstance().init(tipTitle, tipMessage, tipWidth, tipHeight);
    }

    /**
     * "support" in any letter case maps to "1" (carrier). Any other value, including null, maps to
     * "2" (enterprise).
     */
    private String getSystemType() {
        String scene = ConfigServiceHandler.getInstance().get("system.ics.scene");
        return StringUtils.equalsIgnoreCase(scene, "support") ? SYSTEM_TYPE_CARRIER : SYSTEM_TYPE_ENTERPRISE;
    }

    private void delOfflineTime() {
        // Resets both config entries, so the next offline period starts counting from its own
        // first day.
        ConfigServiceHandler.getInstance().set("isOffline", "false");
        ConfigServiceHandler.getInstance().remove("offlineTime");
        CodeCCUtils.INSTANCE.infoLog(LOG, "Delete long offline time info.");
    }

    /**
     * The first offline tick stores today's date and leaves isOffline "false". Later ticks count
     * the whole days since that date and set isOffline "true" once the count exceeds
     * getOverLimitDays. For example, with the default limit of 90, day 91 sets the flag and day 90
     * leaves it unchanged. Only delOfflineTime sets the flag back to "false".
     */
    private void setOfflineTime() {
        String lastOfflineDay = ConfigServiceHandler.getInstance().get("offlineTime");
        if (StringUtils.isBlank(lastOfflineDay)) {
            ConfigServiceHandler.getInstance().set("offlineTime", LocalDate.now().format(DateUtils.DAY_TIME_FORMATTER));
            ConfigServiceHandler.getInstance().set("isOffline", "false");
            CodeCCUtils.INSTANCE.infoLog(LOG, "Set current time as offline time.");
            return;
        }
        // The stored date must match DateUtils.DAY_TIME_FORMATTER, the same formatter used to
        // write it above; any other text makes LocalDate.parse throw.
        LocalDate initLocalDate = LocalDate.parse(lastOfflineDay, DateUtils.DAY_TIME_FORMATTER);
        long offlineDays = LocalDate.now().toEpochDay() - initLocalDate.toEpochDay();
        if (offlineDays > getOverLimitDays()) {
            ConfigServiceHandler.getInstance().set("isOffline", "true");
            CodeCCUtils.INSTANCE.infoLog(LOG, "Offline {0} days,set long time offline flag.", offlineDays);
        }
    }

    @Override
    public void upgradeRestartSchedule() {
        UpgradeRestartTip.getInstance().showRestartDialog();
    }

    /**
     * 获取软件升级信息
     *
     * @return String
     */
    @Override
    public String getUpgradeMsg() {
        return this.upgradeMsg;
    }

    /**
     * 设置软件升级信息
     *
     * @param upgradeMsg 升级具体信息
     */
    private void setUpgradeMsg(String upgradeMsg) {
        this.upgradeMsg = upgradeMsg;
    }

    /**
     * 获取低于最低版本具体提示信息
     *
     * @return String
     */
    @Override
    public String getLowVersionMsg() {
        return this.lowVersionMsg;
    }

    /**
     * 设置低于最低版本提示信息
     *
     * @param lowVersionMsg 升级具体信息
     */
    private void setLowVersionMsg(String lowVersionMsg) {
        this.lowVersionMsg = lowVersionMsg;
    }

    /**
     * 获取软件升级标题信息
     *
     * @return String
     */
    @Override
    public String getUpgradeTipTitle() {
        return this.upgradeTipTitle;
    }

    /**
     * 设置软件升级标题信息
     *
     * @param upgradeTipTitle 升级标题信息
     */
    private void setUpgradeTipTitle(String upgradeTipTitle) {
        this.upgradeTipTitle = upgradeTipTitle;
    }

    /**
     * 将软件升级标题信息置为空
     */
    @Override
    public void resetUpgradeTipTitle() {
        this.upgradeTipTitle = "";
    }

    /**
     * 获取软件升级弹窗宽度
     *
     * @return int
     */
    @Override
    public int getUpgradeTipWidth() {
        return this.upgradeTipWidth;
    }

    /**
     * 设置软件升级弹窗宽度
     *
     * @param upgradeTipWidth 软件更新窗口宽度
     */
    private void setUpgradeTipWidth(int upgradeTipWidth) {
        this.upgradeTipWidth = upgradeTipWidth;
    }

    /**
     * 将软件升级弹窗宽度恢复为默认值
     */
    @Override
    public void resetUpgradeTipWidth() {
        this.upgradeTipWidth = DEFAULT_UPGRADE_TIP_WIDTH;
    }

    /**
     * 将软件升级弹窗高度恢复为默认值
     */
    @Override
    public void resetUpgradeTipHeight() {
        this.upgradeTipHeight = DEFAULT_UPGRADE_TIP_HEIGHT;
    }

    /**
     * 获取官网更新提示高度
     *
     * @return int
     */
    @Override
    public int getUpgradeTipHeight() {
        return this.upgradeTipHeight;
    }

    /**
     * 设置软件更新弹窗高度
     *
     * @param upgradeTipHeight 软件更新窗口高度
     */
    private void setUpgradeTipHeight(int upgradeTipHeight) {
        this.upgradeTipHeight = upgradeTipHeight;
    }

    /**
     * 将软件升级信息置为空
     */
    @Override
    public void resetUpgradeMsg() {
        this.upgradeMsg = "";
    }

    /**
     * 将低于最低版本信息置为空
     */
    @Override
    public void resetLowVersionMsg() {
        this.lowVersionMsg = "";
    }

    /**
     * 检测是否有升级推送
     * 
     * @return boolean
     */
    @Override
    public boolean isPush() {
        // Consume-once check: a non-blank message means upgradeInfoSchedule stored a push. The
        // dialog is initialised from the current title and size before resetUpgradeTipInfo clears
        // them, so the order matters. Later calls return false until the next schedule stores a
        // new push.
        String upgradeMessage = this.getUpgradeMsg();
        boolean isExists = StringUtils.isNotBlank(upgradeMessage);
        if (isExists) {
            this.initUpgradeTips(upgradeTipTitle, upgradeMessage, upgradeTipWidth, upgradeTipHeight);
            this.resetUpgradeTipInfo();
        }
        return isExists;
    }

    /**
     * 更新低版本标志配置
     *
     * @param lowVersionFlag 官网返回的判断是否是低版本标志
     * @return boolean
     */
    @Override
    public boolean updateLowVersionConfig(String lowVersionFlag) {

        // Returns whatever the config service reports for the write.
        return ConfigServiceHandler.getInstance().set("isLowVersion", lowVersionFlag);
    }

    /**
     * Returns the elapsed whole days since the recorded offline start. It returns the limit itself
     * when no start is recorded or when the elapsed days are zero or negative. With the default
     * limit of 90, a start recorded 5 days ago gives 5, and a start recorded today gives 90.
     */
    @Override
    public int getLongOfflineDays() {
        int result = getOverLimitDays();
        String initOfflineDay = ConfigServiceHandler.getInstance().get("offlineTime");
        if (StringUtils.isBlank(initOfflineDay)) {
            return result;
        }
        LocalDate initLocalDate = LocalDate.parse(initOfflineDay, DateUtils.DAY_TIME_FORMATTER);
        long spaceDay = LocalDate.now().toEpochDay() - initLocalDate.toEpochDay();
        if (spaceDay > 0) {
            result = (int) spaceDay;
        }

        return result;
    }

    /**
     * 
     * 开启联网后，进行检测软件升级处理
     */
    @Override
    public void openNetworkCheckUpgrade() {

        // 把断网稍后检测标志更新为联网
        NetworkConnServiceHandler.getInstance().updateNetworkSwitchStatus("1");

        // 执行软件升级检测
        this.upgradeInfoSchedule();

        // 如果检测到当前版本低于官网允许的最低版本，更新低版本标志，通知前台提示
        if (StringUtils.equals(this.getLowVersionMsg(), "true")) {
            // The in-memory flag is cleared after being copied into the "isLowVersion" config
            // entry, so a later call writes "false" unless the schedule sets the flag again.
            this.resetLowVersionMsg();
            this.updateLowVersionConfig("true");
            return;
        }
        // 如果检测到当前版本不低于官网允许的最低版本，更新低版本标志
        this.updateLowVersionConfig("false");
    }

    /**
     * 收集用户版本信息
     *
     */
    @Override
    public void collectUserClientInfo() {
        // 如果当前版本是定制版，则不进行收集
        if (StringUtils.isNotBlank(CustomizeConfigServiceHandler.getInstance().getGranulationName())) {
            return;
        }
        // Request parameters. clientVersion is the app version followed by "_ " and "64" exactly
        // as concatenated here.
        Map<String, String> paramMap = new HashMap<>();
        String systemType = getSystemType();
        paramMap.put("clientId", this.getClientId());
        paramMap.put("clientVersion", IcsCommonServiceHandler.getInstance().getAppVersion() + "_ " + SYSTEM_64);
        paramMap.put("softwareName", this.getSoftwareName());
        paramMap.put("systemType", systemType);
        String collectLogUrl = UrlDataServiceHandler.getInstance().getUrlFromConfig("UserCollectLog");
        CodeCCUtils.INSTANCE.infoLog(LOG,
                "Upgrade send request collect log, the url is {0}, the systemType is {1}.",
                collectLogUrl, systemType);
        Optional<ServiceResponse<Object>> response = NetworkServiceHandler.getInstance()
                .sendRequest(collectLogUrl, paramMap, true);
        // The outcome is only logged; nothing is returned or retried.
        if (response.isPresent() && response.get().getCode() != ResultCode.ERROR.getReusltCode()) {
            if ((boolean) response.get().getData()) {
                CodeCCUtils.INSTANCE.infoLog(LOG, "Send request collect log success.");
            } else {
                CodeCCUtils.INSTANCE.errorLog(LOG, "Send request collect log but fail.");
            }
        } else {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Send request collect log but error.");
        }
    }

    /**
     * getClientId
     *
     * @return String
     */
    private String getClientId() {
        // The path is the program-data path, then the language, then CLIENT_MARK, concatenated
        // with no separator inserted. A null default is passed when the file cannot be read.
        String lang = ConfigServiceHandler.getInstance().get("system.lang");
        String clientIdFilePath = IcsCommonServiceHandler.getInstance().getSysProgramDataPath() + lang
                + CommonConstants.CLIENT_MARK;
        return IcsFileUtils.readFileContent(clientIdFilePath, null);
    }

    private String getSoftwareName() {
        String lang = ConfigServiceHandler.getInstance().get("system.lang");
        // Unlike getUpgradeKey, this test is on "zh" in any case; every other language, including
        // null, gets the English package name.
        if (StringUtils.equalsIgnoreCase(lang, "zh")) {
            return "ICSLite_zh.zip";
        }
        return "ICSLite_en.zip";
    }

    /**
     * Reads the "longOfflineTime" URL entry and uses 90 when it is blank. A non-numeric entry
     * makes Integer.parseInt throw NumberFormatException.
     */
    private int getOverLimitDays() {
        return Integer
                .parseInt(StringUtils.defaultIfBlank(
                        UrlDataServiceHandler.getInstance().getUrlEntry(null, "longOfflineTime", false), "90"));
    }

    /**
     * 动态获取软件升级数量
     * 
     * @return int
     */
    @Override
    public int getSoftUpgradeCount() {
        return SoftUpgradeDao.getSoftUpgradeCount();
    }

    /**
     * 动态获取任务所有的错误数量
     * 
     * @return int
     */
    @Override
    public int getSoftErrorCount() {
        return SoftUpgradeDao.getSoftErrorCount();
    }

    /**
     * 动态获取下载完成数量
     * 
     * @return int
     */
    @Override
    public int getCompletedCount() {
        return SoftUpgradeDao.getCompletedCount();
    }

    /**
     * 初始化
     */
    @Override
    public void init() {
        CodeCCUtils.INSTANCE.infoLog(LOG, "DownloadManageServiceHandler init.");
        // Starts the manage thread once at initialisation; upgradeProcess later only calls toStart
        // on it.
        SoftwareUpgradeManageThread.getInstance().start();
    }

    /**
     * Has a side effect besides the check: an empty urlData JSON also marks the task failed, so
     * callers only need to return on true.
     */
    private boolean isUrlDataBlank(SoftUpgradeDto softUpgradeDto) {
        JSONObject urlDataObject = UpgradeFileServiceHandler.getInstance()
                .getLocalJsonData(CommonConstants.UPGRADE_URL_DATA_JSON);
        if (MapUtils.isEmpty(urlDataObject)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Local urlData.json file is empty.");
            changeToErrorStatus(softUpgradeDto);
            return true;
        }
        return false;
    }

    private void changeToErrorStatus(SoftUpgradeDto softUpgradeDto) {
        softUpgradeDto.setErrorCode(UpgradeAtomConstants.UPGRADE_STATE_FAILED);
    }

    /**
     * Validates the downloaded package against the DTO's integrity code. A failed check deletes
     * the whole version folder and fails the task. Any other non-success result fails the task but
     * keeps the files. Success unzips inside the version folder.
     */
    private void validateSoftwareProcess(SoftUpgradeDto softUpgradeDto) {
        String filePath = LOCAL_UPGRADE_DIR + softUpgradeDto.getSoftwareUpgradeVersion();
        String downLoadFilePath = filePath + File.separator + softUpgradeDto.getSoftwareFileName();
        String downloadFlag = GetFileSha256.checkSha256Code(softUpgradeDto.getClientIntegrityCode(),
                downLoadFilePath);
        // Progress moves to the validate value before the result is inspected, so it shows even
        // when validation fails.
        softUpgradeDto.setProgressPercent(UpgradeValueConstants.UPGRADE_PROGRESS_VALUE_VALIDATE);
        if (StringUtils.equals(downloadFlag, UpgradeAtomConstants.UPGRADE_STATE_FAILED)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Validate software process and the SHA256 verification failed.");
            File softVersionDir = FileUtils.getFile(filePath);
            try {
                IcsFileUtils.deleteFile(softVersionDir);
            } catch (IOException e) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "delete downloaded zip file failed.", e);
            }
            changeToErrorStatus(softUpgradeDto);
            return;
        }
        // Any result other than "20" or "40" stops here and sets the error code without deleting
        // files.
        if (!StringUtils.equals(downloadFlag, UpgradeAtomConstants.UPGRADE_STATE_SUCCESS)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Validate software process and the SHA256 verification not success.");
            changeToErrorStatus(softUpgradeDto);
            return;
        }
        downloadFlag = UpgradeServiceHandler.getInstance().unZipProcess(filePath,
                softUpgradeDto.getSoftwareFileName());
        // An unzip failure sets the error code, but the unzip progress value is still written.
        // upgradeOthersProcess then stops on the error code.
        if (StringUtils.equals(downloadFlag, UpgradeAtomConstants.UPGRADE_STATE_FAILED)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Validate software process and unzip fail.");
            changeToErrorStatus(softUpgradeDto);
        }
        softUpgradeDto.setProgressPercent(UpgradeValueConstants.UPGRADE_PROGRESS_VALUE_UNZIP);
    }

    /**
     * Replaces the upgrader's JRE with a copy of the server JRE under the app root. The task fails
     * if the old folder cannot be deleted, if no server JRE exists, or if the copy fails. A
     * missing upgrader JRE folder is fine; it is simply created by the copy.
     */
    private void upgradeJreProcess(SoftUpgradeDto softUpgradeDto) {
        String upgraderJrePath = IcsCommonServiceHandler.getInstance().getUpgraderJavaHomeDir();
        // 退出upgrader升级程序后再删除的jre文件夹，防止删除不完全
        IcsCommonServiceHandler.getInstance().exitUpgrader();
        File file = FileUtils.getFile(upgraderJrePath);
        if (file.exists()) {
            try {
                CodeCCUtils.INSTANCE.infoLog(LOG,
                        "Jre of upgrader/jre exists need to delete,and jre path is {0}.", upgraderJrePath);
                IcsFileUtils.deleteFile(file);
            } catch (IOException e) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "delete jre failed.", e);
                changeToErrorStatus(softUpgradeDto);
                return;
            }
        }
        String serverJrePath = IcsCommonServiceHandler.getInstance().getAppRootDir()
                + UpgradeAtomConstants.SERVER_JRE_DIR;
        File jreFile = FileUtils.getFile(serverJrePath);
        if (!jreFile.exists()) {
            changeToErrorStatus(softUpgradeDto);
            return;
        }
        try {
            IcsFileUtils.copyDirectory(serverJrePath, upgraderJrePath);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "upgrade jre copy failed.", e);
            changeToErrorStatus(softUpgradeDto);
        }
        // Reached after a copy failure too, so the progress value alone does not show success; the
        // error code does.
        softUpgradeDto.setProgressPercent(UpgradeValueConstants.UPGRADE_PROGRESS_VALUE_JRE_REPLACE);
    }

    /**
     * Writes upgradeOperate.txt as the final marker. If the marker already exists, the method
     * returns immediately with no progress change, no restart and no event. If creation fails or
     * throws, the downloaded version folder is deleted and the task fails.
     */
    private void createUpgradeOperateFile(SoftUpgradeDto softUpgradeDto) {
        File upgradeFile = FileUtils.getFile(LOCAL_UPGRADE_DIR + "upgradeOperate.txt");
        if (upgradeFile.exists()) {
            return;
        }
        String upgradeFilePath = LOCAL_UPGRADE_DIR + softUpgradeDto.getSoftwareUpgradeVersion();
        try {
            if (!upgradeFile.createNewFile()) {
                UpgradeServiceHandler.getInstance().deleteUpgradeFile(upgradeFilePath);
                CodeCCUtils.INSTANCE.errorLog(LOG, "Upgrade operate file create failed.");
                changeToErrorStatus(softUpgradeDto);
                return;
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "create UpgradeOperate.txt file failed.", e);
            UpgradeServiceHandler.getInstance().deleteUpgradeFile(upgradeFilePath);
            changeToErrorStatus(softUpgradeDto);
            return;
        }
        softUpgradeDto.setProgressPercent(UpgradeValueConstants.UPGRADE_PROGRESS_VALUE_COMPLETED);
        if (softUpgradeDto.isRestartNow()) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "Soft downloaded success and will restart automatically.");
            IcsCommonServiceHandler.getInstance().startUpgrader();
            return;
        }
        // Handled by receiveSoftUpgradeMessage on this same instance, which schedules the restart
        // reminder.
        EVENT_BUS.post(new SoftUpgradeMessage("softDownLoaded"));
    }

    /**
     * 获取当前升级信息
     * 
     * @return SoftUpgradeDto
     */
    @Override
    public SoftUpgradeDto getProcess() {
        return SoftUpgradeDao.getSoftUpgradeData();
    }

    /**
     * 是否使用中
     * 
     * @return boolean
     */
    @Override
    public boolean isUse() {
        return SoftwareUpgradeManageThread.getInstance().isUse();
    }

    /**
     * 计算下载进度
     * 
     * @param softUpgradeDto 软件升级结构信息
     */
    @Override
    public void countPercent(SoftUpgradeDto softUpgradeDto) {
        // Progress scale: the upgrader download fills 0 to 10, and the software download fills 10
        // to 95, or 0 to 95 when no upgrader was downloaded. The remaining stages set fixed values
        // through the stage methods. While the upgrader thread runs, only its share is reported.
        // Once it is over and no software thread exists yet, nothing is updated.
        if (softUpgradeDto.getUpgraderDownloadThread() == null && softUpgradeDto.getSoftUpgradeThread() == null) {
            return;
        }
        if (softUpgradeDto.getUpgraderDownloadThread() != null
                && !softUpgradeDto.getUpgraderDownloadThread().isOver()) {
            long currentPoint = softUpgradeDto.getUpgraderDownloadThread().getCurrentPoint();
            long fileSize = softUpgradeDto.getUpgraderDownloadThread().getFileSize();
            softUpgradeDto.setProgressPercent(getUpgraderDownloadProgress(currentPoint, fileSize));
            return;
        }
        if (softUpgradeDto.getSoftUpgradeThread() != null && !softUpgradeDto.getSoftUpgradeThread().isOver()) {
            long currentPoint = softUpgradeDto.getSoftUpgradeThread().getCurrentPoint();
            long fileSize = softUpgradeDto.getSoftUpgradeThread().getFileSize();
            // Example: with an upgrader thread present, 50 of 100 bytes gives 10 + round(50*85/100
            // = 42.5) = 10 + 43 = 53. Without one, it gives round(50*95/100 = 47.5) = 48.
            softUpgradeDto.setProgressPercent(getSoftUpgradeProgress(
                    softUpgradeDto.getUpgraderDownloadThread() != null, currentPoint, fileSize));
        }
    }

    /**
     * 下载是否异常，异常则更改状态
     * 
     * @param softUpgradeDto 软件升级结构信息
     */
    @Override
    public void errorHandler(SoftUpgradeDto softUpgradeDto) {
        // Either thread reporting an error fails the task. The threads themselves are left as they
        // are.
        if ((softUpgradeDto.getUpgraderDownloadThread() != null
                && softUpgradeDto.getUpgraderDownloadThread().hasError())
                || (softUpgradeDto.getSoftUpgradeThread() != null
                        && softUpgradeDto.getSoftUpgradeThread().hasError())) {
            softUpgradeDto.setErrorCode(UpgradeAtomConstants.UPGRADE_STATE_FAILED);
            CodeCCUtils.INSTANCE.errorLog(LOG,
                    "Upgrade task set error code because download upgrader or software has error.");
        }
    }

    /**
     * Scales the bytes received to 0 to 10, rounding half up. For example, 5 of 10 bytes gives 5,
     * and 1 of 3 gives round(3.33) = 3. Zero bytes returns "0" without dividing; once bytes
     * arrive, fileSize must be non-zero, because BigDecimal division by zero throws
     * ArithmeticException.
     */
    private String getUpgraderDownloadProgress(long currentPoint, long fileSize) {
        if (currentPoint == 0) {
            return "0";
        }
        BigDecimal upgradeProgress = new BigDecimal(currentPoint).multiply(new BigDecimal("10"))
                .divide(new BigDecimal(fileSize), 0, RoundingMode.HALF_UP);
        return String.valueOf(upgradeProgress.intValue());
    }

    /**
     * hasDownloadedUpgrader only means an upgrader thread exists. It moves the base from 0 to 10
     * and shrinks the span to 95 minus the base. The same non-zero fileSize rule applies as in the
     * upgrader calculation.
     */
    private String getSoftUpgradeProgress(boolean hasDownloadedUpgrader, long currentPoint, long fileSize) {
        String initProgressStr = hasDownloadedUpgrader ? "10" : "0";
        if (currentPoint == 0) {
            return initProgressStr;
        }
        BigDecimal initProgress = new BigDecimal(initProgressStr);
        BigDecimal upgradeCountProgress = new BigDecimal("95").subtract(initProgress);
        BigDecimal upgradeProgress = initProgress.add(new BigDecimal(currentPoint).multiply(upgradeCountProgress)
                .divide(new BigDecimal(fileSize), 0, RoundingMode.HALF_UP));
        return String.valueOf(upgradeProgress.intValue());
    }

    /**
     * 下载upgrader
     * 
     * @param softUpgradeDto 软件升级结构信息
     */
    @Override
    public void downloadUpgrader(SoftUpgradeDto softUpgradeDto) {
        // Runs only once, for a task still in TO_UPGRADE whose upgrader download has not started.
        // The status moves to DOWNLOAD_UPGRADER before any network work, so a failure below is not
        // retried by later calls.
        if (!StringUtils.equals(softUpgradeDto.getUpgradeStatus(), UpgradeValueConstants.UPGRADE_STATUS_TO_UPGRADE)
                || softUpgradeDto.isStartDownloadUpgrader()) {
            return;
        }
        softUpgradeDto.setProgressPercent(UpgradeValueConstants.UPGRADE_PROGRESS_VALUE_INIT);
        softUpgradeDto.setUpgradeStatus(UpgradeValueConstants.UPGRADE_STATUS_DOWNLOAD_UPGRADER);

        HttpClientDto httpClient;
        try {
            httpClient = NetworkServiceHandler.getInstance().getHttpClientForHuawei();
        } catch (NetWorkSwitchException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,
                    "Download upgrader but occurred netWorkSwitchException, failed to get the httpClient.", e);
            changeToErrorStatus(softUpgradeDto);
            return;
        }
        String liteUpgraderUrl = UrlDataServiceHandler.getInstance().getUrlFromConfig("LiteUpgrader_" + SYSTEM_64);
        CodeCCUtils.INSTANCE.infoLog(LOG, "Get upgrader definition information url is {0}", liteUpgraderUrl);
        // Refreshes the local upgrader definition file from the configured 64-bit URL, and fails
        // the task if that cannot be done.
        if (!UpgradeServiceHandler.getInstance().updateUpgraderDefinitionFile(httpClient, liteUpgraderUrl)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Update upgrader definition file fail,"
                    + "the upgrader definition file url is {0}.", liteUpgraderUrl);
            changeToErrorStatus(softUpgradeDto);
            return;
        }
        // When the upgrader is unchanged, its download is skipped. Setting DOWNLOAD_SOFTWARE is
        // what lets canStartDownloadSoftware proceed without an upgrader thread.
        if (!UpgradeServiceHandler.getInstance().isUpgraderChange()) {
            softUpgradeDto.setUpgradeStatus(UpgradeValueConstants.UPGRADE_STATUS_DOWNLOAD_SOFTWARE);
            return;
        }
        startDownloadUpgrader(softUpgradeDto);
    }

    /**
     * 下载软件
     * 
     * @param softUpgradeDto 软件升级结构信息
     */
    @Override
    public void downloadSoftWare(SoftUpgradeDto softUpgradeDto) {
        // Proceeds only once, and only after the upgrader stage is skipped or its thread is over.
        if (softUpgradeDto.isStartDownloadSoftware() || (!canStartDownloadSoftware(softUpgradeDto))) {
            return;
        }
        // The disk-space check comes before the start flag, so a shortage sets its own error code
        // and leaves the flag unset.
        if (!UpgradeServiceHandler.getInstance().isFreeSpace()) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Download software but the local disk space is insufficient.");
            softUpgradeDto.setErrorCode(UpgradeAtomConstants.UPGRADE_STATE_SPACE_UNENOUGH);
            return;
        }
        // Flagged as started before the JSON checks, so a failure in them is not retried on the
        // next call.
        softUpgradeDto.setStartDownloadSoftware(true);
        if (this.isUrlDataBlank(softUpgradeDto)) {
            return;
        }
        JSONObject clientUpgradeJson = UpgradeFileServiceHandler.getInstance()
                .getLocalJsonData(CommonConstants.SERVER_UPGRADE_PATH);
        if (MapUtils.isEmpty(clientUpgradeJson)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Software upgrade definition json file is empty.");
            changeToErrorStatus(softUpgradeDto);
            return;
        }
        // The version names the download subfolder, the integrity code is checked later in
        // validateSoftwareProcess, and the download URL is the "DOWNLOAD.NGINX" domain followed by
        // "clientDownLoadUrl.v2".
        softUpgradeDto.setSoftwareUpgradeVersion(clientUpgradeJson.getString("clientVersion"));
        softUpgradeDto.setSoftwareDownloadUrl(new StringBuilder()
                .append(UrlDataServiceHandler.getInstance().getDomainByScene("DOWNLOAD.NGINX"))
                .append(clientUpgradeJson.getString("clientDownLoadUrl.v2")).toString());
        softUpgradeDto.setClientIntegrityCode(clientUpgradeJson.getString("clientIntegrityCode"));
        softUpgradeDto.setSoftwareFileName(clientUpgradeJson.getString("clientName"));
        String filePath = LOCAL_UPGRADE_DIR + softUpgradeDto.getSoftwareUpgradeVersion() + File.separator
                + softUpgradeDto.getSoftwareFileName();
        SoftUpgradeThread softUpgradeThread = new SoftUpgradeThread(softUpgradeDto.getSoftwareDownloadUrl(),
                filePath);
        softUpgradeThread.start();
        softUpgradeDto.setSoftUpgradeThread(softUpgradeThread);
    }

    /**
     * True when the status was moved to DOWNLOAD_SOFTWARE (the upgrader was unchanged), or when an
     * upgrader thread exists and reports it is over.
     */
    private boolean canStartDownloadSoftware(SoftUpgradeDto softUpgradeDto) {
        return StringUtils.equals(softUpgradeDto.getUpgradeStatus(),
                UpgradeValueConstants.UPGRADE_STATUS_DOWNLOAD_SOFTWARE)
                || (softUpgradeDto.getUpgraderDownloadThread() != null
                        && softUpgradeDto.getUpgraderDownloadThread().isOver());
    }

    /**
     * 非软件包下载模块其余处理（校验、解压、升级jre、写标识文件）
     * 
     * @param softUpgradeDto 软件升级结构信息
     */
    @Override
    public void upgradeOthersProcess(SoftUpgradeDto softUpgradeDto) {
        // Runs the post-download stages once, after the software thread is over. The
        // validateSoftware flag is set before the stages start, so later calls return at its guard
        // even if a stage fails.
        if (softUpgradeDto.getSoftUpgradeThread() == null) {
            return;
        }
        if (softUpgradeDto.isValidateSoftware()) {
            return;
        }
        if (!softUpgradeDto.getSoftUpgradeThread().isOver()) {
            return;
        }
        CodeCCUtils.INSTANCE.infoLog(LOG, "The software package is downloaded.");
        softUpgradeDto.setUpgradeStatus(UpgradeValueConstants.UPGRADE_STATUS_VALIDATE_UPZIP);
        softUpgradeDto.setValidateSoftware(true);
        validateSoftwareProcess(softUpgradeDto);
        // Each stage signals failure only through the DTO's error code, so the chain stops at the
        // first non-blank code.
        if (StringUtils.isNotBlank(softUpgradeDto.getErrorCode())) {
            return;
        }
        upgradeJreProcess(softUpgradeDto);
        if (StringUtils.isNotBlank(softUpgradeDto.getErrorCode())) {
            return;
        }
        createUpgradeOperateFile(softUpgradeDto);
    }

    /**
     * 软件升级消息通知接口
     * 
     * @param softUpgradeMessage 软件升级信息
     */
    @Subscribe
    public void receiveSoftUpgradeMessage(SoftUpgradeMessage softUpgradeMessage) {
        // "softDownLoaded" schedules the periodic restart reminder with UpgradeTask's runnable.
        // Any other event type shows the restart dialog immediately. Delivery comes through the
        // async bus, so this runs on the bus's executor thread rather than the poster's.
        if (StringUtils.equals(softUpgradeMessage.getEventType(), "softDownLoaded")) {
            ScheduleUtils.startUpgradeRestartSchedule(UpgradeTask.getInstance().getUpgradeRestartRunnable());
            return;
        }
        UpgradeRestartTip.getInstance().showRestartDialog();
    }
}
