package com.huawei.support.icslite.business.libmanage.service;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icslite.business.libmanage.dto.LibResponseDto;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * lib 管理服务类
 */
public interface HdxManageService {
    /**
     *  init db table
     */
    void createTb();

    /**
     * 添加lib
     *
     * @param file File
     */
    Optional<HdxContentDo> addHdx(File file);

    /**
     * 添加双击打开的lib
     *
     * @param file File
     */
    Optional<HdxContentDo> addDoubleClickHdx(File file);

    /**
     * find lib from dataMap using path
     *
     * @param hdx HdxContentDo
     * @return boolean
     */
    boolean findHdx(HdxContentDo hdx);

    /**
     * update lib
     *
     * @param hdxDoList List
     */
    void updateHdx(List<HdxContentDo> hdxDoList);

    /**
     * update lib
     *
     * @param hdxDo HdxContentDo
     */
    void updateHdx(HdxContentDo hdxDo);

    /**
     * 同时更新文件对应的product和docId关系的lib
     *
     * @param hdx       HdxContentDo
     * @param oldDocIds Set
     * @param isCurrent boolean
     */
    void updateHdx(HdxContentDo hdx, Set<String> oldDocIds, boolean isCurrent);

    /**
     * get file name
     *
     * @param docId String
     * @return String
     */
    String getFileName(String docId);

    /**
     * remove lib
     *
     * @param docId String
     */
    boolean del(String docId);

    /**
     * cancel lib load
     *
     * @param docId String
     */
    boolean cancelLibLoad(String docId);

    /**
     * remove lib
     *
     * @param docId String
     */
    HdxContentDo delReturnFail(String docId);

    /**
     * dellib data
     *
     * @param docId String
     * @return HdxContentDo
     */
    HdxContentDo delHdxLoadedData(String docId);

    /**
     * del lib oject
     *
     * @param docId String
     * @return HdxContentDo
     */
    HdxContentDo delHdxObject(String docId);

    /**
     * 获取lib
     *
     * @param docId String
     * @return HdxContentDo
     */
    HdxContentDo getHdx(String docId);

    /**
     * get lib by path
     *
     * @param path String
     * @return HdxContentDo
     */
    HdxContentDo getByPath(String path);

    /**
     *  get all libs
     * @param product product
     * @param libType libtype
     * @return Collection<LibResponseDto>
     */
    Collection<LibResponseDto> getAll(String product, String libType);

    /**
     * get lib size
     *
     * @return int
     */
    int hdxSize();

    /**
     * 获取Lib总数
     *
     * @param product String
     * @param libType String
     * @return int
     */
    int hdxSize(String product, String libType);

    /**
     * get olad lib size
     *
     * @return int
     */
    int oldSize();

    /**
     * 获取所有产品
     *
     * @param productMap Map
     */
    void getAllProduct(Map<String, Set<String>> productMap);

    /**
     * 分页查询所有lib
     *
     * @param fromIndex int
     * @param size int
     * @return List<HdxContentDo>
     */
    List<HdxContentDo> getHdxOldAll(int fromIndex, int size);

    /**
     * get all key (doc ids)
     *
     * @return  set
     */
    Set<String> getAllDocId();

    /**
     * 设置增量
     *
     * @param docId String
     * @param isUpdate boolean
     * @return boolean
     */
    boolean setUpdate(String docId, boolean isUpdate);

    /**
     * 更新校验结果
     *
     * @param docId String
     * @param verify String
     */
    void updateVerify(String docId, String verify);

    /**
     * 取出一个未校验的lib
     *
     * @return HdxContentDo
     */
    HdxContentDo getHdxByVerify();

    /**
     * 更新指定docId的校验结果
     *
     * @param docId String
     * @param verify String
     *
     */
    void updateAllVerify(String docId, String verify);

    /**
     * init lib pool
     */
    void initPool();

    /**
     *  set docid index progress
     * @param docId docid
     * @param indexProgress index pro
     * @return boolean
     */
    boolean setIndexProgress(String docId, String indexProgress);

    /**
     * 预处理ics lib文档 生成hdx lib
     *
     * @param docId String
     * @param filePath String
     */
    void preprocess(String docId, String filePath);
}
