package com.huawei.support.icscbb.hdx.common.content.dao;

import com.huawei.support.icscbb.hdx.common.content.constant.HdxLibraryConstants;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.pool.BasePool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

/**
 * Base library pool operation
 */
public class HdxBaseDaoHandler extends BasePool<Map<String, HdxContentDo>> implements HdxLibraryConstants {
    /**
     * Every message of this class goes through CodeCCUtils at debug level; nothing here logs at
     * error level.
     */
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(HdxBaseDaoHandler.class);

    /**
     * Constructor method
     */
    private HdxBaseDaoHandler() {
    }

    /**
     * singleton pattern
     *
     * @return HdxBaseDaoHandler
     */
    public static HdxBaseDaoHandler getInstance() {
        return HdxBaseDaoHandlerHolder.INSTANCE;
    }

    /**
     * Left empty because addPool builds the inner map itself the first time a key is seen.
     */
    @Override
    protected void createPool(String key) {
    }

    /**
     * Adds the object to the base library pool
     *
     * @param hdx object to add
     */
    public void addPool(HdxContentDo hdx) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "AddPool");
        // Only the base library can be kept
        if (!LIBTYPE_BASE.equals(hdx.getLibType())) {
            return;
        }
        // The outer key is libId + "_" + lang, e.g. libId "L1" and lang "en" give "L1_en"; the
        // inner key is libV.
        String key = getKey(hdx);
        // This must call super.getPool and not the override, which hands back a detached empty map
        // that would lose the put.
        Map<String, HdxContentDo> baseMap = super.getPool(key);
        if (baseMap == null) {
            CodeCCUtils.INSTANCE.debugLog(LOG, "HdxBaseDao addPool");
            baseMap = new HashMap<>();
            super.addPool(key, baseMap);
        }
        // Adding a second object with the same libId, lang and libV replaces the earlier one.
        baseMap.put(getSecondKey(hdx), hdx);
    }

    /**
     * Delete objects
     *
     * @param hdx object to delete
     */
    public void delPool(HdxContentDo hdx) {
        // Only the base library operation is performed
        if (!LIBTYPE_BASE.equals(hdx.getLibType())) {
            return;
        }
        // This removes every base version stored under this libId and lang, not only this object's
        // libV.
        super.delPool(getKey(hdx));
    }

    /**
     * Get all objects
     *
     * @param libId   library id
     * @param lang language
     * @return List&lt;HdxContentDo&gt; Indicates the object list
     */
    private List<HdxContentDo> getAll(String libId, String lang) {
        // The override never returns null, so an unknown key gives an empty list. The order
        // follows the inner HashMap.
        return new ArrayList<>(getPool(getKey(libId, lang)).values());
    }

    /**
     * Get an object
     *
     * @param libId   library id
     * @param libV    library v
     * @param lang language
     * @return HdxContentDo
     */
    private HdxContentDo getOne(String libId, String libV, String lang) {
        Map<String, HdxContentDo> baseMap = getPool(getKey(libId, lang));
        if (MapUtils.isEmpty(baseMap)) {
            CodeCCUtils.INSTANCE.debugLog(LOG, "BaseMap isEmpty.");
            return null;
        }
        // Returns null when the libId and lang are known but the libV is not.
        return baseMap.get(libV);
    }

    /**
     * Map pool is obtained
     *
     * @param baseLibId base library id
     */
    @Override
    public Map<String, HdxContentDo> getPool(String baseLibId) {
        // A missing or empty entry gives a new LinkedHashMap that is not put into the pool, so
        // writes to it are not stored.
        Map<String, HdxContentDo> baseMap = super.getPool(baseLibId);
        if (MapUtils.isEmpty(baseMap)) {
            CodeCCUtils.INSTANCE.debugLog(LOG, "BaseMap is null");
            return new LinkedHashMap<>();
        }
        return baseMap;
    }

    /**
     * Get the key
     *
     * @param libId   libId
     * @param lang lang
     * @return String
     */
    private String getKey(String libId, String lang) {
        // Must build the same format as getKey(HdxContentDo), or lookups will miss entries that
        // addPool stored.
        return libId + KEY_POINT + lang;
    }

    /**
     * Gets the key based on the object
     *
     * @param hdx object
     * @return String
     */
    private String getKey(HdxContentDo hdx) {
        return hdx.getLibId() + KEY_POINT + hdx.getLang();
    }

    /**
     * Gets the second layer of key
     *
     * @param hdx object
     * @return String
     */
    private String getSecondKey(HdxContentDo hdx) {
        return hdx.getLibV();
    }

    /**
     * Obtain the list of relevant base library objects based on the expansion pack
     *
     * @param extendHdx object
     * @return List&lt;HdxContentDo&gt; List of relevant base library objects
     */
    public List<HdxContentDo> getByExtend(HdxContentDo extendHdx) {
        List<HdxContentDo> baseList = new ArrayList<>();
        String baseLibId = extendHdx.getBaseLibId();
        String baseLibV = extendHdx.getBaseLibV();
        String lang = extendHdx.getLang();
        // VersionAvailability is 0, take the whole base library
        String versionAvailability = extendHdx.getVersionAvailability();
        // With "0" every stored version of the base library is returned and baseLibV is ignored.
        // Any other value, including null, needs an exact baseLibV match.
        if (VERSIONAVAILABILITY_0.equals(versionAvailability)) {
            baseList.addAll(getAll(baseLibId, lang));
            // Take only one base library
        } else {
            if (getOne(baseLibId, baseLibV, lang) == null) {
                // Returns an empty list, never null, when that base version is not in the pool.
                return baseList;
            }
            baseList.add(getOne(baseLibId, baseLibV, lang));
        }
        return baseList;
    }

    /**
     * Obtain the relevant base library object according to the modified library
     *
     * @param mendHdx object
     * @return HdxContentDo Base library object
     */
    public HdxContentDo getByMend(HdxContentDo mendHdx) {
        // A mend library is looked up under its own libId, unlike getByExtend, which uses the
        // extend pack's baseLibId.
        String libId = mendHdx.getLibId();
        String baseLibV = mendHdx.getBaseLibV();
        String lang = mendHdx.getLang();
        // Find the base library through libId & baseLibV
        return getOne(libId, baseLibV, lang);
    }

    /**
     * singleton pattern
     */
    private static class HdxBaseDaoHandlerHolder {
        /**
         * Holder idiom: the JVM creates the instance once, on the first getInstance call.
         */
        private static final HdxBaseDaoHandler INSTANCE = new HdxBaseDaoHandler();
    }
}
