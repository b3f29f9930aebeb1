/*
 * Declares the ICS content operations: table setup, building an item from a profile file, adding,
 * deleting and looking up items, counting and listing them per product, and updating the verify,
 * update and hdx values. Extending IcsLibraryConstants gives every implementation the library
 * constants.
 */
package com.huawei.support.icscbb.hwics.common.content.service;

import com.huawei.support.icscbb.hwics.common.content.constant.IcsLibraryConstants;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;
import com.huawei.support.icscbb.util.libentity.dto.IcsContentQueryDto;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IcsContentService extends IcsLibraryConstants {
    void createTb();

    IcsContentDo create(File profile);

    boolean add(IcsContentDo icsContentDo);

    boolean addBatch(List<IcsContentDo> icsContentDoList);

    boolean findIcs(IcsBaseDo icsBaseDo);

    boolean del(String docId);

    boolean delAll();

    IcsContentDo get(String docId);

    IcsContentDo getByPath(String filePath);

    List<IcsContentDo> getByProjectid(String projectid, String lang);

    List<IcsContentDo> getByProjectidAndVer(String projectid, String productVer, String lang);

    List<IcsContentDo> getAll(String productName, String productVer);

    /**
     * Paged variant with a start offset and length, alongside the product-filtered getAll.
     */
    List<IcsContentDo> getOldAll(int start, int len);

    int icsSize(String productName, String productVer);

    int icsOldSize();

    /**
     * Fills the caller's map with product names mapped to sets of their versions instead of
     * returning a new map.
     */
    void getAllProduct(Map<String, Set<String>> map);

    Set<String> getAllDocId();

    boolean checkAtr(IcsContentDo icsContentDo, String fileName);

    List<IcsContentDo> getList(IcsContentQueryDto icsContentQueryDto);

    boolean setUpdate(String docId, boolean bUpdate);

    void updateVerify(String docId, String verify);

    IcsContentDo getByVerify(String verify);

    void updateAllVerify(String oldVerify, String newVerify);

    List<IcsContentDo> getIcsList(List<IcsContentDo> icsContentDoList);

    boolean setProfileHdxProp(String docId, String value);
}
