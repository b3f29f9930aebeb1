package com.huawei.support.icslite.business.libmanage.service;

import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icslite.business.ics.content.dto.IcsContentDto;
import com.huawei.support.icslite.business.libmanage.constant.LibManageContants;
import com.huawei.support.icslite.business.libmanage.dto.LibResponseDto;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * lib manage 服务类
 */
public interface IcsManageService extends LibManageContants {
    /**
     *
     * create table
     *
     */
    void createTb();

    /**
     * add lib
     *
     * @param file file
     * @return optional
     */
    Optional<IcsContentDo> addIcs(File file);

    /**
     * add doubleclick lib
     *
     * @param file file
     * @return optional
     */
    Optional<IcsContentDo> addDoubleClickIcs(File file);

    /**
     * find ics lib using path
     *
     * @param ics IcsContentDo
     * @return boolean
     */
    boolean findIcs(IcsContentDo ics);

    /**
     * get file name by docid
     *
     * @param docId String
     * @return String
     */
    String getFileName(String docId);

    /**
     * del ics lib
     *
     * @param docId String
     * @return boolean
     */
    boolean del(String docId);

    /**
     * del lib
     *
     * @param docId String
     * @return  ics dto
     */
    IcsContentDto delReturnFail(String docId);

    /**
     * delete lib
     *
     * @param docId String
     * @return IcsContentDto
     */
    IcsContentDto delIcsLoadedData(String docId);

    /**
     * delete ics lib object
     *
     * @param docId String
     * @return IcsContentDto
     */
    IcsContentDto delIcsObject(String docId);

    /**
     * return ics lib
     *
     * @param docId String
     * @return IcsContentDto
     */
    IcsContentDto getIcs(String docId);

    /**
     * get all libs
     *
     * @param product product
     * @param libType libtype
     * @return list
     */
    Collection<LibResponseDto> getAll(String product, String libType);

    /**
     * get cs all libs size
     *
     * @param product product
     * @param libType liytype
     * @return int
     */
    int icsSize(String product, String libType);

    /**
     * get lib ols sie
     *
     * @return int
     */
    int icsOldSize();

    /**
     * get all product Map
     *
     * @param productMap map
     */
    void getAllProduct(Map<String, Set<String>> productMap);

    /**
     * 获取所有lib的docId集合
     *
     * @return Set
     */
    Set<String> getAllDocId();

    /**
     * docIdRelation 增量更新
     *
     * @param docId String
     */
    void updateVersionrelation(Set<String> docId);

    /**
     * docIdRelation 增量更新
     *
     * @param ics IcsContentDto
     */
    void updateVersionrelation(IcsContentDto ics);

    /**
     * 更新全量库时，重新建立与版本的关系
     *
     * @param docId String
     * @param products Set
     */
    void getDocIdFromVersionrelation(String docId, Set<String> products);

    /**
     *  获取某个lib
     *
     * @param product String
     * @param libTypeId String
     * @param startBy String
     * @return List<String>
     */
    List<String> getDocIdFromVersionrelation(String product, String libTypeId, String startBy);

    /**
     * 获取旧ics目录的所有lib
     *
     * @param fromIndex index
     * @param size      size
     * @return List
     */
    List<IcsContentDo> getIcsOldAll(int fromIndex, int size);

    /**
     * 设置增量
     *
     * @param docId docId
     * @param needReindex 是否重新更新
     * @return boolean
     */
    boolean setUpdate(String docId, boolean needReindex);

    /**
     * get ics each by path
     *
     * @param path path
     * @return IcsContentDo
     */
    IcsContentDo getByPath(String path);

    /**
     * 取出一个未校验的lib
     *
     * @return IcsContentDo
     */
    IcsContentDo getIcsByVerify();

    /**
     * 更新校验结果
     *
     * @param docId docId
     * @param verify verify result
     */
    void updateVerify(String docId, String verify);

    /**
     * 更新某个docId的验证结果
     *
     * @param docId docId
     * @param verify verify result
     */
    void updateAllVerify(String docId, String verify);

    /**
     * init lib pool
     */
    void initPool();

    /**
     * get ics lib
     *
     * @param docId docid
     * @return IcsContentDo
     */
    IcsContentDo getIcsDo(String docId);

    /**
     * set docid pross
     *
     * @param docId docid
     * @param indexProgress pross
     * @return boolean
     */
    boolean setIndexProgress(String docId, String indexProgress);

    /**
     *  set relation hdx and ics lib
     *
     * @param icsDocId icsdocid
     * @param hdxDocId hdxdocid
     * @return boolean
     */
    boolean setIcsLibHdx(String icsDocId, String hdxDocId);

    /**
     * 预处理ics lib文档 生成hdx lib
     *
     * @param docId String
     * @param filePath String
     */
    void preprocess(String docId, String filePath);
}
