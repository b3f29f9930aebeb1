package com.huawei.support.icslite.business.preferences.service;

import com.huawei.support.icslite.business.common.dto.AboutDataDto;
import com.huawei.support.icslite.business.common.dto.ModelDataDto;
import com.huawei.support.icslite.business.preferences.dto.BackupDownloadResponseDto;
import com.huawei.support.icslite.business.preferences.dto.DownloadSettingDto;

import java.util.List;
import java.util.Map;

/**
 * 参数配置服务层
 *
 */
public interface PreferencesService {
    /**
     * 方法描述：
     *
     * @return AboutDataDto 返回关于信息页面数据
     */
    AboutDataDto getAboutData();

    /**
     * 方法描述：
     *
     * @return ModelDataDto 返回列表展示数据
     */
    ModelDataDto getModelData();

    /**
     * 方法描述：保存下载目录
     *
     * @param downloadDir 下载目录
     * @return BackupDownloadResponseDto 下载目录信息
     */
    BackupDownloadResponseDto saveDownloadDir(String downloadDir);

    /**
     * The count arrives as a String, the same way the UI sends it, and not as a number.
     */
    void saveDownloadNum(String downloadNum);

    /**
     * 方法描述：保存默认入口（首页）
     *
     * @param homePage 入口url
     */
    boolean saveHomePage(String homePage);

    /**
     * 方法描述：判断是否为首次保存首页配置
     *
     * @return boolean
     */
    boolean isFirstHomePage();

    /**
     * Returns whether the base URL was stored. getBasicSettingUrl reads the stored value back.
     */
    boolean saveBasicSettingUrl(String basicSettingUrl);

    /**
     * 方法描述：
     *
     * @return url 返回基础网址
     */
    String getBasicSettingUrl();

    /**
     * 方法描述：
     *
     * @return 返回自动加载状态
     */
    String getIsAutoRun();

    /**
     * 方法描述：设置是否自启动
     *
     * @param isAutoRun isAuto
     * @return Boolean
     */
    boolean setIsAutoRun(String isAutoRun);

    /**
     * 方法描述：获取免密登录选择框信息。
     *
     * @return String
     */
    String getAutoLoginSwitchStatus();

    /**
     * 方法描述: 保存静默登录状态。
     *
     * @param switchStatus
     * @return boolean
     */
    boolean hasUpdatedAutoLoginSwitchStatus(String switchStatus);

    /**
     * 方法描述: 保存静默登录提示状态。
     *
     * @param isRemind String
     * @return boolean
     */
    boolean hasUpdatedAutoLoginRemindStatus(String isRemind);

    /**
     * 方法描述：是否需要进行静默登录提示。
     *
     * @return boolean
     */
    boolean isAutoLoginRemind();

    /**
     * 方法描述：保存最多尝试次数
     *
     * @param maxRetryNum 最多尝试次数
     */
    void saveMaxRetryNum(String maxRetryNum);

    /**
     * 方法描述：返回所有服务域名及当前所选服务域名
     *
     * @return List<Map < String, String>>
     */
    List<Map<String, String>> getSelectedServerDomain();

    /**
     * 方法描述：保存iti所选服务名字
     *
     * @param affiliationScene 业务服务域场景
     * @return boolean 是否保存成功
     */
    boolean saveSelectedServerDomain(String affiliationScene);

    /**
     * 方法描述：若需要IE不支持的提示框，则返回true，否则返回false
     *
     * @return boolean
     */
    boolean needIeNotSupportRemind();

    /**
     * 方法描述：已IE不支持提醒后，直接将此处改为false
     */
    void setIeRemindToFalse();

    /**
     * 方法描述：获取系统默认首页
     *
     * @return String 系统默认首页
     */
    String getDefaultHomePage();

    /**
     * 方法描述：获取下载配置
     *
     * @return 下载配置
     */
    DownloadSettingDto getDlConfig();

    /**
     * 创建备份目录
     *
     * @param path :要创建目录的路径
     * @param name :要创建目录的名字
     * @return BackupDownloadResponseDto ：备份目录信息
     */
    BackupDownloadResponseDto saveBackupDir(String path, String name, boolean isDefault);

    /**
     * 删除备份目录
     *
     * @param id :要删除备份目录的路id
     * @return boolean ：删除成功返回true，失败返回false
     */
    boolean deleteBackupDirById(String id);
}
