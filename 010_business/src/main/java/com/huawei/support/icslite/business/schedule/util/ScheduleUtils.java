/*
 * Builds and starts the program's periodic tasks on one shared ScheduledThreadPoolExecutor. init
 * reads the schedule properties and fills SCHEDULE_MAP with the index, daily and UEM tasks, which
 * checkAndPut filters when a granulation name is set. It then starts each task at a fixed rate,
 * and along the way it also fires the one-shot upgrade-info check. initDayMap stores the daily
 * period in dayFixedRate, which the upgrade-check and restart-reminder methods reuse, so init must
 * run before them. Those methods keep their futures in volatile fields so that a new call cancels
 * the old task first.
 */
package com.huawei.support.icslite.business.schedule.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.properties.PropertiesUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.business.schedule.ScheduleHandler;
import com.huawei.support.icslite.business.schedule.constant.ScheduleConstants;
import com.huawei.support.icslite.business.schedule.impl.CrlUpdateSchedule;
import com.huawei.support.icslite.business.schedule.impl.EarlierExistSchedule;
import com.huawei.support.icslite.business.schedule.impl.FavoritesUpdateSchedule;
import com.huawei.support.icslite.business.schedule.impl.FollowProductUpdateSchedule;
import com.huawei.support.icslite.business.schedule.impl.HdxCleanDirtyIndexSchedule;
import com.huawei.support.icslite.business.schedule.impl.IcsCleanDirtyIndexSchedule;
import com.huawei.support.icslite.business.schedule.impl.IndexSchedule;
import com.huawei.support.icslite.business.schedule.impl.NormalDbBackupSchedule;
import com.huawei.support.icslite.business.schedule.impl.UemReportSchedule;
import com.huawei.support.icslite.business.schedule.impl.UpdateUrlDataSchedule;
import com.huawei.support.icslite.business.schedule.impl.UpgradeDocsCacheSchedule;
import com.huawei.support.icslite.business.schedule.impl.UpgradeInfoSchedule;
import com.huawei.support.icslite.config.service.impl.CustomizeConfigServiceHandler;

import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

/**
 * 定时任务工具类
 *
 */
public class ScheduleUtils {

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(ScheduleUtils.class);

    /**
     * Every task started here shares this executor, including custom ones from the public
     * startSchedule.
     */
    private static final ScheduledThreadPoolExecutor SCHEDULE_THREAD_POOL_EXECUTOR =
        ThreadPoolFactory.getScheduleThreadPoolExecutor();

    /**
     * Registered tasks by key: init schedules each entry, and the public startSchedule refuses
     * names already present.
     */
    private static final Map<String, ScheduleHandler> SCHEDULE_MAP = new ConcurrentHashMap<>();

    //初始延时随机抖动上限（毫秒）
    private static  final int RANDOM_BOUND = 180000;

    /**
     * 用于存升级检查轮询定时任务的future
     */
    private static volatile ScheduledFuture<?> scheduledFuture = null;

    /**
     * 用于存restart轮询定时任务的future
     */
    private static volatile ScheduledFuture<?> restartScheduledFuture = null;

    //天的毫秒数
    private static long dayFixedRate = 0L;

    private ScheduleUtils() {
    }


    /**
     * 服务启动时进行初始化
     */
    public static void init() {
        initMap();
        CodeCCUtils.INSTANCE.infoLog(LOG,"init schedule task!");
        // The futures of these fixed-rate tasks are not kept, so nothing here can cancel them
        // later.
        SCHEDULE_MAP.forEach((name, schedule) -> {
            startSchedule(schedule.handlerRunnable(),
                schedule.getInitialDelay(), schedule.getPeriod(), schedule.getUnit());
        });
    }


    private static void initMap() {
        Properties scheduleProperties =
            PropertiesUtils.getPropertiesByResourceName(ScheduleConstants.SCHEDULE_PROPERTIES_NAME);
        initIndexMap(scheduleProperties);
        initDayMap(scheduleProperties);
        initUemMap(scheduleProperties);
    }

    // uem 定时时间计算
    private static void initUemMap(Properties scheduleProperties) {
        try {
            // A failed parse throws before checkAndPut, so the UEM task is then not registered;
            // getUemReportFixRate catches its own parse errors.
            long initialDelay = getProperties2Long(scheduleProperties, ScheduleConstants.UEM_REPORT_INITIAL_DELAY);
            long fixRate = getUemReportFixRate(scheduleProperties);
            checkAndPut(ScheduleConstants.UEM_REPORT_SCHEDULE,
                new UemReportSchedule(initialDelay, fixRate, TimeUnit.MILLISECONDS));
        } catch (NumberFormatException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"initIndexMap get properties can not parse to long!", e);
        }
    }

    // 获取uem上报间隔时间
    private static long getUemReportFixRate(Properties scheduleProperties) {
        long fixRate = 1800000L; // 默认值
        try {
            // If this parse fails, the config entry is never read and the 1800000 ms default
            // stands.
            fixRate = getProperties2Long(scheduleProperties, ScheduleConstants.UEM_REPORT_DEFAULT_FIXED_RATE);
            // A non-blank config entry overrides the properties value: with property 600000 and
            // entry " 900000 " the result is 900000 after trimming, a blank entry gives 600000,
            // and "abc" is logged while 600000 is kept because fixRate was already assigned.
            String uemRateStr = UrlDataServiceHandler.getInstance()
                .getUrlEntry(null, ScheduleConstants.UEM_REPORT_FIXED_RATE_CONFIG_KEY, true);
            if (StringUtils.isBlank(uemRateStr)) {
                return fixRate;
            }
            return Long.parseLong(StringUtils.trim(uemRateStr));
        } catch (NumberFormatException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"parse to long error!", e);
        }
        return fixRate;
    }

    // 按天轮询的定时任务，初始延时加随机抖动错开执行
    private static synchronized void initDayMap(Properties scheduleProperties) {
        try {
            // If either parse fails, no daily task is registered and the upgrade-info check is not
            // started; dayFixedRate keeps its previous value, which is 0 on a first call.
            long baseInitialDelay  = getProperties2Long(scheduleProperties, ScheduleConstants.DAY_INITIAL_DELAY);
            // The method is synchronized on the class, as are startUpgradeCheck and
            // startUpgradeRestartSchedule, so those methods see this write to the non-volatile
            // field.
            dayFixedRate = getProperties2Long(scheduleProperties, ScheduleConstants.DAY_FIXED_RATE);
            // Each task draws its own offset in [0, 180000) ms to spread first runs; with a base
            // of 60000, first runs fall between 60000 and 239999 ms.
            ThreadLocalRandom random = ThreadLocalRandom.current();
            checkAndPut(ScheduleConstants.UPDATE_URL_DATA_SCHEDULE,
                new UpdateUrlDataSchedule(baseInitialDelay + random.nextInt(0,RANDOM_BOUND),
                    dayFixedRate, TimeUnit.MILLISECONDS));
            checkAndPut(ScheduleConstants.NORMAL_DB_BACKUP_SCHEDULE,
                new NormalDbBackupSchedule(baseInitialDelay + random.nextInt(0,RANDOM_BOUND),
                    dayFixedRate, TimeUnit.MILLISECONDS));
            checkAndPut(ScheduleConstants.ICS_CLEAN_DIRTY_INDEX_SCHEDULE,
                new IcsCleanDirtyIndexSchedule(baseInitialDelay + random.nextInt(0,RANDOM_BOUND),
                    dayFixedRate, TimeUnit.MILLISECONDS));
            checkAndPut(ScheduleConstants.HDX_CLEAN_DIRTY_INDEX_SCHEDULE,
                    new HdxCleanDirtyIndexSchedule(baseInitialDelay + random.nextInt(0,RANDOM_BOUND),
                            dayFixedRate, TimeUnit.MILLISECONDS));
            checkAndPut(ScheduleConstants.CRL_UPDATE_SCHEDULE,
                new CrlUpdateSchedule(baseInitialDelay + random.nextInt(0,RANDOM_BOUND),
                    dayFixedRate, TimeUnit.MILLISECONDS));
            checkAndPut(ScheduleConstants.UPGRADE_DOCS_CACHE_SCHEDULE,
                             new UpgradeDocsCacheSchedule(baseInitialDelay + random.nextInt(0, RANDOM_BOUND),
                                                          dayFixedRate,
                                                          TimeUnit.MILLISECONDS));
            checkAndPut(ScheduleConstants.EARLIER_EXIST_SCHEDULE,
                new EarlierExistSchedule(baseInitialDelay + random.nextInt(0,RANDOM_BOUND),
                    dayFixedRate, TimeUnit.MILLISECONDS));
            checkAndPut(ScheduleConstants.FAVORITE_UPDATE_SCHEDULE,
                new FavoritesUpdateSchedule(baseInitialDelay + random.nextInt(0,RANDOM_BOUND),
                    dayFixedRate, TimeUnit.MILLISECONDS));
            checkAndPut(ScheduleConstants.FOLLOW_PRODUCT_UPDATE_SCHEDULE,
                new FollowProductUpdateSchedule(baseInitialDelay + random.nextInt(0,RANDOM_BOUND),
                    dayFixedRate, TimeUnit.MILLISECONDS));
            // 离线包版本检查只执行一次，后续由startUpgradeCheck重新调度
            UpgradeInfoSchedule upgradeInfoSchedule = new UpgradeInfoSchedule(0,
                    dayFixedRate, TimeUnit.MILLISECONDS);
            // This task bypasses checkAndPut and SCHEDULE_MAP and runs once, immediately, through
            // the one-shot startSchedule; the repeating check comes from startUpgradeCheck.
            startSchedule(upgradeInfoSchedule.handlerRunnable(), upgradeInfoSchedule.getInitialDelay(), upgradeInfoSchedule.getUnit());
        } catch (NumberFormatException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"initDayMap get properties can not parse to long!", e);
        }
    }

    /**
     * With a blank granulation name every task is registered, otherwise only keys that
     * checkIncludeSchedule accepts; a repeated key replaces the earlier entry.
     */
    private static void checkAndPut(String key, ScheduleHandler schedule){
        if (StringUtils.isBlank(CustomizeConfigServiceHandler.getInstance().getGranulationName())) {
            SCHEDULE_MAP.put(key, schedule);
        } else {
            if (CustomizeConfigServiceHandler.getInstance().checkIncludeSchedule(key)) {
                SCHEDULE_MAP.put(key, schedule);
            }
        }
    }

    /**
     * 升级离线包定时检查,重置间隔
     */
    public static synchronized void startUpgradeCheck(Runnable upgradeInfoRunnable) {
        // cancel(true) may interrupt a run in progress, and synchronized keeps two callers from
        // each cancelling the same old future and leaving two new tasks running.
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }
        // The initial delay equals the period, so the first repeat comes one full dayFixedRate
        // after this call; with dayFixedRate still 0, scheduleAtFixedRate throws
        // IllegalArgumentException.
        scheduledFuture = startSchedule(upgradeInfoRunnable,
                dayFixedRate,
                dayFixedRate,
                TimeUnit.MILLISECONDS);

    }

    /**
     * properties to long 以毫秒为单位
     *
     * @param properties 属性集
     * @param key        key
     * @return long
     */
    public static long getProperties2Long(Properties properties, String key)
        throws NumberFormatException {
        // A missing key yields null, and Long.parseLong(null) throws NumberFormatException like
        // any unparsable text; values are not trimmed, so " 5000" throws too.
        String value = properties.getProperty(key);
        return Long.parseLong(value);
    }

    private static void initIndexMap(Properties scheduleProperties) {
        try {
            // Unlike the daily tasks, the index task gets no random offset.
            long initialDelay = getProperties2Long(scheduleProperties, ScheduleConstants.INDEX_INITIAL_DELAY);
            long fixRate = getProperties2Long(scheduleProperties, ScheduleConstants.INDEX_FIXED_RATE);
            checkAndPut(ScheduleConstants.ICS_INDEX_SCHEDULE,
                new IndexSchedule(initialDelay, fixRate, TimeUnit.MILLISECONDS));
        } catch (NumberFormatException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"initIndexMap get properties can not parse to long!", e);
        }
    }

    /**
     * The returned future is the only handle for cancelling the task.
     */
    private static ScheduledFuture<?> startSchedule(Runnable runnable, long initialDelay, long period, TimeUnit unit){
        return  SCHEDULE_THREAD_POOL_EXECUTOR.scheduleAtFixedRate(runnable, initialDelay, period, unit);
    }

    /**
     * One-shot: the task runs once after the delay, and its future is dropped.
     */
    private static void startSchedule(Runnable runnable, long delay, TimeUnit unit){
         SCHEDULE_THREAD_POOL_EXECUTOR.schedule(runnable, delay, unit);
    }

    /**
     * 启动个自定义定时任务
     *
     * @param name 任务名称
     * @param runnable runnable
     * @param initialDelay 初始间隔
     * @param period 间隔
     * @param unit 单位
     */
    public static void startSchedule(String name,  Runnable runnable, long initialDelay, long period, TimeUnit unit){
        // Upper-casing with Locale.ENGLISH keeps the key independent of the default locale; a null
        // name throws NullPointerException.
        String keyName = name.toUpperCase(Locale.ENGLISH);
        // Only names registered by init block a start, and this name is not stored, so repeating a
        // call with the same unregistered name schedules another copy.
        if (SCHEDULE_MAP.containsKey(keyName)) {
            CodeCCUtils.INSTANCE.warnLog(LOG,"Name {0} cannot start schedule,because it already exists ",
                new Object[]{name});
            return;
        }
        startSchedule(runnable, initialDelay, period, unit);
    }

    /**
     * 启动重启检查离线包定时任务
     *
     * @param upgradeRestartRunnable 定时触发任务
     */
    public static synchronized void startUpgradeRestartSchedule(Runnable upgradeRestartRunnable) {
        cancelRestartRemindSchedule();
        // Delay 0 makes the first check run immediately and then every dayFixedRate; a failed
        // cancel above does not stop the new task from starting.
        restartScheduledFuture = startSchedule(upgradeRestartRunnable,
                0,
                dayFixedRate,
                TimeUnit.MILLISECONDS);
    }

    /**
     * 结束重启检查定时任务
     *
     * @return 取消结果
     */
    public static boolean cancelRestartRemindSchedule() {
        // When no task has been started yet, the call counts as a successful cancel.
        if (restartScheduledFuture == null) {
            return true;
        }
        // Future.cancel returns false for a task that is already cancelled or done, and the field
        // keeps the old future, so a second call with no new start returns false and logs the
        // warning.
        boolean isCancel = restartScheduledFuture.cancel(true);
        if (!isCancel) {
            CodeCCUtils.INSTANCE.warnLog(LOG,"Cancel restartRemindSchedule fail");
        }
        return isCancel;
    }
}
