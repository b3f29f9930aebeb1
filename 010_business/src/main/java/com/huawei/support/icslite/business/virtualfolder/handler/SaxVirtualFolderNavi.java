/*
 * SAX handler that reads a navigation XML in one of two modes, fixed at construction.
 * GET_FILES_SUM_NUM keeps the nodeNum attribute of the topics element. GET_ALL_FILES gathers the
 * url attribute of every other element into a set.
 */
package com.huawei.support.icslite.business.virtualfolder.handler;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.virtualfolder.util.VirtualFolderUtils;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * sax解析
 */
public class SaxVirtualFolderNavi extends DefaultHandler {
    /**
     * 分支类型，0：获取文件总数、1：获取所有的文件路径
     */
    public enum Branch {
        GET_FILES_SUM_NUM,
        GET_ALL_FILES;
    }

    private Branch type;

    /**
     * Holds the raw attribute text; it is parsed only in getFilesSumNum.
     */
    private String filesSumNum;

    /**
     * A set, so repeated urls collapse into one entry.
     */
    private Set<String> allFiles = new HashSet<>();

    /**
     * 构造函数
     *
     * @param type 分支类型
     */
    public SaxVirtualFolderNavi(Branch type) {
        this.type = type;
    }

    @Override
    public void startElement(String uri, String localName, String qname, Attributes attributes) {
        switch (type) {
            case GET_FILES_SUM_NUM:
                // If more than one topics element appears, the nodeNum of the last one is kept.
                if (StringUtils.equals(qname, "topics")) {
                    this.setFilesSumNum(attributes);
                }
                break;
            case GET_ALL_FILES:
                if (StringUtils.equals(qname, "topics")) {
                    break;
                }
                // The parser has already decoded entities in the value, and it is re-encoded here
                // with encodeForXmlAttr. getSupportFilePaths in VfNaviGenerateHandler applies the
                // same encoding to the paths it collects.
                allFiles.add(VirtualFolderUtils.encodeForXmlAttr(attributes.getValue("url")));
                break;
            default:
                break;
        }
    }

    @Override
    public void endElement(String uri, String name, String qname) {
    }

    /**
     * 获取文件总数
     *
     * @return 文件总数
     */
    public int getFilesSumNum() {
        int totalInt = 0;
        // A missing or blank attribute gives 0. The value is parsed through BigDecimal, so "12"
        // gives 12 and "12.7" is truncated to 12. Non-numeric text throws NumberFormatException.
        if (StringUtils.isNotBlank(filesSumNum)) {
            totalInt = new BigDecimal(filesSumNum).intValue();
        }
        return totalInt;
    }

    private void setFilesSumNum(Attributes attributes) {
        this.filesSumNum = attributes.getValue("nodeNum");
    }

    /**
     * 获取所有文件路径
     *
     * @return 文件路径
     */
    public Set<String> getAllFiles() {
        return allFiles;
    }
}
