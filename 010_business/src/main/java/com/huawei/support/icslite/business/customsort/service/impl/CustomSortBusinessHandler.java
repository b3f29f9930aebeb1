/*
 * Keeps a tree of custom category nodes through CustomSortServiceHandler. The tree has folders
 * (type "1") and documents (type "2") under a root node with id "1" and parent "0". Folder create,
 * delete, rename and move first compare a caller-supplied modifyTime with the root's modifyTime,
 * and on success store a new value there, so the root's modifyTime works as an
 * optimistic-concurrency token. Read methods fetch a subtree with getNodeTree and flatten it with
 * getChilds, which also refreshes document fields from the HDX or ICS content pools or from
 * virtual folders. The results are sorted by name and converted to DTOs.
 */
package com.huawei.support.icslite.business.customsort.service.impl;

import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.libentity.dto.LibBaseDo;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.customsort.convert.CustomSortConverter;
import com.huawei.support.icslite.business.customsort.dependency.CustomSortDependency;
import com.huawei.support.icslite.business.customsort.dto.CustomSortDto;
import com.huawei.support.icslite.business.customsort.service.CustomSortBusiness;
import com.huawei.support.icslite.business.customsort.util.CustomSortUtils;
import com.huawei.support.icslite.business.customsort.util.DocFilterUtils;
import com.huawei.support.icslite.business.libmanage.dto.FilterParamDto;
import com.huawei.support.icslite.business.libmanage.utils.CommonLibManageUtils;
import com.huawei.support.icslite.business.libmanage.utils.LibManageProcessUtils;
import com.huawei.support.icslite.business.virtualfolder.dto.VirtualFolderDto;
import com.huawei.support.icslite.business.virtualfolder.service.impl.VirtualFolderBusinessHandler;
import com.huawei.support.icslite.customsort.dto.CustomSortDo;
import com.huawei.support.icslite.customsort.service.impl.CustomSortServiceHandler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 自定义分类业务层
 */
public class CustomSortBusinessHandler implements CustomSortBusiness {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(CustomSortBusinessHandler.class);

    /**
     * addNode rejects a parent whose calNodeLevel is greater than this. For example, if root
     * counts as level 1, a folder A under root is level 2 and B under A is level 3: adding under B
     * passes, but adding under a child of B (level 4) returns null.
     */
    private static final int THIRD_LEVEL = 3;

    /**
     * When sortRuleType equals this value, getNodeAndChilds skips libDataSort, so documents keep
     * the name order built by getSortChildList.
     */
    private static final String DEFAULT_SORT = "0";

    /**
     * Instances come only from the holder class, so callers share one handler.
     */
    private CustomSortBusinessHandler() {
    }

    /**
     * getInstance
     *
     * @return CustomSortBusinessHandler
     */
    public static CustomSortBusinessHandler getInstance() {
        // The JVM initializes the holder class once, on the first call here, which creates the
        // single instance lazily.
        return CustomSortBusinessHandlerHolder.INSTANCE;
    }

    @Override
    public void createTb() {
        CustomSortServiceHandler.getInstance().createTb();
    }

    @Override
    public void createRootDo() {
        CodeCCUtils.INSTANCE.infoLog(LOG, "CustomSortBusinessHandler createRootDo.");
        // Returns early if node "1" already exists, so repeated calls never add a second root.
        if (CustomSortServiceHandler.getInstance().getByNodeId("1") != null) {
            return;
        }
        CustomSortDo customSortDo = CustomSortUtils.createNodeDo();
        customSortDo.setNodeId("1");
        customSortDo.setParentId("0");
        customSortDo.setName("root");
        CustomSortServiceHandler.getInstance().add(customSortDo);
    }

    @Override
    public boolean addLibData(LibBaseDo libBaseDo, String libType, String oldDocId) {
        if (libBaseDo == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "libBaseDo is null.");
            return false;
        }
        if (StringUtils.isBlank(libBaseDo.getDocId())) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "docId is blank.");
            return false;
        }
        // A docId that already has any node in the tree is rejected, so each document appears at
        // most once.
        if (checkSameLib(libBaseDo.getDocId())) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "the same HDX properties file,which is:{0}",
                    new Object[]{libBaseDo.getDocId()});
            return false;
        }
        // If oldDocId already has a node, the new document goes under that node's parent and stays
        // in the same folder; otherwise it goes under root "1". The old node is not removed here.
        CustomSortDo oldDocIdCustomSortDo = CustomSortServiceHandler.getInstance().getByDocId(oldDocId);
        CustomSortDo customSortDo = CustomSortConverter.INSTANCE.domainLibBaseDo(libBaseDo);
        customSortDo.setParentId(Objects.nonNull(oldDocIdCustomSortDo) ? oldDocIdCustomSortDo.getParentId() : "1");
        return addCustomDocData(customSortDo, libType);
    }

    @Override
    public boolean addVirFolderData(VirtualFolderDto virtualFolderDto, String libType) {
        if (virtualFolderDto == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "virtualFolderDto is null.");
            return false;
        }
        if (StringUtils.isBlank(virtualFolderDto.getDocId())) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "docId is blank.");
            return false;
        }
        if (checkSameLib(virtualFolderDto.getDocId())) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "the same file or dir,which is:{0}, path:{1}",
                    new Object[]{virtualFolderDto.getDocId(), virtualFolderDto.getPath()});
            return false;
        }
        CustomSortDo customSortDo = CustomSortConverter.INSTANCE.domainVirFolderDo(virtualFolderDto);
        // Virtual folder entries are always placed directly under the root.
        customSortDo.setParentId("1");
        return addCustomDocData(customSortDo, libType);
    }

    /**
     * Fills the fields shared by every document node (new node id, type "2", libType, not a
     * parent) and returns the store's add result.
     */
    private boolean addCustomDocData(CustomSortDo customSortDo, String libType) {
        customSortDo.setNodeId(CustomSortUtils.createNodeId());
        customSortDo.setType("2");
        customSortDo.setLibType(libType);
        customSortDo.setIsParent(false);
        return CustomSortServiceHandler.getInstance().add(customSortDo);
    }

    @Override
    public String del(String nodeId, String modifyTime) {
        if (StringUtils.isEmpty(nodeId)) {
            // An empty nodeId reports success ("0") without checking or changing the root token.
            return "0";
        }
        return delFolder(nodeId, modifyTime);
    }

    /**
     * Result order is fixDir documents, then folders, then documents that are loaded or of type
     * variableDir, with the filter applied only to that last group.
     */
    @Override
    public List<CustomSortDto> getNodeAndChilds(String nodeId, FilterParamDto filterParamDto, String sortRuleType) {
        List<CustomSortDto> customSortDtoList = new LinkedList<>();
        if (StringUtils.isEmpty(nodeId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "nodeId is Empty.");
            return customSortDtoList;
        }
        CustomSortDto customSortDto = CustomSortConverter.INSTANCE
                .domainDto(CustomSortServiceHandler.getInstance().getByNodeId(nodeId));
        if (customSortDto != null) {
            customSortDtoList.add(customSortDto);
            // getSortChildList puts name-sorted folders before name-sorted documents; groupingBy
            // below keeps that order inside each type's list.
            customSortDtoList.addAll(getSortChildList(nodeId));
        }
        Map<String, List<CustomSortDto>> customSortDtoMap = customSortDtoList.stream()
            .collect(Collectors.groupingBy(CustomSortDto::getType));
        // Only document entries (type "2") are enriched and filtered.
        List<CustomSortDto> customSortDtos = customSortDtoMap.get("2");
        if (!CollectionUtils.isEmpty(customSortDtos)) {
            customSortDtos.stream().forEach(this::setLibHdxProperty);
        }
        if (CollectionUtils.isEmpty(customSortDtos)) {
            // With no documents, only the folder list is returned. It is null when there are no
            // folders either, for example when nodeId has no node.
            return customSortDtoMap.get("1");
        }
        // Keeps documents whose library is loaded at their path, plus every variableDir entry
        // whatever its load state.
        List<CustomSortDto> docList = customSortDtos.stream()
                .filter(customDto -> LibManageProcessUtils.isLoaded(customDto.getLibType(), customDto.getPath())
                        || StringUtils.equals(customDto.getLibType(), "variableDir"))
                .collect(Collectors.toList());
        if (!StringUtils.equals(DEFAULT_SORT, sortRuleType)) {
            CommonLibManageUtils.libDataSort(docList, sortRuleType);
        }
        // fixDir entries are collected separately so they can lead the result.
        List<CustomSortDto> fixDocList = customSortDtos.stream()
                .filter(customDto -> StringUtils.equals(customDto.getLibType(), "fixDir"))
                .collect(Collectors.toList());
        // The filter is applied only when a filter is given and docList is non-empty; fixDir
        // entries and folders are never filtered.
        if (filterParamDto != null && !CollectionUtils.isEmpty(docList)) {
            return Stream.concat(fixDocList.stream(), Stream
                    .concat(customSortDtoMap.get("1").stream(), DocFilterUtils.filterLib(docList.stream(), filterParamDto)))
                    .collect(Collectors.toList());
        }
        return Stream.concat(fixDocList.stream(), Stream.concat(customSortDtoMap.get("1").stream(), docList.stream()))
                .collect(Collectors.toList());
    }

    /**
     * Only ICS documents get an HDX value, read from the ICS content pool. A blank docId or
     * missing content leaves the DTO unchanged.
     */
    private void setLibHdxProperty(CustomSortDto customSortDto) {
        if (StringUtils.equals(customSortDto.getLibType(), "ICS")) {
            String docId = customSortDto.getDocId();
            if (StringUtils.isBlank(docId)) {
                return;
            }
            IcsContentDo icsContentDo = IcsContentPoolServiceHandler.getInstance().get(docId);
            if (Objects.isNull(icsContentDo)) {
                return;
            }
            customSortDto.setHdx(icsContentDo.getHdx());
        }
    }

    /**
     * getChilds runs twice on the same subtree, once for folders and once for documents, so
     * folders always precede documents in the result.
     */
    private List<CustomSortDto> getSortChildList(String nodeId) {
        List<CustomSortDo> childList = CustomSortServiceHandler.getInstance().getNodeTree(nodeId);
        List<CustomSortDo> folderList = getChilds(childList, "1");
        CustomSortUtils.sortByName(folderList);
        List<CustomSortDto> customSortDtoList = new ArrayList<>(CustomSortConverter.INSTANCE.domainCustomDos(folderList));
        List<CustomSortDo> docList = getChilds(childList, "2");
        CustomSortUtils.sortByName(docList);
        customSortDtoList.addAll(CustomSortConverter.INSTANCE.domainCustomDos(docList));
        return customSortDtoList;
    }

    /**
     * Flattens the nested nodes depth-first, with each parent before its descendants. It collects
     * nodes whose type equals the requested type, ignoring case. Every type "2" node has its
     * status fields refreshed as a side effect, even when folders are the requested type.
     */
    private List<CustomSortDo> getChilds(List<CustomSortDo> childList, String type) {
        List<CustomSortDo> customSortDtos = new ArrayList<>();
        for (CustomSortDo customSortDto : childList) {
            String currentType = customSortDto.getType();
            if (StringUtils.equals(currentType, "2")) {
                updateFiledData(customSortDto);
            }
            if (StringUtils.equalsIgnoreCase(type, currentType)) {
                customSortDtos.add(customSortDto);
            }

            List<CustomSortDo> nodes = customSortDto.getNodes();
            if (CollectionUtils.isEmpty(nodes)) {
                continue;
            }
            customSortDtos.addAll(getChilds(nodes, type));
        }
        return customSortDtos;
    }

    /**
     * Chooses the data source from the docId. An HDX-style id reads the HDX pool, any other id
     * tries the ICS pool, and if that has nothing the id is looked up as a virtual folder.
     */
    private void updateFiledData(CustomSortDo ics) {
        String docId = ics.getDocId();
        // Matches "HDX" followed by 1 to 97 word characters, dots, parentheses, hyphens, commas or
        // spaces, so the id is 4 to 100 characters long. For example, "HDXabc.1" matches and
        // "hdx1" does not.
        if (docId.matches("^HDX[\\w\\.\\(\\)\\-\\, ]{1,97}$")) {
            // Returns after an HDX match even if the pool has no entry; syncFiledData then sets
            // bUpdate to false.
            syncFiledData(ics, HdxContentPoolServiceHandler.getInstance().get(docId));
            return;
        }

        IcsContentDo libBaseDo = IcsContentPoolServiceHandler.getInstance().get(docId);
        if (ObjectUtils.isNotEmpty(libBaseDo)) {
            // Only ICS content supplies a projectId.
            ics.setProjectId(libBaseDo.getProjectid());
            syncFiledData(ics, libBaseDo);
            return;
        }
        VirtualFolderDto virtualFolderDto = VirtualFolderBusinessHandler.getInstance().getVfByDocId(docId);
        // A missing virtual folder gives 0 files and an empty progress. A present one has "%"
        // appended to its progress, so "45" becomes "45%".
        ics.setFileNums(ObjectUtils.isNotEmpty(virtualFolderDto) ? virtualFolderDto.getFileNums() : 0);
        ics.setIndexProgress(ObjectUtils.isNotEmpty(virtualFolderDto) && StringUtils.isNotBlank(virtualFolderDto.getIndexProcess())
                ? virtualFolderDto.getIndexProcess() + "%" : "");
    }

    /**
     * Copies update flag, index progress, product name, language, lib id and path from the content
     * record onto the node. A null record only clears bUpdate and leaves the other fields as they
     * were.
     */
    private void syncFiledData(CustomSortDo ics, LibBaseDo libBaseDo) {
        if (libBaseDo == null) {
            ics.setbUpdate(false);
            return;
        }
        ics.setbUpdate(libBaseDo.isbUpdate());
        ics.setIndexProgress(libBaseDo.getIndexProgress());
        ics.setProductName(libBaseDo.getProductName());
        ics.setLang(libBaseDo.getLang());
        ics.setLibId(libBaseDo.getLibId());
        String filePath = libBaseDo.getPath();
        // A blank path is stored as "" rather than null or whitespace.
        ics.setPath(StringUtils.defaultIfBlank(filePath, ""));
    }

    /**
     * Returns every folder from the store, including the root, sorted by name.
     */
    @Override
    public List<CustomSortDto> getFolder() {
        List<CustomSortDo> customSortDoList = CustomSortServiceHandler.getInstance().getFolder();
        CustomSortUtils.sortByName(customSortDoList);
        return CustomSortConverter.INSTANCE.domainCustomDos(customSortDoList);
    }

    @Override
    public List<CustomSortDto> getFolderWithoutRoot() {
        List<CustomSortDo> folders = CustomSortServiceHandler.getInstance().getFolder();
        // The root is identified only by node id "1".
        folders.removeIf(val -> StringUtils.equals(val.getNodeId(), "1"));
        CustomSortUtils.sortByName(folders);
        return CustomSortConverter.INSTANCE.domainCustomDos(folders);
    }

    /**
     * Returns "-1" when the token is stale or the root is missing; otherwise it returns "0".
     */
    private String delFolder(String nodeId, String modifyTime) {
        if (!checkModifyTime(modifyTime)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "del Categories failed, nodeId{0}", new Object[]{nodeId});
            return "-1";
        }
        if (StringUtils.isEmpty(nodeId)) {
            return "0";
        }
        delFolderData(nodeId);
        // Setting a fresh timestamp on the root makes every token handed out earlier stale.
        updateRoot(String.valueOf(System.currentTimeMillis()));
        return "0";
    }

    /**
     * The node's own row is deleted first and its subtree is read afterwards; each descendant is
     * then removed by delChilds.
     */
    private void delFolderData(String nodeId) {
        CustomSortServiceHandler.getInstance().del(nodeId);
        CodeCCUtils.INSTANCE.infoLog(LOG, "del Categories Succeed, nodeId{0}", new Object[]{nodeId});
        List<CustomSortDo> customSortDoList = CustomSortServiceHandler.getInstance().getNodeTree(nodeId);
        if (CollectionUtils.isNotEmpty(customSortDoList)) {
            delChilds(customSortDoList);
        }
    }

    /**
     * Deletes each node in the nested list recursively. Folders are removed only from the tree
     * store. Documents are also removed through delLib. Nodes of any other type are not deleted,
     * but their children are still visited.
     */
    private void delChilds(List<CustomSortDo> childList) {
        for (CustomSortDo customSortDo : childList) {
            String currentType = customSortDo.getType();
            if (StringUtils.equalsIgnoreCase("1", currentType)) {// 文件夹
                CodeCCUtils.INSTANCE.infoLog(LOG, "del Categories Succeed, nodeId{0}",
                        new Object[]{customSortDo.getNodeId()});
                CustomSortServiceHandler.getInstance().del(customSortDo.getNodeId());
            }

            if (StringUtils.equalsIgnoreCase("2", currentType)) {// 文档
                CustomSortServiceHandler.getInstance().del(customSortDo.getNodeId());
                CustomSortDependency.getInstance().delLib(customSortDo.getDocId());
            }

            List<CustomSortDo> nodes = customSortDo.getNodes();
            if (CollectionUtils.isEmpty(nodes)) {
                continue;
            }
            delChilds(nodes);
        }
    }

    /**
     * Returns the new folder DTO, or null when the token is stale, the parent is too deep or
     * missing, or the store add fails.
     */
    @Override
    public CustomSortDto addNode(String parentId, String modifyTime) {
        CustomSortDto ret = null;
        CustomSortDo rootDo = CustomSortServiceHandler.getInstance().getByNodeId("1");
        // The token is compared directly here instead of through checkModifyTime.
        if (!StringUtils.equals(rootDo.getModifyTime(), modifyTime)) {
            return ret;
        }
        // A blank parent id means the folder is created under the root.
        String id = StringUtils.isBlank(parentId) ? "1" : parentId;
        if (calNodeLevel(id) > THIRD_LEVEL) {
            return ret;
        }

        CustomSortDo parentDo = CustomSortServiceHandler.getInstance().getByNodeId(id);
        if (parentDo == null) {
            return ret;
        }

        String folderName = CustomSortDependency.getInstance().getDocName();
        // Existing folder names under the parent that relate to the base name are passed with the
        // base name to createNodeName, which builds the new folder's name.
        List<String> nameList = CustomSortServiceHandler.getInstance().getFixedNameFolder(folderName, id);
        CustomSortDo customSortDo = CustomSortUtils.createNodeDo();
        customSortDo.setNodeId(CustomSortUtils.createNodeId());
        customSortDo.setParentId(id);
        customSortDo.setName(CustomSortUtils.createNodeName(nameList, folderName, id));
        boolean isSuccess = CustomSortServiceHandler.getInstance().add(customSortDo);
        String nodeId = customSortDo.getNodeId();
        if (isSuccess) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "New Categories Succeed, nodeId:{0}", new Object[]{nodeId});
            // The root token becomes the new node's own modifyTime.
            updateRoot(customSortDo.getModifyTime());
            ret = CustomSortConverter.INSTANCE.domainDto(customSortDo);
        } else {
            CodeCCUtils.INSTANCE.errorLog(LOG, "New Categories failed. nodeId:{0}", new Object[]{nodeId});
        }

        return ret;
    }

    /**
     * Counts the node itself plus each ancestor found by following parent ids, and stops at the
     * first id that is blank or has no node.
     */
    private int calNodeLevel(String nodeId) {
        if (StringUtils.isBlank(nodeId)) {
            return 0;
        }

        CustomSortDo curNode = CustomSortServiceHandler.getInstance().getByNodeId(nodeId);
        if (curNode == null) {
            return 0; // 不存在的结点不计入高度统计
        }else {
            return calNodeLevel(curNode.getParentId()) + 1;
        }
    }

    /**
     * Returns every document at any depth under nodeId that is loaded, variableDir or fixDir,
     * sorted by name. Unlike getNodeAndChilds, fixDir entries are mixed into the same sorted list
     * here.
     */
    @Override
    public List<CustomSortDto> getDocList(String nodeId) {
        List<CustomSortDo> childList = CustomSortServiceHandler.getInstance().getNodeTree(nodeId);
        List<CustomSortDo> docList = getChilds(childList, "2");
        docList = docList.stream().filter(customDo -> LibManageProcessUtils.isLoaded(customDo.getLibType(), customDo.getPath())
                || StringUtils.equals(customDo.getLibType(), "variableDir")
                || StringUtils.equals(customDo.getLibType(), "fixDir"))
                .collect(Collectors.toList());
        CustomSortUtils.sortByName(docList);
        return CustomSortConverter.INSTANCE.domainCustomDos(docList);
    }

    @Override
    public int size(String nodeId, FilterParamDto filterParamDto) {
        // Each document left after filtering adds 1, so the sum is the filtered count as an int.
        return DocFilterUtils.filterLib(getDocList(nodeId).stream(), filterParamDto)
                .mapToInt(customDto -> 1).sum();
    }

    /**
     * Returns "-1" when the token is stale, "2" when the name is already in the list from
     * getFixedNameFolder under the same parent, and "0" after renaming.
     */
    @Override
    public String modifyName(String nodeId, String name, String modifyTime) {
        if (!checkModifyTime(modifyTime)) {
            return "-1";
        }

        CustomSortDo customSortDo = CustomSortServiceHandler.getInstance().getByNodeId(nodeId);
        List<String> nameList = CustomSortServiceHandler.getInstance().getFixedNameFolder(name,
            customSortDo.getParentId());
        if (nameList.contains(name)) {
            return "2";
        }
        String currentTime = String.valueOf(System.currentTimeMillis());
        // The same timestamp is written to the node and then to the root, so the returned state
        // and the token agree.
        CustomSortServiceHandler.getInstance().modifyName(nodeId, name, currentTime);
        CodeCCUtils.INSTANCE.infoLog(LOG, "Categories modifyName Succeed, nodeId{0}",
                new Object[]{customSortDo.getNodeId()});
        updateRoot(currentTime);
        return "0";
    }

    /**
     * The token lives in the root's modifyTime and is written through modifyName, which also
     * writes the root's name "root" again on every call.
     */
    private void updateRoot(String modifyTime) {
        CustomSortServiceHandler.getInstance().modifyName("1", "root", modifyTime);
    }

    @Override
    public String modifyParentNode(List<String> nodeIds, String parentId, String modifyTime) {
        if (!checkModifyTime(modifyTime)) {
            return "-1";
        }

        // Every moved node gets the same timestamp that then becomes the root token. An empty list
        // still refreshes the token.
        String currentTime = String.valueOf(System.currentTimeMillis());
        for (String nodeId : nodeIds) {
            CustomSortServiceHandler.getInstance().modifyParentNode(nodeId, parentId, currentTime);
        }
        updateRoot(currentTime);
        return "0";
    }

    /**
     * Expand state is changed without checking or changing the root token. The store's boolean
     * becomes "0" or "-1".
     */
    @Override
    public String updateExpand(String nodeId, boolean isExpand) {
        return CustomSortServiceHandler.getInstance().updateExpand(nodeId, isExpand) ? "0" : "-1";
    }

    @Override
    public void setUpDateFlag(String docId, boolean isUpdate) {
        CustomSortDo customSortDo = CustomSortServiceHandler.getInstance().getByDocId(docId);
        if (customSortDo != null) {
            // The node is fetched again by its node id before the flag is set on that object.
            customSortDo = CustomSortServiceHandler.getInstance().getByNodeId(customSortDo.getNodeId());
            customSortDo.setbUpdate(isUpdate);
        }
        // The persisted flag is updated by docId whether or not a node was found above.
        CustomSortServiceHandler.getInstance().updateFlag(docId, isUpdate);
    }

    /**
     * Gives clients the token they must send back to the mutating methods; returns "" when the
     * root is missing.
     */
    @Override
    public String getRootModifyTime() {
        CustomSortDo rootDo = CustomSortServiceHandler.getInstance().getByNodeId("1");
        if (rootDo == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "customSortDo is null.");
            return "";
        }
        return rootDo.getModifyTime();
    }

    /**
     * Returns false when the root is missing. StringUtils.equals treats two nulls as equal, so a
     * null token matches a root whose modifyTime is null.
     */
    private boolean checkModifyTime(String modifyTime) {
        CustomSortDo rootDo = CustomSortServiceHandler.getInstance().getByNodeId("1");
        if (rootDo == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "customSortDo is null.");
            return false;
        }
        return StringUtils.equals(rootDo.getModifyTime(), modifyTime);
    }

    /**
     * True when any node already holds this docId.
     */
    private boolean checkSameLib(String docId) {
        CustomSortDo customSortDo = CustomSortServiceHandler.getInstance().getByDocId(docId);
        return customSortDo != null;
    }

    /**
     * Holder class for the lazily created singleton.
     */
    private static class CustomSortBusinessHandlerHolder {
        private static final CustomSortBusinessHandler INSTANCE = new CustomSortBusinessHandler();
    }
}
