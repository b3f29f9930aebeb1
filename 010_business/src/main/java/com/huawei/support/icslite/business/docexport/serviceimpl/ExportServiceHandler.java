/*
 * Exports help-document content (ICS or HDX topics) to html, doc, docx or pdf files, and answers
 * the UI's follow-up calls about that export. savePage and savePortal first check the request in
 * savePageValidate, which also records the target file name and clears the completed and cancel
 * flags. They then build the node list, reset the temporary directory and progress file, and hand
 * an ExportTask to the inherited executor and eventBus. getProgress then polls the progress
 * properties file, and openFile and cancelSave act on the recorded file name. The singleton holds
 * this state, so only one export is tracked at a time, and the next validated request overwrites
 * it. Further methods open a native save-path dialog and read pid and topic data for the export
 * pages.
 */
package com.huawei.support.icslite.business.docexport.serviceimpl;

import com.huawei.support.icscbb.convert.dto.HtmlConvertDto;
import com.huawei.support.icscbb.convert.helper.ConvertPathHelper;
import com.huawei.support.icscbb.convert.util.ProgressPropertyUtils;
import com.huawei.support.icscbb.hdx.common.navi.dao.HdxNaviContentDaoHandler;
import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.hwics.common.icspid.service.impl.IcsPidPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.constant.CommonThreadPoolConstants;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.sys.SystemCommandUtils;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;
import com.huawei.support.icscbb.util.xml.sax.SAXParserUtils;
import com.huawei.support.icslite.business.docexport.constant.ExportConstants;
import com.huawei.support.icslite.business.docexport.convert.IcsTopicDoConverter;
import com.huawei.support.icslite.business.docexport.convert.NaviContentDoConverter;
import com.huawei.support.icslite.business.docexport.dto.ExportBaseDto;
import com.huawei.support.icslite.business.docexport.dto.ExportDocDto;
import com.huawei.support.icslite.business.docexport.dto.ExportNodeDto;
import com.huawei.support.icslite.business.docexport.dto.ExportPortalDto;
import com.huawei.support.icslite.business.docexport.dto.ExportResultDto;
import com.huawei.support.icslite.business.docexport.helper.ExportConvertHelper;
import com.huawei.support.icslite.business.docexport.helper.ExportLibHelper;
import com.huawei.support.icslite.business.docexport.helper.ExportServiceHelper;
import com.huawei.support.icslite.business.docexport.helper.ExportTempHelper;
import com.huawei.support.icslite.business.docexport.helper.SaxPidHelper;
import com.huawei.support.icslite.business.docexport.service.ExportService;
import com.huawei.support.icslite.business.docexport.task.ExportTask;
import com.huawei.support.icslite.business.docexport.util.HdxNaviUtils;
import com.huawei.support.icslite.business.docexport.util.IcsNaviUtils;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavDto;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavTreeDto;
import com.huawei.support.icslite.business.docnav.serviceimpl.IcsDocnavBusinessServiceHandler;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.springframework.beans.BeanUtils;
import org.xml.sax.SAXException;

/**
 * <p>内容导出服务实现类，实现ExportService接口</p>
 *
 * 可以重新实现该类实现不同内容导出方式
 *
 */
public class ExportServiceHandler extends ExportServiceHelper implements ExportService {

    /**
     * Shared logger; every error and info message goes through CodeCCUtils with this logger.
     */
    private static final CommonLogger log = CommonLoggerFactory.getLogger(ExportServiceHandler.class);

    /**
     * 默认导出文件名中不允许出现的字符正则
     */
    private static final String CANT_OPEN_DISK_CHARS = "[<>\"/|?*:%\\\\]";

    /**
     * 导出文件名最大长度
     */
    private static final int SAVE_PAGE_FILE_MAX_LENGTH = 256;

    /**
     * pid与topic层级声明与拼接的符号
     */
    private static final String POSITION_SPLIT_CHAR = ".";

    /**
     * 导出时支持的文件类型常量
     */
    private static final List<String> SUPPORTED_SUFFIX_LIST = Collections.unmodifiableList(
        Arrays.asList("html", "doc", "docx", "pdf"));

    /**
     * 读取子进程输出的通用线程池
     */
    private static final ThreadPoolExecutor COMMON_THREAD_POOL =
        ThreadPoolFactory.getThreadPool(CommonThreadPoolConstants.THREAD_PREFIX,
            CommonThreadPoolConstants.CORE_POOL_SIZE, CommonThreadPoolConstants.KEEP_ALIVE_SECONDS,
            CommonThreadPoolConstants.MAX_POOL_SIZE, CommonThreadPoolConstants.QUEUE_CAPACITY);

    /**
     * 完整的导出文件名
     */
    private volatile String completeSaveFileName;

    /**
     * 内容导出是否完成
     */
    private volatile boolean isCompleted;

    /**
     * 内容导出是否取消
     */
    private volatile boolean isCancel;

    /**
     * Private so the holder class below is the only source of the instance.
     */
    private ExportServiceHandler() {}

    /**
     * 静态内部类方式实例化类
     */
    private static class ExportServiceHandlerHolder {

        /**
         * Created when the holder class is first initialised, which happens on the first
         * getInstance call; JVM class initialisation makes this a one-time, thread-safe creation.
         */
        private static final ExportServiceHandler INSTANCE = new ExportServiceHandler();
    }

    /**
     * 获取内容导出服务类ExportServiceHandler实例
     *
     * @return ExportService
     */
    public static ExportServiceHandler getInstance() {
        return ExportServiceHandlerHolder.INSTANCE;
    }

    /**
     * Builds a task that drains one child-process stream into the given builder, decoding it as
     * GBK. Lines are appended without separators, so a two-line output "C:\a" and "b" becomes
     * "C:\ab". The reader is closed when the loop ends. For the error stream the collected text is
     * also logged. Read failures are logged and not rethrown, so the Future completes normally.
     */
    private Runnable getDataFromInputStream(StringBuilder resultStringBuilder, InputStream inputStream,
        boolean isErrorInputStream) {
        return () -> {
            String line;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "GBK"))) {

                while ((line = reader.readLine()) != null) {
                    resultStringBuilder.append(line);
                }
                if (isErrorInputStream) {
                    CodeCCUtils.INSTANCE.errorLog(log, "Export open disk process read errorStream the result is : {0}",
                        new Object[]{resultStringBuilder.toString()});
                }
            } catch (IOException e) {
                CodeCCUtils.INSTANCE.errorLog(log, "Read output error.", e);
            }
        };
    }

    @Override
    public boolean hasSaveTask() {
        // Uses the same thread-pool check as savePageValidate, so the UI can ask before starting
        // an export.
        return isThreadsFull();
    }

    @Override
    public boolean pullLicense() {
        // Passes the call straight to the license handler singleton.
        return AsposeServiceHandler.getInstance().pullLicenseFile();
    }

    @Override
    public Map<String, String> openSavePath(String docId, String libType) {
        // 获取默认导出文件名，去除不允许出现的字符
        String defaultSaveFileName = ExportLibHelper.geDefaultSaveName(docId, libType);
        // Removes characters such as <, >, ", /, |, ?, *, :, % and backslash. For example "A/B:
        // C?" becomes "AB C".
        defaultSaveFileName = defaultSaveFileName.replaceAll(CANT_OPEN_DISK_CHARS, "");
        // The command is the launcher under the application root, then the encoded default name,
        // then the literal "OpenSavePath:" argument, in that order.
        List<String> commands = new ArrayList<>();
        commands.add(IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator + "Startup.exe");
        try {
            // URL-encoding in UTF-8 keeps non-ASCII text and spaces in one argument; a space
            // becomes "+". If encoding fails, the name argument is left out of the command.
            commands.add(URLEncoder.encode(defaultSaveFileName, StandardCharsets.UTF_8.toString()));
        } catch (UnsupportedEncodingException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Encode export filename error.", e);
        }
        commands.add("OpenSavePath:");

        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder errorStringBuilder = new StringBuilder();
        Map<String, String> resultMap = new HashMap<>();
        try {
            ProcessBuilder openDiskProcessBuilder = new ProcessBuilder();
            openDiskProcessBuilder.command(commands);
            // 设置标准输出跟错误输出合并
            openDiskProcessBuilder.redirectErrorStream(true);
            // Because the streams are merged, all child output, including error text, arrives on
            // getInputStream. The error-stream reader therefore reaches end of stream at once.
            Process openDiskProcess = openDiskProcessBuilder.start();

            // 读取子进程的输出
            Future<?> outputReader = COMMON_THREAD_POOL.submit(
                getDataFromInputStream(stringBuilder, openDiskProcess.getInputStream(), false));
            Future<?> errorReader = COMMON_THREAD_POOL.submit(
                getDataFromInputStream(errorStringBuilder, openDiskProcess.getErrorStream(), true));

            // Blocks this thread until the child exits. The stream readers run on the shared pool
            // meanwhile, so a full output pipe cannot stall the child.
            int retCode = openDiskProcess.waitFor();
            // The output is read only once its readers have reached the end of the streams.
            outputReader.get();
            errorReader.get();
            // A non-zero exit code is reported only as processError "1". The text collected from
            // the merged output goes to the log.
            if (retCode != 0) {
                CodeCCUtils.INSTANCE.errorLog(log, "The process of choose directory exception,error msg: {0}",
                    new Object[]{stringBuilder.toString()});
                resultMap.put("processError", "1");
                return resultMap;
            }
        } catch (Exception e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Export choose directory error.", e);
            // Any exception, including a failed start or a failed reader Future, ends in
            // processError. An interrupt is re-asserted so callers higher up still see it.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            resultMap.put("processError", "1");
            return resultMap;
        }
        // The path is returned only when the process and its output readers have finished
        // normally.
        resultMap.put("savePath", stringBuilder.toString());
        return resultMap;
    }

    @Override
    public ExportResultDto savePage(ExportDocDto exportDocDto, String documentType, List<ExportNodeDto> nodeList) {
        // Validation fails fast with an ExportResultDto describing the first failed check. On
        // success it has already recorded the save file name for openFile and getProgress.
        Optional<ExportResultDto> validateResult = savePageValidate(exportDocDto, documentType);
        if (validateResult.isPresent()) {
            return validateResult.get();
        }

        List<ExportNodeDto> list;
        // For ICS documents, a caller-supplied node list is used when it is not empty; otherwise
        // the list is built from the naviIds string. In both cases pid heading entries are then
        // inserted.
        if (StringUtils.equalsAny(documentType, ExportConstants.ICS_DOC_TYPE)) {
            list = handleTopicsOfPids(
                CollectionUtils.isEmpty(nodeList) ? getNodeList(exportDocDto, documentType) : nodeList);
        } else {
            // HDX documents take their nodes from naviIds directly, with no pid grouping.
            list = getExportNodeDtoList(exportDocDto, documentType);
        }

        // A blank pidId becomes "", so the pid name lookup in isAddExportTaskSuccess is skipped.
        return addExportTask(exportDocDto, list, documentType, StringUtils.defaultIfBlank(exportDocDto.getPidId(), ""));
    }

    /**
     * ICS点对象的主题为非大纲pid类型时，需为每个主题添加pid起始条目并按照点对象分组
     * @param nodeList 主题节点列表
     * @return List 含pid起始条目的主题节点列表
     */
    private List<ExportNodeDto> handleTopicsOfPids(List<ExportNodeDto> nodeList) {
        // pidId对应的层级号
        int currentPid = 1;
        // 已添加的pidId和层级号映射
        Map<String, String> headPidMap = new HashMap<>();
        // Each pid gets one heading entry and a number given in order of first appearance, and
        // that pid's topics are nested under the number. Example: nodes with pids A, A, B and
        // positions "1", "2", "1" become heading A "1", "1.1", "1.2", heading B "2", "2.1".
        List<ExportNodeDto> resultList = new ArrayList<>();

        for (ExportNodeDto exportNodeDto : nodeList) {
            // A pid seen before reuses its stored number, so its topics stay under the same
            // heading even if other pids come between them.
            if (headPidMap.containsKey(exportNodeDto.getPidId())) {
                exportNodeDto.setExportNodePosition(
                    headPidMap.get(exportNodeDto.getPidId()) + POSITION_SPLIT_CHAR + exportNodeDto.getExportNodePosition());
                resultList.add(exportNodeDto);
                continue;
            }
            // The heading is added before the topic so it precedes the pid's first topic in output
            // order.
            addFirstTopicOfPid(resultList, exportNodeDto, currentPid + "");
            exportNodeDto.setExportNodePosition(currentPid + POSITION_SPLIT_CHAR + exportNodeDto.getExportNodePosition());
            resultList.add(exportNodeDto);
            headPidMap.put(exportNodeDto.getPidId(), currentPid + "");
            // Numbers are handed out only when a new pid is met, so the numbers run 1, 2, 3 with
            // no gaps.
            currentPid++;
        }

        return resultList;
    }

    /**
     * 在导出主题列表中添加点对象的起始主题
     *
     * @param topicList    主题列表
     * @param exportNodeDto  导出节点
     * @param headingLevel 点对象序号
     */
    private void addFirstTopicOfPid(List<ExportNodeDto> topicList, ExportNodeDto exportNodeDto, String headingLevel) {
        ExportNodeDto firstNode = new ExportNodeDto();
        // Copies all properties so the heading keeps the topic's document and pid fields. Name,
        // position and URL are then overwritten.
        BeanUtils.copyProperties(exportNodeDto, firstNode);

        firstNode.setExportNodePosition(headingLevel);
        IcsPidDo icsPidDo = IcsPidPoolServiceHandler.getInstance().getOne(exportNodeDto.getTopicDocId(),
            exportNodeDto.getPidId());
        // An unknown pid gives an empty heading name rather than failing.
        firstNode.setExportNodeName(icsPidDo == null ? "" : icsPidDo.getPidName());
        // The empty URL gives the heading no topic content of its own.
        firstNode.setTopicUrl("");
        topicList.add(firstNode);
    }

    /**
     * 获取ICS需导出的主题列表
     *
     * @param exportDocDto 导出基本信息
     * @param documentType 导出文档类型
     * @return List 导出的主题列表
     */
    private List<ExportNodeDto> getNodeList(ExportDocDto exportDocDto, String documentType) {
        List<ExportNodeDto> nodeList = new ArrayList<>();

        String naviIds = exportDocDto.getNaviIds();
        // The last three characters of naviIds are cut off as a suffix and appended again to every
        // per-pid naviIds string built below.
        String naviIdsPrefix = StringUtils.substring(naviIds, 0, naviIds.length() - 3);
        String naviIdsSuffix = StringUtils.substring(naviIds, naviIds.length() - 3);

        // Each "|"-separated segment is read as reDocId@pidId@x@y. For example
        // "d1@p1@x@y|d2@p2@u@v" followed by the three-character tail T gives two lookups: (d1, p1,
        // "x@y"+T) and (d2, p2, "u@v"+T).
        String[] pidList = StringUtils.split(naviIdsPrefix, "\\|");
        for (int i = 0; i < pidList.length; i++) {
            String[] topicNodeList = StringUtils.split(pidList[i], "\\@");
            ExportDocDto exportDto = new ExportDocDto();
            exportDto.setDocId(exportDocDto.getDocId());
            exportDto.setReDocId(topicNodeList[0]);
            exportDto.setPidId(topicNodeList[1]);
            exportDto.setNaviIds(topicNodeList[2] + "@" + topicNodeList[3] + naviIdsSuffix);
            // Results keep segment order. Their positions are relative to each pid until
            // handleTopicsOfPids prefixes the pid numbers.
            nodeList.addAll(getExportNodeDtoList(exportDto, documentType));
        }

        return nodeList;
    }

    /**
     * 根据导出的扩展信息及文档类型获取导出节点DTO列表
     *
     * @param exportDto    导出信息
     * @param documentType 文档类型
     * @return List 导出节点列表
     */
    private List<ExportNodeDto> getExportNodeDtoList(ExportDocDto exportDto, String documentType) {
        // ICS topics are looked up by main document, sub-document, pid and positions. Each topic
        // gets the request's pidId before conversion, which handleTopicsOfPids later uses to group
        // them.
        if (StringUtils.equals(documentType, ExportConstants.ICS_DOC_TYPE)) {
            return IcsTopicDoConverter.INSTANCE.topicDoListToExportList(
                IcsNaviUtils.getNaviListByPositions(exportDto.getDocId(), exportDto.getReDocId(), exportDto.getPidId(),
                    exportDto.getNaviIds()).stream().peek(exportNodeDto -> exportNodeDto.setPidId(exportDto.getPidId()))
                    .collect(Collectors.toList()));
        } else {
            // Any type other than ICS is looked up as HDX navigation content. Validation has
            // already limited the type to these two.
            return NaviContentDoConverter.INSTANCE.naviDoListToExportList(
                HdxNaviUtils.getNaviListByPositions(exportDto.getDocId(), exportDto.getNaviIds()));
        }
    }

    @Override
    public ExportResultDto savePortal(ExportPortalDto exportPortalDto) {
        // Portal exports always use ICS rules and pass an empty pidId, so the output name comes
        // from the request rather than a pid name.
        Optional<ExportResultDto> validateResult = savePageValidate(exportPortalDto, ExportConstants.ICS_DOC_TYPE);
        if (validateResult.isPresent()) {
            return validateResult.get();
        }

        List<ExportNodeDto> nodeList = getPortalExportNodeList(exportPortalDto);
        return addExportTask(exportPortalDto, nodeList, ExportConstants.ICS_DOC_TYPE, "");
    }

    /**
     * 用于内容导出的检验处理
     *
     * @param baseDto      导出基本信息
     * @param documentType 文档类型
     * @return Optional 失败时返回结果ExportResultDto，成功时返回空
     */
    private Optional<ExportResultDto> savePageValidate(ExportBaseDto baseDto, String documentType) {
        // 判断文档是否存在
        File libDocumentFile = ExportLibHelper.getLibDocumentFile(documentType, baseDto.getDocId());
        // A null file means the library document could not be located, which is reported as an
        // abnormal export.
        if (libDocumentFile == null) {
            return Optional.of(new ExportResultDto().setNormalExport(false));
        }

        // 判断磁盘空间是否充足
        if (!ExportLibHelper.hasEnoughSpace(libDocumentFile, baseDto.getSaveFileName())) {
            CodeCCUtils.INSTANCE.errorLog(log, "Sage page validate disk space not enough.");
            return Optional.of(new ExportResultDto().setHasEnoughSpace(false));
        }

        // 判断任务线程池是否已满
        boolean hasExistSaveTask = isThreadsFull();
        if (hasExistSaveTask) {
            return Optional.of(new ExportResultDto().setHasTask(true));
        }

        // 验证及获取Aspose证书
        if (StringUtils.isBlank(AsposeServiceHandler.getInstance().validateAndGetLicense())) {
            CodeCCUtils.INSTANCE.errorLog(log, "Sage page validate license is blank.");
            return Optional.of(new ExportResultDto().setLicenseEnabled(false));
        }

        // 文件名是否超过最大长度
        if (StringUtils.length(baseDto.getSaveFileName()) > SAVE_PAGE_FILE_MAX_LENGTH) {
            CodeCCUtils.INSTANCE.errorLog(log, "Sage page validate save file name length is over {0}.",
                new Object[]{SAVE_PAGE_FILE_MAX_LENGTH});
            return Optional.of(new ExportResultDto().setNormalExport(false));
        }

        // 正常执行导出时，设置完成时文件名，完成标识，取消导出标识
        completeSaveFileName = baseDto.getSaveFileName();
        isCompleted = false;
        isCancel = false;

        // 验证导出文件类型是否有误
        String fileSuffix = FilenameUtils.getExtension(baseDto.getSaveFileName());
        boolean isSupportedType = SUPPORTED_SUFFIX_LIST.stream()
            .anyMatch(suffixName -> StringUtils.equals(fileSuffix, suffixName));

        if (!(StringUtils.equalsAny(documentType, ExportConstants.ICS_DOC_TYPE, ExportConstants.HDX_DOC_TYPE)
            && isSupportedType)) {
            return Optional.of(new ExportResultDto().setNormalExport(false));
        }
        return Optional.empty();
    }

    /**
     * 执行添加的导出任务，返回导出结果ExportResultDto
     *
     * @param baseDto      导出基本信息
     * @param nodeList     主题列表
     * @param documentType 文档类型
     * @param pidId        点对象编号
     * @return ExportResultDto 导出结果
     */
    private ExportResultDto addExportTask(ExportBaseDto baseDto, List<ExportNodeDto> nodeList, String documentType,
        String pidId) {
        // An empty list is rejected before any temporary files are touched.
        if (CollectionUtils.isEmpty(nodeList)) {
            return new ExportResultDto().setNormalExport(false);
        }

        // The topic count is written as the progress total, so getProgress can compute
        // percentages.
        if (!getTotalTempDir(nodeList.size())) {
            return new ExportResultDto().setNormalExport(false);
        }

        // Reports success once the task has been handed over; conversion errors show up later
        // through the progress file.
        return new ExportResultDto().setNormalExport(
            isAddExportTaskSuccess(baseDto.getDocId(), nodeList, baseDto.getSaveFileName(), documentType, pidId));
    }

    /**
     * 获取集团级联机帮助的导出节点列表
     *
     * @param exportPortalDto 导出基本信息
     * @return List 节点列表
     */
    private List<ExportNodeDto> getPortalExportNodeList(ExportPortalDto exportPortalDto) {
        List<IcsTopicDo> icsTopicDoList = new ArrayList<>();
        String mainDocId = exportPortalDto.getDocId();

        // Topics are gathered per selected pid, in the order of the request's pid list, all under
        // the portal's main document id.
        exportPortalDto.getPidDtoList()
            .forEach(pidSaveDto -> icsTopicDoList.addAll(
                IcsNaviUtils.getNaviListByPortalPid(mainDocId, pidSaveDto.getPidDocId(), pidSaveDto.getPidId())));

        return IcsTopicDoConverter.INSTANCE.topicDoListToExportList(icsTopicDoList);
    }

    /**
     * 初始化内容导出的临时目录及总数字段
     *
     * @param docNum 主题数
     * @return boolean 是否初始化成功
     */
    private boolean getTotalTempDir(int docNum) {
        // Without a temporary directory no conversion output can be written, so the export is
        // refused.
        if (!ExportTempHelper.initConvertTempDir()) {
            return false;
        }

        // 进度清零
        String progressFileName = ConvertPathHelper.getProgressFileName(ExportTempHelper.getConvertTempDir());
        // Deleting the old file first keeps a finish count or success flag from an earlier export
        // out of this one.
        FileUtils.deleteQuietly(FileUtils.getFile(progressFileName));
        return ProgressPropertyUtils.initConvertProgressProperty(progressFileName, docNum + "");
    }

    /**
     * 通过文档类别和主题列表等信息，将其转换为ExportTask任务并提交执行
     *
     * @param docId        文档编号
     * @param nodeList     导出节点列表
     * @param saveFileName 导出文件的全路径
     * @param documentType 文档类型
     * @param pidId        点对象编号
     * @return boolean 提交结果
     */
    private boolean isAddExportTaskSuccess(String docId, List<ExportNodeDto> nodeList, String saveFileName,
        String documentType, String pidId) {
        // A null DTO means the parameters could not be turned into conversion input, and nothing
        // is submitted.
        HtmlConvertDto htmlConvertDto = ExportConvertHelper.exportParamsToConvertDto(ExportTempHelper.getConvertTempDir(),
            docId, documentType, nodeList, saveFileName);
        if (htmlConvertDto == null) {
            return false;
        }

        if (StringUtils.isNotBlank(pidId)) {
            IcsPidDo icsPidDo = IcsPidPoolServiceHandler.getInstance().getOne(docId, pidId);
            // When the pid is known, its name replaces the file name in the conversion DTO; an
            // unknown pid keeps the name set by the helper.
            if (icsPidDo != null) {
                htmlConvertDto.setFileName(icsPidDo.getPidName());
            }
        }

        ExportTask exportTask = new ExportTask();
        exportTask.setHtmlConvertDto(htmlConvertDto);
        // The task gets the shared bus and is also registered on it, the same bus cancelSave posts
        // "cancelSave" to.
        exportTask.setEventBus(eventBus);
        eventBus.register(exportTask);
        execute(exportTask);

        return true;
    }

    @Override
    public Map<String, Object> getProgress() {
        String progressFileName = ConvertPathHelper.getProgressFileName(ExportTempHelper.getConvertTempDir());
        File propertyFile = FileUtils.getFile(progressFileName);
        // A non-empty map means a final or special state (completed, cancelled, missing file,
        // failed or part saved) was found, and it is returned as is without computing a
        // percentage.
        Map<String, Object> resultMap = validateProgressFile(propertyFile, progressFileName);
        if (MapUtils.isNotEmpty(resultMap)) {
            return resultMap;
        }

        String totalNum = ProgressPropertyUtils.getConvertProgressByProperty(progressFileName, "totalNum");
        String finishNum = ProgressPropertyUtils.getConvertProgressByProperty(progressFileName, "finishNum");
        // Blank counts or a zero total mean the task has not written usable numbers yet. The
        // caller is told to keep polling, and the zero check also keeps the later computation from
        // dividing by zero.
        if (StringUtils.isAnyBlank(totalNum, finishNum) || StringUtils.equals(totalNum, "0")) {
            CodeCCUtils.INSTANCE.errorLog(log, "Get progress but totalNum is {0},finishNum is {1}.",
                new Object[]{totalNum, finishNum});
            resultMap.put(ExportConstants.EXPORT_CONTINUE_KEY_NAME, true);
            return resultMap;
        }

        // For example totalNum "8" and finishNum "2" are passed on as 8 and 2 to the inherited
        // computeProgress.
        String progress = computeProgress(Integer.parseInt(totalNum), Integer.parseInt(finishNum));
        resultMap.put("currentProgress", progress);

        return resultMap;
    }

    /**
     * 检测导出进度文件是否存在，保存类型是否完成
     *
     * @param propertyFile     进度文件
     * @param progressFileName 进度文件名
     * @return Map 附带异常信息的Map
     */
    private synchronized Map<String, Object> validateProgressFile(File propertyFile, String progressFileName) {
        // Synchronized so two polls cannot both act on the same final state and delete the
        // temporary files twice in overlapping steps.
        Map<String, Object> resultMap = new HashMap<>();

        // Once completed, later polls answer from this flag without needing the progress file,
        // which the completion branch below has deleted along with the temporary directory.
        if (this.isCompleted) {
            resultMap.put("currentProgress", ExportConstants.EXPORT_FINISHED_PROGRESS);
            CodeCCUtils.INSTANCE.infoLog(log, "Refresh progress and export completed.");
            FileUtils.deleteQuietly(FileUtils.getFile(ExportTempHelper.getConvertTempDir()));
            return resultMap;
        }

        if (isCancel) {
            resultMap.put("cancelSave", true);
            CodeCCUtils.INSTANCE.infoLog(log, "Refresh progress and export canceled.");
            FileUtils.deleteQuietly(FileUtils.getFile(ExportTempHelper.getConvertTempDir()));
            return resultMap;
        }

        // A missing progress file is treated as failure: the converter process is stopped, and the
        // partial output and temporary files are removed.
        if (!propertyFile.exists()) {
            CodeCCUtils.INSTANCE.errorLog(log, "Get progress but progress file not exists.");
            resultMap.put("successFlag", false);
            exitExportProcess();
            fullyDelConvert();
            return resultMap;
        }

        String resultFlag = ProgressPropertyUtils.getConvertProgressByProperty(progressFileName, "successFlag");
        // "1" marks success. Setting isCompleted makes later polls take the first branch.
        if (StringUtils.equals(resultFlag, "1")) {
            resultMap.put("currentProgress", ExportConstants.EXPORT_FINISHED_PROGRESS);
            CodeCCUtils.INSTANCE.infoLog(log, "Get export progress and task completed.");
            FileUtils.deleteQuietly(FileUtils.getFile(ExportTempHelper.getConvertTempDir()));
            this.isCompleted = true;
            return resultMap;
        }

        // "0" marks failure. The map is then non-empty, so getProgress returns it without a
        // percentage.
        if (StringUtils.equals(resultFlag, "0")) {
            CodeCCUtils.INSTANCE.errorLog(log, "Get progress but process is fail.");
            resultMap.put("successFlag", false);
            exitExportProcess();
            fullyDelConvert();
        }

        // "2" marks a part-saved document. The export is not ended here, so polling can go on.
        if (StringUtils.equals(resultFlag, "2")) {
            resultMap.put(ExportConstants.EXPORT_PART_SAVE_KEY_NAME, true);
            CodeCCUtils.INSTANCE.infoLog(log, "Get export progress and the document is part saved.");
        }

        return resultMap;
    }

    private void exitExportProcess() {
        // Runs the exit command the common service builds for the icslite_export.exe process name,
        // with no extra environment entries.
        SystemCommandUtils.exec(IcsCommonServiceHandler.getInstance().getExitCommand("icslite_export.exe"),
            new HashMap<>());
    }

    @Override
    public String openFile(String operateType) {
        // Desktop support is required by both branches below, even the explorer command branch.
        if (!Desktop.isDesktopSupported()) {
            CodeCCUtils.INSTANCE.errorLog(log, "Desktop is not support.");
            return ExportConstants.RESULT_OPEN_FILE_FOLDER_FAIL;
        }

        // The name is blank before any export and after fullyDelConvert clears it on failure or
        // cancel.
        if (StringUtils.isBlank(completeSaveFileName)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Open file or folder but saved file name is blank.");
            return ExportConstants.RESULT_OPEN_FILE_FOLDER_FAIL;
        }
        File savedFile = FileUtils.getFile(completeSaveFileName);
        if (savedFile.exists()) {
            return handleFileExists(operateType, savedFile);
        } else {
            return handleFileNotExists(operateType, savedFile);
        }
    }

    /**
     * 获取文件时，如果文件不存在，并执行的方法
     *
     * @param operateType 操作类型 0：文件 1：目录
     * @param savedFile   导出的文件
     * @return 操作结果 -1：文件不存在 0：文件及目录不存在 1：打开成功 -2：其他异常
     */
    private String handleFileNotExists(String operateType, File savedFile) {
        // Result codes are strings from ExportConstants. Asking for the file when it is gone
        // returns the not-exists code at once, with no fallback to the folder.
        if (StringUtils.equals(operateType, ExportConstants.OPERATE_TYPE_OPEN_FILE)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Saved file not exists, the path is {0}.",
                new Object[]{savedFile.getPath()});
            return ExportConstants.RESULT_OPEN_FILE_NOT_EXISTS;
        }

        // Opening the folder still works when the file is gone, as long as its parent directory
        // exists.
        File openFile = savedFile.getParentFile();
        if (!openFile.exists()) {
            CodeCCUtils.INSTANCE.errorLog(log, "Saved file not exists and file's folder not exists, the path is {0}.",
                new Object[]{openFile.getPath()});
            return ExportConstants.RESULT_OPEN_FOLDER_NOT_EXISTS;
        }

        Desktop desktop = Desktop.getDesktop();
        try {
            desktop.open(openFile);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log,
                "Saved file not exists and desktop open file's folder fail, the path is {0}.", e,
                new Object[]{completeSaveFileName});
            return ExportConstants.RESULT_OPEN_FILE_FOLDER_FAIL;
        }
        return ExportConstants.RESULT_OPEN_FILE_FOLDER_SUCCESS;
    }

    private String handleFileExists(String operateType, File savedFile) {
        // "explorer.exe /select," with the quoted path opens the containing folder with the file
        // selected. Success is returned once the command is issued.
        if (StringUtils.equals(operateType, ExportConstants.OPERATE_TYPE_OPEN_FOLDER)) {
            List<String> commands = new ArrayList<>();
            commands.add("explorer.exe");
            commands.add("/select,");
            commands.add("\"" + completeSaveFileName + "\"");
            SystemCommandUtils.exec(commands, new HashMap<>());
            return ExportConstants.RESULT_OPEN_FILE_FOLDER_SUCCESS;
        }

        // Any other operate type opens the file itself with the system's default application.
        try {
            Desktop desktop = Desktop.getDesktop();
            desktop.open(savedFile);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Desktop open special file fail, the path is {0}.", e,
                new Object[]{completeSaveFileName});
            return ExportConstants.RESULT_OPEN_FILE_FOLDER_FAIL;
        }
        return ExportConstants.RESULT_OPEN_FILE_FOLDER_SUCCESS;
    }

    @Override
    public void cancelSave() {
        CodeCCUtils.INSTANCE.infoLog(log, "Will cancel save page.");
        // The flag is set before the event is posted, so a concurrent poll reports cancelSave
        // instead of a failure caused by the deleted files.
        isCancel = true;
        eventBus.post("cancelSave");
        // Removes the partial output file and temporary directory, and clears the recorded name so
        // openFile then fails.
        fullyDelConvert();
    }

    @Override
    public Map<String, List<String>> parseDpPidMap(String originFilePath) {
        // A missing file and a parse failure both give an empty map, so callers cannot tell these
        // cases from a file with no entries.
        if (!FileUtils.getFile(originFilePath).exists()) {
            return Collections.emptyMap();
        }
        SaxPidHelper saxParser = new SaxPidHelper();
        // The stream is opened through the HDX navigation DAO and closed by try-with-resources
        // after parsing.
        try (InputStream naviXmlInputStream = HdxNaviContentDaoHandler.getNewNaviXmlInputStream(originFilePath)) {
            SAXParserUtils.parseXml(naviXmlInputStream, saxParser);
        } catch (IOException | SAXException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "{0} : parseDpFile exception", e, new Object[]{originFilePath});
            return Collections.emptyMap();
        }

        CodeCCUtils.INSTANCE.infoLog(log, "{0} : parseDpFile success", new Object[]{originFilePath});
        // The handler collected the map while parsing; the result feeds getTopicDoList as its
        // local pid-to-topic map.
        return saxParser.getDpPidMap();
    }

    @Override
    public List<IcsPidDo> getpidDoList(String docId, String docNav, String pidId) {
        CodeCCUtils.INSTANCE.infoLog(log, "getpidDoList start docId is : {0}, docNav is {1}, pidId is {2}",
            new Object[]{docId, docNav, pidId});
        // Three modes, chosen by which arguments are non-blank: docId only, docId with docNav, or
        // all three. Any other mix returns an empty list.
        if (StringUtils.isNotBlank(docId) && StringUtils.isAllBlank(docNav, pidId)) {
            List<IcsDocnavDto> docNavDtoList = IcsDocnavBusinessServiceHandler.getInstance().getDocnavDoList(docId);

            // With only docId, at most the first six navigation entries are expanded, and their
            // pid lists are joined in that order. A null or empty navigation list gives an empty
            // result.
            return Optional.ofNullable(docNavDtoList)
                .filter(list -> !list.isEmpty())
                .map(list -> list.stream().limit(6)
                    .flatMap(docNavDto -> getPidDoListByDocNavTree(docId, docNavDto.getDocnavId(), "").stream())
                    .collect(Collectors.toList())
                ).orElse(Collections.emptyList());
        } else if (StringUtils.isNoneBlank(docId, docNav) && StringUtils.isBlank(pidId)) {
            // The first "-" part is the navigation id and the second is the path. For example
            // "n1-p2" gives "n1" and "p2", "n1" gives path "", and "a-b-c" gives "a" and "b", so
            // "c" is dropped.
            String[] split = docNav.split("-");
            String docNavId = split[0];
            String docNavPath = split.length > 1 ? split[1] : "";
            return getPidDoListByDocNavTree(docId, docNavId, docNavPath);
        } else if (StringUtils.isNoneBlank(docId, docNav, pidId)) {
            // With all three set, the single pid is looked up directly. The list holds whatever
            // getPid returns, without a null check.
            return Collections.singletonList(
                IcsDocnavBusinessServiceHandler.getInstance().getPid(docId, pidId)
            );
        }
        return Collections.emptyList();
    }

    private List<IcsPidDo> getPidDoListByDocNavTree(String docId, String docNavId, String docNavPath) {
        // Walks the tree nodes' pid sets and keeps only entries whose type is "doc", compared
        // ignoring case. It unwraps their IcsPidDo and drops entries without one.
        return IcsDocnavBusinessServiceHandler.getInstance().getNaviPid(docId, docNavId, docNavPath)
            .stream()
            .map(IcsDocnavTreeDto::getIcsPidSet)
            .flatMap(Collection::stream)
            .filter(pidDto -> StringUtils.equalsIgnoreCase(pidDto.getType(), "doc"))
            .map(IcsDocnavTreeDto::getIcsPidDo)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    }

    /**
     * 获取IcsTopicDo列表，该主题为数据库主题列表和本地点列表交集的相应topic形成的列表
     *
     * @param pidDocIdMap pid对应的分册docId
     * @param localPidMap pid对应的topic列表
     * @param docId 图书编号
     * @return 本地和数据库交集主题列表
     */
    @Override
    public List<IcsTopicDo> getTopicDoList(Map<String, String> pidDocIdMap, Map<String, List<String>> localPidMap,
        String docId) {
        // Only pids present in both maps are used. Pid order follows the local map's key
        // iteration.
        Set<String> dbPidIdSet = pidDocIdMap.keySet();
        return localPidMap.keySet().stream().filter(dbPidIdSet::contains).flatMap(pidId -> {
            List<IcsTopicDo> topicListByDb = IcsNaviUtils.getNaviListByPortalPid(docId, pidDocIdMap.get(pidId), pidId);
            List<String> localTopicList = localPidMap.get(pidId);
            // Each database topic is stamped with its pid inside the filter, before the membership
            // test. Topics that are filtered out are stamped too. Example: local p1 → [t2] and
            // database topics t1, t2 for p1 give [t2] with pidId p1.
            return topicListByDb.stream().filter(icsTopicDo -> {
                icsTopicDo.setPidId(pidId);
                return localTopicList.contains(icsTopicDo.getTopicId());
            });
        }).collect(Collectors.toList());
    }

    /**
     * 删除导出文件及转换中间临时产生的文件
     */
    private void fullyDelConvert() {
        // Deletes the output file before the name is cleared, since the name is the only reference
        // to it. The temporary directory goes last.
        FileUtils.deleteQuietly(FileUtils.getFile(completeSaveFileName));
        completeSaveFileName = "";
        FileUtils.deleteQuietly(FileUtils.getFile(ExportTempHelper.getConvertTempDir()));
    }
}
