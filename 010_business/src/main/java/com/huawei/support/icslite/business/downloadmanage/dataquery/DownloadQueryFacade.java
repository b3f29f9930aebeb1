package com.huawei.support.icslite.business.downloadmanage.dataquery;

import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_CATEGORY_COMPLETED;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_CATEGORY_DOWNLOADING;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_CATEGORY_TRASH_BOX;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_DELETE;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.downloadmanage.convert.ExcelConverter;
import com.huawei.support.icslite.business.downloadmanage.convert.TaskConverter;
import com.huawei.support.icslite.business.downloadmanage.dataquery.impl.CompletedQueryImpl;
import com.huawei.support.icslite.business.downloadmanage.dataquery.impl.DownloadingQueryImpl;
import com.huawei.support.icslite.business.downloadmanage.dataquery.impl.TrashBoxQueryImpl;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadExcelDto;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadQueryDto;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadResponseDto;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Generated;

import org.apache.commons.collections4.CollectionUtils;

/**
 * [类:dataQuery entrance]
 */
public class DownloadQueryFacade {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(DownloadQueryFacade.class);

    private final Map<String, DownloadQuery> downloadQueryMap = new HashMap<>();

    private DownloadQueryFacade() {
        downloadQueryMap.put(DOWNLOAD_CATEGORY_DOWNLOADING, new DownloadingQueryImpl());
        downloadQueryMap.put(DOWNLOAD_CATEGORY_COMPLETED, new CompletedQueryImpl());
        downloadQueryMap.put(DOWNLOAD_CATEGORY_TRASH_BOX, new TrashBoxQueryImpl());
    }

    private static class DownloadQueryFacadeHolder {
        private static final DownloadQueryFacade INSTANCE = new DownloadQueryFacade();
    }

    /**
     * 获取单例
     * @return 单例
     */
    public static DownloadQueryFacade getInstance() {
        return DownloadQueryFacadeHolder.INSTANCE;
    }

    /**
     * 获取对应类目下的列表总数
     * @param downloadQueryDto downloadQueryDto
     * @return 列表总数
     */
    public int getListCount(DownloadQueryDto downloadQueryDto) {
        int listCount = 0;
        if (downloadQueryMap.containsKey(downloadQueryDto.getCategory())) {
            listCount = downloadQueryMap.get(downloadQueryDto.getCategory()).getListCount(downloadQueryDto);
        } else {
            CodeCCUtils.INSTANCE.errorLog(log, "Error category in download! {0}", downloadQueryDto.getCategory());
        }
        return listCount;
    }

    /**
     * 获取对应类目下的任务列表
     * @param downloadQueryDto downloadQueryDto
     * @return 返回任务列表
     */
    public List<DownloadResponseDto> getPageList(DownloadQueryDto downloadQueryDto) {
        List<DownloadSingleTaskDto> downloadTaskList;
        if (downloadQueryMap.containsKey(downloadQueryDto.getCategory())) {
            downloadTaskList = downloadQueryMap.get(downloadQueryDto.getCategory()).getPageList(downloadQueryDto);
        } else {
            CodeCCUtils.INSTANCE.errorLog(log, "Error category in download!");
            return Collections.emptyList();
        }
        return CollectionUtils.isEmpty(downloadTaskList) ? Collections.emptyList() :
                TaskConverter.INSTANCE.taskDtosToResponseTaskDtos(downloadTaskList);
    }

    /**
     * 获取需要导出的任务列表
     * @param downloadQueryDto downloadQueryDto
     * @return EXCEL列表
     */
    public List<DownloadExcelDto> getExportList(DownloadQueryDto downloadQueryDto) {
        if (StringUtils.equals(downloadQueryDto.getCategory(), DOWNLOAD_CATEGORY_TRASH_BOX)) {
            return Collections.emptyList();
        }
        if (downloadQueryMap.containsKey(downloadQueryDto.getCategory())) {
            List<DownloadSingleTaskDto> allList =
                    downloadQueryMap.get(downloadQueryDto.getCategory()).getAllList(downloadQueryDto);
            allList.removeIf(item -> StringUtils.equals(item.getCurrentStatus(), DOWNLOAD_STATUS_DELETE));
            int maxExportNum = Integer.parseInt(ConfigServiceHandler.getInstance()
                    .getOrSetDefault("export.download.tasks.max.num", "10000"));
            if (allList.size() > maxExportNum) {
                allList = allList.subList(0, maxExportNum);
            }
            return ExcelConverter.INSTANCE.toExcelDtoList(allList);
        } else {
            CodeCCUtils.INSTANCE.errorLog(log, "Error category in download!");
            return Collections.emptyList();
        }
    }

    /**
     * 获取对应类目下的所有任务列表
     * @param category category
     * @param startTime startTime
     * @param endTime endTime
     * @return 列表
     */
    public List<DownloadSingleTaskDto> getAllList(String category, String startTime, String endTime) {
        DownloadQueryDto downloadQueryDto = new DownloadQueryDto();
        downloadQueryDto.setCategory(category);
        downloadQueryDto.setStartTime(startTime);
        downloadQueryDto.setEndTime(endTime);
        if (downloadQueryMap.containsKey(category)) {
            List<DownloadSingleTaskDto> categoryList =
                    downloadQueryMap.get(category).getAllList(downloadQueryDto);
            // 过滤掉用户勾选删除的任务
            categoryList.removeIf(item -> StringUtils.equals(item.getCurrentStatus(), DOWNLOAD_STATUS_DELETE));
            return categoryList;
        } else {
            CodeCCUtils.INSTANCE.errorLog(log, "Error category in download!");
            return Collections.emptyList();
        }
    }
}
