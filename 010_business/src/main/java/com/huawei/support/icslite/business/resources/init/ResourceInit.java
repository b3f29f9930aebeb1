package com.huawei.support.icslite.business.resources.init;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.constant.CommonThreadPoolConstants;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.business.customsort.service.impl.CustomSortBusinessHandler;
import com.huawei.support.icslite.business.docexport.serviceimpl.AsposeServiceHandler;
import com.huawei.support.icslite.business.doubleclicklib.util.DoubleClickRegUtils;
import com.huawei.support.icslite.business.downloadmanage.service.impl.DownloadManageServiceHandler;
import com.huawei.support.icslite.business.hdx.navi.service.impl.HdxNaviBusinessHandler;
import com.huawei.support.icslite.business.ics.navi.service.impl.IcsNaviBusinessHandler;
import com.huawei.support.icslite.business.index.serviceimpl.HdxIndexBusinessHandler;
import com.huawei.support.icslite.business.index.serviceimpl.IcsIndexBusinessHandler;
import com.huawei.support.icslite.business.libcompare.service.impl.LibCompareBusinessHandler;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;
import com.huawei.support.icslite.business.libmanage.serviceimpl.LibManageServiceHandler;
import com.huawei.support.icslite.business.offlinedownload.service.impl.OfflineDownloadSingleServiceHandler;
import com.huawei.support.icslite.business.onlinelib.serviceimpl.OnlineQueryBusinessHandler;
import com.huawei.support.icslite.business.preferences.serviceimpl.CrlUpdateServiceHandler;
import com.huawei.support.icslite.business.schedule.util.ScheduleUtils;
import com.huawei.support.icslite.business.upgrade.serviceimpl.UpgradeBusinessHandler;
import com.huawei.support.icslite.business.upgradelib.service.impl.UpgradeLibBusinessHandler;
import com.huawei.support.icslite.business.verifylib.service.impl.VerifyServiceHandler;
import com.huawei.support.icslite.business.virtualfolder.handler.VfNaviUpdateHandler;
import com.huawei.support.icslite.business.virtualfolder.service.impl.VirtualFolderBusinessHandler;
import com.huawei.support.icslite.business.virtualfolder.service.impl.VirtualFolderOfficeCacheBusinessHandler;
import com.huawei.support.icslite.business.websocket.utils.WebsocketRegistryUtils;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.init.ConfigInitHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.config.service.impl.CustomizeConfigServiceHandler;
import com.huawei.support.icslite.db.dbconfig.DataBaseHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;

import java.util.concurrent.ThreadPoolExecutor;

import lombok.Generated;

/**
 * 资源初始化
 *
 */
public enum ResourceInit {
    INSTANCE;

    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(ResourceInit.class);

    /**
     * init.
     */
    public void init() {
        CodeCCUtils.INSTANCE.infoLog(log, "ICS Lite init,the software directory is :[{0}].",
                IcsCommonServiceHandler.getInstance().getAppRootDir());
        synchronousInit();
        // 耗时的初始化操作放到线程池中异步执行
        ThreadPoolExecutor commonThreadPool = ThreadPoolFactory.getThreadPool(CommonThreadPoolConstants.THREAD_PREFIX,
                CommonThreadPoolConstants.CORE_POOL_SIZE, CommonThreadPoolConstants.KEEP_ALIVE_SECONDS,
                CommonThreadPoolConstants.MAX_POOL_SIZE, CommonThreadPoolConstants.QUEUE_CAPACITY);
        commonThreadPool.execute(this::switchInit);
    }

    /**
     * 按应用名称选择异步初始化
     */
    private void switchInit() {
        String granulationName = CustomizeConfigServiceHandler.getInstance().getAppName();
        switch (granulationName) {
            // 信息平台
            case "ICS Lite":
                asynchronousInit();
                break;
            // 销售工具知识库
            case "XLite":
                asynchronousHedsInit();
                break;
            default:
                CodeCCUtils.INSTANCE.errorLog(log, "Switch init has error, granulation name is {0}", granulationName);
                break;
        }
    }


    /**
     * 同步初始化
     */
    private void synchronousInit() {
        // 设置配置信息;这里必须放到第一个，其后面初始化需要读取配置信息到内存，否则可能初始化数据失败
        ConfigInitHandler.getInstance().init();
        I18nResources.INSTANCE.initResourceBundle(ConfigServiceHandler.getInstance().get("system.lang"),
                CustomizeConfigServiceHandler.getInstance().getAppName());
        // 先预处理表再创建表
        SqlTableInit.INSTANCE.pretreatment();
        DataBaseHandler.getInstance().initDb(SqlTableInit.INSTANCE.isVersionUpdate());
        // 初始化db表
        SqlTableInit.INSTANCE.initDbTable();
        ScheduleUtils.init();
    }

    /**
     * 异步初始化
     */
    private void asynchronousInit() {
        // 同步知识库加载进度数据
        LibLoadProcessServiceHandler.getInstance().synLibLoadProgressData();
        // 初始化url配置信息
        UrlDataServiceHandler.getInstance().init();
        // 初始化自定义排序表根目录
        CustomSortBusinessHandler.getInstance().createRootDo();
        // 初始化知识库管理
        LibManageServiceHandler.getInstance().init();
        // 处理知识库更新中队列
        HdxNaviBusinessHandler.getInstance().startQueue();
        IcsNaviBusinessHandler.getInstance().startQueue();
        // CRL更新服务
        CrlUpdateServiceHandler.getInstance().initCrlConfig();
        // 初始化加载任务配置信息
        OnlineQueryBusinessHandler.getInstance().init();
        OfflineDownloadSingleServiceHandler.getInstance().init();
        VerifyServiceHandler.getInstance().init();
        DownloadManageServiceHandler.getInstance().init();
        UpgradeBusinessHandler.getInstance().init();
        // 校验导航状态
        HdxNaviBusinessHandler.getInstance().verifyNaviFile();
        // ics知识库导航删除无效数据
        IcsNaviBusinessHandler.getInstance().deleteRedundancyFile();
        // 继续完成HDX与ICS导航未完成的操作
        HdxNaviBusinessHandler.getInstance().continueInitNavi();
        IcsNaviBusinessHandler.getInstance().continueInitNavi();
        // 检查索引文件状态
        IcsIndexBusinessHandler.getInstance().verifyIndex();
        HdxIndexBusinessHandler.getInstance().verify();
        // 记录已加载知识库的docId
        UpgradeLibBusinessHandler.getInstance().initLoadedDocIds();
        // 注册双击打开程序
        DoubleClickRegUtils.setDoubleClickReg();
        // 初始化Aspose证书文件
        AsposeServiceHandler.getInstance().initLicenseFile();
        // 虚拟目录业务：继续执行虚拟目录业务，检查缓存是否被清理
        VfNaviUpdateHandler.getInstance().start();
        VirtualFolderBusinessHandler.getInstance().startCheckVf();
        VirtualFolderOfficeCacheBusinessHandler.getInstance().checkAndClearOfficeCache();
        // 注册协议
        WebsocketRegistryUtils.writeUrlProtocolRegData();
        // 上一次比较未完成数据删除
        LibCompareBusinessHandler.getInstance().deleteIcsCompareFile();
    }

    /**
     * HEDS异步初始化操作
     */
    private void asynchronousHedsInit() {
        // 初始化url配置信息
        UrlDataServiceHandler.getInstance().init();
        // 初始化自定义排序表根目录
        CustomSortBusinessHandler.getInstance().createRootDo();
        // 初始化加载任务配置信息
        DownloadManageServiceHandler.getInstance().init();
        // 初始化升级服务
        UpgradeBusinessHandler.getInstance().init();
    }
}
