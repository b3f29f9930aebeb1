package com.huawei.support.icscbb.hdx.common.content.service;

import com.huawei.support.icscbb.hdx.common.content.constant.HdxLibraryConstants;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * Hdx服务类接口
 *
 */
public interface HdxContentService extends HdxLibraryConstants {
    /**
     * 创建数据库表
     */
    void createTb();

    /**
     * 创建hdx文件路径抽象对象
     *
     * @param hdxFile hdx文件路径抽象对象
     * @return hdx文件路径抽象对象
     */
    HdxContentDo create(File hdxFile);

    /**
     * 是否能获取hdx文档
     *
     * @param hdx hdx内容
     * @return 是否能获取hdx文档
     */
    boolean findHdx(HdxContentDo hdx);

    /**
     * 检查hdx文件的属性
     *
     * @param hdx      hdx内容
     * @param filename 文件名
     * @return hdx文件的属性
     */
    boolean check(HdxContentDo hdx, String filename);

    /**
     * hdx文件属性检查
     *
     * @param hdx      hdx内容
     * @param filename hdx文件名
     * @return hdx文件属性
     */
    boolean checkAtr(HdxContentDo hdx, String filename);

    /**
     * 添加hdx文件信息
     *
     * @param hdx hdx文件内容
     * @return 添加是否成功
     */
    boolean add(HdxContentDo hdx);

    /**
     * 批量添加hdx文件对象
     *
     * @param hdxList hdx文件对象
     * @return 批量添加hdx文件对象
     */
    boolean addBatch(List<HdxContentDo> hdxList);

    /**
     * 更新hdx文件信息
     *
     * @param hdx hdx文件信息
     */
    void update(HdxContentDo hdx);

    /**
     * 获取当前hdx文件描述信息
     *
     * @param docId 文件名
     * @return hdx文档
     */
    HdxContentDo del(String docId);

    /**
     * 删除
     *
     * @return 删除是否成功
     */
    boolean delAll();

    /**
     * 获取当前hdx文档
     *
     * @param docId 文件名
     * @return hdx文档
     */
    HdxContentDo get(String docId);

    /**
     * 根据路径获取hdx文档
     *
     * @param filePath 路径
     * @return hdx文档
     */
    HdxContentDo getByPath(String filePath);

    /**
     * 根据起始索引和长度获取所有hdx文档信息
     *
     * @param start 起始索引
     * @param len   长度
     * @return hdx文档信息
     */
    List<HdxContentDo> getAllOld(int start, int len);

    /**
     * 获取hdx文档总数
     *
     * @return hdx文档总数
     */
    int size();

    /**
     * 获取old文件大小
     *
     * @return hdx文档总数
     */
    int oldSize();

    /**
     * 获取文档主键
     *
     * @return 主键
     */
    Set<String> getAllDocId();

    /**
     * 根据对象获取所有文档信息
     *
     * @param productType  产品类型
     * @param productVer   产品版本
     * @return 所有文档信息
     */
    List<HdxContentDo> getAll(String productType, String productVer);

    /**
     * 是否更新
     *
     * @param filename 文件名
     * @param isUpdate 是否更新
     * @return 是否更新
     */
    boolean setUpdate(String filename, boolean isUpdate);
}
