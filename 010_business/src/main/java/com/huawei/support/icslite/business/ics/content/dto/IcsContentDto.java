/*
 * Content-library bean extending LibEntityDo, with Lombok accessors except bUse, whose
 * hand-written isbUse and setbUse are the names the converter calls; hdx starts as an empty
 * string.
 */
package com.huawei.support.icslite.business.ics.content.dto;

import com.huawei.support.icscbb.util.libentity.dto.LibEntityDo;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class IcsContentDto extends LibEntityDo {

    private boolean bUse = false;

    private String productV;

    private String projectid;

    private String lang;

    private String state;

    private String productName;

    private String libV;

    private String issueDate;

    private String libName;

    private String hdx = "";

    public boolean isbUse() {
        return bUse;
    }

    public void setbUse(boolean bUse) {
        this.bUse = bUse;
    }
}
