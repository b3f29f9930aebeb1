/*
 * Lombok generates accessors for four extra string fields, all empty by default, added on top of
 * IcsPidDo.
 */
package com.huawei.support.icscbb.hwics.common.icspid.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OldDbIcsPidDo extends IcsPidDo{
    private String productVersion = "";
    private String language = "";
    private String resourceLibVersion = "";
    private String resourceLibName = "";
}
