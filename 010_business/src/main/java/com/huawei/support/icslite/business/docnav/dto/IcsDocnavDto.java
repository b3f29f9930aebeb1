/*
 * Holds one document navigation entry with its filter settings; filterList is final and starts
 * empty, so it gets no setter and callers add to it.
 */
package com.huawei.support.icslite.business.docnav.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class IcsDocnavDto {
    private String docId;

    private String docnavId;

    private String docnavName;

    private String docnavPath;

    private String filterJson;

    private final List<Map<String, String>> filterList = new ArrayList<>();

}
