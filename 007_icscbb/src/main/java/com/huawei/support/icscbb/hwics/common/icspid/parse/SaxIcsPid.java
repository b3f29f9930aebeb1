/*
 * SAX handler that turns a PID XML stream into IcsPidDo objects. startElement opens a pid or
 * begins collecting its properties, tags or relations. endElement serializes each finished
 * collection to JSON with fastjson2 onto the current pid, and when the pid closes it appends the
 * pid to icsPidList. nodeNameStack tracks the element path: a name is pushed only after its start
 * handling and popped before its end handling, so peek always returns the parent. That is how each
 * element is accepted only directly under its expected container.
 */
package com.huawei.support.icscbb.hwics.common.icspid.parse;

import com.alibaba.fastjson2.JSON;
import com.huawei.support.icscbb.hwics.common.icspid.constant.IcsPidConstants;
import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SaxIcsPid extends DefaultHandler {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(SaxIcsPid.class);

    /**
     * The pid being built. It is null outside an accepted pid element, and every child handler
     * skips its work while it is null.
     */
    private IcsPidDo icsPidDo;
    private Map<String, String> propertyMap;
    /**
     * Per-pid tag index from each metanameid to the ordered, duplicate-free set of its valueids.
     * tagsMetanameidSet and tagsMetavalueidSet hold the same ids flattened into two sets.
     */
    private Map<String, Set<String>> tagMap;
    private Set<String> tagsMetanameidSet;
    private Set<String> tagsMetavalueidSet;
    /**
     * Each relation is one map of four attributes. Because this is a set of maps, two relations
     * with identical attribute values are stored once.
     */
    private Set<Map<String, String>> relationSet;
    private final List<IcsPidDo> icsPidList = new ArrayList<>();
    private final Stack<String> nodeNameStack = new Stack<>();

    /**
     * StartElement
     */
    @Override
    public void startElement(String uri, String name, String nodeName, Attributes atts) {
        // Cases match on the qualified name, the third SAX argument, not on the local name.
        switch (nodeName) {
            case IcsPidConstants.PID:
                setPid(atts);
                break;
            case IcsPidConstants.PROPERTYS:
                // A fresh map for each container element discards anything left over. The matching
                // end tag serializes it and sets it back to null.
                propertyMap = new LinkedHashMap<>();
                break;
            case IcsPidConstants.PROPERTY:
                setProperty(atts);
                break;
            case IcsPidConstants.TAGS:
                tagMap = new LinkedHashMap<>();
                tagsMetanameidSet = new LinkedHashSet<>();
                tagsMetavalueidSet = new LinkedHashSet<>();
                break;
            case IcsPidConstants.TAG:
                setTag(atts);
                break;
            case IcsPidConstants.RELATIONS:
                relationSet = new LinkedHashSet<>();
                break;
            case IcsPidConstants.RELATION:
                setRelation(atts);
                break;
            default:
                break;
        }
        // Pushed after the switch so the handlers above see the parent element on top of the
        // stack, not the element itself.
        nodeNameStack.add(nodeName);
    }

    @Override
    public void endElement(String uri, String name, String nodeName) {
        // Popped before the switch so the end handlers also see the parent, for example PIDS when
        // a PID closes.
        nodeNameStack.pop();
        switch (nodeName) {
            case IcsPidConstants.PID:
                setPidEnd();
                break;
            case IcsPidConstants.PROPERTYS:
                setPropertys();
                break;
            case IcsPidConstants.TAGS:
                setTags();
                break;
            case IcsPidConstants.RELATIONS:
                setRelations();
                break;
            default:
                break;
        }
    }

    @Override
    public void endDocument() {
    }

    private void setPid(Attributes atts) {
        // A PID counts only as a direct child of PIDS. Anywhere else it is ignored and icsPidDo is
        // left unchanged.
        if (!IcsPidConstants.PIDS.equals(nodeNameStack.peek())) {
            return;
        }
        String pidId = atts.getValue(IcsPidConstants.PID_ID);
        // A missing or empty id skips the pid. icsPidDo then normally stays null from the previous
        // end tag, so this pid's properties, tags and relations are dropped by their null checks.
        if (pidId == null || pidId.length() <= 0) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "setPid error. pidId: " + pidId);
            return;
        }
        icsPidDo = new IcsPidDo();
        icsPidDo.setPidId(pidId);
        icsPidDo.setPidName(atts.getValue(IcsPidConstants.PID_NAME));
    }

    private void setProperty(Attributes atts) {
        if (!IcsPidConstants.PROPERTYS.equals(nodeNameStack.peek())) {
            return;
        }
        if (icsPidDo == null || propertyMap == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "setProperty error. icsPidDo: " + icsPidDo + ", propertyMap:" + propertyMap);
            return;
        }
        String key = atts.getValue(IcsPidConstants.PROPERTY_KEY);
        String value = atts.getValue(IcsPidConstants.PROPERTY_VALUE);
        // Both attributes must be present, though an empty string is accepted. A repeated key
        // overwrites the earlier value.
        if (key == null || value == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "setProperty error. key: " + key + ", value:" + value);
            return;
        }

        propertyMap.put(key, value);
    }

    private void setTag(Attributes atts) {
        if (!IcsPidConstants.TAGS.equals(nodeNameStack.peek())) {
            return;
        }
        if (icsPidDo == null || tagMap == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "SetTag error. icsPidDo or tagMap is null.");
            return;
        }
        String metanameid = atts.getValue(IcsPidConstants.TAG_METANAMEID);
        String valueid = atts.getValue(IcsPidConstants.TAG_VALUEID);
        if (metanameid == null || valueid == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "SetTag error. key: {0}, value:{1}", new Object[] {metanameid, valueid});
            return;
        }
        setTagAttrs(metanameid, valueid);
    }

    private void setRelation(Attributes atts) {
        if (!IcsPidConstants.RELATIONS.equals(nodeNameStack.peek())) {
            return;
        }
        if (icsPidDo == null || relationSet == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "SetTag error. icsPidDo or relationList is null.");
            return;
        }
        Map<String, String> relationAttsMap = new LinkedHashMap<>();
        // Each of the four keys is put in this fixed order, and an absent attribute is stored as a
        // null value.
        String value = atts.getValue(IcsPidConstants.RELATION_PID_ID);
        relationAttsMap.put(IcsPidConstants.RELATION_PID_ID, value);
        value = atts.getValue(IcsPidConstants.RELATION_PROJECTID);
        relationAttsMap.put(IcsPidConstants.RELATION_PROJECTID, value);
        value = atts.getValue(IcsPidConstants.RELATION_URL);
        relationAttsMap.put(IcsPidConstants.RELATION_URL, value);
        value = atts.getValue(IcsPidConstants.RELATION_NAME);
        relationAttsMap.put(IcsPidConstants.RELATION_NAME, value);
        relationSet.add(relationAttsMap);
    }

    private void setPidEnd() {
        // Only a PID closing directly inside PIDS is collected. icsPidDo is reset afterwards so
        // later elements cannot attach to a finished pid.
        if (!IcsPidConstants.PIDS.equals(nodeNameStack.peek()) || icsPidDo == null) {
            return;
        }
        icsPidDo.setbUse(true);
        icsPidList.add(icsPidDo);
        icsPidDo = null;
    }

    private void setPropertys() {
        if (icsPidDo == null || propertyMap == null) {
            return;
        }
        // Serialized in insertion order: properties a=1 then b=2 give {"a":"1","b":"2"}.
        icsPidDo.setPropertysJson(JSON.toJSONString(propertyMap));
        propertyMap = null;
    }

    private void setTags() {
        if (icsPidDo == null) {
            return;
        }
        if (tagMap != null) {
            // Example: tags (m1,v1), (m1,v2), (m2,v1) give tagsJson
            // {"m1":["v1","v2"],"m2":["v1"]}, metanameids ["m1","m2"] and valueids ["v1","v2"].
            icsPidDo.setTagsJson(JSON.toJSONString(tagMap));
            tagMap = null;
        }
        if (tagsMetanameidSet != null) {
            icsPidDo.setTagsMetanameid(JSON.toJSONString(tagsMetanameidSet));
            tagsMetanameidSet = null;
        }
        if (tagsMetavalueidSet != null) {
            icsPidDo.setTagsValueid(JSON.toJSONString(tagsMetavalueidSet));
            tagsMetavalueidSet = null;
        }
    }

    private void setRelations() {
        if (icsPidDo == null || relationSet == null) {
            return;
        }
        icsPidDo.setRelationsJson(JSON.toJSONString(relationSet));
        relationSet = null;
    }

    /**
     * GetIcsPidList
     *
     * @return List<IcsPidDo>
     */
    public List<IcsPidDo> getIcsPidList() {
        // Returns the list the handler fills, not a copy. icsPidList is never cleared, so a second
        // parse on the same instance appends to it.
        return icsPidList;
    }

    private void setTagAttrs(String metaNameId, String valueId) {
        // Reached only after setTag found tagMap non-null. The two flat sets are created together
        // with tagMap at the TAGS start. The value set for a metanameid is created on its first
        // tag.
        Set<String> valueIdSet = tagMap.computeIfAbsent(metaNameId, value -> new LinkedHashSet<>());
        valueIdSet.add(valueId);
        tagsMetanameidSet.add(metaNameId);
        tagsMetavalueidSet.add(valueId);
    }
}
