/*
 * Gathers each metavalue element of a SAX parse into an IcsMetaValueDo record, copying its id,
 * value, parent, metaname id and priority attributes. Unlike the metaname handler, the parent
 * comes from an attribute rather than from element nesting. getIcsMetaValue appends the results to
 * a caller's list once parsing ends.
 */
package com.huawei.support.icscbb.hwics.common.meta.parse;

import com.huawei.support.icscbb.hwics.common.meta.constant.IcsMetaConstants;
import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaValueDo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Strings;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * IcsMetaValue的Sax解析
 */
public class SaxIcsMetaValue extends DefaultHandler {
    private List<IcsMetaValueDo> icsMetaValueList = new ArrayList<>();

    @Override
    public void startElement(String uri, String name, String nodeName, Attributes atts) {
        // Compares the qualified name case-sensitively, and any other element is ignored.
        if (Strings.CS.equals(nodeName, IcsMetaConstants.META_VALUE_NODE)) {
            setMetaValue(atts);
        }
    }

    private void setMetaValue(Attributes atts) {
        IcsMetaValueDo icsMetaValueDo = new IcsMetaValueDo();
        String metaValueId = atts.getValue(IcsMetaConstants.META_VALUE_ID);
        String metaValue = atts.getValue(IcsMetaConstants.META_VALUE);
        // Any attribute absent from the element comes back from getValue as null and is stored as
        // null.
        String parentId = atts.getValue(IcsMetaConstants.META_VALUE_PARENT);
        String metaNameId = atts.getValue(IcsMetaConstants.META_VALUE_METANAMEID);
        String priority = atts.getValue(IcsMetaConstants.META_VALUE_PRIORITY);
        icsMetaValueDo.setMetaValueId(metaValueId);
        icsMetaValueDo.setMetaValue(metaValue);
        icsMetaValueDo.setParentId(parentId);
        icsMetaValueDo.setMetaNameId(metaNameId);
        icsMetaValueDo.setPriority(priority);
        // Each parsed record starts out flagged as in use.
        icsMetaValueDo.setbUse(true);
        icsMetaValueList.add(icsMetaValueDo);
    }

    public void getIcsMetaValue(List<IcsMetaValueDo> icsMetaValueDos) {
        icsMetaValueDos.addAll(icsMetaValueList);
    }
}
