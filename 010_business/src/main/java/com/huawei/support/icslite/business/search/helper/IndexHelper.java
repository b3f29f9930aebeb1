/*
 * Builds the inputs for a search scope chosen by a resource type string: content entries for pick
 * lists, the doc IDs to search, and the index directories to open. A blank type or "showdocnavi"
 * means library content only, "vf" means virtual folders only, and "customdir" combines both.
 * getSearchList also combines both for any other non-blank type, while getDocIdsByType and
 * getIndexDirs use folders alone for those types. Index directories come back relative from the
 * global index service or the virtual folder handler. They are then prefixed with the storage
 * index root and optionally filtered by a doc range list.
 */
package com.huawei.support.icslite.business.search.helper;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageAdapter;
import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageInstance;
import com.huawei.support.icscbb.commonsearch.searchdb.service.impl.GlobalIndexServiceHandler;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.libentity.dto.LibBaseDo;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.libmanage.serviceimpl.LibManageServiceHandler;
import com.huawei.support.icslite.business.search.dto.IcsSearchContentDto;
import com.huawei.support.icslite.business.virtualfolder.service.impl.VirtualFolderBusinessHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;
import com.huawei.wsf.core.HWEncoder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 获取索引目录
 *
 */
public class IndexHelper {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(IndexHelper.class);

    /**
     * Taken once when the singleton is built, but its index path is read again on every
     * getIndexDirsByType call.
     */
    private final IcsLiteStorageAdapter icsLiteStorageAdapter = IcsLiteStorageInstance.getInstance();

    private IndexHelper() {
    }

    /**
     * 内部类单例，无锁保证线程安全
     */
    private static class IndexHelperHolder {
        private static final IndexHelper INSTANCE = new IndexHelper();
    }

    public static IndexHelper getInstance() {
        return IndexHelperHolder.INSTANCE;
    }

    /**
     * Folder entries carry only a doc ID and an HTML-encoded display name, while library entries
     * also carry versions and an issue date.
     */
    public List<IcsSearchContentDto> getSearchList(String resType) {
        if (StringUtils.isBlank(resType) || StringUtils.equals(resType, "showdocnavi")) {
            return getDocSearchContentList();
        } else {
            // Folders of type 1 all share one localized name from the i18n key; any other type
            // shows its path instead.
            List<IcsSearchContentDto> searchContentList = VirtualFolderBusinessHandler.getInstance().getAllVfs().stream()
                .map(virtualFolderDto -> new IcsSearchContentDto().setDocId(virtualFolderDto.getDocId())
                .setLibName(HWEncoder.encodeForHTML(virtualFolderDto.getType() == 1
                    ? I18nResources.INSTANCE.getValueByKey("vir.folder.fixed.lib.name") : virtualFolderDto.getPath())))
                .collect(Collectors.toList());
            if (StringUtils.equals(resType, "vf")) {
                return searchContentList;
            } else {
                // Library entries are placed first and folder entries appended after them.
                List<IcsSearchContentDto> contentList = getDocSearchContentList();
                contentList.addAll(searchContentList);
                return contentList;
            }
        }
    }

    /**
     * Both content pools are queried with empty arguments and merged, HDX first and then ICS. Text
     * fields are HTML-encoded for display, while doc ID and issue date are copied as they are.
     */
    private List<IcsSearchContentDto> getDocSearchContentList() {
        List<LibBaseDo> libList = new ArrayList<>();
        libList.addAll(HdxContentPoolServiceHandler.getInstance().getAll("", ""));
        libList.addAll(IcsContentPoolServiceHandler.getInstance().getAll("", ""));
        return libList.stream().map(libBaseDo -> new IcsSearchContentDto()
            .setDocId(libBaseDo.getDocId())
            .setProductVersion(HWEncoder.encodeForHTML(libBaseDo.getProductV()))
            .setLibName(HWEncoder.encodeForHTML(libBaseDo.getLibName()))
            .setLibV(HWEncoder.encodeForHTML(libBaseDo.getLibV()))
            .setIssueDate(libBaseDo.getIssueDate())).collect(Collectors.toList());
    }

    /**
     * Unlike getSearchList, every type other than blank, "showdocnavi" and "customdir" (including
     * "vf") yields folder doc IDs alone; "customdir" appends loaded library IDs after the folder
     * IDs.
     */
    public List<String> getDocIdsByType(String resType) {
        if (StringUtils.isBlank(resType) || StringUtils.equals(resType, "showdocnavi")) {
            return LibManageServiceHandler.getInstance().getAllLoadedDocIds();
        }
        List<String> docIds = VirtualFolderBusinessHandler.getInstance().getAllDocIds();
        if (StringUtils.equals(resType, "customdir")) {
            docIds.addAll(LibManageServiceHandler.getInstance().getAllLoadedDocIds());
        }
        return docIds;
    }

    /**
     * An empty or null docIds list returns an empty list before any service is asked.
     */
    public List<String> getIndexDirs(List<String> docRangeList, List<String> docIds, String resType) {
        if (CollectionUtils.isEmpty(docIds)) {
            return Collections.emptyList();
        }
        if (StringUtils.isBlank(resType) || StringUtils.equals(resType, "showdocnavi")) {
            return getIndexDirsByType(docRangeList, GlobalIndexServiceHandler.getInstance().selectIndexDirs(docIds));
        }
        // Copied into a new ArrayList because getIndexDirsByType may return the immutable
        // Collections.emptyList(), which the customdir branch could not append to.
        List<String> vfIndexDirs = new ArrayList<>(getIndexDirsByType(docRangeList,
            VirtualFolderBusinessHandler.getInstance().getIndexDirsByDocIds(docIds)));
        // For customdir, global index directories for the same doc IDs follow the folder ones,
        // both filtered by the same range.
        if (StringUtils.equals(resType, "customdir")) {
            vfIndexDirs.addAll(getIndexDirsByType(docRangeList,
                GlobalIndexServiceHandler.getInstance().selectIndexDirs(docIds)));
        }
        return vfIndexDirs;
    }

    /**
     * Each kept directory is joined to the root by plain string concatenation with no separator
     * added, e.g. root "/data/idx" and "/lib/D1/x" give "/data/idx/lib/D1/x".
     */
    private List<String> getIndexDirsByType(List<String> docRangeList, List<String> indexDirs) {
        if (CollectionUtils.isEmpty(indexDirs)) {
            return Collections.emptyList();
        }
        String indexRootDir = icsLiteStorageAdapter.getIndexPath();
        if (StringUtils.isBlank(indexRootDir)) {
            CodeCCUtils.INSTANCE.errorLog(log, "index root dir is null, from ics lite storage adapter");
            // Without a root the relative directories come back unchanged and unfiltered, so
            // docRangeList is ignored in this case.
            return indexDirs;
        }
        // An empty or null range keeps every directory.
        if (CollectionUtils.isEmpty(docRangeList)) {
            return indexDirs.stream().map(indexDir -> indexRootDir + indexDir).collect(Collectors.toList());
        }
        return indexDirs.stream().filter(indexDir -> {
            // Split on the separator of this machine. For example, "\lib\D1\idx" on Windows splits
            // into "", "lib", "D1", "idx", so "D1" is checked. Paths without separators give a
            // single segment and are dropped.
            final String[] items = indexDir.split(Pattern.quote(File.separator));
            // 仅保留第三段路径在检索范围内的索引目录
            if (items.length > 2) {
                // Exact, case-sensitive match through List.contains.
                return docRangeList.contains(items[2]);
            }
            return false;
        }).map(indexDir -> indexRootDir + indexDir).collect(Collectors.toList());
    }
}
