package com.huawei.support.icscbb.hwics.common.meta.parse;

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

    /**
     * Matches metarelation case-sensitively; other elements and their nesting are ignored.
     */
    @Override
    public void startElement(String uri, String name, String nodeName, Attributes atts) {
        if (Strings.CS.equals(nodeName, "metarelation")) {
            setMetaRelation(atts);
        }
    }

    /**
     * A relation links a start name and value pair to an end pair under relationtype. Missing
     * attributes are stored as null, and no id is checked against parsed names or values.
     */
    private void setMetaRelation(Attributes atts) {
        IcsMetaValueRelationDo icsMetaValueRelationDo = new IcsMetaValueRelationDo();
        String startMetaNameId = atts.getValue("startmetanameid");
        String startMetaValueId = atts.getValue("startmetavalueid");
        String relationType = atts.getValue("relationtype");
        String endMetaNameId = atts.getValue("endmetanameid");
        String endMetaValueId = atts.getValue("endmetavalueid");

        icsMetaValueRelationDo.setStartMetaNameId(startMetaNameId);
        icsMetaValueRelationDo.setStartMetaValueId(startMetaValueId);
        icsMetaValueRelationDo.setRelationType(relationType);
        icsMetaValueRelationDo.setEndMetaNameId(endMetaNameId);
        icsMetaValueRelationDo.setEndMetaValueId(endMetaValueId);
        icsMetaValueRelationDo.setbUse(true);

        icsMetaValueRelationDoList.add(icsMetaValueRelationDo);
    }

    /**
     * Appends into the caller's list; repeated calls add the records again.
     */
    public void getIcsMetaValueRelation(List<IcsMetaValueRelationDo> icsMetaValueRelationDos) {
        icsMetaValueRelationDos.addAll(icsMetaValueRelationDoList);
    }
}
