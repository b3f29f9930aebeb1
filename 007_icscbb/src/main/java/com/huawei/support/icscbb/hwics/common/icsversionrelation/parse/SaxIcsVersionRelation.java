/*
 * Collects version-relation data from an XML document during SAX parsing. Each element whose
 * qualified name matches the product constant becomes a product object, and each one matching the
 * relation constant becomes a group object. Both lists belong to the handler, so callers read them
 * through the two getters once parsing ends. Reusing one handler for a second parse appends to the
 * same lists.
 */
package com.huawei.support.icscbb.hwics.common.icsversionrelation.parse;

import com.huawei.support.icscbb.hwics.common.icsversionrelation.constant.IcsVersionRelationConstants;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationGroupDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationProductDo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 自定义解析
 *
 */
public class SaxIcsVersionRelation extends DefaultHandler {
    // 产品解析
    private List<IcsVersionRelationProductDo> relationProductList = new ArrayList<IcsVersionRelationProductDo>();

    // 版本关系组解析
    private List<IcsVersionRelationGroupDo> relationGroupList = new ArrayList<IcsVersionRelationGroupDo>();

    /**
     * Matches on the qualified name (the third argument), not the local name. Elements that match
     * neither constant are ignored, but the parser still reports their child elements.
     */
    @Override
    public void startElement(String uri, String localName, String nodeName, Attributes attributes)
            throws SAXException {
        // 根据解析标签转换成对象操作
        if (IcsVersionRelationConstants.PRODUCT.equals(nodeName)) {
            addProduct(attributes);
            // Returning here keeps a product element from also being tested as a relation.
            return;
        }
        if (IcsVersionRelationConstants.RELATION.equals(nodeName)) {
            addRelation(attributes);
        }
    }

    private void addProduct(Attributes attributes) {
        IcsVersionRelationProductDo product = new IcsVersionRelationProductDo();
        // Attributes.getValue returns null for a missing attribute, so any of these four fields
        // can end up null.
        product.setCategory(attributes.getValue(IcsVersionRelationConstants.CATEGORY));
        product.setName(attributes.getValue(IcsVersionRelationConstants.NAME));
        product.setRelationProjectid(attributes.getValue(IcsVersionRelationConstants.PROJECT_ID));
        product.setVersion(attributes.getValue(IcsVersionRelationConstants.VERSION));
        relationProductList.add(product);
    }
    
    /**
     * A group object takes the project id, name and version, but unlike a product it gets no
     * category.
     */
    private void addRelation(Attributes attributes) {
        IcsVersionRelationGroupDo groupDto = new IcsVersionRelationGroupDo();
        groupDto.setRelationProjectid(attributes.getValue(IcsVersionRelationConstants.PROJECT_ID));
        groupDto.setName(attributes.getValue(IcsVersionRelationConstants.NAME));
        groupDto.setVersion(attributes.getValue(IcsVersionRelationConstants.VERSION));
        relationGroupList.add(groupDto);
    }

    /**
     * Returns the handler's own list rather than a copy, so any change the caller makes shows up
     * in later reads.
     */
    public List<IcsVersionRelationGroupDo> getVersionRelationGroup() {
        return relationGroupList;
    }

    public List<IcsVersionRelationProductDo> getVersionRelationProduct() {
        return relationProductList;
    }
}
