/*
 * Reads a document's navigation data: product trees per tab, a nested print/save list, and a
 * guide-display status that is looked up by library type.
 */
package com.huawei.support.icslite.business.ics.topic.service;

import com.huawei.support.icslite.business.docnav.dto.IcsDocnavTreeDto;
import com.huawei.support.icslite.business.ics.topic.dto.IcsPrintSaveTreeDto;

import java.util.List;
import java.util.Map;

public interface IcsTopicBusiness {

    Map<String, List<IcsDocnavTreeDto>> getAllPid(String docId);

    List<IcsPrintSaveTreeDto> getPrintSaveTreeData(String docId);

    String getGuideStatus(String libType);
}
