/*
 * Indexes mend-type content records in lists keyed by the record's own library id, its base
 * library version and its language. addPool and delPool act only on mend records, and getPool
 * never returns null. getListByBase finds the mends that match a base record's id, version and
 * language. One shared instance comes from getInstance through a lazily loaded holder class.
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

public class HdxMendDaoHandler extends BasePool<List<HdxContentDo>> implements HdxLibraryConstants {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(HdxMendDaoHandler.class);

    private HdxMendDaoHandler() {
    }

    public static HdxMendDaoHandler getInstance() {
        return HdxMendDaoHandlerHolder.INSTANCE;
    }

    @Override
    protected void createPool(String key) {
        // 标记方法无业务逻辑
    }

    public void addPool(HdxContentDo hdx) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "AddPool");
        if (!LIBTYPE_MEND.equals(hdx.getLibType())) {
            return;
        }
        // Unlike the extend index, the key starts with libId, not baseLibId.
        String key = getKey(hdx);
        List<HdxContentDo> hdxMendList = super.getPool(key);
        if (hdxMendList == null) {
            CodeCCUtils.INSTANCE.debugLog(LOG, "HdxMendDao addPool");
            hdxMendList = new ArrayList<>();
            super.addPool(key, hdxMendList);
        }
        hdxMendList.add(hdx);
    }

    public void delPool(HdxContentDo hdx) {
        if (!LIBTYPE_MEND.equals(hdx.getLibType())) {
            return;
        }
        String key = getKey(hdx);
        List<HdxContentDo> hdxList = super.getPool(key);
        if (hdxList == null) {
            CodeCCUtils.INSTANCE.debugLog(LOG, "HdxList isEmpty.");
            return;
        }
        // Removal goes by equals, so a separate object with the same identifying fields removes
        // the stored entry.
        hdxList.remove(hdx);
    }

    @Override
    public List<HdxContentDo> getPool(String key) {
        List<HdxContentDo> hdxList = super.getPool(key);
        if (hdxList == null) {
            CodeCCUtils.INSTANCE.debugLog(LOG, "HdxList isEmpty.");
            hdxList = new ArrayList<>();
        }
        return hdxList;
    }

    public String getKey(HdxContentDo hdx) {
        return hdx.getLibId() + KEY_POINT + hdx.getBaseLibV() + KEY_POINT + hdx.getLang();
    }

    public String getKey(String libId, String baseLibV, String lang) {
        return libId + KEY_POINT + baseLibV + KEY_POINT + lang;
    }

    public List<HdxContentDo> getListByBase(HdxContentDo hdx) {
        if (LIBTYPE_BASE.equals(hdx.getLibType())) {
            // Matches the base's libId to the mend's libId and the base's libV to the mend's
            // baseLibV. There is no extra lookup under an empty version here, and the copy keeps
            // the caller from changing the pooled list.
            return new ArrayList<>(this.getPool(getKey(hdx.getLibId(), hdx.getLibV(), hdx.getLang())));
        }
        return new ArrayList<>();
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * once.
     */
    private static class HdxMendDaoHandlerHolder {
        private static final HdxMendDaoHandler INSTANCE = new HdxMendDaoHandler();
    }
}
