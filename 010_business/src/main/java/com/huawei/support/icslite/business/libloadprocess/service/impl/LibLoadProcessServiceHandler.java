/*
 * Tracks how far each library file has got through loading, keeping one record per document,
 * library type and path through the DAO handler and a path-keyed in-memory pool of manage records.
 * Navigation (parse) and index stage updates turn DTOs into DAO calls. Some updates first read the
 * cached process record for the path and work out an overall load percentage as a string. For
 * path-based libraries, reaching the finish progress saves the path into document settings and
 * drops it from the loading set. synLibLoadProgressData refills both caches from all stored rows.
 */
package com.huawei.support.icslite.business.libloadprocess.service.impl;

import com.huawei.support.icscbb.hdx.common.navi.constant.NaviHdxConstants;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.date.DateUtils;
import com.huawei.support.icscbb.util.pool.BasePool;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.index.constant.IcsIndexConstants;
import com.huawei.support.icslite.business.libloadprocess.constant.LibLoadProcessConstants;
import com.huawei.support.icslite.business.libloadprocess.dao.LibLoadProcessDaoHandler;
import com.huawei.support.icslite.business.libloadprocess.dto.IndexProcessDto;
import com.huawei.support.icslite.business.libloadprocess.dto.LibLoadProcessDo;
import com.huawei.support.icslite.business.libloadprocess.dto.LibLoadProcessDto;
import com.huawei.support.icslite.business.libloadprocess.dto.LibManageProcessDto;
import com.huawei.support.icslite.business.libloadprocess.dto.NaviProcessDto;
import com.huawei.support.icslite.business.libloadprocess.dto.convert.LibLoadProcessConvert;
import com.huawei.support.icslite.business.libloadprocess.service.LibLoadProcessService;
import com.huawei.support.icslite.business.libloadprocess.utils.LibLoadProcessUtils;
import com.huawei.support.icslite.business.preferences.dto.DocumentSettingDto;
import com.huawei.support.icslite.business.preferences.serviceimpl.DocumentSettingServiceHandler;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Lazily created singleton; the pool inherited from BasePool holds LibManageProcessDto entries
 * keyed by file path, while load-process rows and their cache live behind
 * LibLoadProcessDaoHandler.
 */
public class LibLoadProcessServiceHandler extends BasePool<LibManageProcessDto> implements LibLoadProcessService {

    private static final CommonLogger log = CommonLoggerFactory.getLogger(LibLoadProcessServiceHandler.class);

    /**
     * Progress string returned whenever a stage's status rules out any progress.
     */
    private static final String INDEX_PROGRESS_START = "0";

    /**
     * Paths of libraries still loading, in insertion order; a path is removed here once its load
     * reaches the finish progress.
     */
    private Set<String> libLoadingSet = new LinkedHashSet<>();

    private LibLoadProcessServiceHandler() {
    }

    public static LibLoadProcessServiceHandler getInstance() {
        return LibLoadProcessServiceHandlerHolder.INSTANCE;
    }

    /**
     * 获取正在加载的文件的路径
     *
     * @return Set<String> 文件路径
     */
    public synchronized Set<String> getLibLoadingSet() {
        // Hands out the live set itself, not a copy, so removals by callers change the shared set.
        return libLoadingSet;
    }

    private static class LibLoadProcessServiceHandlerHolder {
        /**
         * The holder class is only initialised on the first getInstance call, and JVM class
         * initialisation makes that creation happen once even under concurrent calls.
         */
        private static final LibLoadProcessServiceHandler INSTANCE = new LibLoadProcessServiceHandler();
    }

    /**
     * Left empty, so this class adds no creation step of its own; entries reach the pool through
     * addLibManageProcessCache.
     */
    @Override
    protected void createPool(String key) {
    }

    @Override
    public void createTb() {
        LibLoadProcessDaoHandler.getInstance().createTb();
    }

    @Override
    public int add(LibManageProcessDto libManageProcessDto) {
        return LibLoadProcessDaoHandler.getInstance()
                .add(LibLoadProcessConvert.INSTANCE.libManageDtoToDo(libManageProcessDto));
    }

    @Override
    public int batchAdd(List<LibManageProcessDto> libManageProcessDtos) {
        return LibLoadProcessDaoHandler.getInstance()
                .batchAdd(LibLoadProcessConvert.INSTANCE.libManageDtosToDos(libManageProcessDtos));
    }

    @Override
    public void addLibLoadProcessCache(LibManageProcessDto libManageProcessDto) {
        LibLoadProcessDaoHandler.getInstance()
                .addLibLoadProcessCache(LibLoadProcessConvert.INSTANCE.libManageDtoToDo(libManageProcessDto));
    }

    @Override
    public void addLibManageProcessCache(String path, LibManageProcessDto libManageProcessDto) {
        // putIfAbsent keeps whatever entry is already stored for the path, so a second record for
        // the same path is silently dropped rather than replacing the first.
        objectMap.putIfAbsent(path, libManageProcessDto);
    }

    @Override
    public List<LibLoadProcessDto> getLibLoadProcessCache(String libPath) {
        return LibLoadProcessConvert.INSTANCE
                .dosToDtos(LibLoadProcessDaoHandler.getInstance().getLibLoadProcessCache(libPath));
    }

    @Override
    public LibManageProcessDto getLibManageProcessCache(String libPath) {
        return super.getPool(libPath);
    }

    @Override
    public LibManageProcessDto delLibManageProcessCache(String libPath) {
        return super.delPool(libPath);
    }

    @Override
    public int updateIndexProcess(IndexProcessDto indexProcessDto) {
        return LibLoadProcessDaoHandler.getInstance()
                .updateIndexProcess(LibLoadProcessConvert.INSTANCE.indexDtoToDo(indexProcessDto));
    }

    @Override
    public int updateNaviProcess(NaviProcessDto naviProcessDto) {
        return LibLoadProcessDaoHandler.getInstance()
                .updateNaviProcess(LibLoadProcessConvert.INSTANCE.naviDtoToDo(naviProcessDto));
    }

    @Override
    public void updateNaviStartTime(String docId, String libType, String filePath) {
        // The start time is the current moment formatted to seconds; only the fields set here are
        // passed to the DAO update.
        updateNaviProcess(new NaviProcessDto().setDocId(docId).setLibType(libType)
                .setNaviStartTime(DateUtils.formatDateToString(new Date(), DateUtils.SECOND_TIME_FORMATTER))
                .setPath(filePath));
    }

    @Override
    public void updateNaviEnd(String docId, String libType, String status, String filePath) {

        // 获取流程记录
        Optional<LibLoadProcessDto> libLoadProcessCache = LibLoadProcessUtils.getLibLoadProcessDto(libType, getInstance()
                .getLibLoadProcessCache(filePath));
        // With no process record matching this library type for the path, nothing is written, not
        // even the end time or status.
        if (!libLoadProcessCache.isPresent()) {
            return;
        }

        // 计算加载进度
        String loadProgress = calculateNaviEndLoadProgress(libLoadProcessCache.get());

        // 设置library文件属性-文件路径
        setLibFilePathToDocumentSetting(loadProgress, libLoadProcessCache.get());

        // 组装dto
        NaviProcessDto naviProcessDto = getNaviProcessDto(docId, libType, status, filePath)
                .setNaviEndTime(DateUtils.formatDateToString(new Date(), DateUtils.SECOND_TIME_FORMATTER))
                .setLibLoadProgress(loadProgress);

        // 更新流程数据
        updateNaviProcess(naviProcessDto);
    }

    /**
     * 设置library文件属性-文件路径
     *
     * @param loadProgress 加载进度
     * @param libLoadProcessDto 流程数据
     */
    private void setLibFilePathToDocumentSetting(String loadProgress, LibLoadProcessDto libLoadProcessDto) {
        // 加载类型为2的library，加载进度100，保存library文件路径到文档设置
        if (StringUtils.equals(libLoadProcessDto.getLibLoadType(), LibLoadProcessConstants.FILE_PATH_LIB_LOAD_TYPE)
                && StringUtils.equals(loadProgress, LibLoadProcessConstants.LIB_LOAD_FINISH_PROGRESS)) {

            // Reached only for path-based libraries whose progress string equals the finish value
            // exactly, so a numerically equal but differently written value does not match.
            DocumentSettingDto documentSettingDto = new DocumentSettingDto();
            documentSettingDto.setId(libLoadProcessDto.getDocId());
            documentSettingDto.setLibPath(libLoadProcessDto.getPath());

            DocumentSettingServiceHandler.getInstance().saveLibFilesSetting(documentSettingDto);

            // Removal happens after the setting is saved; if saveLibFilesSetting throws, the path
            // stays in the loading set.
            getLibLoadingSet().remove(libLoadProcessDto.getPath());
        }
    }

    /**
     * 计算加载进度-编译
     *
     * @param libLoadProcessDto 流程数据
     * @return 加载进度
     */
    private String calculateNaviEndLoadProgress(LibLoadProcessDto libLoadProcessDto) {
        // 状态不是成功，返回0
        String indexStatus = libLoadProcessDto.getIndexStatus();
        // Progress counts only while indexing is creating or finished; any other status, including
        // null, yields "0" even if navigation already ended.
        if (!StringUtils.equalsAny(indexStatus,
            new CharSequence[]{IcsIndexConstants.INDEX_TASKSTATUS_CREATEING,
                IcsIndexConstants.INDEX_TASKSTATUS_FINISH})) {
            return INDEX_PROGRESS_START;
        }

        // A fixed 40 for the finished navigation stage, plus the weighted share of the index
        // progress.
        long loadProgress = 40L;
        long indexProgress = calculateIndexProgress(libLoadProcessDto.getIndexProgress());

        return String.valueOf(loadProgress + indexProgress);
    }

    /**
     * 计算向量化索引进度
     *
     * @param progress 进度
     * @return 加载进度
     */
    private long calculateIndexProgress(String progress) {
        // A blank progress contributes nothing; non-numeric text makes Double.parseDouble throw
        // NumberFormatException.
        if (StringUtils.isBlank(progress)) {
            return 0L;
        }
        // 求60%
        return Math.floorDiv(Math.multiplyExact((long) Math.floor(Double.parseDouble(progress)),
            LibLoadProcessConstants.LIB_LOAD_INDEX_PROGRESS_WEIGHT_NUM),
            LibLoadProcessConstants.LIB_LOAD_PERCENT_DIV_NUM);
    }

    /**
     * 计算加载进度-解析
     *
     * @param libLoadProcessDto 流程数据
     * @param indexProgress 向量化索引进度
     * @return 加载进度
     */
    private String calculateLoadProgress(LibLoadProcessDto libLoadProcessDto, String indexProgress) {
        // Unlike calculateNaviEndLoadProgress, this path gates on the navigation status, because
        // it runs while indexing reports progress.
        String naviStatus = libLoadProcessDto.getNaviStatus();

        // Exact, case-sensitive match, so "hdx" takes the non-HDX rules.
        boolean isHdx = StringUtils.equals(libLoadProcessDto.getLibType(), "HDX");

        // HDX文件：状态不是成功，返回0
        if (isHdx && !StringUtils.equalsAny(naviStatus,
            new CharSequence[]{NaviHdxConstants.NAVI_STATUS_PARSING, NaviHdxConstants.NAVI_STATUS_SUCCESS})) {
            return INDEX_PROGRESS_START;
        }

        // 非HDX文件：状态为空，返回0
        if (!isHdx && StringUtils.isBlank(naviStatus)) {
            return INDEX_PROGRESS_START;
        }

        // Base share for the library management stage, counted once either gate above passes.
        long loadProgress = LibLoadProcessConstants.LIB_MANAGE_LOAD_PROGRESS;

        // HDX文件：解析状态为100；非HDX文件：状态不为空
        if (isHdx && StringUtils.equals(naviStatus, NaviHdxConstants.NAVI_STATUS_SUCCESS)
                || (!isHdx && StringUtils.isNotBlank(naviStatus))) {
            // An HDX file still parsing gets no navigation share; a non-HDX file always gets it
            // here, since blank statuses already returned "0".
            loadProgress += LibLoadProcessConstants.LIB_NAVI_LOAD_PROGRESS;
        }

        // The rate passed in is used directly, not the index progress stored in the record.
        long indexProgressLong = calculateIndexProgress(indexProgress);
        loadProgress += indexProgressLong;

        return String.valueOf(loadProgress);
    }

    @Override
    public void updateIndexStartTime(String docId, String libType, String filePath) {
        updateIndexProcess(new IndexProcessDto()
                .setIndexStartTime(DateUtils.formatDateToString(new Date(), DateUtils.SECOND_TIME_FORMATTER))
                .setDocId(docId).setLibType(libType).setPath(filePath));
    }

    @Override
    public void updateIndexStatus(String docId, String libType, String indexStatus, String filePath) {
        updateIndexProcess(new IndexProcessDto().setDocId(docId).setIndexStatus(indexStatus).setLibType(libType)
                .setPath(filePath));
    }

    @Override
    public void updateIndexProgress(String docId, String libType, String rate, String filePath) {

        // 获取流程记录
        Optional<LibLoadProcessDto> libLoadProcessCache = LibLoadProcessUtils.getLibLoadProcessDto(libType, getInstance()
                .getLibLoadProcessCache(filePath));
        if (!libLoadProcessCache.isPresent()) {
            return;
        }

        // 加载进度
        String loadProgress = calculateLoadProgress(libLoadProcessCache.get(), rate);

        // 设置library文件属性-文件路径
        setLibFilePathToDocumentSetting(loadProgress, libLoadProcessCache.get());

        // The raw rate is stored as index progress alongside the derived overall progress.
        IndexProcessDto indexProcessDto = new IndexProcessDto().setDocId(docId).setIndexProgress(rate)
                .setLibType(libType).setPath(filePath).setLibLoadProgress(loadProgress);

        // Goes through the same singleton, so it is equivalent to calling updateIndexProcess
        // directly.
        getInstance().updateIndexProcess(indexProcessDto);
    }

    @Override
    public void updateIndexEnd(String docId, String libType, String indexStatus, String filePath) {
        // Writes the final index status and an end timestamp to seconds; unlike updateNaviEnd it
        // computes no load progress and touches no document setting.
        updateIndexProcess(new IndexProcessDto().setDocId(docId).setIndexStatus(indexStatus).setLibType(libType)
                .setIndexEndTime(DateUtils.formatDateToString(new Date(), DateUtils.SECOND_TIME_FORMATTER))
                .setPath(filePath));
    }

    @Override
    public void updateNaviStatus(String docId, String libType, String status, String filePath) {
        // Writes only the status, without timestamps or progress.
        updateNaviProcess(getNaviProcessDto(docId, libType, status, filePath));
    }

    /**
     * 构建dto
     *
     * @param docId 文档id
     * @param libType 库文件类型
     * @param status 导航状态
     * @param filePath 文件路径
     * @return NaviProcessDto dto
     */
    private NaviProcessDto getNaviProcessDto(String docId, String libType, String status, String filePath) {
        NaviProcessDto naviProcessDto = new NaviProcessDto();
        naviProcessDto.setDocId(docId).setLibType(libType).setNaviStatus(status).setPath(filePath);
        return naviProcessDto;
    }

    @Override
    public int delProcessDoByDocId(String docId, String libType) {
        // Rows are read before the delete because their paths are needed to clear the pool; after
        // deletion the lookup would return nothing.
        List<LibLoadProcessDo> processDos = LibLoadProcessDaoHandler.getInstance().getProcessDoByDocId(docId, libType);

        // Each matching path loses its pool entry, including pool entries put there from other
        // records with the same path.
        processDos.forEach(libLoadProcessDo -> super.objectMap.remove(libLoadProcessDo.getPath()));

        return LibLoadProcessDaoHandler.getInstance().delProcessDoByDocId(docId, libType);
    }

    @Override
    public List<LibLoadProcessDto> getProcessDoByDocId(String docId, String libType) {
        return LibLoadProcessConvert.INSTANCE.dosToDtos(LibLoadProcessDaoHandler.getInstance()
                .getProcessDoByDocId(docId, libType));
    }

    @Override
    public List<String> getDocIdsByTaskIds(List<String> taskIds) {
        return LibLoadProcessDaoHandler.getInstance().getDocIdsByTaskIds(taskIds);
    }

    @Override
    public synchronized void synLibLoadProgressData() {
        List<LibLoadProcessDo> processDos = LibLoadProcessDaoHandler.getInstance().getAllProcessDos();
        processDos.forEach(libLoadProcessDo -> {
            LibLoadProcessDaoHandler.getInstance().addLibLoadProcessCache(libLoadProcessDo);

            LibManageProcessDto libManageProcessDto = LibLoadProcessConvert.INSTANCE
                    .doToLibManageDto(libLoadProcessDo);

            // Through putIfAbsent, pool entries already present for a path are kept, so this
            // refill only adds missing paths.
            this.addLibManageProcessCache(libManageProcessDto.getPath(), libManageProcessDto);
        });
    }

    @Override
    public void deleteAll() {
        // Only the stored rows are deleted; the in-memory pool and libLoadingSet keep their
        // contents.
        LibLoadProcessDaoHandler.getInstance().delAll();
    }

    @Override
    public int addBatch(List<LibLoadProcessDo> list) {

        // A null or empty list logs an error and returns 0 affected rows without calling the DAO.
        if (CollectionUtils.isEmpty(list)) {
            CodeCCUtils.INSTANCE.errorLog(log, "LibLoadProcess list is empty.");
            return 0;
        }
        return LibLoadProcessDaoHandler.getInstance().addBatch(list);
    }

}
