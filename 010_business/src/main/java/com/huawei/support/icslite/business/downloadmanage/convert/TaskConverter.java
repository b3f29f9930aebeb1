/*
 * Declares MapStruct conversions between the download task transfer object, the stored TaskDo and
 * the response object. The response conversion ends in handlerToResponseDto. For tasks with a
 * download URL, it tags houp URLs, encodes the URL, fills sign and permission links when no
 * granulation name is configured, and turns the raw numeric speed into display text plus a
 * remaining-time estimate.
 */
package com.huawei.support.icslite.business.downloadmanage.convert;

import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_DOWNLOADING;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.constant.UrlDataConstants;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadResponseDto;
import com.huawei.support.icslite.business.downloadmanage.util.DownloadManangeUtils;
import com.huawei.support.icslite.common.resources.utils.LiteCommonUtils;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.config.service.impl.CustomizeConfigServiceHandler;
import com.huawei.support.icslite.download.dto.TaskDo;
import com.huawei.wsf.core.HWEncoder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.mapstruct.AfterMapping;
import org.mapstruct.Mapper;
import org.mapstruct.MappingTarget;
import org.mapstruct.factory.Mappers;

/**
 * task实体数据对象转换类
 *
 */
@Mapper
public interface TaskConverter {

    TaskConverter INSTANCE = Mappers.getMapper(TaskConverter.class);

    TaskDo dtoToDo(DownloadSingleTaskDto downloadSingleTaskDto);

    DownloadSingleTaskDto doToDto(TaskDo taskDo);

    List<DownloadSingleTaskDto> toDtoList(List<TaskDo> taskDos);

    List<TaskDo> toDoList(List<DownloadSingleTaskDto> downloadSingleTaskDtos);

    /**
     * taskDto to DownloadResponseDto
     * @param downloadSingleTaskDto 待拷贝的对象
     * @return DownloadResponseDto
     */
    DownloadResponseDto singleTaskDtoToResponseTaskDto(DownloadSingleTaskDto downloadSingleTaskDto);

    /**
     * taskDto to DownloadResponseDto
     * @param downloadSingleTaskDtos 待拷贝的对象
     * @return DownloadResponseDto
     */
    List<DownloadResponseDto> taskDtosToResponseTaskDtos(List<DownloadSingleTaskDto> downloadSingleTaskDtos);

    /**
     * url类型判断、剩余时间计算、下载链接编码等业务特化处理
     * @param downloadResponseDto 被处理对象
     */
    @AfterMapping
    default void handlerToResponseDto(@MappingTarget DownloadResponseDto downloadResponseDto){
        // Order matters here: handleTypeAndUrl tests the URL before it is encoded. With a blank
        // URL neither step runs, so the speed rate stays exactly as copied and no remaining time
        // is set.
        String downloadUrl = downloadResponseDto.getDownloadUrl();
        if (StringUtils.isBlank(downloadUrl)) {
            return;
        }

        //类型判断、url处理
        handleTypeAndUrl(downloadResponseDto, downloadUrl);

        //速度时间处理
        handleSpeedTime(downloadResponseDto);
    }

    /**
     * 速度剩余时间计算：只进行下载中状态的剩余时间计算
     * @param downloadResponseDto 被处理对象
     */
    default void handleSpeedTime(DownloadResponseDto downloadResponseDto){
        // A rate equal to "0.00B" is kept as it is and gets no remaining time. Any other value
        // must be a plain integer string for Long.parseLong.
        String speedRateStr = downloadResponseDto.getSpeedRate();
        if (StringUtils.equals(speedRateStr, "0.00B")){
            return;
        }
        long secondSpeed = Long.parseLong(speedRateStr);
        downloadResponseDto.setSpeedRate(LiteCommonUtils.fileUnitExchange(secondSpeed));
        // Only downloading tasks with a non-zero speed get an estimate; the zero check keeps the
        // division below from dividing by zero.
        if (StringUtils.equals(downloadResponseDto.getCurrentStatus(), DOWNLOAD_STATUS_DOWNLOADING)
            && secondSpeed != 0){
            long remainSize = downloadResponseDto.getFileSize() - downloadResponseDto.getDownloadSize();
            BigDecimal remainSizeDecimal = BigDecimal.valueOf(remainSize);
            BigDecimal secondSpeedDecimal = BigDecimal.valueOf(secondSpeed);
            // Rounds up, so a leftover part counts as a whole second: 1000 remaining at a speed of
            // 300 gives 3.33, reported as 4.
            long secondNums = remainSizeDecimal.divide(secondSpeedDecimal, RoundingMode.UP).longValue();
            downloadResponseDto.setRemainTime(DownloadManangeUtils.timeUnitExchange(secondNums));
        }
    }

    /**
     * url特化处理
     * @param downloadResponseDto 被处理对象
     * @param downloadUrl 下载链接
     */
    default void handleTypeAndUrl(DownloadResponseDto downloadResponseDto, String downloadUrl) {
        // Both houp domains are looked up on each call. The startsWithAny test reads the
        // still-unencoded URL, so it must run before setDownloadUrl replaces it.
        String houpDownloadDomain = UrlDataServiceHandler.getInstance().getDomainByScene("HOUP.DOWNLOAD.NGINX");
        String houpDomain = UrlDataServiceHandler.getInstance().getDomainByScene(UrlDataConstants.HOUP_DOMAIN_KEY);
        if (StringUtils.startsWithAny(downloadResponseDto.getDownloadUrl(), houpDomain, houpDownloadDomain)){
            downloadResponseDto.setDownloadType("houp");
        }
        downloadResponseDto.setDownloadUrl(HWEncoder.encodeForHTMLAttribute(downloadUrl));
        // Sign and permission links are set only when the granulation name is blank; otherwise
        // this method leaves those fields untouched.
        if (!StringUtils.isNotBlank(CustomizeConfigServiceHandler.getInstance().getGranulationName())){
            String supportDomain = UrlDataServiceHandler.getInstance().getDomainByScene(UrlDataConstants.SUPPORT_DOMAIN_KEY);
            // Joined with "/": domain D and language L give
            // D/enterprise/L/software-policy?from=icslite.
            downloadResponseDto.setSignUrl(String.join("/", supportDomain, "enterprise",
                    ConfigServiceHandler.getInstance().get("system.lang"), "software-policy?from=icslite"));
            // The scene value "supporte" selects the enterprise permission key; any other value
            // selects the carrier key.
            downloadResponseDto.setPermissionUrl(supportDomain + UrlDataServiceHandler.getInstance().getUrlFromKey(StringUtils.
                    equals(ConfigServiceHandler.getInstance().get("system.ics.scene"), "supporte") ?
                    "icslite.enterprise.permission.url" :
                    "icslite.carrier.permission.url"));
        }
    }
}
