package com.huawei.support.icslite.business.libmanage.service;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icslite.business.libmanage.dto.FilterParamDto;
import com.huawei.support.icslite.business.libmanage.dto.LibDeleteFailDto;
import com.huawei.support.icslite.business.libmanage.dto.LibFileLoadRespDto;
import com.huawei.support.icslite.business.libmanage.dto.LibResponseDto;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface LibManageService {
    /**
     * create db tables
     */
    void createTb();

    /**
     * init
     */
    void init();

    /**
     * reInit
     */
    void reInit();

    /**
     * get lib initState
     *
     * @return boolean
     */
    boolean getInitState();

    /**
     * get lib manage task state
     *
     * @return boolean
     */
    boolean isLibManageTaskUsing();

    /**
     * get total load lib size
     *
     * @return int
     */
    int getLoadLibSize();

    /**
     * get all doc id
     *
     * @return all set
     */
    Set<String> getAllDocId();

    /**
     * loaddata set dockid
     *
     * @return  set
     */
    Set<String> getDocIdforContent();

    /**
     * get lite icslite path
     *
     * @return String
     */
    String getIcsLiteDefaultSettingPath();

    /**
     * get list contain icslite multi path
     *
     * @return list
     */
    List<String> getIcsLiteMultiPath();

    /**
     * get icslite multi set
     *
     * @return set
     */
    Set<String> getLibFilesMultiPath();

    /**
     * get all products according to doc id nd product map
     *
     * @param productMap map
     */
    void getAllProduct(Map<String, Set<String>> productMap);

    /**
     * get lib loadedsize
     *
     * @param docId docId
     * @param libType libtype
     * @param paramFilterParam filter param
     * @return int
     */
    int libLoadedSize(String docId, String libType, FilterParamDto paramFilterParam);

    /**
     * get lib id size
     *
     * @param docId docid
     * @param libType libtype
     * @param paramFilterParam paramfilter
     * @return int
     */
    int icsRelationLibLoadedSize(String docId, String libType, FilterParamDto paramFilterParam);

    /**
     * get lib will load size
     *
     * @param docId docId
     * @param libType libtype
     * @param paramFilterParam param filter
     * @return int
     */
    int libWillLoadSize(String docId, String libType, FilterParamDto paramFilterParam);

    /**
     * get list according to pageno and page size
     *
     * @param libs lib list
     * @param pageNo pageno
     * @param pageSize pagesize
     * @return list
     */
    List<LibResponseDto> getPaginationData(List<LibResponseDto> libs, int pageNo, int pageSize);

    /**
     * get all lib  search by param
     *
     * @param libType libtype
     * @param AttrForShare load or index
     * @return list
     */
    List<LibResponseDto> getAllLib(String libType, String AttrForShare);

    /**
     * get all contain ics relation file
     *
     * @param docId dockid
     * @param pageNo pageno
     * @return list
     */
    List<LibResponseDto> getAllLibForBuilderIcsRelation(String docId, String pageNo);

    /**
     * get file name by doceid
     *
     * @param docId dockid
     * @return string
     */
    String getFileName(String docId);

    /**
     * del by dockid
     *
     * @param docId dockid
     * @return boolean
     */
    boolean delLib(String docId);

    /**
     * is contain multi lib file
     *
     * @param docId dockid
     * @return boolean
     */
    boolean isContainMultiLibPath(String docId);

    /**
     * cancel loaded lib
     *
     * @param docId docid
     * @return boolean
     */
    boolean cancelLibLoad(String docId);

    /**
     * delete return fail
     *
     * @param docId docid
     * @return libResp
     */
    LibResponseDto delLibReturnFail(String docId);

    /**
     * set update
     *
     * @param docId docid
     * @param isReindex is reindex
     * @return boolean
     */
    boolean setUpdate(String docId, boolean isReindex);

    /**
     * get ics lib
     *
     * @return ics do
     */
    IcsContentDo getIcsByVerify();

    /**
     * get hdx lib
     *
     * @return hdx do
     */
    HdxContentDo getHdxByVerify();

    /**
     * up data verify
     *
     * @param docId docid
     * @param verifyResult verify result
     */
    void updateVerify(String docId, String verifyResult);

    /**
     * update all verify
     *
     * @param docId docid
     * @param verifyResult verify result
     */
    void updateAllVerify(String docId, String verifyResult);

    /**
     * get docid by path
     *
     * @param path path
     * @return string
     */
    String getDocIdByPath(String path);

    /**
     * del custom data sort
     *
     * @param docId docid
     * @return boolean
     */
    boolean delCustomSortData(String docId);

    /**
     * sync custom sort data
     */
    void syncCustomSortData();

    /**
     * set docid status
     *
     * @param docId docid
     * @param indexProgress index pro
     * @param verifyResult verify result
     * @return boolean
     */
    boolean setIndexProgress(String docId, String indexProgress, String verifyResult);

    /**
     * del by list docid
     *
     * @param docIds docid list
     * @return list
     */
    List<String> delByDocIdList(List<String> docIds);

    /**
     * del by doc ids
     *
     * @param docIds docid list
     * @return list do
     */
    List<LibDeleteFailDto> delByDocIds(List<String> docIds);

    /**
     * get lib load status by path
     *
     * @param path path
     * @return string
     */
    String getLibLoadStatusByPath(String path);

    /**
     * processing user select lib path
     *
     * @param paths path
     * @return fileload dto
     */
    Optional<LibFileLoadRespDto> handlerSelectedLibPaths(String paths);

    /**
     * get lib load status
     *
     * @return fileload dto
     */
    Optional<LibFileLoadRespDto> getLibsLoadStatus();

    /**
     * cancel loaded lib docid
     *
     * @param docId  docid
     */
    void cancelLoadLibs(String docId);

    /**
     * init lib template
     */
    void initLibLoadTemplate();

    /**
     *  syn old ver app lib manager data
     */
    void synOldVerAppLibManageData();

    /**
     * open the directory of a lib file
     *
     * @param filePath file path
     * @return boolean
     */
    boolean openDetailDir(String filePath);

    /**
     * get all loaded docids
     *
     * @return list
     */
    List<String> getAllLoadedDocIds();

    /**
     * get file size of a detail row
     *
     * @param docId docid
     * @return string
     */
    String getDetailRowFileSize(String docId);

    /**
     * whether a relation lib of the lib is missing
     *
     * @param docId docid
     * @return boolean
     */
    boolean hasMissingRelationLib(String docId);
}
