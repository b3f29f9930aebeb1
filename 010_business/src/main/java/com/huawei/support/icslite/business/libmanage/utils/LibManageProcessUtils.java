/*
 * Tracks load progress for each library file in two caches kept by LibLoadProcessServiceHandler
 * and keyed by library path. One cache holds the manage-process record and the other holds
 * load-progress records. The init methods create one manage-process record per path and fill in
 * its start data. Later steps stamp navi and index task times and an end state, and then either
 * push the record into the load-progress cache on error or persist it through add on success. The
 * query methods read the load-progress entry for a path and type through
 * LibLoadProcessUtils.getLibLoadProcessDto. From it they decide whether a library is loaded,
 * failed or locally deleted, and whether a repeat load may still run.
 */
package com.huawei.support.icslite.business.libmanage.utils;

import com.huawei.support.icscbb.hdx.common.navi.constant.NaviHdxConstants;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.date.DateUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.index.constant.IcsIndexConstants;
import com.huawei.support.icslite.business.libloadprocess.constant.LibLoadProcessConstants;
import com.huawei.support.icslite.business.libloadprocess.constant.LibLoadProcessStateCode;
import com.huawei.support.icslite.business.libloadprocess.dto.LibLoadProcessDto;
import com.huawei.support.icslite.business.libloadprocess.dto.LibManageProcessDto;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;
import com.huawei.support.icslite.business.libloadprocess.utils.LibLoadProcessUtils;
import com.huawei.support.icslite.business.libmanage.dto.LibLoadDto;
import com.huawei.support.icslite.business.libmanage.mapper.LibLoadDtoConverter;

import java.util.Date;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;

/**
 * LibManageProcessUtils
 */
public class LibManageProcessUtils {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(LibManageProcessUtils.class);

    private LibManageProcessUtils() {
    }

    /**
     * 初始化加载库，添加到缓存
     * @param filePath 库存路径
     * @param libType 库类型
     * @param libLoadType 加载方式（命令行方式：2）
     */
    public static void initLibManageProcessDto(String filePath, String libType, String libLoadType) {
        // A blank path is ignored.
        if (StringUtils.isBlank(filePath)) {
            return;
        }
        // An existing record for the path is kept as is, so a repeated call does not replace its
        // task id or start time.
        if (isContainProcess(filePath)) {
            return;
        }
        LibManageProcessDto libManageProcessDto = initLibManageProcessDto();
        // Only the last path element is stored as the file name, while the full path stays the
        // cache key.
        String fileNme = FileUtils.getFile(filePath).getName();
        libManageProcessDto.setFileName(fileNme)
            .setPath(filePath)
            .setLibType(libType)
            .setLibLoadType(libLoadType);
        LibLoadProcessServiceHandler.getInstance().addLibManageProcessCache(filePath, libManageProcessDto);
    }

    private static LibManageProcessDto initLibManageProcessDto() {
        // 设置任务id
        String libLoadTaskId = UUID.randomUUID().toString();
        LibManageProcessDto libManageProcessDto = new LibManageProcessDto();
        // Start and create time are formatted from two separate new Date() calls, so they can
        // differ by a second at a boundary.
        libManageProcessDto.setLibLoadTaskId(libLoadTaskId)
            .setLibManageStartTime(DateUtils.formatDateToString(new Date(), DateUtils.SECOND_TIME_FORMATTER))
            .setLibManageStatus(LibLoadProcessStateCode.LIB_MANAGE_LOAD_START_CODE)
            .setCreateTime(DateUtils.formatDateToString(new Date(), DateUtils.SECOND_TIME_FORMATTER));
        return libManageProcessDto;
    }

    /**
     * 初始化库文件加载进度，添加到缓存
     * @param libLoadDto 扫描到的知识库信息
     */
    public static void initLibFileLoadProcessDto(LibLoadDto libLoadDto) {
        // libLoadDto itself must not be null; only its path is checked.
        String libPath = libLoadDto.getPath();
        if (StringUtils.isBlank(libPath)) {
            return;
        }
        if (isContainProcess(libPath)) {
            return;
        }
        // The converted record always gets the file-path load type, whatever the scanned DTO
        // carried.
        LibLoadProcessServiceHandler.getInstance().addLibManageProcessCache(libPath,
            LibLoadDtoConverter.INSTANCE.libLoadToLibManageDto(libLoadDto)
            .setLibLoadType(LibLoadProcessConstants.FILE_PATH_LIB_LOAD_TYPE));
    }

    /**
     * 文件初始化
     * 将以下字段更新：libManageStartTime libManageStatus libType
     * @param filePath 知识库路径
     * @param libType 知识库类型
     */
    public static void initLibManageFileLoadProcessDto(String filePath, String libType) {
        if (StringUtils.isBlank(filePath)) {
            return;
        }
        if (!isContainProcess(filePath)) {
            // 命令行方式初始化
            initLibManageProcessDto(filePath, libType, LibLoadProcessConstants.FILE_PATH_LIB_LOAD_TYPE);
            return;
        }
        // 正常文件加载时初始化
        LibManageProcessDto libManageProcess = LibLoadProcessServiceHandler.getInstance()
            .getLibManageProcessCache(filePath);
        // Start data is only filled when no status is set yet, so a record that already started or
        // finished keeps its start time and status.
        if (StringUtils.isBlank(libManageProcess.getLibManageStatus())) {
            libManageProcess.setLibType(libType)
                .setLibManageStartTime(DateUtils.formatDateToString(new Date(), DateUtils.SECOND_TIME_FORMATTER))
                .setLibManageStatus(LibLoadProcessStateCode.LIB_MANAGE_LOAD_START_CODE);
        }
    }

    private static boolean isContainProcess(String filePath) {
        return Objects.nonNull(LibLoadProcessServiceHandler.getInstance().getLibManageProcessCache(filePath));
    }

    /**
     * 更新进程状态和结束时间
     * @param filePath 文件路径
     * @param state 进程状态
     */
    public static LibManageProcessDto updateProcessState(String filePath, String state) {
        // Returns null when no record exists for the path. Otherwise it writes the state and end
        // time onto the record from the cache lookup and returns that record.
        LibManageProcessDto libManageProcessDto = LibLoadProcessServiceHandler.getInstance()
            .getLibManageProcessCache(filePath);
        if (Objects.isNull(libManageProcessDto)) {
            return null;
        }
        libManageProcessDto
            .setLibManageStatus(state)
            .setLibManageEndTime(DateUtils.formatDateToString(new Date(), DateUtils.SECOND_TIME_FORMATTER));
        return libManageProcessDto;
    }

    /**
     * 更新进程状态并加入加载进度缓存
     * @param filePath 文件路径
     * @param state 进程状态
     */
    public static void addErrorProcessDtoToCache(String filePath, String state, String libType) {
        // Does nothing when the path has no record. Otherwise the record gets its end state and
        // time, then libType, and is added to the load-progress cache.
        LibManageProcessDto libManageProcessDto = updateProcessState(filePath, state);
        if (Objects.isNull(libManageProcessDto)) {
            return;
        }
        LibLoadProcessServiceHandler.getInstance().addLibLoadProcessCache(libManageProcessDto.setLibType(libType));
    }

    /**
     * 更新索引任务添加时间并保存
     * @param filePath 文件路径
     */
    public static int addSuccessProcessDtoToDb(String filePath, String libType) {
        // Returns 0 when the path has no record; otherwise it returns whatever add reports after
        // the index time and libType are set.
        LibManageProcessDto libManageProcessDto = updateIndexTaskAddTime(filePath);
        if (Objects.isNull(libManageProcessDto)) {
            return 0;
        }
        return LibLoadProcessServiceHandler.getInstance()
            .add(libManageProcessDto.setLibType(libType));
    }

    /**
     * 更新解析任务添加时间和docId
     * @param filePath 文件路径
     * @param docId doc表ID
     */
    public static void updateNaviTaskAddTime(String filePath, String docId) {
        // Unlike the other updaters this has no null check: a record for filePath must already be
        // cached, or this throws NullPointerException.
        LibLoadProcessServiceHandler.getInstance().getLibManageProcessCache(filePath)
            .setNaviTaskAddTime(DateUtils.formatDateToString(new Date(), DateUtils.SECOND_TIME_FORMATTER))
            .setDocId(docId);
    }

    /**
     * 更新索引任务添加时间
     * @param filePath 文件路径
     */
    public static LibManageProcessDto updateIndexTaskAddTime(String filePath) {
        LibManageProcessDto libManageProcessDto = LibLoadProcessServiceHandler.getInstance()
            .getLibManageProcessCache(filePath);
        if (Objects.isNull(libManageProcessDto)) {
            return null;
        }
        libManageProcessDto
            .setIndexTaskAddTime(DateUtils.formatDateToString(new Date(), DateUtils.SECOND_TIME_FORMATTER));
        return libManageProcessDto;
    }

    /**
     * 判断库存是否已经加载
     * @param libType 知识库类型
     * @param libPath 知识库路径
     * @return 是否已经加载
     */
    public static boolean isLoaded(String libType, String libPath) {
        // No load-progress entry for this type and path means not loaded.
        Optional<LibLoadProcessDto> libLoadProcessDto = LibLoadProcessUtils.getLibLoadProcessDto(libType,
            LibLoadProcessServiceHandler.getInstance().getLibLoadProcessCache(libPath));
        if (!libLoadProcessDto.isPresent()) {
            return false;
        }
        LibLoadProcessDto libLoadProcess = libLoadProcessDto.get();

        // Finished load progress counts as loaded unless the navi status is "103". Otherwise the
        // decision falls to the status check in the overload below.
        if (StringUtils.equals(LibLoadProcessConstants.LIB_LOAD_FINISH_PROGRESS, libLoadProcess.getLibLoadProgress())
            && !StringUtils.equals(libLoadProcess.getNaviStatus(), "103")) {
            return true;
        }

        return isLoaded(libLoadProcess);
    }

    /**
     * 库加载成功
     * @param libLoadProcess 知识库进度信息
     * @return 是否已经加载成功
     */
    public static boolean isLoaded(LibLoadProcessDto libLoadProcess) {
        // 索引状态为10000或10004时均视为加载成功
        return StringUtils.equals(libLoadProcess.getLibManageStatus(), LibLoadProcessStateCode.LIB_MANAGE_LOAD_END_CODE)
            && isNaviPrepared(libLoadProcess)
            && StringUtils.equalsAny(libLoadProcess.getIndexStatus(), IcsIndexConstants.INDEX_TASKSTATUS_FINISH,
                IcsIndexConstants.INDEX_TASKSTATUS_UPDATING);
    }

    /**
     * 是否加载失败
     * @param libLoadProcess 知识库进度信息
     * @return 是否加载失败
     */
    public static boolean isLoadedFail(LibLoadProcessDto libLoadProcess) {
        // For HDX, a failed parse or a failed index both count as failure. Other types fail only
        // on a failed index.
        if (StringUtils.equals(libLoadProcess.getLibType(), "HDX")) {
            return StringUtils.equals(libLoadProcess.getNaviStatus(), NaviHdxConstants.NAVI_STATUS_FAILED)
                || StringUtils.equals(libLoadProcess.getIndexStatus(), IcsIndexConstants.INDEX_TASKSTATUS_FAIL);
        }
        return
            StringUtils.equals(libLoadProcess.getIndexStatus(), IcsIndexConstants.INDEX_TASKSTATUS_FAIL);
    }

    /**
     * 判断是否解析成功。 HDX文件解析成功：100   其他类型文件解析成功：navi不为空
     * @param libLoadProcessDto 进度信息
     */
    public static boolean isNaviPrepared(LibLoadProcessDto libLoadProcessDto) {
        // HDX needs the exact success navi status. Other types count as parsed once any non-blank
        // navi status is set.
        if (StringUtils.equals(libLoadProcessDto.getLibType(), "HDX")) {
            return StringUtils.equals(libLoadProcessDto.getNaviStatus(), NaviHdxConstants.NAVI_STATUS_SUCCESS);
        }
        return StringUtils.isNotBlank(libLoadProcessDto.getNaviStatus());
    }

    /**
     * HDX文件解析成功/失败：100/103. 其他类型文件解析成功：navi不为空
     * @param libLoadProcessDto 进度信息
     */
    public static boolean isNaviPreparedWhenDoubleClick(LibLoadProcessDto libLoadProcessDto) {
        // Unlike isNaviPrepared, a failed HDX parse also counts as done here, so the double-click
        // flow does not wait on a parse that has ended in failure.
        if (StringUtils.equals(libLoadProcessDto.getLibType(), "HDX")) {
            return StringUtils.equalsAny(libLoadProcessDto.getNaviStatus(), NaviHdxConstants.NAVI_STATUS_SUCCESS,
                NaviHdxConstants.NAVI_STATUS_FAILED);
        }
        return StringUtils.isNotBlank(libLoadProcessDto.getNaviStatus());
    }

    /**
     * 是否加载失败，无加载进度时视为失败
     * @param libType 知识库类型
     * @param libPath 知识库路径
     * @return 是否加载失败
     */
    public static boolean isLoadedFail(String libType, String libPath) {
        Optional<LibLoadProcessDto> libLoadProcessDto = LibLoadProcessUtils.getLibLoadProcessDto(libType,
            LibLoadProcessServiceHandler.getInstance().getLibLoadProcessCache(libPath));

        // A missing entry counts as failed here, while isLoaded(libType, libPath) counts it as not
        // loaded, so a path with no entry is both.
        if (!libLoadProcessDto.isPresent()) {
            return true;
        }
        return isLoadedFail(libLoadProcessDto.get());
    }

    /**
     * 判断是否删除本地库文件
     * @param libType 知识库类型
     * @param libPath 知识库路径
     * @return 是否
     */
    public static boolean isLocalLibFileDeleted(String libType, String libPath) {
        // True when there is no entry or its load type is neither file-path nor double-click. An
        // entry loaded by double-click returns false.
        return !isLoadLibByFilePath(libType, libPath) && !isLoadLibByDoubleClick(libType, libPath);
    }

    private static boolean isLoadLibByFilePath(String libType, String libPath) {
        return isLoadLibMatchType(libType, libPath, LibLoadProcessConstants.FILE_PATH_LIB_LOAD_TYPE);
    }

    private static boolean isLoadLibByDoubleClick(String libType, String libPath) {
        return isLoadLibMatchType(libType, libPath, LibLoadProcessConstants.DOUBLE_CLICK_LIB_LOAD_TYPE);
    }

    /**
     * True only when an entry exists for this type and path and its load type equals libLoadType.
     */
    private static boolean isLoadLibMatchType(String libType, String libPath, String libLoadType) {
        return LibLoadProcessUtils.getLibLoadProcessDto(libType,
            LibLoadProcessServiceHandler.getInstance().getLibLoadProcessCache(libPath))
            .filter(libLoadProcessDto -> StringUtils.equals(libLoadProcessDto.getLibLoadType(), libLoadType))
            .isPresent();
    }

    /**
     * 重复加载预处理
     * @param path 知识库路径
     * @param libType 知识库类型
     * @param libLoadProcessConsumer 预处理回调
     */
    public static synchronized void preprocess(String path, String libType,
        Consumer<LibLoadProcessDto> libLoadProcessConsumer) {
        // Both this method and doubleClickDeleteSameLib lock on the class, so the two callbacks
        // never run at the same time.
        Optional<LibLoadProcessDto> libLoadProcess =
            LibLoadProcessUtils.getLibLoadProcessDto(libType,
                LibLoadProcessServiceHandler.getInstance().getLibLoadProcessCache(path));
        libLoadProcess.ifPresent(libLoadProcessDto -> {
            // isStartedNaviAndIndex reads the cache again instead of using the entry already found
            // here.
            if (isStartedNaviAndIndex(path, libType)) {
                // 已经开始解析索引后，禁止重复加载
                return;
            }
            libLoadProcessConsumer.accept(libLoadProcessDto);
        });
    }

    /**
     * 存在加载进度时执行回调
     * @param path 知识库路径
     * @param libType 知识库类型
     * @param libLoadProcessConsumer 预处理回调
     */
    public static synchronized void doubleClickDeleteSameLib(String path, String libType,
        Consumer<LibLoadProcessDto> libLoadProcessConsumer) {
        Optional<LibLoadProcessDto> libLoadProcess = LibLoadProcessUtils.getLibLoadProcessDto(
            libType,
            LibLoadProcessServiceHandler.getInstance().getLibLoadProcessCache(path));
        // Unlike preprocess, this runs the callback whenever an entry exists, even after parsing
        // and indexing have started.
        libLoadProcess.ifPresent(libLoadProcessConsumer::accept);
    }

    /**
     * 判断解析是否开始 加载方式 1：双击 2：命令行
     * @param path 知识库路径
     * @param libType 知识库类型
     * @return 是否已经开始解析
     */
    public static boolean isStartedNaviAndIndex(String path, String libType) {
        Optional<LibLoadProcessDto> libLoadProcess = LibLoadProcessUtils.getLibLoadProcessDto(
            libType, LibLoadProcessServiceHandler.getInstance().getLibLoadProcessCache(path));
        // && binds tighter than ||, so this is true for any double-click load, or for a record in
        // the end state with both navi and index status non-blank. A file-path load in the end
        // state with navi "100" and a blank index status gives false. A missing entry also gives
        // false.
        return libLoadProcess.map(
            libLoadProcessDto -> StringUtils.equals(libLoadProcessDto.getLibLoadType(),
                LibLoadProcessConstants.DOUBLE_CLICK_LIB_LOAD_TYPE)
                || StringUtils.equals(libLoadProcessDto.getLibManageStatus(),
                LibLoadProcessStateCode.LIB_MANAGE_LOAD_END_CODE)
                && !StringUtils.isAnyBlank(libLoadProcessDto.getNaviStatus(), libLoadProcessDto.getIndexStatus()))
            .orElse(false);
    }
}
