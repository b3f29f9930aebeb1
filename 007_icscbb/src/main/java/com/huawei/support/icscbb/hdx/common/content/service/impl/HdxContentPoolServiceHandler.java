/*
 * Keeps a single in-memory pool of HDX records keyed by docId and backed by a database table that
 * is reached through HdxContentMapper and HdxContentDaoHandler. Single adds and deletes change the
 * database first and then, on success, mirror the record into this pool and into the base, mend
 * and extend pools, through addToPools and removeFromPools. initPool fills all four pools from the
 * table in pages. The product, size and relation queries read the pools, and objectMap is held
 * under synchronization while it is streamed. Argument checks go through HdxContentServiceHelper,
 * which logs and returns null or an empty list when an argument is null, blank or empty.
 */
package com.huawei.support.icscbb.hdx.common.content.service.impl;

import com.huawei.support.icscbb.hdx.common.content.constant.HdxLibraryConstants;
import com.huawei.support.icscbb.hdx.common.content.dao.HdxBaseDaoHandler;
import com.huawei.support.icscbb.hdx.common.content.dao.HdxContentDaoHandler;
import com.huawei.support.icscbb.hdx.common.content.dao.HdxExtendDaoHandler;
import com.huawei.support.icscbb.hdx.common.content.dao.HdxMendDaoHandler;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.mapper.HdxContentMapper;
import com.huawei.support.icscbb.hdx.common.content.service.HdxContentService;
import com.huawei.support.icscbb.hdx.common.content.service.HdxLibService;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icscbb.util.libentity.dto.LibEntityDo;
import com.huawei.support.icscbb.util.pool.LibEntityPool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * 内存文件池初始化
 *
 */
@SuppressWarnings({"PMD.ExcessivePublicCount", "PMD.GodClass"})
public class HdxContentPoolServiceHandler extends LibEntityPool<HdxContentDo> implements HdxContentService,
    HdxLibService, HdxLibraryConstants {

    /**
     * LOG
     */
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(HdxContentPoolServiceHandler.class);

    /**
     * HDX_CONTENT_MAPPER
     */
    private static final HdxContentMapper HDX_CONTENT_MAPPER =
        DbMapperUtils.getMapper(HdxContentMapper.class);

    /**
     * HDX_IS_NULL
     */
    private static final String HDX_IS_NULL = "Hdx is null.";

    /**
     * DOC_ID_IS_NULL
     */
    private static final String DOC_ID_IS_NULL = "DocId is null.";

    /**
     * 构造方法私有，避免外部创建实例
     */
    private HdxContentPoolServiceHandler() {
        // Do nothing
    }

    /**
     * HdxContentPoolServiceHandlerHolder
     */
    private static class HdxContentPoolServiceHandlerHolder {
        /**
         * INSTANCE
         */
        private static final HdxContentPoolServiceHandler INSTANCE =
            new HdxContentPoolServiceHandler();
    }

    /**
     * 静态方法获取唯一实例
     *
     * @return HdxContentPoolServiceHandler
     */
    public static HdxContentPoolServiceHandler getInstance() {
        // The holder class is initialised on the first call only, and the JVM's class
        // initialisation guarantees that exactly one instance is built, with no explicit locking.
        return HdxContentPoolServiceHandlerHolder.INSTANCE;
    }

    /**
     * 替换池
     *
     * @param hdx HdxContentDo
     */
    private void addToPools(final HdxContentDo hdx) {
        // The same record is indexed by docId here and by relation in the three handler pools;
        // removeFromPools must mirror this set of pools, or stale relations stay behind.
        super.addPool(hdx.getDocId(), hdx);
        HdxBaseDaoHandler.getInstance().addPool(hdx);
        HdxMendDaoHandler.getInstance().addPool(hdx);
        HdxExtendDaoHandler.getInstance().addPool(hdx);
    }

    /**
     * 从池子中删除Hdx文件
     *
     * @param hdx HdxContentDo
     */
    private void removeFromPools(final HdxContentDo hdx) {
        // The record is removed under the same docId and from the same three pools that addToPools
        // filled.
        super.delPool(hdx.getDocId());
        HdxBaseDaoHandler.getInstance().delPool(hdx);
        HdxMendDaoHandler.getInstance().delPool(hdx);
        HdxExtendDaoHandler.getInstance().delPool(hdx);
    }

    /**
     * 初始化池
     */
    public void initPool() {
        // Rows are loaded in pages of 1000 using ceiling division, e.g. 2500 rows give 3 pages at
        // offsets 0, 1000 and 2000; 0 rows run no query. Every loaded row is marked in use, as
        // the ICS pool does.
        CodeCCUtils.INSTANCE.debugLog(LOG, "InitPool");
        // hdx文件个数
        final int hdxSize = HdxContentDaoHandler.getInstance().hdxSize(HDX_CONTENT_MAPPER);
        // 每次查询的条数
        final int stepIndex = 1000;
        // 根据总数计算分批查询次数
        IntStream.range(0, (hdxSize + stepIndex - 1) / stepIndex)
            .map(i -> i * stepIndex)
            .forEach(hdxMinIndex -> HdxContentDaoHandler.getInstance()
                .getAll(HDX_CONTENT_MAPPER, hdxMinIndex, stepIndex).forEach(hdx -> {
                    // bUse must be true before pooling, because size, getAll and getAllProduct
                    // count only entries whose bUse is set.
                    hdx.setbUse(true);
                    addToPools(hdx);
                }));
    }

    /**
     * 建立池子子类对象
     *
     * @param key docID
     */
    @Override
    protected void createPool(String key) {
        // Loads one row by key into this pool only, leaving the base, mend and extend pools
        // unchanged; when the DAO returns null, the helper logs HDX_IS_NULL and nothing is added.
        HdxContentDo hdxContentDo = HdxContentDaoHandler.getInstance().get(HDX_CONTENT_MAPPER, key);
        HdxContentServiceHelper.safeCheck(hdxContentDo, HDX_IS_NULL, hdx -> {
            super.addPool(key, hdx);
            return null;
        });
    }

    /**
     * 创建数据库表
     */
    @Override
    public void createTb() {
        HdxContentDaoHandler.getInstance().createTb(HDX_CONTENT_MAPPER);
    }

    /**
     * 创建hdx文件句柄
     *
     * @param hdxFile HDX文件
     * @return hdx文件句柄
     */
    @Override
    public HdxContentDo create(final File hdxFile) {
        return HdxContentDaoHandler.getInstance().createHdxDo(hdxFile);
    }

    /**
     * 是否能找到过去的HDX文件
     *
     * @param hdx 文件抽象
     * @return 是否能找到过去的HDX文件
     */
    @Override
    public boolean findHdx(HdxContentDo hdx) {
        // The pool is checked first under the id built by createId, and the database is queried
        // only when the pool has no entry, because || short-circuits.
        return Objects.nonNull(super.getPool(HdxContentDaoHandler.getInstance()
            .createId(hdx))) || HdxContentDaoHandler.getInstance().findHdx(HDX_CONTENT_MAPPER, hdx);
    }

    /**
     * 检查HDX文件的合法性
     *
     * @param hdx      HdxContentDo
     * @param fileName 文件名
     * @return HDX文件的合法性
     */
    @Override
    public boolean check(final HdxContentDo hdx, final String fileName) {
        // Returns true only when the attribute check passes and no copy exists in the pool or the
        // table; a duplicate is logged as an error.
        if (!checkAtr(hdx, fileName)) {
            return false;
        }
        if (findHdx(hdx)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "The project has the same HDX properties file,which is:{0}",
                fileName);
            return false;
        }

        return true;
    }

    /**
     * HDX文件属性检验
     *
     * @param hdx      HdxContentDo
     * @param fileName 文件名
     * @return HDX文件属性
     */
    @Override
    public boolean checkAtr(HdxContentDo hdx, String fileName) {
        return HdxContentDaoHandler.getInstance().check(HDX_CONTENT_MAPPER, hdx, fileName);
    }

    /**
     * 添加句柄到池中或者数据库中
     *
     * @param hdx HDX内容系笔记
     * @return 标识
     */
    @Override
    public boolean add(final HdxContentDo hdx) {
        // The database insert runs first, and the pools are touched only when it reports success,
        // so a failed insert leaves memory unchanged.
        Boolean result = HdxContentServiceHelper.safeCheck(hdx, HDX_IS_NULL, param -> {
            if (!HdxContentDaoHandler.getInstance().add(HDX_CONTENT_MAPPER, param)) {
                return false;
            }
            addToPools(param);
            return true;
        });
        // safeCheck yields null for a null hdx, and this guard turns that into false instead of an
        // unboxing exception.
        return result != null && result;
    }

    /**
     * 批量添加hdx文件抽象
     *
     * @param hdxContentDoList hdx文件抽象
     * @return 批量添加hdx文件抽象
     */
    @Override
    public boolean addBatch(final List<HdxContentDo> hdxContentDoList) {
        // Writes only to the database; this method does not touch the pools.
        return HdxContentDaoHandler.getInstance().addBatch(HDX_CONTENT_MAPPER, hdxContentDoList);
    }

    /**
     * 更新对象HDX文件信息
     *
     * @param hdxContentDo HdxContentDo
     */
    @Override
    public void update(final HdxContentDo hdxContentDo) {
        HdxContentServiceHelper.safeCheck(hdxContentDo, HDX_IS_NULL, hdx -> {
            CodeCCUtils.INSTANCE.debugLog(LOG, "update: {0}", hdx.getDocId());
            // Only the database row is updated; this method makes no pool call.
            HdxContentDaoHandler.getInstance().updateState(HDX_CONTENT_MAPPER, hdx);
            return null;
        });
    }

    /**
     * 根据verify得到对象HDX文件信息
     *
     * @param verify 标识
     * @return HDX文件抽象
     */
    @Override
    public HdxContentDo getByVerify(String verify) {
        // A blank verify returns null without a query; the lookup goes to the database, not the
        // pool.
        return HdxContentServiceHelper.safeCheck(verify,
            "Verify is empty.",
            v -> HdxContentDaoHandler.getInstance().getByVerify(HDX_CONTENT_MAPPER, v));
    }

    /**
     * 使用新标识更新所有数据中库的verify
     *
     * @param oldVerify 旧标识
     * @param newVerify 新标识
     */
    @Override
    public void updateAllVerify(String oldVerify, String newVerify) {
        // The nested checks run the update only when both values are non-blank; only database rows
        // are changed here, and no pool entry is touched.
        HdxContentServiceHelper.safeCheck(oldVerify,
            "OldVerify is empty.",
            v1 -> HdxContentServiceHelper.safeCheck(newVerify,
                "NewVerify is empty.",
                v2 -> {
                    HdxContentDaoHandler.getInstance().updateAllVerify(HDX_CONTENT_MAPPER, v1, v2);
                    return null;
                }));
    }



    /**
     * 获取HDX文件信息列表
     *
     * @param hdxContentDoList HDX文件抽象对象
     * @return HDX文件内容抽象
     */
    @Override
    public List<HdxContentDo> getHdxList(final List<HdxContentDo> hdxContentDoList) {
        // An empty or null list returns a new empty list without querying.
        return HdxContentServiceHelper.safeCheckList(hdxContentDoList, "HdxContentDoList is empty.",
            list -> HdxContentDaoHandler.getInstance().getHdxList(HDX_CONTENT_MAPPER, list));
    }

    /**
     * 删除hdx文件
     *
     * @param docId hdx数据库ID
     * @return HdxContentDo
     */
    @Override
    public HdxContentDo del(final String docId) {
        // Logging happens before validation, so a null docId is logged here too.
        CodeCCUtils.INSTANCE.debugLog(LOG, "Del, docId: {0}", docId);
        return HdxContentServiceHelper.safeCheck(docId, DOC_ID_IS_NULL, id -> {
            // 删除
            HdxContentDo hdxContentDo = HdxContentDaoHandler.getInstance().del(HDX_CONTENT_MAPPER, id);
            // The database delete returns the removed row, and that object is used to clear the
            // pools; when it returns null, the pools are left as they are and null is returned.
            return HdxContentServiceHelper.safeCheck(hdxContentDo, HDX_IS_NULL, hdx -> {
                removeFromPools(hdx);
                return hdx;
            });
        });
    }

    /**
     * 删除全部hdx文件
     *
     * @return 标识
     */
    @Override
    public boolean delAll() {
        // Clears only the database; the pools keep their entries.
        return HdxContentDaoHandler.getInstance().delAll(HDX_CONTENT_MAPPER);
    }

    /**
     * 通过docid查询获得hdx文件信息
     *
     * @param docId docid
     * @return HDX文件信息
     */
    @Override
    public HdxContentDo get(final String docId) {
        // Reads memory only; a docId missing from the pool gives null, with no database lookup.
        return HdxContentServiceHelper.safeCheck(docId, DOC_ID_IS_NULL, id -> super.getPool(id));
    }

    /**
     * 查询获得hdx文件信息
     *
     * @param filePath zip文件路径
     * @return HDX文件信息
     */
    @Override
    public HdxContentDo getByPath(final String filePath) {
        // The path lookup goes straight to the database.
        return HdxContentServiceHelper.safeCheck(filePath, "ZipFilePath is empty.",
            path -> HdxContentDaoHandler.getInstance().getByPath(HDX_CONTENT_MAPPER, path));
    }

    /**
     * 获取所有数据库数据
     *
     * @param start 开始行
     * @param len   行数
     * @return 所有数据库数据
     */
    @Override
    public List<HdxContentDo> getAllOld(final int start, final int len) {
        return super.getAllOldPool(start, len);
    }

    /**
     * 获取hdx文件个数
     *
     * @return hdx文件个数
     */
    @Override
    public int size() {
        return poolSize();
    }

    /**
     * 获取hdx文件个数
     *
     * @param productType 产品类
     * @param productV     产品版本
     * @return hdx文件个数
     */
    @Override
    public int size(String productType, String productV) {
        // Locked on objectMap so the count is not taken while entries change. A blank filter
        // matches anything: with productType "" and productV "V1", every in-use record whose
        // version equals "V1" exactly, case-sensitively, is counted, whatever its product.
        synchronized (objectMap) {
            return (int) objectMap.values()
                .stream()
                .filter(LibEntityDo::isbUse)
                .filter(hdx -> StringUtils.isBlank(productType) || Strings.CS.equals(hdx.getProductName(), productType))
                .filter(hdx -> StringUtils.isBlank(productV) || Strings.CS.equals(hdx.getProductV(), productV))
                .count();
        }
    }

    /**
     * 获得之前的hdx文件信息哦个数
     *
     * @return 之前的hdx文件信息个数
     */
    @Override
    public int oldSize() {
        return super.poolOldSize();
    }

    /**
     * 拿到所有docId
     *
     * @return docId
     */
    @Override
    public Set<String> getAllDocId() {
        // Copying into a HashSet drops duplicate ids and gives the caller a set it can change.
        return new HashSet<>(HdxContentDaoHandler.getInstance().getAllDocId(HDX_CONTENT_MAPPER));
    }

    /**
     * 根据补丁Hdx文件找到基础Hdx文件
     *
     * @param hdx 补丁Hdx文件
     * @return 基础Hdx文件
     */
    @Override
    public HdxContentDo getBaseByMend(HdxContentDo hdx) {
        return HdxContentServiceHelper.safeCheck(hdx, HDX_IS_NULL,
            h -> HdxBaseDaoHandler.getInstance().getByMend(h));
    }

    /**
     * 根据文档id得到基础Hdx文件
     *
     * @param docId 文档id
     * @return 基础Hdx文件
     */
    @Override
    public HdxContentDo getBaseByMend(String docId) {
        // The docId is resolved through the pool; if it is absent there, get returns null and the
        // inner overload logs HDX_IS_NULL and returns null.
        return HdxContentServiceHelper.safeCheck(docId, DOC_ID_IS_NULL, id -> getBaseByMend(get(id)));
    }

    /**
     * 获取当前Hdx文件的扩展
     * 不只需要该库
     *
     * @param hdx 当前Hdx文件
     * @return 扩展Hdx文件
     */
    @Override
    public List<HdxContentDo> getBaseByExtend(HdxContentDo hdx) {
        // Wrapping the result in a new ArrayList lets callers change the list without changing the
        // collection the handler returned.
        return HdxContentServiceHelper.safeCheckList(hdx, HDX_IS_NULL, h ->
            new ArrayList<>(HdxBaseDaoHandler.getInstance().getByExtend(h))
        );
    }

    /**
     * 根据文档id获取当前Hdx文件的扩展
     * 不只需要该库
     *
     * @param docId 该Hdx文件id
     * @return 扩展Hdx文件
     */
    @Override
    public List<HdxContentDo> getBaseByExtend(String docId) {
        // A docId missing from the pool gives null from get, and the inner overload then returns
        // an empty list.
        return HdxContentServiceHelper.safeCheckList(docId, DOC_ID_IS_NULL, id -> getBaseByExtend(get(id)));
    }

    /**
     * 根据基础Hdx获取补丁列表
     *
     * @param hdx 基础Hdx
     * @return 补丁Hdx提
     */
    @Override
    public List<HdxContentDo> getMendList(HdxContentDo hdx) {
        return HdxContentServiceHelper.safeCheckList(hdx, HDX_IS_NULL, h -> new ArrayList<>(
            HdxMendDaoHandler.getInstance().getListByBase(h)));
    }

    /**
     * 根据基础Hdx获取扩展Hdx列表
     *
     * @param hdx 基础Hdx
     * @return 扩展Hdx
     */
    @Override
    public List<HdxContentDo> getExtendList(HdxContentDo hdx) {
        return HdxContentServiceHelper.safeCheckList(hdx, HDX_IS_NULL, h -> new ArrayList<>(
            HdxExtendDaoHandler.getInstance().getListByBase(h)));
    }

    /**
     * 根据对象获取所有文档信息
     *
     * @param productType 产品类型
     * @param productV 产品版本
     * @return 所有文档信息
     */
    @Override
    public List<HdxContentDo> getAll(String productType, String productV) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetAll, productType: {0}, productVer: {1}", productType, productV);
        synchronized (objectMap) {
            // Besides being in use and matching the product filters, a record's docId must start
            // with DOC, compared case-insensitively; a null docId never matches. A new list is
            // returned on every call.
            return objectMap.values()
                .stream()
                .filter(hdx -> Strings.CI.startsWith(hdx.getDocId(), DOC))
                .filter(LibEntityDo::isbUse)
                .filter(hdx -> StringUtils.isBlank(productType) || Strings.CS.equals(hdx.getProductName(), productType))
                .filter(hdx -> StringUtils.isBlank(productV) || Strings.CS.equals(hdx.getProductV(), productV))
                .collect(Collectors.toList());
        }
    }

    /**
     * 是否更新
     *
     * @param docId 文件名
     * @param isUpdate 是否更新
     * @return 是否更新
     */
    @Override
    public boolean setUpdate(final String docId, final boolean isUpdate) {
        // Returns true only when docId is non-blank and present in the pool; the flag is set on
        // the pooled object only and is not written to the database. Boolean.TRUE.equals turns a
        // null result from an invalid docId into false.
        return Boolean.TRUE.equals(HdxContentServiceHelper.safeCheck(docId, "DocId is empty.",
            id -> {
                final HdxContentDo hdxContentDo = getPool(id);
                return HdxContentServiceHelper.safeCheck(hdxContentDo, "HdxContentDo is null",
                    hdx -> {
                        hdx.setbUpdate(isUpdate);
                        return true;
                    }) != null;
            }));
    }

    /**
     * 获取所有产品
     *
     * @param product 产品所有对象
     */
    @Override
    public void getAllProduct(Map<String, Set<String>> product) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetAllProduct");
        synchronized (objectMap) {
            // Adds to the caller's map instead of replacing it, grouping versions under each
            // product name; LinkedHashSet drops repeated versions and keeps the order in which
            // they were first met.
            objectMap.values()
                .stream()
                .filter(LibEntityDo::isbUse)
                .forEach(hdx -> product.computeIfAbsent(hdx.getProductName(), k -> new LinkedHashSet<>())
                    .add(hdx.getProductV()));
        }
    }

    /**
     * 更新标识
     *
     * @param docId docId
     * @param verify 更新标识
     */
    @Override
    public void updateVerify(String docId, String verify) {
        HdxContentServiceHelper.safeCheck(docId, "DocId is empty.", id ->
            HdxContentServiceHelper.safeCheck(verify, "Verify is empty.", v -> {
                HdxContentDo hdxContentDo = getPool(id);
                return HdxContentServiceHelper.safeCheck(hdxContentDo, HDX_IS_NULL, hdx -> {
                    // The pooled object is changed before the database row; a docId missing from
                    // the pool updates neither.
                    hdx.setVerify(v);
                    HdxContentDaoHandler.getInstance().updateVerify(HDX_CONTENT_MAPPER, id, v);
                    return null;
                });
            })
        );
    }

    /**
     * 通过HdxContent得到数据库已有版本
     *
     * @param hdx HdxContentDo
     * @return 获取信息
     */
    public List<HdxContentDo> getByLibIdAndLibVerAndLang(HdxContentDo hdx) {
        // Queries the database; a null hdx returns an empty list.
        return HdxContentServiceHelper.safeCheckList(hdx, HDX_IS_NULL, h ->
            HdxContentDaoHandler.getInstance().getByLibIdAndLibVerAndLang(HDX_CONTENT_MAPPER, h)
        );
    }
}
