/*
 * Declares the operations on lib load process records. Callers pass stage DTOs
 * (LibManageProcessDto, IndexProcessDto, NaviProcessDto) and get LibLoadProcessDto views back,
 * which matches the conversions declared in LibLoadProcessConvert, while addBatch takes
 * LibLoadProcessDo directly. Besides the stored records, it exposes caches keyed by doc id and by
 * path. It also has per-field update methods for the navi and index stages.
 */
package com.huawei.support.icslite.business.libloadprocess.service;

import com.huawei.support.icslite.business.libloadprocess.dto.IndexProcessDto;
import com.huawei.support.icslite.business.libloadprocess.dto.LibLoadProcessDo;
import com.huawei.support.icslite.business.libloadprocess.dto.LibLoadProcessDto;
import com.huawei.support.icslite.business.libloadprocess.dto.LibManageProcessDto;
import com.huawei.support.icslite.business.libloadprocess.dto.NaviProcessDto;

import java.util.List;

/**
 * Lib Load Process Service Interface
 */
public interface LibLoadProcessService {
    void createTb();

    int add(LibManageProcessDto libManageProcessDto);

    int batchAdd(List<LibManageProcessDto> libManageProcessDtos);

    void addLibLoadProcessCache(LibManageProcessDto libManageProcessDto);

    void addLibManageProcessCache(String docId, LibManageProcessDto libManageProcessDto);

    List<LibLoadProcessDto> getLibLoadProcessCache(String docId);

    LibManageProcessDto getLibManageProcessCache(String path);

    LibManageProcessDto delLibManageProcessCache(String path);

    int updateIndexProcess(IndexProcessDto indexProcessDto);

    int updateNaviProcess(NaviProcessDto naviProcessDto);

    /**
     * Each navi and index update method below takes path and libType first to pick the record,
     * then the stage values to set. updateIndexProgress carries both the index progress and the
     * overall libLoadProgress.
     */
    void updateNaviStartTime(String path, String libType, String naviStartTime);

    void updateNaviEnd(String path, String libType, String naviStatus, String naviEndTime);

    void updateNaviStatus(String path, String libType, String naviStatus, String naviEndTime);

    void updateIndexStartTime(String path, String libType, String indexStartTime);

    void updateIndexStatus(String path, String libType, String indexStatus, String naviEndTime);

    void updateIndexProgress(String path, String libType, String indexProgress, String libLoadProgress);

    void updateIndexEnd(String path, String libType, String indexStatus, String indexEndTime);

    int delProcessDoByDocId(String docId, String libType);

    List<LibLoadProcessDto> getProcessDoByDocId(String docId, String libType);

    List<String> getDocIdsByTaskIds(List<String> libLoadTaskIds);

    void synLibLoadProgressData();

    void deleteAll();

    int addBatch(List<LibLoadProcessDo> processDos);
}
