package com.huawei.support.icslite.business.preferences.serviceimpl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.xml.dom.XmlDom4jUtils;
import com.huawei.support.icslite.business.common.dto.AboutDataDto;
import com.huawei.support.icslite.business.common.dto.ModelDataDto;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.business.preferences.constant.DownloadConfigConstants;
import com.huawei.support.icslite.business.preferences.dto.BackupDownloadPathDto;
import com.huawei.support.icslite.business.preferences.dto.BackupDownloadResponseDto;
import com.huawei.support.icslite.business.preferences.dto.DownloadSettingDto;
import com.huawei.support.icslite.business.preferences.service.PreferencesService;
import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.constant.RegistryConstants;
import com.huawei.support.icslite.common.resources.software.dto.SoftwareDto;
import com.huawei.support.icslite.common.resources.utils.CmdCharacterUtils;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.common.utils.WinRegistryUtil;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.config.service.impl.CustomizeConfigServiceHandler;
import com.huawei.wsf.core.HWEncoder;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Generated;

import org.apache.commons.io.FileUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

public class PreferencesServiceHandler implements PreferencesService {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(PreferencesServiceHandler.class);
    private static final String DEFAULT_HOME_PAGE = "findsoftware";
    
    private boolean shouldIeRemind = true;
    
    private PreferencesServiceHandler() {
        Optional<Document> documentOptional = getDocument();
        String savePath = ConfigServiceHandler.getInstance().get("download.file.savepath");
        if (StringUtils.isBlank(savePath)) {
            savePath = getDefaultDlDir();
            ConfigServiceHandler.getInstance().set("download.file.savepath", savePath);
        }
        if (documentOptional.isPresent() && !isPathExist(savePath, documentOptional.get())) {
            addElement(DownloadConfigConstants.DEFAULT_TYPE, savePath, documentOptional.get(), false);
        }
    }
    
    public static PreferencesServiceHandler getInstance() {
        return PreferencesBusinessHandlerHolder.INSTANCE;
    }
    
    @Override
    public AboutDataDto getAboutData() {
        AboutDataDto aboutDataDto = new AboutDataDto();
        SoftwareDto softwareInfo = IcsCommonServiceHandler.getInstance().getSoftwareInfo();
        if (softwareInfo != null) {
            aboutDataDto.setSoftVersion(softwareInfo.getSoftVersion());
            aboutDataDto.setPublishTime(softwareInfo.getPublishTime());
            aboutDataDto.setEndTime(softwareInfo.getEndTime());
            aboutDataDto.setLastCountYear(softwareInfo.getLastCountYear());
        }
        return aboutDataDto;
    }
    
    @Override
    public boolean saveBasicSettingUrl(String httpIpInfo) {
        return ConfigServiceHandler.getInstance().set("system.open.httpIpInfo", httpIpInfo);
    }
    
    @Override
    public String getBasicSettingUrl() {
        return ConfigServiceHandler.getInstance().get("system.open.httpIpInfo");
    }
    
    @Override
    public ModelDataDto getModelData() {
        ModelDataDto modelDataDto = new ModelDataDto();
        modelDataDto.setLanguage(ConfigServiceHandler.getInstance().get("system.lang"));
        modelDataDto.setResourcePath(ConfigServiceHandler.getInstance().get("system.resourcePath"));
        return modelDataDto;
    }
    
    @Override
    public BackupDownloadResponseDto saveDownloadDir(String downloadDir) {
        if (StringUtils.isBlank(downloadDir)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Save DlConfig fail, downloadDir is null.");
            return new BackupDownloadResponseDto().setPath(downloadDir)
                .setErrorCode(DownloadConfigConstants.PATH_EMPTY_CODE);
        }
        
        if (StringUtils.equals(downloadDir, ConfigServiceHandler.getInstance().get("download.file.savepath"))) {
            return new BackupDownloadResponseDto().setPath(downloadDir);
        }
        
        BackupDownloadResponseDto backupDownloadResponseDto = saveBackupDir(downloadDir,
            DownloadConfigConstants.DEFAULT_TYPE, true);
        
        OperationLogUtils.INSTANCE.successOperationLog("icslite-common", "DOWNLOAD-DIR-CHANGED",
            "The download config property downloadDir is changed.");
        return backupDownloadResponseDto;
    }
    
    @Override
    public void saveDownloadNum(String downloadNum) {
        if (StringUtils.isBlank(downloadNum)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Save DlConfig fail, downloadNum is null.");
            return;
        }
        ConfigServiceHandler.getInstance().set("download.max.concurrency.number", downloadNum);
        
        OperationLogUtils.INSTANCE.successOperationLog("icslite-common", "DOWNLOAD-DIR-CHANGED",
            "The download config property downloadNum is changed.");
    }
    
    @Override
    public String getIsAutoRun() {
        String autoRunStatus = WinRegistryUtil.queryWinRegistryValueContent(RegistryConstants.LITE_REGISTY_PATH,
            "IsAllowedAutoRun", "REG_SZ");
        if (StringUtils.isNotBlank(autoRunStatus)) {
            return autoRunStatus;
        }
        WinRegistryUtil.modifyWinRegistry(RegistryConstants.LITE_REGISTY_PATH, "IsAllowedAutoRun",
            "REG_SZ", "0");
        return "0";
    }
    
    @Override
    public boolean setIsAutoRun(String isAutoRun) {
        if (!WinRegistryUtil.updateWinRegistry(RegistryConstants.LITE_REGISTY_PATH, "IsAllowedAutoRun",
            "REG_SZ", isAutoRun)) {
            return false;
        }
        
        boolean isSuccess;
        if (StringUtils.equals("1", isAutoRun)) {
            String autoRunPath = CmdCharacterUtils.getAutoRunPath();
            isSuccess = WinRegistryUtil.updateWinRegistry(RegistryConstants.REGISTY_WINDOWS_RUN_PATH, "IcsLite",
                "REG_SZ", autoRunPath);
        } else {
            isSuccess = WinRegistryUtil.deleteWinRegistry(RegistryConstants.REGISTY_WINDOWS_RUN_PATH, "IcsLite");
        }
        
        OperationLogUtils.INSTANCE.successOperationLog("AutoRun", "UPDATE", "set AutoRun status.");
        return isSuccess;
    }
    
    @Override
    public String getAutoLoginSwitchStatus() {
        return ConfigServiceHandler.getInstance()
            .getOrSetDefault("auth.cs.auto.login.switch.status", "0");
    }
    
    @Override
    public boolean hasUpdatedAutoLoginSwitchStatus(String isAutoLogin) {
        return updateAutoLoginConfig("Switch Status", "auth.cs.auto.login.switch.status", isAutoLogin);
    }
    
    @Override
    public boolean hasUpdatedAutoLoginRemindStatus(String isRemind) {
        return updateAutoLoginConfig("Dialog Remind Status", "auth.cs.auto.login.dialog.remind", isRemind);
    }
    
    private boolean updateAutoLoginConfig(String configDesc, String configKey, String configValue) {
        boolean isSuccess = ConfigServiceHandler.getInstance().set(configKey, configValue);
        if (isSuccess) {
            OperationLogUtils.INSTANCE.successOperationLog("AUTHORIZATION", "UPDATE",
                "set AutoLogIn {0} : {1}.", configDesc, configValue);
        } else {
            OperationLogUtils.INSTANCE.failOperationLog("AUTHORIZATION", "UPDATE",
                "set AutoLogIn {0} : {1}.", configDesc, configValue);
        }
        return isSuccess;
    }
    
    @Override
    public boolean isAutoLoginRemind() {
        return StringUtils.equals(ConfigServiceHandler.getInstance()
                .getOrSetDefault("auth.cs.auto.login.dialog.remind", "0"), "0");
    }
    
    @Override
    public void saveMaxRetryNum(String retryNum) {
        if (StringUtils.isBlank(retryNum)) {
            CodeCCUtils.INSTANCE.errorLog(log, "SaveMaxRetryNum fail, retryNum is null.");
            return;
        }
        ConfigServiceHandler.getInstance().set("download.max.retry.times.v2", retryNum);
        
        OperationLogUtils.INSTANCE.successOperationLog("icslite-common", "DOWNLOAD-DIR-CHANGED",
            "The download config property failMaxRetryNum is changed.");
    }
    
    /**
     * Get currently selected and available domain names
     *
     * @return selectedServerDomain: selected background domain name
     */
    @Override
    public List<Map<String, String>> getSelectedServerDomain() {
        Map<String, String> resultHashMap = new HashMap<>();
        resultHashMap.put("selectedServerDomain",
            UrlDataServiceHandler.getInstance().getUrlEntry(null, "available.domains", true));
        resultHashMap.put("currentServerDomain",
            "*" + ConfigServiceHandler.getInstance().get("server.domain.suffix"));
        return Collections.singletonList(resultHashMap);
    }
    
    /**
     * Save the user's selected domain name configuration
     */
    @Override
    public boolean saveSelectedServerDomain(String selectedDomain) {
        return ConfigServiceHandler.getInstance().set("server.domain.suffix", selectedDomain.substring(1));
    }
    
    @Override
    public boolean needIeNotSupportRemind() {
        return shouldIeRemind;
    }
    
    @Override
    public void setIeRemindToFalse() {
        shouldIeRemind = false;
    }
    
    /**
     * Default home page setting
     */
    @Override
    public String getDefaultHomePage() {
        String configValue = ConfigServiceHandler.getInstance().get("default.home.page");
        return StringUtils.defaultIfBlank(configValue, DEFAULT_HOME_PAGE);
    }
    
    @Override
    public boolean saveHomePage(String homePageSelect) {
        OperationLogUtils.INSTANCE.successOperationLog("icslite-common", "UPDATE",
            "The home page is changed. {0}", homePageSelect);
        return ConfigServiceHandler.getInstance().set("default.home.page", homePageSelect);
    }
    
    @Override
    public boolean isFirstHomePage() {
        if (StringUtils.isBlank(ConfigServiceHandler.getInstance().get("default.home.page"))) {
            ConfigServiceHandler.getInstance().set("default.home.page", DEFAULT_HOME_PAGE);
            return true;
        }
        return false;
    }
    
    @Override
    public DownloadSettingDto getDlConfig() {
        Optional<Document> documentOptional = getDocument();
        if (!documentOptional.isPresent()) {
            CodeCCUtils.INSTANCE.errorLog(log, "GetBackupDownloadDirs get document has error");
        }
        return new DownloadSettingDto().setPath(StringUtils.defaultIfBlank(
                        ConfigServiceHandler.getInstance().get("download.file.savepath"), getDefaultDlDir()))
                .setNumber(ConfigServiceHandler.getInstance().getOrSetDefault("download.max.concurrency.number",
                        DownloadConfigConstants.MAX_CONCURRENT_DOWNLOAD_NUMS))
                .setSpeed(ConfigServiceHandler.getInstance().getOrSetDefault("download.control.speed", ""))
                .setSpeedType(
                        ConfigServiceHandler.getInstance().getOrSetDefault("download.control.speed.type", "0"))
                .setBackupDownloadDirs(documentOptional.isPresent() ? getBackupDownloadDirs(
                        documentOptional.get().getRootElement()) : Collections.emptyList());
    }
    
    private String getDefaultDlDir() {
        return IcsCommonServiceHandler.getInstance()
                .getDefaultDownloadPath(CustomizeConfigServiceHandler.getInstance().getAppName());
    }
    
    private List<BackupDownloadPathDto> getBackupDownloadDirs(Element rootElement) {
        return rootElement.elements().stream().filter(element -> {
            QName qName = element.getQName();
            if (Objects.isNull(qName)) {
                return false;
            }
            return StringUtils.equals(qName.getName(), "path");
        }).map(this::getBackupDownloadPathDto).collect(Collectors.toList());
    }
    
    private BackupDownloadPathDto getBackupDownloadPathDto(Element element) {
        final BackupDownloadPathDto backupDownloadPathDto = new BackupDownloadPathDto();
        List<Attribute> attributes = element.attributes();
        for (Attribute attribute : attributes) {
            String attrName = attribute.getQName().getName();
            String attrValue = attribute.getValue();
            if (StringUtils.equals(attrName, "id")) {
                backupDownloadPathDto.setId(attrValue);
            } else if (StringUtils.equals(attrName, "type")) {
                backupDownloadPathDto.setType(attrValue);
            } else if (StringUtils.equals(attrName, "value")) {
                backupDownloadPathDto.setBackupPath(HWEncoder.encodeForHTML(attrValue));
            }
        }
        return backupDownloadPathDto;
    }
    
    private boolean isPathExist(String path, Document document) {
        return document.getRootElement()
                .elements()
                .stream()
                .map(element -> element.attribute("value"))
                .filter(Objects::nonNull)
                .anyMatch(attribute -> StringUtils.equals(path, attribute.getValue()));
    }
    
    @Override
    public boolean deleteBackupDirById(String id) {
        if (StringUtils.isBlank(id)) {
            CodeCCUtils.INSTANCE.errorLog(log, "DeleteBackupDirById ,input id is blank");
            return false;
        }
        Optional<Document> documentOpt = getDocument();
        if (!documentOpt.isPresent()) {
            return false;
        }
        if (deleteElementById(id, documentOpt.get())) {
            CodeCCUtils.INSTANCE.infoLog(log, "Delete path success, id is {0}", id);
            return true;
        }
        CodeCCUtils.INSTANCE.errorLog(log, "Delete path by id has error, id is {0}", id);
        return false;
    }
    
    private boolean deleteElementById(String id, Document document) {
        return document.getRootElement().elements().stream()
                .filter(element -> Objects.nonNull(element.attribute("id")))
                .anyMatch(element -> {
                    if (!StringUtils.equals(id, element.attribute("id").getValue())) {
                        return false;
                    }
                    removeElement(document, element);
                    return true;
                });
    }
    
    private void removeElement(Document document, Element element) {
        element.getParent().remove(element);
        XmlDom4jUtils.writeXml(document, DownloadConfigConstants.BACKUP_DIR_SETTING_FILE_PATH);
        CodeCCUtils.INSTANCE.infoLog(log,
                "Delete the document path: [{0}],write the newest data to DocumentSetting.",
                element.attribute("value").getValue());
    }
    
    @Override
    public BackupDownloadResponseDto saveBackupDir(String path, String type, boolean isUpdate) {
        if (StringUtils.isBlank(path)) {
            return new BackupDownloadResponseDto().setPath(path);
        }
        String dlDir = path;
        try {
            File file = FileUtils.getFile(dlDir);
            if (!file.exists()) {
                throw new IOException("File is not exist");
            }
            if (!file.isDirectory()) {
                throw new IOException("The provided path is not a directory");
            }
            dlDir = file.getCanonicalPath();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Get canonical path has io exception, path is {0}", e, dlDir);
            return new BackupDownloadResponseDto().setPath(dlDir)
                .setErrorCode(DownloadConfigConstants.DOWNLOAD_SAVE_ERROR_CODE_IO);
        }
        if (StringUtils.length(dlDir) > CommonConstants.PATH_MAX_LENGTH) {
            return new BackupDownloadResponseDto().setPath(dlDir)
                .setErrorCode(DownloadConfigConstants.MAX_PATH_LENGTH_CODE);
        }
        CodeCCUtils.INSTANCE.infoLog(log, "Finish get canonical path, path is {0}", dlDir);
        Optional<Document> documentOpt = getDocument();
        if (!documentOpt.isPresent() || isPathExist(dlDir, documentOpt.get())) {
            CodeCCUtils.INSTANCE.errorLog(log, "Get document has error or path is exist");
            return new BackupDownloadResponseDto().setPath(dlDir)
                .setErrorCode(DownloadConfigConstants.PATH_REPEAT_CODE);
        }
        
        if (getBackupDownloadDirs(documentOpt.get().getRootElement()).size() >= DownloadConfigConstants.MAX_PATH_DIRS) {
            return new BackupDownloadResponseDto().setPath(dlDir)
                .setErrorCode(DownloadConfigConstants.MAX_PATH_CODE);
        }
        String id = addElement(type, dlDir, documentOpt.get(), isUpdate);
        return new BackupDownloadResponseDto().setId(id).setPath(dlDir);
    }
    
    private String addElement(String type, String path, Document document, boolean isUpdate) {
        Element rootElement = document.getRootElement();
        String id = String.valueOf(System.currentTimeMillis());
        if (isUpdate) {
            rootElement.elements().stream().filter(element -> {
                return StringUtils.equals(type, element.attribute("type").getValue());
            }).forEach(element -> {
                element.addAttribute("value", path);
            });
        } else {
            Element element = rootElement.addElement("path");
            element.addAttribute("id", id);
            element.addAttribute("type", type);
            element.addAttribute("value", path);
        }
        XmlDom4jUtils.writeXml(document, DownloadConfigConstants.BACKUP_DIR_SETTING_FILE_PATH);
        return id;
    }
    
    private Optional<Document> getDocument() {
        File file = FileUtils.getFile(DownloadConfigConstants.BACKUP_DIR_SETTING_FILE_PATH);
        if (!file.exists()) {
            Document document = DocumentHelper.createDocument();
            document.addElement("config");
            XmlDom4jUtils.writeXml(document, DownloadConfigConstants.BACKUP_DIR_SETTING_FILE_PATH);
        }
        Document document = XmlDom4jUtils.getDocument(DownloadConfigConstants.BACKUP_DIR_SETTING_FILE_PATH);
        if (document == null) {
            CodeCCUtils.INSTANCE.errorLog(log, "Get download config xml error.");
            return Optional.empty();
        }
        return Optional.of(document);
    }
    
    private static class PreferencesBusinessHandlerHolder {
        private static final PreferencesServiceHandler INSTANCE = new PreferencesServiceHandler();
    }
}
