/*
 * Keeps one shared pool of HDX library records keyed by file path and moves each record through
 * the states Task queue, NewLoaded, Loaded and Load error. At startup, checkOldHdx sorts the
 * stored records. Kept ones enter the pool as Task queue, and dropped ones are deleted by docId. A
 * later folder scan or double click calls createAndCheckHdx for each file. A path already pooled
 * as Task queue or NewLoaded is only marked Loaded, while an unknown path is created through the
 * HDX manage service, pooled and registered for custom sorting.
 */
package com.huawei.support.icslite.business.libmanage.task.builder.impl;

import com.google.common.eventbus.AsyncEventBus;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hwics.common.navi.util.SpringContextUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.eventbus.EventBusUtils;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.pool.BasePool;
import com.huawei.support.icslite.business.customsort.service.impl.CustomSortBusinessHandler;
import com.huawei.support.icslite.business.doubleclicklib.constant.DoubleClickConstants;
import com.huawei.support.icslite.business.doubleclicklib.entity.message.DoubleClickSceneMessage;
import com.huawei.support.icslite.business.libmanage.dependency.LibManageDependency;
import com.huawei.support.icslite.business.libmanage.service.HdxManageService;
import com.huawei.support.icslite.business.libmanage.task.builder.HdxLibManageService;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class HdxLibManageServiceHandler extends BasePool<HdxContentDo> implements HdxLibManageService {

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(HdxLibManageServiceHandler.class);
    /**
     * Async bus on which the double-click route reports a library that was already in the pool.
     */
    private AsyncEventBus eventBus = EventBusUtils.INSTANCE.getEventBus();

    /**
     * Looked up from the Spring context when the singleton is constructed, so the bean must exist
     * before the first getInstance call.
     */
    private HdxManageService hdxManageService = (HdxManageService) SpringContextUtil.getBean("hdxManageService");

    private HdxLibManageServiceHandler(){}
    /**
     * HdxLibManageServiceHandlerHolder
     */
    private static class HdxLibManageServiceHandlerHolder {
        /**
         * Built lazily on the first getInstance call through the holder idiom; JVM class
         * initialization makes this one instance shared by every caller.
         */
        private static final HdxLibManageServiceHandler INSTANCE = new HdxLibManageServiceHandler();
    }

    public static HdxLibManageServiceHandler getInstance() {
        return HdxLibManageServiceHandlerHolder.INSTANCE;
    }

    /**
     * Empty hook: records reach the pool only through the addPool calls in this class.
     */
    protected void createPool(String key) {
    }

    /**
     * 库地址初步验证
     *
     * @param hdx HdxContentDo
     */
    @Override
    public void checkOldHdx(HdxContentDo hdx) {
        // Every stored record is marked Task queue first, so a later createAndCheckHdx on the same
        // path treats it as already known and only flips it to Loaded.
        hdx.setState("Task queue");
        File file = FileUtils.getFile(hdx.getPath());
        // 情况2文件被删除或者重命名或者不存在
        if (!file.isFile()) {
            // A missing file keeps its record: it is pooled in Task queue state rather than
            // deleted.
            super.addPool(hdx.getPath(), hdx);
            return;
        }
        // 情况1同样地址下文件被重复显示
        if (super.objectMap.containsKey(hdx.getPath())) {
            // A second stored record for a path that is already pooled is deleted by its own
            // docId, so the first record checked for a path wins.
            hdxManageService.delHdxObject(hdx.getDocId());
            return;
        }
        // 情况3库未被使用
        if (!hdx.isbUse()) {
            // Records not in use are deleted even when their file is present and unchanged.
            hdxManageService.delHdxObject(hdx.getDocId());
            return;
        }
        // 情况4文件被修改
        if (file.lastModified() == hdx.getLastModified()) {
            // Timestamps must match exactly. A stored 1000 against a file time of 1000 keeps the
            // record, while 999 or 1001 deletes it, which leaves the path out of the pool so the
            // next scan creates the library again.
            super.addPool(hdx.getPath(), hdx);
            hdx.setbUse(true);
        } else {
            hdxManageService.delHdxObject(hdx.getDocId());
        }
    }

    /**
     * 增加索引状态与进度
     *
     * @param hdxContentDo        hdxContentDo
     * @param hdxIndexProgressMap hdxIndexProgressMap
     */
    @Override
    public void setHdxIndexProgress(HdxContentDo hdxContentDo, Map<String, String> hdxIndexProgressMap){
        // Only in-use records get a progress value. A missing or blank map entry becomes 0%, and
        // an entry of 45 becomes 45%.
        if (hdxContentDo.isbUse()) {
            String indexProgress = hdxIndexProgressMap.get(hdxContentDo.getDocId());
            indexProgress = StringUtils.defaultIfBlank(indexProgress, "0");
            hdxContentDo.setIndexProgress(indexProgress + "%");
        }
    }

    /**
     * 新增验证HDX库
     *
     * @param f    File
     * @param hdxContentList hdxContentList
     */
    @Override
    public void createAndCheckHdx(File f, List<HdxContentDo> hdxContentList) {
        // Lookup uses the canonical path, while checkOldHdx pools by the stored path, so an old
        // record is found only when both strings are identical.
        String filePath = IcsFileUtils.getCanonicalPath(f);
        HdxContentDo hdx = super.getPool(filePath);
        // 如果存在亦不添加对象，这个路径不是新的path
        if (hdx != null && (StringUtils.equals("Task queue", hdx.getState())
                || StringUtils.equals("NewLoaded", hdx.getState()))) {
            // A known path is not created again; it only moves to Loaded.
            hdx.setState("Loaded");
            return;
        }
        Optional<HdxContentDo> add = hdxManageService.addHdx(f);
        if (add.isPresent()) {
            HdxContentDo hdxContentDo = add.get();
            hdxContentDo.setState("NewLoaded");
            hdxContentDo.setIndexProgress("0%");
            super.addPool(filePath, hdxContentDo);
            // Only successfully created records go into the caller's list, which the folder loader
            // later saves with one updateHdx call.
            hdxContentList.add(hdxContentDo);
            CustomSortBusinessHandler.getInstance().addLibData(hdxContentDo, hdxContentDo.getType(),
                LibManageDependency.getInstance().getOldDocId(hdxContentDo.getPath()));
        } else {
            CodeCCUtils.INSTANCE.errorLog(LOG, "addHdx: add(f) is null, file: {0} ", f.getName());
            // On failure, a placeholder holding only the path, Load error state and message is
            // pooled, so the failed path stays recorded; it has no docId and is not added to the
            // list.
            HdxContentDo hdxContentDo = new HdxContentDo();
            hdxContentDo.setPath(filePath);
            hdxContentDo.setState("Load error");
            hdxContentDo.setErrMessage("Create object error");
            super.addPool(filePath, hdxContentDo);
        }
    }

    /**
     * getHdxPool
     *
     * @return Map<String, HdxContentDo>
     */
    @Override
    public Map<String, HdxContentDo> getHdxPool() {
        // Returns the pool's own map, not a copy, so callers see and change the live records.
        return super.objectMap;
    }

    /**
     * create And Check Hdx
     *
     * @param f File
     * @return Optional<HdxContentDo>
     */
    @Override
    public Optional<HdxContentDo> createAndCheckHdx(File f) {
        // Double-click entry point. The null list is never touched because the list is used only
        // when isDoubleClick is false.
        return createAndCheckHdx(f, null, true);
    }

    /**
     * Shared body for both load routes. It returns the record only when it is newly created; an
     * already known path and a failed creation both return empty.
     */
    private Optional<HdxContentDo> createAndCheckHdx(File f, List<HdxContentDo> hdxContentList, boolean isDoubleClick) {
        String filePath = IcsFileUtils.getCanonicalPath(f);
        HdxContentDo hdx = super.getPool(filePath);
        // 如果存在亦不添加对象，这个路径不是新的path
        if (hdx != null && StringUtils.equalsAny(hdx.getState(), "Task queue", "NewLoaded")) {
            hdx.setState("Loaded");
            if (isDoubleClick) {
                // Because the double-click caller gets no record back in this case, the compliant
                // code and path are posted on the event bus instead.
                eventBus.post(new DoubleClickSceneMessage(DoubleClickConstants.COMPLIANT_LIB_CODE, filePath));
            }
            return Optional.empty();
        }
        Optional<HdxContentDo> add;
        if (isDoubleClick) {
            // Double clicks use a separate creation call on the HDX manage service, while folder
            // loads use addHdx.
            add = hdxManageService.addDoubleClickHdx(f);
        } else {
            add = hdxManageService.addHdx(f);
        }
        HdxContentDo hdxContentDo;
        if (add.isPresent()) {
            hdxContentDo = add.get();
            hdxContentDo.setState("NewLoaded");
            hdxContentDo.setIndexProgress("0%");
            super.addPool(filePath, hdxContentDo);
            if (!isDoubleClick) {
                hdxContentList.add(hdxContentDo);
            }
            CustomSortBusinessHandler.getInstance().addLibData(hdxContentDo, hdxContentDo.getType(),
                LibManageDependency.getInstance().getOldDocId(hdxContentDo.getPath()));
            return Optional.of(hdxContentDo);
        } else {
            CodeCCUtils.INSTANCE.errorLog(LOG, "addHdx: add(f) is null, file: {0} ", f.getName());
            hdxContentDo = new HdxContentDo();
            hdxContentDo.setPath(filePath);
            hdxContentDo.setState("Load error");
            hdxContentDo.setErrMessage("Create object error");
            super.addPool(filePath, hdxContentDo);
            return Optional.empty();
        }
    }

}
