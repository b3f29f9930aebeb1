/*
 * Declares the service operations for version-relation products: table setup, preparing a batch
 * against a shared base object, storing that batch with a success flag, and deletion by document
 * id.
 */
package com.huawei.support.icscbb.hwics.common.icsversionrelation.service;

import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationProductDo;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;

import java.util.List;

/**
 * 版本关系产品定义接口
 *
 */
public interface IcsVersionRelationProductService {

    void createTb();

    void create(List<IcsVersionRelationProductDo> icsVersionRelationProductDoList, IcsBaseDo icsBaseDo);

    boolean add(List<IcsVersionRelationProductDo> icsVersionRelationProductDoList, IcsBaseDo icsBaseDo);

    boolean del(String docid);
}
