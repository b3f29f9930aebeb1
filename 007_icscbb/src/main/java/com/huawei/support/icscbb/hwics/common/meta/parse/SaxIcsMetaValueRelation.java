/*
 * Turns each relation element of a SAX parse into an IcsMetaValueRelationDo that links a start
 * metaname/metavalue pair to an end pair under a relation type. Records accumulate in parse order
 * across the whole document. getIcsMetaValueRelation appends them to the caller's list, so it
 * should be called after parsing finishes.
 */
package com.huawei.support.icscbb.hwics.common.meta.parse;

import com.huawei.support.icscbb.hwics.common.meta.constant.IcsMetaConstants;
import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaValueRelationDo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Strings;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * IcsMetaValueRelation的sax解析
 */
public class SaxIcsMetaValueRelation extends DefaultHandler {
    private List<IcsMetaValueRelationDo> icsMetaValueRelationDoList = new ArrayList<>();

    @Override
    public void startElement(String uri, String name, String nodeName, Attributes atts) {
        // Matches the qualified name case-sensitively, so all other elements, including their
        // attributes, are skipped.
        if (Strings.CS.equals(nodeName, IcsMetaConstants.META_RELATION)) {
            setMetaRelation(atts);
        }
    }

    private void setMetaRelation(Attributes atts) {
        IcsMetaValueRelationDo icsMetaValueRelationDo = new IcsMetaValueRelationDo();
        String startMetaNameId = atts.getValue(IcsMetaConstants.START_META_NAME_ID);
        String startMetaValueId = atts.getValue(IcsMetaConstants.START_META_VALUE_ID);
        String relationType = atts.getValue(IcsMetaConstants.RELATION_TYPE);
        String endMetaNameId = atts.getValue(IcsMetaConstants.END_META_NAME_ID);
        // Missing attributes yield null from getValue, and no check is made, so a relation with
        // absent ids is still recorded.
        String endMetaValueId = atts.getValue(IcsMetaConstants.END_META_VALUE_ID);

        icsMetaValueRelationDo.setStartMetaNameId(startMetaNameId);
        icsMetaValueRelationDo.setStartMetaValueId(startMetaValueId);
        icsMetaValueRelationDo.setRelationType(relationType);
        icsMetaValueRelationDo.setEndMetaNameId(endMetaNameId);
        icsMetaValueRelationDo.setEndMetaValueId(endMetaValueId);
        // Each relation is marked as in use as it is parsed.
        icsMetaValueRelationDo.setbUse(true);

        icsMetaValueRelationDoList.add(icsMetaValueRelationDo);
    }

    public void getIcsMetaValueRelation(List<IcsMetaValueRelationDo> icsMetaValueRelationDos) {
        icsMetaValueRelationDos.addAll(icsMetaValueRelationDoList);
    }
}
