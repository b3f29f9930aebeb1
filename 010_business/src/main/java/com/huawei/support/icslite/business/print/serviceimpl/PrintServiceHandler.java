package com.huawei.support.icslite.business.print.serviceimpl;

import com.huawei.support.icscbb.convert.constant.ProgressConstants;
import com.huawei.support.icscbb.convert.dto.HtmlConvertDto;
import com.huawei.support.icscbb.convert.helper.ConvertPathHelper;
import com.huawei.support.icscbb.convert.util.ProgressPropertyUtils;
import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.hwics.common.icspid.service.impl.IcsPidPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.sys.SystemCommandUtils;
import com.huawei.support.icslite.business.docexport.convert.IcsTopicDoConverter;
import com.huawei.support.icslite.business.docexport.convert.NaviContentDoConverter;
import com.huawei.support.icslite.business.docexport.dto.ExportDocDto;
import com.huawei.support.icslite.business.docexport.dto.ExportNodeDto;
import com.huawei.support.icslite.business.docexport.dto.ExportPortalDto;
import com.huawei.support.icslite.business.docexport.helper.ExportConvertHelper;
import com.huawei.support.icslite.business.docexport.helper.ExportLibHelper;
import com.huawei.support.icslite.business.docexport.serviceimpl.AsposeServiceHandler;
import com.huawei.support.icslite.business.docexport.util.HdxNaviUtils;
import com.huawei.support.icslite.business.docexport.util.IcsNaviUtils;
import com.huawei.support.icslite.business.print.constant.PrintPageConstants;
import com.huawei.support.icslite.business.print.dto.PrintResultDto;
import com.huawei.support.icslite.business.print.helper.PrintServiceHelper;
import com.huawei.support.icslite.business.print.process.PrintPreSubProcess;
import com.huawei.support.icslite.business.print.service.PrintService;
import com.huawei.support.icslite.business.print.task.PrintTask;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.Generated;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * 打印的实现类，包括打印单文档、多文档及门户文档，并获取打印进度，查看是否打印完成、失败或取消
 */
public class PrintServiceHandler extends PrintServiceHelper implements PrintService {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(PrintServiceHandler.class);

    /**
     * 打印是否完成标志
     */
    private volatile boolean isCompleted;

    /**
     * 打印是否取消标志
     */
    private volatile boolean isCancel;

    private PrintServiceHandler() {

    }

    /**
     * 打印服务单例持有类
     */
    private static class PrintServiceHandlerHolder {
        /**
         * 打印服务实现类
         */
        private static final PrintServiceHandler INSTANCE = new PrintServiceHandler();
    }

    /**
     * 获取文档打印服务实例
     *
     * @return PrintServiceHandler
     */
    public static PrintServiceHandler getInstance() {
        return PrintServiceHandlerHolder.INSTANCE;
    }

    @Override
    public boolean hasPrintTask() {
        return isThreadsFull();
    }

    @Override
    public PrintResultDto printPage(ExportDocDto printDocDto, String documentType) {
        // 验证系统资源是否足够，可以进行打印
        Optional<PrintResultDto> validateResult = printPageValidate(documentType, printDocDto.getDocId());

        if (validateResult.isPresent()) {
            return validateResult.get();
        }

        // ICS文档按文档拆分后获取打印节点，其他类型直接获取打印节点
        List<ExportNodeDto> nodeList = StringUtils.equals(documentType, "ICS") ? getNodeList(printDocDto,
                documentType) : getPrintNodeDtoList(printDocDto, documentType);

        return addPrintTask(printDocDto.getDocId(), nodeList, documentType,
                StringUtils.defaultIfBlank(printDocDto.getPidId(), ""));
    }

    private List<ExportNodeDto> getNodeList(ExportDocDto printDocDto, String documentType) {
        List<ExportNodeDto> nodeList = new ArrayList<>();
        String naviIds = printDocDto.getNaviIds();

        // 去掉末尾3个字符后的导航id部分
        String naviIdsPrefix = StringUtils.substring(naviIds, 0, naviIds.length() - 3);
        // 末尾3个字符，拼接到每个文档的导航id之后
        String naviIdsSuffix = StringUtils.substring(naviIds, naviIds.length() - 3);

        // 文档之间的分隔符为"|"
        String[] pidList = StringUtils.split(naviIdsPrefix, "\\|");

        for (int i = 0; i < pidList.length; i++) {

            // 每个文档的各字段之间分隔符为@
            String[] topicNodeList = StringUtils.split(pidList[i], "\\@");
            ExportDocDto printDto = new ExportDocDto();
            printDto.setDocId(printDocDto.getDocId());
            printDto.setReDocId(topicNodeList[0]);
            printDto.setPidId(topicNodeList[1]);
            printDto.setNaviIds(topicNodeList[2] + "@" + topicNodeList[3] + naviIdsSuffix);
            nodeList.addAll(getPrintNodeDtoList(printDto, documentType));
        }

        return nodeList;
    }

    private List<ExportNodeDto> getPrintNodeDtoList(ExportDocDto printDocDto, String documentType) {
        if (StringUtils.equals(documentType, "ICS")) {
            return IcsTopicDoConverter.INSTANCE.topicDoListToExportList(IcsNaviUtils
                    .getNaviListByPositions(printDocDto.getDocId(), printDocDto.getReDocId(), printDocDto.getPidId(),
                    printDocDto.getNaviIds()));
        } else {
            return NaviContentDoConverter.INSTANCE
                    .naviDoListToExportList(HdxNaviUtils.getNaviListByPositions(printDocDto.getDocId(),
                    printDocDto.getNaviIds()));
        }
    }

    private Optional<PrintResultDto> printPageValidate(String documentType, String docId) {
        File libDocumentFile = ExportLibHelper.getLibDocumentFile(documentType, docId);

        if (libDocumentFile == null) {
            return Optional.of(new PrintResultDto().setNormalPrint(false));
        }

        // 磁盘空间是否足够
        if (!ExportLibHelper.hasEnoughSpace(libDocumentFile, "")) {
            CodeCCUtils.INSTANCE.errorLog(log, "Print page validate disk space not enough.");
            return Optional.of(new PrintResultDto().setHasEnoughSpace(false));
        }

        // 是否可以转换，判断时获取锁
        if (isThreadsFull()) {
            // 线程资源不足
            return Optional.of(new PrintResultDto().setHasTask(true));
        }

        // 授权是否可用
        if (StringUtils.isBlank(AsposeServiceHandler.getInstance().validateAndGetLicense())) {
            CodeCCUtils.INSTANCE.errorLog(log, "Print page validate license is blank.");
            return Optional.of(new PrintResultDto().setLicenseEnabled(false));
        }

        // 在初始化打印页面时，修改打印进度标志
        isCompleted = false;
        isCancel = false;

        // 仅ICS、HDX文档且打印页面为html时可以打印
        String fileSuffix = FilenameUtils.getExtension(PrintPageConstants.PRINT_PAGE_PATH);
        if (StringUtils.equalsAny(documentType, new CharSequence[]{"ICS", "HDX"}) &&
                StringUtils.equals(fileSuffix, "html")) {
            return Optional.empty();
        } else {
            return Optional.of(new PrintResultDto().setNormalPrint(false));
        }
    }

    @Override
    public Map<String, Object> getPrintProgress() {
        String progressFileName = PrintPageConstants.PRINT_DIR + ProgressConstants.CONVERT_PROGRESS_FILE_NAME;
        File propertyFile = FileUtils.getFile(progressFileName);
        Map<String, Object> resultMap = validatePropertyFile(propertyFile, progressFileName);
        if (MapUtils.isNotEmpty(resultMap)) {
            return resultMap;
        }

        // totalNum、finishNum可能为空，为空时通知前端继续等待
        String totalNum = getConvertInfo(progressFileName, "totalNum");
        String finishNum = getConvertInfo(progressFileName, "finishNum");

        if (StringUtils.isAnyBlank(totalNum, finishNum) || StringUtils.equals(totalNum, "0")) {
            resultMap.put(PrintPageConstants.PRINT_CONTINUE_KEY_NAME, true);
            return resultMap;
        }

        // 计算打印完成进度
        String progress = computeProgress(Integer.parseInt(totalNum), Integer.parseInt(finishNum));
        // 进度达到100时删除进度文件
        if (StringUtils.equals(progress, PrintPageConstants.PRINT_FINISHED_PROGRESS)) {
            FileUtils.deleteQuietly(propertyFile);
        }

        resultMap.put(PrintPageConstants.CONVERT_CURRENT_PROGRESS, progress);
        return resultMap;
    }

    private void exitProcess() {
        SystemCommandUtils.exec(IcsCommonServiceHandler.getInstance()
                .getExitCommand(PrintPageConstants.PRINT_PROCESS_NAME + ".exe"),
                        new HashMap<>());
    }

    private synchronized Map<String, Object> validatePropertyFile(File propertyFile, String progressFileName) {
        Map<String, Object> resultMap = new HashMap<>();
        if (isCompleted) {
            // 刷新进度时打印已经完成
            resultMap.put(PrintPageConstants.CONVERT_CURRENT_PROGRESS, PrintPageConstants.PRINT_FINISHED_PROGRESS);
            CodeCCUtils.INSTANCE.infoLog(log, "Refresh progress and print completed.");
            return resultMap;
        }

        if (isCancel) {
            // 刷新进度时打印已经取消
            resultMap.put(PrintPageConstants.CANCEL_PRINT_PREFIX, true);
            CodeCCUtils.INSTANCE.infoLog(log, "Refresh progress and print canceled.");

            // 取消打印时删除临时目录
            fullyDelConvert();

            return resultMap;
        }

        if (!propertyFile.exists()) {
            CodeCCUtils.INSTANCE.errorLog(log, "Get progress but progress file not exists.");
            resultMap.put("successFlag", false);

            fullyDelConvert();
            // 文档进度文件不存在时，将进程关闭
            exitProcess();

            return resultMap;
        }

        if (StringUtils.equals(getConvertInfo(progressFileName, "successFlag"), "1")) {
            // 打印成功
            resultMap.put(PrintPageConstants.CONVERT_CURRENT_PROGRESS, PrintPageConstants.PRINT_FINISHED_PROGRESS);
            CodeCCUtils.INSTANCE.infoLog(log, "Get print progress and task completed.");
            // 标记打印完成
            isCompleted = true;
            return resultMap;
        }

        if (StringUtils.equals(getConvertInfo(progressFileName, "successFlag"), "0")) {
            CodeCCUtils.INSTANCE.errorLog(log, "Get progress but process fail.");
            // 返回失败标志给调用者
            resultMap.put("successFlag", false);

            fullyDelConvert();
            // 转换失败时，将进程关闭
            exitProcess();
        }

        if (StringUtils.equals(getConvertInfo(progressFileName, "successFlag"), "2")) {
            resultMap.put("partSave", true);
            CodeCCUtils.INSTANCE.infoLog(log, "Get print progress and the document is part saved.");
        }

        return resultMap;
    }

    private String getConvertInfo(String progressFileName, String convertKey) {
        return ProgressPropertyUtils.getConvertProgressByProperty(progressFileName, convertKey);
    }

    @Override
    public void cancelPrint() {
        isCancel = true;
        eventBus.post(PrintPageConstants.CANCEL_PRINT_PREFIX);
        fullyDelConvert();
    }

    @Override
    public PrintResultDto portalPrintPage(ExportPortalDto printPortalDto) {
        // 门户文档按ICS类型打印
        String documentType = "ICS";

        // 验证系统资源是否足够，可以进行打印
        Optional<PrintResultDto> validateResult = printPageValidate(documentType, printPortalDto.getDocId());
        if (validateResult.isPresent()) {
            return validateResult.get();
        }

        // 门户文档打印，按门户中的各文档获取打印节点
        List<ExportNodeDto> nodeList = getPortalPrintNodeList(printPortalDto);
        return addPrintTask(printPortalDto.getDocId(), nodeList, documentType, "");
    }

    @Override
    public void preProcessHtml() {
        String dumpPath = String.format(Locale.ENGLISH, PrintPageConstants.PRINT_SET_JAVA_OPTS_HEAP_DUMP_PATH,
                IcsCommonServiceHandler.getInstance().getAppRootDir(), System.currentTimeMillis());
        List<String> cmdList = SystemCommandUtils
                .getProcessArgs(PrintPreSubProcess.class, PrintPageConstants.PRINT_PROCESS_RUNNING_FILE_PATH,
                        getPrintSaveProcessJvmOpts(dumpPath), new ArrayList<>(), EXCLUDE_JAR_LIST);
        // 启动预处理子进程
        ProcessBuilder builder = new ProcessBuilder(cmdList);
        Process process = null;
        int processStatus = 0;

        try {
            process = builder.start();
            processStatus = SystemCommandUtils.waitFor(process, getProcessTimeOut(), TimeUnit.MINUTES);
        } catch (IOException | InterruptedException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "[Print]PrintSubProcess process error", e);

            processStatus = 1;
        } finally {
            // 子进程异常退出时记录错误日志
            if (processStatus != 0) {
                CodeCCUtils.INSTANCE.errorLog(log, "[Print]Print pre process error.");
            }

            if (process != null) {
                process.destroyForcibly();
            }
        }
    }

    private List<ExportNodeDto> getPortalPrintNodeList(ExportPortalDto printPortalDto) {
        List<IcsTopicDo> icsTopicDoList = printPortalDto.getPidDtoList().stream()
                .map(pidSaveDto -> IcsNaviUtils.getNaviListByPortalPid(printPortalDto.getDocId(),
                        pidSaveDto.getPidDocId(),
                        pidSaveDto.getPidId()))
                .flatMap(Collection::stream).collect(Collectors.toList());

        return IcsTopicDoConverter.INSTANCE.topicDoListToExportList(icsTopicDoList);
    }

    private void fullyDelConvert() {
        // 删除整个打印临时目录
        FileUtils.deleteQuietly(FileUtils.getFile(PrintPageConstants.PRINT_DIR));
    }

    private boolean getTotalTempDir(int docNum) {
        if (!initConvertTempDir()) {
            return false;
        }

        String progressFileName = ConvertPathHelper.getProgressFileName(PrintPageConstants.PRINT_DIR);
        // 文档转换开始，删除进度文件
        FileUtils.deleteQuietly(FileUtils.getFile(progressFileName));

        // 文档打印开始，初始化进度文件
        return ProgressPropertyUtils.initConvertProgressProperty(progressFileName, docNum + "");
    }

    private PrintResultDto addPrintTask(String docId, List<ExportNodeDto> nodeList, String documentType, String pidId) {
        fullyDelConvert();

        if (CollectionUtils.isEmpty(nodeList) || !getTotalTempDir(nodeList.size())) {
            return new PrintResultDto().setNormalPrint(false);
        }

        return new PrintResultDto().setNormalPrint(isAddPrintTaskSuccess(docId, nodeList, documentType, pidId));
    }

    private boolean isAddPrintTaskSuccess(String docId, List<ExportNodeDto> nodeList, String documentType,
                                          String pidId) {
        HtmlConvertDto htmlConvertDto = ExportConvertHelper.exportParamsToConvertDto(PrintPageConstants.PRINT_DIR,
                docId,
                documentType, nodeList, PrintPageConstants.PRINT_PAGE_PATH);
        if (htmlConvertDto == null) {
            return false;
        }

        if (StringUtils.isNotBlank(pidId)) {
            IcsPidDo icsPidDo = IcsPidPoolServiceHandler.getInstance().getOne(docId, pidId);
            if (icsPidDo != null) {
                htmlConvertDto.setFileName(icsPidDo.getPidName());
            }
        }

        // 创建打印任务
        PrintTask printTask = new PrintTask();
        printTask.setHtmlConvertDto(htmlConvertDto);
        printTask.setEventBus(eventBus);
        // 将Task与事件总线绑定
        eventBus.register(printTask);

        // 运行业务线程
        execute(printTask);

        return true;
    }
}
