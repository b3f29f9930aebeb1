/*
 * One conversion request, filled by PreviewHandler, serialized to JSON and written to the child
 * process; chained setters return the object so it can be passed inline.
 */
package com.huawei.support.icslite.business.officepreview.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
public class PreviewDto {

    private String libPath;

    private String filePath;

    private String destPath;

    private String fontsDir;

    private String lang;

    private String licenseContent;
}
