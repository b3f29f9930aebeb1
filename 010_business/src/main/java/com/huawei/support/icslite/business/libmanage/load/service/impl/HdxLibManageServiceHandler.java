/*
 * Keeps a singleton pool of HDX library records keyed by file path and fills it from two sources:
 * checkOldHdx restores records saved earlier, and createAndCheckHdx loads a new file through the
 * injected HdxManageService. A path whose pooled state is "Task queue", "NewLoaded" or "Loaded"
 * counts as loaded and is skipped. A failure leaves a "Load error" record that a later call loads
 * again. setHdxManageService must be called before either entry point. The ICS handler also calls
 * the three-argument createAndCheckHdx for ICS files that carry HDX content.
 */
package com.huawei.support.icslite.business.libmanage.load.service.impl;

import com.google.common.eventbus.AsyncEventBus;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.eventbus.EventBusUtils;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.pool.BasePool;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.customsort.service.impl.CustomSortBusinessHandler;
import com.huawei.support.icslite.business.doubleclicklib.constant.DoubleClickConstants;
import com.huawei.support.icslite.business.doubleclicklib.entity.message.DoubleClickSceneMessage;
import com.huawei.support.icslite.business.libloadprocess.constant.LibLoadProcessStateCode;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;
import com.huawei.support.icslite.business.libmanage.dependency.LibManageDependency;
import com.huawei.support.icslite.business.libmanage.load.service.HdxLibManageService;
import com.huawei.support.icslite.business.libmanage.service.HdxManageService;
import com.huawei.support.icslite.business.libmanage.utils.LibManageProcessUtils;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.io.FileUtils;

/**
 * 加载库Hdx实现lite业务service
 */
public class HdxLibManageServiceHandler extends BasePool<HdxContentDo> implements HdxLibManageService {
    /**
     * 获取日志实例
     */
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(HdxLibManageServiceHandler.class);

    /**
     * 初始化 EventBus
     */
    private final AsyncEventBus eventBus = EventBusUtils.INSTANCE.getEventBus();

    /**
     * hdxManageService
     */
    private HdxManageService hdxManageService;

    /**
     * Private, so the holder's single instance is the only one.
     */
    private HdxLibManageServiceHandler() {
    }

    private static class HdxLibManageServiceHandlerHolder {
        private static final HdxLibManageServiceHandler INSTANCE = new HdxLibManageServiceHandler();
    }

    /**
     * 通过单例模式生成doc管理service
     *
     * @return doc管理service
     */
    public static HdxLibManageServiceHandler getInstance() {
        return HdxLibManageServiceHandlerHolder.INSTANCE;
    }

    @Override
    public HdxContentDo delPool(String path) {
        return super.delPool(path);
    }

    /**
     * 设置hdxManageService
     *
     * @param hdxManageService hdx管理service
     */
    public void setHdxManageService(HdxManageService hdxManageService) {
        // checkOldHdx and createAndCheckHdx both call this service without a null check, so it
        // must be set first.
        this.hdxManageService = hdxManageService;
    }

    protected void createPool(String key) {
    }

    @Override
    public void checkOldHdx(HdxContentDo hdx) {
        // Set before any branch so that even a record kept for a missing file has a state that
        // isLoaded treats as already loaded.
        hdx.setState("Task queue");
        File file = FileUtils.getFile(hdx.getPath());
        // A missing file cannot be compared by timestamp, so its record is pooled as is instead of
        // being deleted.
        if (!file.isFile()) {
            super.addPool(hdx.getPath(), hdx);
            return;
        }
        // A record is kept only when its path is not pooled yet, it is marked in use and the
        // file's modification time equals the saved one; e.g. saved 1000 and 1005 on disk deletes
        // the stored object by docId instead.
        if (!super.objectMap.containsKey(hdx.getPath()) && hdx.isbUse()) {
            if (file.lastModified() == hdx.getLastModified()) {
                super.addPool(hdx.getPath(), hdx);
                hdx.setbUse(true);
            } else {
                hdxManageService.delHdxObject(hdx.getDocId());
            }
        } else {
            hdxManageService.delHdxObject(hdx.getDocId());
        }
    }

    @Override
    public void setHdxIndexProgress(HdxContentDo hdxContentDo, Map<String, String> hdxIndexProgressMap) {
        // Only in-use records get a progress; a missing or blank map entry becomes "0", so "45"
        // gives "45%" and null gives "0%".
        if (hdxContentDo.isbUse()) {
            String indexProgress = hdxIndexProgressMap.get(hdxContentDo.getDocId());
            indexProgress = StringUtils.defaultIfBlank(indexProgress, "0");
            // 将构建索引进度放入实体对象中
            hdxContentDo.setIndexProgress(indexProgress + "%");
        }
    }

    @Override
    public Optional<HdxContentDo> createAndCheckHdx(File file) {
        // Double-click variant: no list is collected, and the result tells the caller whether a
        // new library was loaded.
        return createAndCheckHdx(file, null, true);
    }

    @Override
    public void createAndCheckHdx(File file, List<HdxContentDo> hdxContentList) {
        // Path-setting variant: a newly loaded record is also appended to hdxContentList when that
        // list is non-null.
        createAndCheckHdx(file, hdxContentList, false);
    }

    @Override
    public Map<String, HdxContentDo> getHdxPool() {
        // Returns the pool's own map, so callers see later additions and removals.
        return super.objectMap;
    }

    /**
     * 创建hdx对象并校验
     *
     * @param file Hdx文件对象
     * @param hdxContentList Ics子库内包含的Hdx
     * @param isDoubleClick 是否为双击加载
     * @return 新加载的Hdx信息，已加载过或加载失败时为空
     */
    public Optional<HdxContentDo> createAndCheckHdx(File file, List<HdxContentDo> hdxContentList,
        boolean isDoubleClick) {
        // The canonical path is the pool key, so two spellings of the same file share one record.
        String filePath = IcsFileUtils.getCanonicalPath(file);
        // 判断库是否已经加载过
        if (isLoaded(filePath, isDoubleClick)) {
            // An already queued or loaded path gives the same empty result as a failed load; the
            // pool state tells them apart.
            return Optional.empty();
        }

        // 将库加载的状态设置为加载中（1）
        LibLoadProcessServiceHandler.getInstance().getLibManageProcessCache(filePath).setLibManageStatus(
                LibLoadProcessStateCode.LIB_MANAGE_LOADING_CODE);

        // 根据加载方式绑定Lib
        Optional<HdxContentDo> hdxContentDoOpt = isDoubleClick
                ? hdxManageService.addDoubleClickHdx(file)
                : hdxManageService.addHdx(file);

        if (hdxContentDoOpt.isPresent()) {
            // 文件加载成功处理逻辑
            return loadLibSuccessHandler(hdxContentList, isDoubleClick, filePath, hdxContentDoOpt.get());
        } else {
            // 文件加载失败处理逻辑
            loadLibFailHandler(file, filePath, isDoubleClick);
            return Optional.empty();
        }
    }

    // 库加载成功的情况处理逻辑
    private Optional<HdxContentDo> loadLibSuccessHandler(List<HdxContentDo> hdxContentList, boolean isDoubleClick,
        String filePath, HdxContentDo hdxContentDo) {
        // NewLoaded makes a repeat call for this path stop in isLoaded, which then changes the
        // state to Loaded.
        hdxContentDo.setState("NewLoaded");
        hdxContentDo.setIndexProgress("0%");
        super.addPool(filePath, hdxContentDo);

        if (!isDoubleClick && Objects.nonNull(hdxContentList)) {
            hdxContentList.add(hdxContentDo);
        }

        // Records whose docId begins with "ICS" are not registered with the custom sort handler.
        if (!StringUtils.startsWith(hdxContentDo.getDocId(), "ICS")) {
            CustomSortBusinessHandler.getInstance()
                .addLibData(hdxContentDo, hdxContentDo.getType(),
                    LibManageDependency.getInstance().getOldDocId(hdxContentDo.getPath()));
        }

        // 添加新的库加载缓存信息：加载完成，状态：2
        LibLoadProcessServiceHandler.getInstance().addLibLoadProcessCache(
            LibManageProcessUtils.updateProcessState(filePath,
                    LibLoadProcessStateCode.LIB_MANAGE_LOAD_END_CODE).setLibType("HDX"));

        return Optional.of(hdxContentDo);
    }

    private void loadLibFailHandler(File file, String filePath, boolean isDoubleClick) {
        // 库加载失败场景，添加错误日志，并在HDX池中增加对应的库信息
        CodeCCUtils.INSTANCE.errorLog(LOG, "Add hdx : add(f) is null, file: {0} ", file.getName());
        // The placeholder's "Load error" state is not one that isLoaded accepts, so a later call
        // for this path tries the load again and replaces it.
        HdxContentDo hdxContentDo = new HdxContentDo();
        hdxContentDo.setPath(filePath);
        hdxContentDo.setState("Load error");
        hdxContentDo.setErrMessage("Create object error");
        super.addPool(filePath, hdxContentDo);
    }

    /**
     * 判断库是否已经加载过
     *
     * @param filePath Hdx文件路径
     * @param isDoubleClick 是否为双击加载
     * @return isLoaded true = 库已加载过，false = 库未加载过
     */
    private boolean isLoaded(String filePath, boolean isDoubleClick) {
        // 先访问Map缓存，HDX是否正在处理或已经处理完成
        HdxContentDo hdx = super.getPool(filePath);
        // (加载中，加载成功)都不需要再加载
        if (!Objects.isNull(hdx)
            && StringUtils.equalsAny(hdx.getState(), "Task queue", "NewLoaded", "Loaded")) {
            // 库已经加载过，且在缓存中，故直接更新库的加载状态
            hdx.setState("Loaded");
            // Only a double-click request reports the already-loaded library as compliant on the
            // async event bus and records its path and docId in the shared double-click pool.
            if (isDoubleClick) {
                eventBus.post(new DoubleClickSceneMessage(DoubleClickConstants.COMPLIANT_LIB_CODE, filePath));
                IcsCommonServiceHandler.getInstance().setDoubleClickLibPathPool(hdx.getPath(), hdx.getDocId());
            }
            return true;
        }
        return false;
    }
}
