/*
 * Runs one upgrade comparison as a Callable that an executor can run. It queries the online
 * library once per product name, merges the successful responses into one set, and drops entries
 * whose unique id is already local. It then converts the rest to CompareLibDto, lets the subclass
 * group them, and returns what UpgradeFilterChain produces against the local content map. Each
 * response code passes through sendMessage, which may post a progress event and decides success.
 * One failed product empties the whole result.
 */
package com.huawei.support.icslite.business.upgradelib.concurrent;

import com.huawei.support.icscbb.hwics.common.navi.util.SpringContextUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.eventbus.EventBusUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.onlinelib.service.OnlineQueryBusiness;
import com.huawei.support.icslite.business.upgradelib.constant.CommonUpgradeConstants;
import com.huawei.support.icslite.business.upgradelib.entity.convertors.UpgradeCompareConverter;
import com.huawei.support.icslite.business.upgradelib.entity.dto.UpgradeDocInfoDto;
import com.huawei.support.icslite.business.upgradelib.entity.dto.UpgradeThreadParameterDto;
import com.huawei.support.icslite.business.upgradelib.entity.message.UpgradeLibProcessingMessage;
import com.huawei.support.icslite.business.upgradelib.upgradefilter.UpgradeFilterChain;
import com.huawei.support.icslite.business.upgradelib.util.UpgradeUtils;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 具体处理逻辑抽象多线程时，最终提交线程的时候
 *
 *
 */
public abstract class UpgradeThreadAbstract implements Callable<Map<UpgradeDocInfoDto, List<UpgradeDocInfoDto>>> {

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(UpgradeThreadAbstract.class);

    /**
     * Supplies the product names, language, domain type, local unique-id set, local content map
     * and the progress counters; it is only read, never replaced.
     */
    private final UpgradeThreadParameterDto upgradeThreadParameterDto;

    /**
     * When false, sendMessage only checks the code and posts no progress event.
     */
    private final boolean isNeedUpgradePercent;

    /**
     * dependency inject
     *
     * @param upgradeThreadParameterDto 依赖注入
     */
    public UpgradeThreadAbstract(UpgradeThreadParameterDto upgradeThreadParameterDto, boolean isNeedUpgradePercent) {
        this.upgradeThreadParameterDto = upgradeThreadParameterDto;
        this.isNeedUpgradePercent = isNeedUpgradePercent;
    }

    @Override
    public Map<UpgradeDocInfoDto, List<UpgradeDocInfoDto>> call() {
        Set<UpgradeDocInfoDto> allOnlineContentDo = getAllOnlineContentDo();
        // Either no entries came back or a product query failed; in both cases the task yields an
        // empty map instead of comparing a partial set.
        if (CollectionUtils.isEmpty(allOnlineContentDo)) {
            return new HashMap<>();
        }
        List<UpgradeDocInfoDto> onlineLibs = new ArrayList<>(allOnlineContentDo);
        // setUniqueId must run on each entry before getUniqueId is read, otherwise the lookup in
        // the local set would see an unset id; entries already present locally are removed.
        onlineLibs.removeIf(onlineLib -> {
            onlineLib.setUniqueId();
            return upgradeThreadParameterDto.getLocalUniqueIdSet().contains(onlineLib.getUniqueId());
        });
        // Grouping and filtering work on CompareLibDto, so the entries are converted first; fields
        // such as uniqueId that the converter does not copy are not carried over.
        List<CompareLibDto> compareLibDtos = UpgradeCompareConverter.INSTANCE.convertCompareLibList(onlineLibs);
        Map<String, List<CompareLibDto>> onlineSeriesLib = serialString(compareLibDtos);
        UpgradeFilterChain onlineLibFilterChain = new UpgradeFilterChain();
        return onlineLibFilterChain.handler(upgradeThreadParameterDto.getLocalUpgradeContentMap(), onlineSeriesLib, false);
    }

    /**
     * 序列化
     *
     * @param onlineLibs 在线库
     * @return Map
     */
    public abstract Map<String, List<CompareLibDto>> serialString(List<CompareLibDto> onlineLibs);

    /**
     * Shares one set across all products; returning a fresh empty set on the first failure
     * discards whatever earlier products had already added.
     */
    private Set<UpgradeDocInfoDto> getAllOnlineContentDo() {
        List<String> prodNames = upgradeThreadParameterDto.getProdNames();
        Set<UpgradeDocInfoDto> allOnlineContentDo = new HashSet<>();
        for (String prodName : prodNames) {
            if (isFailGetOnlineDocInfos(prodName, allOnlineContentDo)) {
                return new HashSet<>();
            }
        }
        return allOnlineContentDo;
    }

    private boolean isFailGetOnlineDocInfos(String queryParam, Set<UpgradeDocInfoDto> allOnlineContentDo) {
        // The query bean is looked up by name in the Spring context on every product query.
        OnlineQueryBusiness onlineQueryBusiness = (OnlineQueryBusiness) SpringContextUtil.getBean("onlineQueryBusiness");
        Map<String, Object> documents = onlineQueryBusiness.getDocumentsWhenUpgrade(queryParam, "", upgradeThreadParameterDto.getLang(),
            upgradeThreadParameterDto.getDomainType());
        // An empty or null response map counts as a failure, and sendMessage is not called.
        if (MapUtils.isEmpty(documents)) {
            return true;
        }
        // A blank code becomes the error code "-1", so it fails the success check below.
        String code = StringUtils.defaultIfBlank(documents.get(CommonUpgradeConstants.NETWORK_CODE).toString(), CommonUpgradeConstants.RESULT_ERROR_CODE);
        if (sendMessage(code)) {
            // Only a successful response is merged into the shared set.
            UpgradeUtils.getUpgradesByDocuments(allOnlineContentDo, documents);
            return false;
        }
        return true;
    }
    
    /**
     * 发送消息
     *
     * @param code 请求结果
     */
    public boolean sendMessage(String code) {
        if (isNeedUpgradePercent) {
            // Multiplying by 1f makes the division floating-point: curSize 3 of sumSize 8 gives
            // 37.5, which Math.round turns into 38 rather than 0.
            final float progress = (upgradeThreadParameterDto.getCurSize() * 1f / upgradeThreadParameterDto.getSumSize()) * 100f;
            EventBusUtils.INSTANCE.getEventBus().post(new UpgradeLibProcessingMessage(Math.round(progress), CommonUpgradeConstants.LOCAL_DOCS_UPGRADE,
                    code, null));
        }
        // The progress event above is posted whether or not the code succeeded; only an exact
        // match with "0" counts as success.
        if (StringUtils.equals(code, CommonUpgradeConstants.RESULT_SUCCESS_CODE)) {
            return true;
        }
        CodeCCUtils.INSTANCE.warnLog(LOG, " Network code :{0} --->getHdxOnlineContentDo network exception", code);
        return false;
    }

}
