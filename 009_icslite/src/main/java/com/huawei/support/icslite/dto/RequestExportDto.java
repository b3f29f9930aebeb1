/*
 * Holds the fields of a document export or print request, with each constraint bound to validation
 * groups so that it fires only when the validator is called with that group class. The service and
 * converter classes serve as group markers: export and print both require docId and naviIds, and
 * only export also requires saveFileName. reDocId and pidId carry no checks.
 */
package com.huawei.support.icslite.dto;

import com.huawei.support.icslite.business.docexport.convert.IcsTopicDoConverter;
import com.huawei.support.icslite.business.docexport.convert.NaviContentDoConverter;
import com.huawei.support.icslite.business.docexport.service.ExportService;
import com.huawei.support.icslite.business.print.service.PrintService;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class RequestExportDto {

    // ICS docId (up to 50 chars) or HDX docId (up to 100 chars), depending on the validation group
    @NotBlank(groups = { ExportService.class, PrintService.class }, message = "docId cannot be blank")
    @Pattern.List(
            {
                    // Under NaviContentDoConverter, both id forms pass: "ICS" followed by 1–47
                    // word, dot, parenthesis, hyphen or space characters, or "HDX" followed by
                    // 1–97 of those or commas. "ICS" alone fails, and "ICS1" passes.
                    @Pattern(groups = NaviContentDoConverter.class,
                            regexp = "^(ICS[\\w\\.\\(\\)\\- ]{1,47}|HDX[\\w\\.\\(\\)\\-, ]{1,97})$"),
                    @Pattern(groups = IcsTopicDoConverter.class, regexp = "^ICS[\\w\\.\\(\\)\\- ]{1,47}$")})
    private String docId;

    private String reDocId;

    private String pidId;

    @NotBlank(groups = { ExportService.class, PrintService.class }, message = "naviIds cannot be blank")
    private String naviIds;

    @NotBlank(groups = ExportService.class, message = "saveFileName cannot be blank")
    private String saveFileName;
}
