/*
 * Keeps an in-memory index of extend-type content records, grouping them into lists under a key
 * built from base library id, base library version and language. Records enter through addPool and
 * leave through delPool, and both ignore any other library type. getListByBase then reads the
 * index from the side of a base record. All callers share one instance from getInstance, and the
 * lists stored in the pool are the same objects that getPool later returns.
 */
package com.huawei.support.icscbb.hdx.common.content.dao;

import com.huawei.support.icscbb.hdx.common.content.constant.HdxLibraryConstants;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.pool.BasePool;

import java.util.ArrayList;
import java.util.List;

public class HdxExtendDaoHandler extends BasePool<List<HdxContentDo>> implements HdxLibraryConstants {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(HdxExtendDaoHandler.class);

    /**
     * Private, so instances come only from getInstance.
     */
    private HdxExtendDaoHandler() {
    }

    public static HdxExtendDaoHandler getInstance() {
        return HdxExtendDaoHandlerHolder.INSTANCE;
    }

    @Override
    protected void createPool(String key) {
        // 标记方法无业务逻辑
    }

    public void addPool(HdxContentDo hdx) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "AddPool");
        if (!LIBTYPE_EXTEND.equals(hdx.getLibType())) {
            CodeCCUtils.INSTANCE.debugLog(LOG, "Pool is false or libType is not 2");
            return;
        }
        String key = getKey(hdx);
        // The first record for a key creates and registers its list, and later ones append to that
        // same list, so duplicate records are kept.
        List<HdxContentDo> hdxExtendList = super.getPool(key);
        if (hdxExtendList == null) {
            CodeCCUtils.INSTANCE.debugLog(LOG, "HdxExtendDao addPool");
            hdxExtendList = new ArrayList<>();
            super.addPool(key, hdxExtendList);
        }
        hdxExtendList.add(hdx);
    }


    public void delPool(HdxContentDo hdx) {
        if (!LIBTYPE_EXTEND.equals(hdx.getLibType())) {
            return;
        }
        String key = getKey(hdx);
        List<HdxContentDo> hdxList = super.getPool(key);
        if (hdxList != null) {
            // Removes the first element equal under HdxContentDo.equals, not by identity; a list
            // left empty stays in the pool.
            hdxList.remove(hdx);
        }
    }

    @Override
    public List<HdxContentDo> getPool(String key) {
        List<HdxContentDo> hdxList = super.getPool(key);
        if (hdxList == null) {
            CodeCCUtils.INSTANCE.debugLog(LOG, "HdxList isEmpty.");
            // This empty list is not stored, so adding to it changes nothing in the pool.
            return new ArrayList<>();
        }
        return hdxList;
    }

    public String getKey(HdxContentDo hdx) {
        return hdx.getBaseLibId() + KEY_POINT + hdx.getBaseLibV() + KEY_POINT + hdx.getLang();
    }

    public String getKey(String baseLibId, String baseLibV, String lang) {
        return baseLibId + KEY_POINT + baseLibV + KEY_POINT + lang;
    }

    public List<HdxContentDo> getListByBase(HdxContentDo hdx) {
        if (LIBTYPE_BASE.equals(hdx.getLibType())) {
            List<HdxContentDo> hdxList = new ArrayList<>(this.getPool(getKey(hdx.getLibId(), hdx.getLibV(), hdx.getLang())));
            // Also picks up extensions filed under an empty version. For example, libId A, libV 1
            // and lang en read keys A,1,en and A,,en joined by KEY_POINT, merged into one new
            // list.
            hdxList.addAll(this.getPool(getKey(hdx.getLibId(), "", hdx.getLang())));
            return hdxList;
        }
        return new ArrayList<>();
    }

    private static class HdxExtendDaoHandlerHolder {
        private static final HdxExtendDaoHandler INSTANCE = new HdxExtendDaoHandler();
    }
}
