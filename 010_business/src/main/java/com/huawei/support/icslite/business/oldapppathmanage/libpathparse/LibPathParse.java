/*
 * Collects the value attribute of every library_path element in a HeDeXLite LibPath.xml while a
 * SAX parser streams the file. Each match becomes an OldAppPathDto. Entries are appended to one
 * list in document order and are never deduplicated.
 */
package com.huawei.support.icslite.business.oldapppathmanage.libpathparse;

import static com.huawei.support.icslite.business.oldapppathmanage.constant.OldAppPathManageConstants.LIBRARY_PATH;
import static com.huawei.support.icslite.business.oldapppathmanage.constant.OldAppPathManageConstants.PATH_VALUE;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.oldapppathmanage.dto.OldAppPathDto;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析LibPath.xml，获取原有HexDexLite文档路径配置
 */
public class LibPathParse extends DefaultHandler {
    /**
     * 解析LibPath.xml，获取HexDexLite文档路径
     */
    List<OldAppPathDto> oldAppPathDtoList = new ArrayList<>();

    /**
     * Matches on the qualified name argument, so a prefixed element such as x:library_path would
     * not match.
     */
    @Override
    public void startElement(String uri, String name, String nodeName, Attributes atts) {
        if (StringUtils.equals(nodeName, LIBRARY_PATH)) {
            setLibraryPath(atts);
        }
    }

    /**
     * < library_path value="" / >
     * 解析LibPath.xml中library_path节点，获取路径配置
     * 根据节点中的value构建OldAppPathDto
     */
    private void setLibraryPath(Attributes atts) {
        OldAppPathDto oldAppPathDto = new OldAppPathDto();
        // Attributes.getValue returns null when the attribute is absent, so a bare library_path
        // element still adds an entry whose path is null.
        String pathValue = atts.getValue(PATH_VALUE);
        oldAppPathDto.setOldAppPath(pathValue);
        oldAppPathDtoList.add(oldAppPathDto);
    }

    /**
     * Returns the live list rather than a copy. It keeps growing if the same instance parses
     * again, so the handler creates a new parser for each file.
     */
    public List<OldAppPathDto> getOldAppPathDtoList() {
        return oldAppPathDtoList;
    }
}
