/*
 * Takes page-view (PV) and page-path (PP) usage reports as JSON, turns each request DTO into a
 * report DTO by property copy, and hands it to the shared report handler singleton to cache. Both
 * endpoints ask the handler two things in order: whether reporting is switched on, and whether
 * initPv accepts the DTO. A refusal at either step returns a success response carrying false, not
 * an error. For PV reports, the reported URL also gets a profile suffix that describes the
 * document library found by doc id.
 */
package com.huawei.support.icslite.controller.uem;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.ics.content.dto.IcsContentDto;
import com.huawei.support.icslite.business.libmanage.serviceimpl.HdxManageServiceHandler;
import com.huawei.support.icslite.business.libmanage.serviceimpl.IcsManageServiceHandler;
import com.huawei.support.icslite.business.uemreport.dto.AppClickDTO;
import com.huawei.support.icslite.business.uemreport.dto.PpReportDTO;
import com.huawei.support.icslite.business.uemreport.dto.PvReportDTO;
import com.huawei.support.icslite.business.uemreport.serviceimpl.UemReportBusinessHandler;
import com.huawei.support.icslite.dto.RequestAppClickDTO;
import com.huawei.support.icslite.dto.RequestPpReportDTO;
import com.huawei.support.icslite.dto.RequestPvReportDto;

import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.springframework.beans.BeanUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 功能说明:
 * UEM数据搜集
 */
@RestController
@Validated
@RequestMapping("/uemreport")
@GranulationTag("ICS Lite")
public class UemReportController {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(UemReportController.class);

    /**
     * Seven placeholders, filled in this order: library name, product name, product version,
     * library version, library id, language and issue date; the result is appended to the URL for
     * doc ids that start with "HDX".
     */
    private static final String HDX_LIB_PROFILE_TEMPLATE
        = "&profile={libName=%s&productName=%s&productV=%s&libV=%s&libId=%s&lang=%s&issueDate=%s}";
    /**
     * Same shape as the HDX profile, but the library id is gone and a project id comes after the
     * language, so the argument order differs between the two format calls.
     */
    private static final String ICS_LIB_PROFILE_TEMPLATE
        = "&profile={libName=%s&productName=%s&productV=%s&libV=%s&lang=%s&projectId=%s&issueDate=%s}";

    /**
     * 缓存PV数据
     *
     * @param requestPvReportDto request PV report Dto body
     * @return ServiceResponse<Boolean>
     */
    @PostMapping(value = "/pv/cache", consumes = "application/json", produces = "application/json")
    public ServiceResponse<Boolean> cachePv(
        @RequestBody @Validated RequestPvReportDto requestPvReportDto) {
        // The switch is checked before any copying, so no work is done while reporting is off; the
        // client sees success with false, meaning nothing was cached.
        if (!UemReportBusinessHandler.getInstance().shouldReported()) {
            return ServiceResponse.getSuccResponse(false);
        }
        PvReportDTO reportDto = new PvReportDTO();
        // copyProperties copies only properties whose names match on both sides; request fields
        // with no counterpart in PvReportDTO are dropped.
        BeanUtils.copyProperties(requestPvReportDto, reportDto);
        // 补充请求头部信息
        boolean isInit = UemReportBusinessHandler.getInstance().initPv(reportDto);
        // initPv fills in the header data; if it refuses the report, nothing is cached and no
        // profile is added.
        if (!isInit) {
            return ServiceResponse.getSuccResponse(false);
        }
        // Runs only after a successful init, using the doc id taken from the request object; the
        // URL it extends is the one held by reportDto at this point.
        initLibProfile(requestPvReportDto.getDocId(), reportDto);
        return ServiceResponse.getSuccResponse(UemReportBusinessHandler.getInstance().cachePv(reportDto));
    }

    /**
     * 缓存PP数据
     *
     * @param requestPpReportDto request PP report Dto body
     * @return ServiceResponse<Boolean>
     */
    @PostMapping(value = "/pp/cache", consumes = "application/json", produces = "application/json")
    public ServiceResponse<Boolean> cachePp(
        @RequestBody @Validated RequestPpReportDTO requestPpReportDto) {
        if (!UemReportBusinessHandler.getInstance().shouldReported()) {
            return ServiceResponse.getSuccResponse(false);
        }
        PpReportDTO reportPpDto = new PpReportDTO();
        BeanUtils.copyProperties(requestPpReportDto, reportPpDto);
        // 补充AppClick数据
        if (requestPpReportDto.getClickDataSet() != null) {
            // The nested set holds request-type clicks, so each element is converted one by one;
            // because it is a HashSet, clicks that AppClickDTO's equals treats as the same are
            // kept once.
            Set<AppClickDTO> appClickSet = new HashSet<>();
            for (RequestAppClickDTO requestAppClickDto : requestPpReportDto.getClickDataSet()) {
                AppClickDTO appClickDto = new AppClickDTO();
                BeanUtils.copyProperties(requestAppClickDto, appClickDto);
                appClickSet.add(appClickDto);
            }
            // Only replaced when the request has a click set; with a null set the DTO keeps
            // whatever the property copy left.
            reportPpDto.setClickDataSet(appClickSet);
        }
        // 补充Pv数据
        boolean isInit = UemReportBusinessHandler.getInstance().initPv(reportPpDto);
        // Same refusal rule as for PV: a report that initPv rejects gets no click enrichment and
        // is not cached.
        if (!isInit) {
            return ServiceResponse.getSuccResponse(false);
        }
        // 补充AppClick数据
        UemReportBusinessHandler.getInstance().initAppClickData(reportPpDto);

        // The returned boolean is whatever cachePp reports, sent back inside a success response.
        return ServiceResponse.getSuccResponse(UemReportBusinessHandler.getInstance().cachePp(reportPpDto));
    }

    /**
     * Picks a template by doc id prefix and appends it to the URL, then writes the URL back. For
     * example, with doc id "HDXabc" and a library record found, the URL becomes the old URL
     * followed by "&profile={libName=...}". A prefix matching neither branch rewrites the same
     * URL, and at most one branch can match.
     */
    private void initLibProfile(String docId, PvReportDTO reportDto) {
        StringBuilder urlBuilder = new StringBuilder(reportDto.getUrl());
        if (StringUtils.startsWith(docId, "HDX")) {
            HdxContentDo hdx = HdxManageServiceHandler.getInstance().getHdx(docId);
            // With no library record, the method returns before setUrl, so the DTO keeps its
            // original URL.
            if (Objects.isNull(hdx)) {
                return;
            }
            urlBuilder.append(String.format(Locale.ENGLISH, HDX_LIB_PROFILE_TEMPLATE, hdx.getLibName(),
                hdx.getProductName(), hdx.getProductV(), hdx.getLibV(), hdx.getLibId(), hdx.getLang(),
                hdx.getIssueDate()));
        }
        if (StringUtils.startsWith(docId, "ICS")) {
            IcsContentDto icsContentDto = IcsManageServiceHandler.getInstance().getIcs(docId);
            if (Objects.isNull(icsContentDto)) {
                return;
            }
            urlBuilder.append(String.format(Locale.ENGLISH, ICS_LIB_PROFILE_TEMPLATE, icsContentDto.getLibName(),
                icsContentDto.getProductName(), icsContentDto.getProductV(), icsContentDto.getLibV(),
                icsContentDto.getLang(), icsContentDto.getProjectid(), icsContentDto.getIssueDate()));
        }
        // The only write-back; each branch that appended text reaches this point.
        reportDto.setUrl(urlBuilder.toString());
    }
}
