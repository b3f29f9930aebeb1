/*
 * Facade through which library management reaches other modules: index creation and deletion, ICS
 * and HDX navigation, search filter pieces, custom sort data, verification tasks and load-process
 * records. Most methods forward straight to that module's singleton handler and return its result.
 * The one piece of state it owns is a concurrent map from the absolute path of a re-downloaded
 * library file to the docId it replaces, filled by addDocMappingRelation and read by getOldDocId.
 * The class itself is a lazily created singleton.
 */
package com.huawei.support.icslite.business.libmanage.dependency;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageInstance;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.customsort.service.impl.CustomSortBusinessHandler;
import com.huawei.support.icslite.business.hdx.navi.service.impl.HdxNaviBusinessHandler;
import com.huawei.support.icslite.business.ics.navi.service.impl.IcsNaviBusinessHandler;
import com.huawei.support.icslite.business.index.serviceimpl.HdxIndexBusinessHandler;
import com.huawei.support.icslite.business.index.serviceimpl.IcsIndexBusinessHandler;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;
import com.huawei.support.icslite.business.search.serviceimpl.HdxSearchBusinessHandler;
import com.huawei.support.icslite.business.search.serviceimpl.IcsSearchBusinessHandler;
import com.huawei.support.icslite.business.verifylib.task.VerifyTaskThread;
import com.huawei.support.icslite.customsort.dto.CustomSortDo;
import com.huawei.support.icslite.customsort.service.impl.CustomSortServiceHandler;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;

/**
 * 库管理对其他模块（索引、导航、搜索、自定义排序、校验、加载过程）的依赖
 *
 */
public class LibManageDependency {
    /**
     * 重新下载的库文件路径 -> 被替换的老docId
     */
    private final Map<String, String> oldDocIdMap = new ConcurrentHashMap<>();

    private LibManageDependency() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches this class, and class
     * initialization makes that creation thread-safe without locking.
     */
    private static class LibManageDependencyHolder {
        private static final LibManageDependency INSTANCE = new LibManageDependency();
    }

    /**
     * 获取单例
     *
     * @return LibManageDependency
     */
    public static LibManageDependency getInstance() {
        return LibManageDependencyHolder.INSTANCE;
    }

    public Map<String, String> getIcsIndexProgress() {
        return IcsIndexBusinessHandler.getInstance().selectIndexProgress();
    }

    public Map<String, String> getHdxIndexProgress() {
        return HdxIndexBusinessHandler.getInstance().selectIndexProgress();
    }

    public void startVerify() {
        VerifyTaskThread.getInstance().toStart();
    }

    public void delVerifyTask(String docId) {
        VerifyTaskThread.getInstance().stopOneTask(docId);
    }

    /**
     * 记录新下载的库文件替换的老docId
     *
     * @param libPath 库文件路径
     * @param oldDocId 老docId
     */
    public void addDocMappingRelation(String libPath, String oldDocId) {
        // A blank path or docId is ignored, so nothing is recorded; a later record for the same
        // path overwrites the earlier one.
        if (StringUtils.isAnyBlank(libPath, oldDocId)) {
            return;
        }
        // No method of this class removes entries, so a mapping stays for the life of the
        // instance.
        oldDocIdMap.put(pathKey(libPath), oldDocId);
    }

    /**
     * 获取库文件替换的老docId
     *
     * @param libPath 库文件路径
     * @return 老docId，没有时为null
     */
    public String getOldDocId(String libPath) {
        if (StringUtils.isBlank(libPath)) {
            return null;
        }
        // A relative path finds an entry stored under its absolute form because both sides pass
        // through pathKey.
        return oldDocIdMap.get(pathKey(libPath));
    }

    private static String pathKey(String libPath) {
        // Relative paths resolve against the working directory, so "lib/a.hdx" and its absolute
        // form share a key; getAbsolutePath does not resolve ".." or symbolic links, so
        // differently spelled paths to one file give separate keys.
        return FileUtils.getFile(libPath).getAbsolutePath();
    }

    public boolean createHdxIndex(String docId) {
        return HdxIndexBusinessHandler.getInstance().create(docId);
    }

    public boolean createIcsIndex(String docId) {
        return IcsIndexBusinessHandler.getInstance().create(docId);
    }

    public void batchAddIndex(Collection<String> docIds) {
        // Batch indexing goes to the ICS handler only; this class has no HDX batch variant.
        IcsIndexBusinessHandler.getInstance().batchAddIndex(docIds);
    }

    public int deleteHdxIndex(String docId) {
        return HdxIndexBusinessHandler.getInstance().delete(docId);
    }

    public int deleteIcsIndex(String docId) {
        return IcsIndexBusinessHandler.getInstance().delete(docId);
    }

    public void initHdxNavi(HdxContentDo hdxContentDo, List<HdxContentDo> exdHdxList) {
        HdxNaviBusinessHandler.getInstance().init(hdxContentDo, exdHdxList);
    }

    public void initMend(HdxContentDo base, HdxContentDo mend, List<HdxContentDo> exdHdxList) {
        HdxNaviBusinessHandler.getInstance().initMend(base, mend, exdHdxList);
    }

    public void initExpand(HdxContentDo hdxContentDo) {
        HdxNaviBusinessHandler.getInstance().initExpand(hdxContentDo);
    }

    /**
     * 删除hdx导航
     *
     * @param docId docId
     * @return 删除数目
     */
    public int remove(String docId) {
        // Deletes HDX navigation for the document and returns the count reported by the navigation
        // handler.
        return HdxNaviBusinessHandler.getInstance().remove(docId);
    }

    public void initIcsNavi(IcsContentDo icsContentDo) {
        IcsNaviBusinessHandler.getInstance().init(icsContentDo);
    }

    /**
     * 删除ics导航数据
     *
     * @param docId docId
     * @return 删除数目
     */
    public int deleteByDocId(String docId) {
        return IcsNaviBusinessHandler.getInstance().deleteByDocId(docId);
    }

    public void updateMainDocPids(String docId) {
        IcsNaviBusinessHandler.getInstance().updateMainDocPids(docId);
    }

    public boolean generateFilterHtmlPieces(String docId) {
        return HdxSearchBusinessHandler.getInstance().generateFilterHtmlPieces(docId);
    }

    public boolean generateIcsFilterHtmlPieces(String docId) {
        return IcsSearchBusinessHandler.getInstance().generateIcsFilterHtmlPieces(docId);
    }

    /**
     * 删除文档的资源目录 resource/<resourceType>/<docId>（搜索过滤片段等）
     *
     * @param docId docId
     * @param resourceType hdx / ics
     * @return 是否删除
     */
    public boolean deleteDocResourceDir(String docId, String resourceType) {
        // Blank docId or type returns false at once; without this check the path would collapse to
        // the index root or a type directory and that would be deleted.
        if (StringUtils.isAnyBlank(docId, resourceType)) {
            return false;
        }
        // Deletes indexPath/resourceType/docId recursively; deleteQuietly reports a failure or a
        // missing directory as false instead of throwing.
        return FileUtils.deleteQuietly(FileUtils.getFile(IcsLiteStorageInstance.getInstance().getIndexPath()
            + File.separator + resourceType + File.separator + docId));
    }

    public int delLibLoadProcessData(String docId, String libType) {
        return LibLoadProcessServiceHandler.getInstance().delProcessDoByDocId(docId, libType);
    }

    public boolean delCustomSortData(String docId) {
        return CustomSortServiceHandler.getInstance().delByDocId(docId);
    }

    public Set<String> getCustomDocId() {
        return CustomSortServiceHandler.getInstance().getAllDocId();
    }

    public List<CustomSortDo> getCustomDoList(String docId) {
        return CustomSortServiceHandler.getInstance().getCustomDoList(docId);
    }

    public void setUpDateFlag(String docId, boolean isUpdate) {
        CustomSortBusinessHandler.getInstance().setUpDateFlag(docId, isUpdate);
    }
}
