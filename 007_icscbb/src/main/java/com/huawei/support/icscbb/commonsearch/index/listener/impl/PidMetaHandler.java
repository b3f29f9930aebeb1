/*
 * Loads product-level metadata for a document and answers lookups against it. `parse` feeds the
 * file found under the document path plus `PID_META_PATH` to the inherited parser, with this
 * object as listener. Each start-element event goes through `parseAttributes`, which stores each
 * entry through `add` in `metaMap` under the key built from docId and id. Callers can look up a
 * single entry, filter entries by version values, or resolve an entry first in a matching relation
 * library and then in the main library.
 */
package com.huawei.support.icscbb.commonsearch.index.listener.impl;

import com.huawei.support.icscbb.commonsearch.index.entity.HwIcsLibDo;
import com.huawei.support.icscbb.commonsearch.index.entity.HwIcsRelationDo;
import com.huawei.support.icscbb.commonsearch.index.entity.MetaDo;
import com.huawei.support.icscbb.commonsearch.index.entity.MetaExtDo;
import com.huawei.support.icscbb.commonsearch.index.entity.PropertyDo;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.json.JsonUtils;
import com.huawei.support.icscbb.util.xml.EventListener;
import com.huawei.support.icscbb.util.xml.context.ParserContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.xml.sax.Attributes;

/**
 * pid meta handle
 *
 */
public class PidMetaHandler extends MetaHandler implements EventListener {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(PidMetaHandler.class);

    private static final String PID_META_PATH = "resources/infocenter_service/metadata/pid_meta.xml";

    /**
     * Shared by every `parse` call on this instance, so entries from several documents sit side by
     * side and are told apart only by the docId part of the key.
     */
    private final Map<String, MetaDo> metaMap = new HashMap<>();

    @Override
    public MetaDo query(String docId, String id) {
        return metaMap.get(getUniqueKey(docId, id));
    }

    @Override
    protected void parse(String docId, String path) {
        // The property, tag and relation prefixes are the only inputs that differ from the topic
        // handler; the docId placed in the context is what ties stored entries to this document.
        parse(path, PID_META_PATH, this, new ParserContext().add("docId", docId)
                .add("propertyStart", "pp_")
                .add("tagStart", "pt_")
                .add("relationStart", "pr_relation"));
    }

    /**
     * 根据大版本productversionid查找pid_meta列表
     *
     * @param bigTypeMetaValues 大版本
     * @param limit 最大返回数量
     * @return pid_meta
     */
    public List<MetaDo> queryPidByMetaValue(String[] bigTypeMetaValues, int limit) {
        // Which entries survive the `limit` follows `HashMap` iteration order, so it is not
        // stable. A negative limit makes `Stream.limit` throw `IllegalArgumentException`.
        return metaMap.values().stream()
                .filter(metaDo -> isFullMatch(bigTypeMetaValues, metaDo.getPropertyDoList()))
                .limit(limit)
                .collect(Collectors.toList());
    }

    private boolean isFullMatch(String[] bigTypeMetaValues, List<PropertyDo> propertyDoList) {
        // An entry matches only if every requested value contains, ignoring case, at least one
        // property value. For example, "V1;V2" matches a property valued "v2". An empty array
        // matches every entry.
        for (String metaValueIds : bigTypeMetaValues) {
            if (propertyDoList.stream()
                    .noneMatch(propertyDo -> Strings.CI.contains(metaValueIds, propertyDo.getValue()))) {
                return false;
            }
        }
        return true;
    }

    // 先查关联库，未命中则查主库
    public Optional<MetaExtDo> queryExtMetaDo(HwIcsLibDo hwIcsLibDo, String id, String intergrationId, String projectId) {
        // The relation library is tried only when an integration id is given; otherwise, or when
        // it has no hit, the lookup falls back to the main library.
        if (StringUtils.isNotBlank(intergrationId)) {
            Optional<MetaExtDo> metaExtDoOptional = getMetaExtDoFromRelationLib(hwIcsLibDo, id, intergrationId, projectId);
            if (metaExtDoOptional.isPresent()) {
                return metaExtDoOptional;
            }
        }
        return getMetaExtDoFromMainLib(hwIcsLibDo, id);
    }

    private Optional<MetaExtDo> getMetaExtDoFromRelationLib(HwIcsLibDo hwIcsLibDo, String id, String intergrationId, String projectId) {
        Optional<HwIcsRelationDo> hwIcsRelationDoOptional = getLibByIntegrationId(hwIcsLibDo, intergrationId, projectId);
        if (!hwIcsRelationDoOptional.isPresent()) {
            return Optional.empty();
        }
        HwIcsRelationDo hwIcsRelationDo = hwIcsRelationDoOptional.get();
        // The docId comes from the chosen relation library, so the hit must have been parsed under
        // that library's docId.
        MetaDo metaDo = query(hwIcsRelationDo.getDocId(), id);
        if (metaDo != null) {
            return Optional.of(new MetaExtDo(metaDo, hwIcsRelationDo.getDocId(), hwIcsRelationDo.getPath()));
        }
        return Optional.empty();
    }

    public Optional<HwIcsRelationDo> getLibByIntegrationId(HwIcsLibDo hwIcsLibDo, String intergrationId, String projectId) {
        List<HwIcsRelationDo> relationLibInfos = hwIcsLibDo.getRelationLibInfos();
        // 没有关联库数据
        if (CollectionUtils.isEmpty(relationLibInfos)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]not exist relation lib.");
            return Optional.empty();
        }
        // The integration id must be a JSON object. `productid` and `productversionid` are cast to
        // `String`, so a non-string value there throws `ClassCastException`.
        Map<String, Object> stringObjectMap = JsonUtils.stringToMap(intergrationId);
        String productId = (String) stringObjectMap.get("productid");
        String productVersionId = (String) stringObjectMap.get("productversionid");
        if (StringUtils.isAnyBlank(productId, productVersionId, projectId)) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER,
                    "[index] intergrationid config error. "
                            + "productid, productversionid, and projectid is not blank.");
            return Optional.empty();
        }
        // All three ids must match exactly, case-sensitively.
        List<HwIcsRelationDo> icsRelationDos = relationLibInfos.stream()
                .filter(item -> Strings.CS.equals(item.getProductid(), productId)
                        && Strings.CS.equals(item.getProductversionid(), productVersionId)
                        && Strings.CS.equals(item.getProjectid(), projectId))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(icsRelationDos)) {
            return Optional.empty();
        }
        // 匹配有多个lib时，按发布日期升序排序后取第一个
        icsRelationDos.sort((o1, o2) -> Strings.CS.compare(o1.getIssueDate(), o2.getIssueDate()));
        return Optional.of(icsRelationDos.get(0));
    }

    private Optional<MetaExtDo> getMetaExtDoFromMainLib(HwIcsLibDo hwIcsLibDo, String id) {
        // Returns empty when the library is null or no entry is stored under its docId and the
        // given id.
        return Optional.ofNullable(hwIcsLibDo)
                .map(icsLibDo -> query(icsLibDo.getDocId(), id))
                .map(metaDo -> new MetaExtDo(metaDo, hwIcsLibDo.getDocId(), hwIcsLibDo.getPath()));
    }

    @Override
    protected void add(String key, MetaDo metaDo) {
        // A repeated key replaces the earlier entry.
        metaMap.put(key, metaDo);
    }

    @Override
    public void invoke(String name, Attributes attributes, ParserContext parserContext) {
        // Every start element is passed on; `parseAttributes` decides which ones produce entries.
        parseAttributes(name, attributes, parserContext);
    }

    @Override
    public void invokeAfter(String name, ParserContext parserContext) {
    }
}
