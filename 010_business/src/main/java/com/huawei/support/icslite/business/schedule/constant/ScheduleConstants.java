/*
 * Shared string constants for scheduling. They hold job identifiers for indexing, dirty index
 * cleanup, CRL and URL updates, the docs cache upgrade, favorites, followed products, database
 * backup and UEM reporting. They also hold keys for the initial delay and fixed rate settings, and
 * the name of the schedule properties file.
 */
package com.huawei.support.icslite.business.schedule.constant;

/**
 * Schedule Constants
 */
public interface ScheduleConstants {
    /**
     * ics建立全文索引调度任务
     */
    String ICS_INDEX_SCHEDULE = "ICSINDEXSCHEDULE";

    /**
     * 建立全文索引调度任务
     */
    String HDX_INDEX_SCHEDULE = "HDXINDEXSCHEDULE";

    /**
     * 清理脏索引调度任务
     */
    String ICS_CLEAN_DIRTY_INDEX_SCHEDULE = "ICSCLEANDIRTYINDEXSCHEDULE";

    /**
     * 清理脏索引调度任务
     */
    String HDX_CLEAN_DIRTY_INDEX_SCHEDULE = "HDXCLEANDIRTYINDEXSCHEDULE";

    /**
     * CRL调度任务
     */
    String CRL_UPDATE_SCHEDULE = "CRLUPDATESCHEDULE";

    /**
     * 更新URL数据调度任务
     */
    String UPDATE_URL_DATA_SCHEDULE = "UPDATEURLDATASCHEDULE";

    /**
     * 升级文档缓存调度任务
     */
    String UPGRADE_DOCS_CACHE_SCHEDULE = "UPGRADEDOCSCACHESCHEDULE";

    /**
     * 之前升级存在调度任务
     */
    String EARLIER_EXIST_SCHEDULE = "EARLIEREXISTSCHEDULE";

    /**
     * 定时更新收藏
     */
    String FAVORITE_UPDATE_SCHEDULE = "FAVORITEUPDATESCHEDULE";

    /**
     * 定期备份数据库
     */
    String NORMAL_DB_BACKUP_SCHEDULE = "NORMALDBBACKUPSCHEDULE";

    /**
     * 关注产品的定时更新
     */
    String FOLLOW_PRODUCT_UPDATE_SCHEDULE = "FOLLOWPRODUCTUPDATESCHEDULE";

    /**
     * UEM上报调度任务
     */
    String UEM_REPORT_SCHEDULE = "UEMREPORTSCHEDULE";

    /**
     * 按天调度配置项
     */
    String DAY_INITIAL_DELAY = "dayInitialDelay";

    /**
     * The rate key that goes with DAY_INITIAL_DELAY in the by-day settings.
     */
    String DAY_FIXED_RATE = "dayFixedRate";

    /**
     * 定时任务UEM相关配置项
     */
    String UEM_REPORT_INITIAL_DELAY = "uemReportInitialDelay";

    /**
     * The UEM rate key that goes with UEM_REPORT_INITIAL_DELAY in the schedule settings.
     */
    String UEM_REPORT_DEFAULT_FIXED_RATE = "uemReportFixedRate";

    /**
     * Unlike the camelCase keys around it, this value is a dotted name.
     */
    String UEM_REPORT_FIXED_RATE_CONFIG_KEY = "icslite.uem.report.fixRate";

    /**
     * 索引调度配置项
     */
    String INDEX_INITIAL_DELAY = "indexInitialDelay";

    /**
     * The rate key that goes with INDEX_INITIAL_DELAY in the index schedule settings.
     */
    String INDEX_FIXED_RATE = "indexFixedRate";

    /**
     * 调度配置文件名称
     */
    String SCHEDULE_PROPERTIES_NAME = "schedule-configure.properties";
}
