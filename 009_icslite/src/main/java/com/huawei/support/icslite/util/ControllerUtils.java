package com.huawei.support.icslite.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.util.HttpUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.security.util.HttpSecurityUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;
import com.huawei.support.icslite.business.common.constant.UrlDataConstants;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;
import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ThreadPoolExecutor;

import lombok.Generated;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.springframework.http.HttpStatus;
import org.springframework.ui.Model;

/**
 * Description: 控制器工具类
 */
public class ControllerUtils {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(ControllerUtils.class);

    private static final String URL_SEPARATOR = "/";

    private static final String PRE_CHAR_NAME = "charset=";

    private static final ThreadPoolExecutor COMMON_THREAD_POOL = ThreadPoolFactory.getThreadPool("common", 3, 300, 10, 5);

    private static final String TXT_FILE_SUFFIX = "txt";

    /**
     * 异步线程池
     *
     * @param runnable 线程
     */
    public static void runAsyncTask(Runnable runnable) {
        COMMON_THREAD_POOL.execute(runnable);
    }

    /**
     * 读取源文件给前端查看
     *
     * @param is 源文件文件输入流
     * @param os 客户端输出流
     * @throws IOException 文件读取异常处理
     */
    public static void topicViewStream(HttpServletRequest request, HttpServletResponse response, InputStream is,
    OutputStream os, String filePath) throws IOException {
        if (is == null) {
            response.sendRedirect(request.getServletContext().getContextPath() + "/iframe/pages/error/nosource");
            response.setStatus(HttpStatus.NOT_FOUND.value());
            return;
        }

        String strMimeType = request.getServletContext().getMimeType(filePath);
        response.setContentType(strMimeType);

        final String taskType = request.getParameter("taskType");
        try (BufferedInputStream bufferedInputStream = new BufferedInputStream(is)) {
            if (StringUtils.equals(taskType, "compare")) {
                ControllerUtils.processCompareInputStream(bufferedInputStream, os);
            } else {
                int availableSize = bufferedInputStream.available();
                if (availableSize != 0) {
                    response.setContentLengthLong(availableSize);
                }
                ControllerUtils.processViewInputStream(response, bufferedInputStream, os, filePath);
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Get topicViewStream error filePath : {0}", e, new Object[]{filePath});
        }
        os.flush();
    }

    private static void processViewInputStream(HttpServletResponse response,
        BufferedInputStream bufferedInputStream, OutputStream os, String filePath) throws IOException {
        // 解决txt乱码问题
        if (StringUtils.endsWithIgnoreCase(filePath, TXT_FILE_SUFFIX)) {
            bufferedInputStream.mark(0);
            CharsetDetector charsetDetector = new CharsetDetector();
            charsetDetector.setText(bufferedInputStream);
            CharsetMatch charsetMatch = charsetDetector.detect();
            if (charsetMatch != null) {
                response.setCharacterEncoding(charsetMatch.getName());
            }
            bufferedInputStream.reset();
        }
        IOUtils.copyLarge(bufferedInputStream, os);
    }

    /**
     * 流处理
     *
     * @param bufferedInputStream 源
     * @param os 目标
     * @throws IOException 文件读取异常处理
     */
    private static void processCompareInputStream(BufferedInputStream bufferedInputStream, OutputStream os)
    throws IOException {
        bufferedInputStream.mark(0);
        bufferedInputStream.reset();

        Document document = Jsoup.parse(bufferedInputStream, null, "");
        Element expandCollapseJsEle
            = document.selectFirst("script[src=public_sys-resources_html/RowOrColfreezeSupport.js]");
        if (Objects.nonNull(expandCollapseJsEle)) {
            expandCollapseJsEle.remove();
        }

        os.write(document.html().getBytes(getCharset(document)));
    }

    /**
     * 获取html字符集
     *
     * @param document html
     * @return 字符集
     */
    public static String getCharset(Document document) {
        String charSetName = StandardCharsets.UTF_8.name();
        Element metaTag = document.selectFirst("meta[http-equiv=Content-Type]");
        if (ObjectUtils.isEmpty(metaTag)) {
            return charSetName;
        }
        String content = metaTag.attr("content");
        if (StringUtils.isEmpty(content)) {
            return charSetName;
        }
        String[] parts = content.split(";");
        for (String part : parts) {
            part = part.trim();
            if (StringUtils.startsWithIgnoreCase(part, PRE_CHAR_NAME)) {
                charSetName = part.substring(PRE_CHAR_NAME.length());
                break;
            }
        }
        return charSetName;
    }

    public static String getBrowseSuggest() {
        final String serverDomainSuffix = StringUtils.defaultIfBlank(
        ConfigServiceHandler.getInstance().get("server.domain.suffix"),
        UrlDataConstants.HOST_DOMAIN);
        final String suggestFormat = I18nResources.INSTANCE.getValueByKey("navi.tips.status.rebuild.suggest");
        return String.format(Locale.ENGLISH, suggestFormat, serverDomainSuffix, serverDomainSuffix);
    }

    public static String getFilePath(HttpServletRequest request) {
        String url = HttpSecurityUtils.getRequestUriBySecurityMethod(request);
        if (StringUtils.isBlank(url)) {
            return "";
        }
        url = HttpUtils.decode(url);
        int index = url.indexOf(URL_SEPARATOR + "resources" + URL_SEPARATOR);
        return url.substring(index + 1);
    }

    /**
     * 获取Verify国际化并添加到model中
     *
     * @param model model对象
     */
    public static void addVerifyI18ToModel(Model model) {
        model.addAttribute("verifysuccess", I18nResources.INSTANCE.getValueByKey("home.table.verify.success.msg"));
        model.addAttribute("verifyfailde", I18nResources.INSTANCE.getValueByKey("home.table.verify.failed.msg.left"));
        model.addAttribute("verifydocurl", I18nResources.INSTANCE.getValueByKey("home.verify.popover.url"));
        model.addAttribute("verifytogetdoc", I18nResources.INSTANCE.getValueByKey("home.table.verify.failed.msg.right"));
        model.addAttribute("failedmassage", I18nResources.INSTANCE.getValueByKey("home.table.verify.failed.msg"));
    }

    public static void addIndexUpdateI18ToModel(Model model) {
        model.addAttribute("indexUpdateTips", I18nResources.INSTANCE.getValueByKey("search.index.update.tips"));
        // 提示分为前后两句，中间有动态参数
        model.addAttribute("indexwaitpretips", I18nResources.INSTANCE.getValueByKey("search.prompt.wait.info.pre"));
        model.addAttribute("indexwaitlasttips", I18nResources.INSTANCE.getValueByKey("search.prompt.wait.info.last"));
        model.addAttribute("indexupdatepretips", I18nResources.INSTANCE.getValueByKey("search.prompt.update.info.pre"));
        model
        .addAttribute("indexupdatelasttips", I18nResources.INSTANCE.getValueByKey("search.prompt.update.info.last"));
    }

    public static void addDocNoteI18n(Model model) {
        model.addAttribute("addNoteButton", I18nResources.INSTANCE.getValueByKey("doc.note.button"));
        model.addAttribute("addNote", I18nResources.INSTANCE.getValueByKey("doc.note.add.note"));
        model.addAttribute("selectRepeatTip", I18nResources.INSTANCE.getValueByKey("doc.note.page.selection.repeat.tip"));
        model.addAttribute("addNoteTitle", I18nResources.INSTANCE.getValueByKey("doc.note.add.note.dialog.title"));
        model
        .addAttribute("addNoteContent", I18nResources.INSTANCE.getValueByKey("doc.note.add.note.dialog.content"));
        model
        .addAttribute("addNoteSaveButton",
            I18nResources.INSTANCE.getValueByKey("doc.note.add.note.dialog.button.save"));
        model
        .addAttribute("addNoteCancelButton",
            I18nResources.INSTANCE.getValueByKey("doc.note.add.note.dialog.button.cancel"));
        model
        .addAttribute("titleEmptyTip",
            I18nResources.INSTANCE.getValueByKey("doc.note.add.note.dialog.title.empty.tip"));
        model
        .addAttribute("titleSpecialCharaTip",
            I18nResources.INSTANCE.getValueByKey("doc.note.add.note.dialog.title.contain.special.chara.tip"));
        model
        .addAttribute("noteNumExceedLimit",
            I18nResources.INSTANCE.getValueByKey("doc.note.add.note.dialog.note.num.exceed.limit.tip"));
        model.addAttribute("noteList", I18nResources.INSTANCE.getValueByKey("doc.note.comments"));
        model.addAttribute("noteListTitle", I18nResources.INSTANCE.getValueByKey("doc.note.list.title"));
        model.addAttribute("noteEditButton", I18nResources.INSTANCE.getValueByKey("doc.note.list.edit"));
        model.addAttribute("noteDelButton", I18nResources.INSTANCE.getValueByKey("doc.note.list.delete"));
        model.addAttribute("confirmDelNote", I18nResources.INSTANCE.getValueByKey("doc.note.list.delete.confirm"));
        model.addAttribute("navTopicTip", I18nResources.INSTANCE.getValueByKey("doc.note.topic.tip"));
        model.addAttribute("resetButton", I18nResources.INSTANCE.getValueByKey("doc.note.edit.note.reset"));
        model.addAttribute("saveEditTip", I18nResources.INSTANCE.getValueByKey("doc.note.edit.note.save.tip"));
    }

    /**
     * 添加下载PDF相关国际化内容到model
     *
     * @param model model对象
     */
    public static void addDocPrintI18n(Model model) {
        // 目录树上右键菜单
        model.addAttribute("naviPrint", I18nResources.INSTANCE.getValueByKey("doc.navi.print"));
        // 文档界面工具栏，打印按钮
        model.addAttribute("printPage", I18nResources.INSTANCE.getValueByKey("doc.page.print"));
        // 文档界面工具栏，保存为PDF按钮
        model.addAttribute("savePage", I18nResources.INSTANCE.getValueByKey("doc.page.save"));
        // 目录树复选框对话框提示，校验提示
        model.addAttribute("selectNodeTips", I18nResources.INSTANCE.getValueByKey("print.select.node.dialog.tips"));
        // 复选框对话框标题
        model.addAttribute("selectNodeTitle", I18nResources.INSTANCE.getValueByKey("print.select.node.dialog.title"));
        // 保存为PDF弹框信息提示
        model.addAttribute("savePageSuccessTips",
        I18nResources.INSTANCE.getValueByKey("print.save.success.dialog.tips"));
        // 目录树复选框对话框，右下角保存按钮
        model.addAttribute("selectNodeSave", I18nResources.INSTANCE.getValueByKey("print.select.node.dialog.button.save"));
        // 目录树复选框对话框，右下角取消按钮
        model.addAttribute("selectNodeCancel",
        I18nResources.INSTANCE.getValueByKey("print.select.node.dialog.button.cancel"));
        // 打开PDF保存文件路径终端打开按钮文字
        model.addAttribute("printSaveFilePath", I18nResources.INSTANCE.getValueByKey("print.open.save.file.path"));
        // 打开PDF保存文件路径文件夹打开按钮文字
        model.addAttribute("printSaveFileDir", I18nResources.INSTANCE.getValueByKey("print.open.save.file.dir"));
        // 连续保存pdf成功提示
        model.addAttribute("printSaveSuccess", I18nResources.INSTANCE.getValueByKey("print.save.success"));
        // pdf正在保存状态提示
        model.addAttribute("printSaveProcessIn", I18nResources.INSTANCE.getValueByKey("print.save.process.in"));
        // pdf具体进度条显示
        model.addAttribute("printProgressFinishPercent",
        I18nResources.INSTANCE.getValueByKey("print.save.progress.finish.percent"));
        // 取消保存保存pdf
        model.addAttribute("printSaveProcessCancel", I18nResources.INSTANCE.getValueByKey("print.save.process.cancel"));
        // 请稍后尝试提示
        model.addAttribute("printExistTask", I18nResources.INSTANCE.getValueByKey("print.save.task.exists"));
        // 打印执行异常提示
        model.addAttribute("printErrorTask", I18nResources.INSTANCE.getValueByKey("print.save.task.error"));
        // 导出文档失败
        model.addAttribute("printLicenseError", I18nResources.INSTANCE.getValueByKey("print.save.license.error"));
        // 打印导航当前节点
        model.addAttribute("printMenuCurrentNode", I18nResources.INSTANCE.getValueByKey("print.menu.current.node"));
        // 打印导航当前节点及其子节点
        model.addAttribute("printMenuCurrentNodeAndSubnodes",
        I18nResources.INSTANCE.getValueByKey("print.menu.current.code.and.subnodes"));
        // 目录树上选中的节点
        model.addAttribute("printMenuSelectedNode", I18nResources.INSTANCE.getValueByKey("print.menu.selected.nodes"));
        // 提示弹窗文案
        model.addAttribute("printSelectNodeTips", I18nResources.INSTANCE.getValueByKey("print.select.node.tips"));
        // 提示弹窗标题
        model.addAttribute("printSelectNodeTipsTitle", I18nResources.INSTANCE.getValueByKey("print.select.node.tips.title"));
        // 按钮文案
        model.addAttribute("printTipsButtonContinue", I18nResources.INSTANCE.getValueByKey("print.tips.button.continue"));
        model.addAttribute("printTipsButtonOk", I18nResources.INSTANCE.getValueByKey("print.tips.button.ok"));
        model.addAttribute("printTipsButtonCancel", I18nResources.INSTANCE.getValueByKey("print.tips.button.cancel"));
        ControllerUtils.addPrintI18n(model);
    }

    /**
     * 添加pdf相关国际化内容到model
     */
    private static void addPrintI18n(Model model) {
        // 按钮文案
        model.addAttribute("printTipsButtonClose", I18nResources.INSTANCE.getValueByKey("print.tips.button.close"));
        // 保存为PDF成功提示
        model.addAttribute("printSaveSuccess", I18nResources.INSTANCE.getValueByKey("print.save.success"));
        // 取消保存为PDF成功提示
        model.addAttribute("printCancelSuccess", I18nResources.INSTANCE.getValueByKey("print.cancel.success"));
        // 保存为PDF错误提示：节点数超过上限
        model.addAttribute("printNodeMoreThanMaxOne", I18nResources.INSTANCE.getValueByKey("print.node.save.more.than.max.one"));
        model.addAttribute("printNodeMoreThanMaxTwo", I18nResources.INSTANCE.getValueByKey("print.node.save.more.than.max.two"));
        // 保存为PDF错误提示：至少选择一个有内容的节点
        model.addAttribute("selectNoHtmlTips", I18nResources.INSTANCE.getValueByKey("print.select.no.html.tips"));
        // 打印准备提示
        model.addAttribute("prepareToPrintTips", I18nResources.INSTANCE.getValueByKey("print.prepare.to.print.tips"));
        // 按钮文案
        model.addAttribute("printTipsButtonReselect", I18nResources.INSTANCE.getValueByKey("print.tips.button.reselect"));
        model
        .addAttribute("printTipsButtonCancelPrint", I18nResources.INSTANCE.getValueByKey("print.tips.button.cancel.print"));
        model.addAttribute("printTipsButtonGotoPrint", I18nResources.INSTANCE.getValueByKey("print.tips.button.goto.print"));
        // 等待创建文档提示
        model.addAttribute("printCreatingDocument", I18nResources.INSTANCE.getValueByKey("print.creating.document"));
        // 其中一份保存为 PDF 成功提示，中间有节点名称
        model.addAttribute("printPartSaveSuccess", I18nResources.INSTANCE.getValueByKey("print.part.save"));
        // 查看结果提示文案
        model.addAttribute("printViewPage", I18nResources.INSTANCE.getValueByKey("print.view.page"));
        // 打印论坛地址链接提示
        final String serverDomain = StringUtils.defaultIfBlank(
        ConfigServiceHandler.getInstance().get("server.domain.suffix"),
        UrlDataConstants.HOST_DOMAIN);
        model.addAttribute("printFailTipForumLink",
        String.format(Locale.ENGLISH,
        I18nResources.INSTANCE.getValueByKey("print.task.error.help"),
        serverDomain, serverDomain));
        // 保存为PDF磁盘不可用时的错误提示信息
        model.addAttribute("printDiskErrorOne", I18nResources.INSTANCE.getValueByKey("print.save.disk.error.one"));
        model.addAttribute("printDiskErrorTwo", I18nResources.INSTANCE.getValueByKey("print.save.disk.error.two"));
    }

    /**
     * 搜索复选框相关国际化内容到model
     *
     * @param model model对象
     */
    public static void addNaviSearchI18n(Model model) {
        model.addAttribute("naviSearchText", I18nResources.INSTANCE.getValueByKey("navi.search.text"));
        model.addAttribute("naviSearchBtnTitle", I18nResources.INSTANCE.getValueByKey("navi.search.btn.title"));
        model.addAttribute("naviSearchDlgTitle", I18nResources.INSTANCE.getValueByKey("navi.search.dlg.title"));
        model
        .addAttribute("naviSearchSelectedNumber", I18nResources.INSTANCE.getValueByKey("navi.search.selected.number"));
        model.addAttribute("naviSearchReselect", I18nResources.INSTANCE.getValueByKey("navi.search.reselect"));
        model
        .addAttribute("naviSearchExceptionPre", I18nResources.INSTANCE.getValueByKey("navi.search.exception.tips.pre"));
        model
        .addAttribute("naviSearchExceptionNext",
        I18nResources.INSTANCE.getValueByKey("navi.search.exception.tips.next"));
    }

    /**
     * 添加下载word相关国际化内容到model
     *
     * @param model model对象
     */
    public static void addDocExportI18n(Model model) { // 目录复选框提示，校验提示
        model.addAttribute("exportSelectNodeTips", I18nResources.INSTANCE.getValueByKey("export.select.node.dialog.tips"));
        // 保存为Word错误提示：节点数超过上限
        model.addAttribute("exportNodeMoreThanMax", I18nResources.INSTANCE.getValueByKey("export.node.save.more.than.max"));
        model
        .addAttribute("exportNodeMoreThanMaxTwo", I18nResources.INSTANCE.getValueByKey("export.node.save.more.than.max.two"));
        // word导出进度百分比
        model.addAttribute("exportProgressFinishPercent",
        I18nResources.INSTANCE.getValueByKey("export.save.progress.finish.percent"));
        // 导出word成功
        model.addAttribute("exportSaveSuccess", I18nResources.INSTANCE.getValueByKey("export.save.success"));
        // 导出word任务执行异常
        model.addAttribute("exportErrorTask", I18nResources.INSTANCE.getValueByKey("export.save.task.error"));
        // 导出word时的许可证错误信息
        model.addAttribute("exportLicenseError", I18nResources.INSTANCE.getValueByKey("export.save.license.error"));
        // 其中一份保存为 WORD 成功提示，中间有节点名称
        model.addAttribute("exportPartSaveSuccess", I18nResources.INSTANCE.getValueByKey("export.part.save"));
        // 打开word失败
        model.addAttribute("exportOpenFailTitle", I18nResources.INSTANCE.getValueByKey("export.open.fail.title"));
        model.addAttribute("exportOpenFailFileNotExists",
        I18nResources.INSTANCE.getValueByKey("export.open.file.not.exists"));
        model.addAttribute("exportOpenFailFolderNotExists",
        I18nResources.INSTANCE.getValueByKey("export.open.folder.not.exists"));
        // 导出word失败需检查论坛链接
        final String checkForumLink
            = String.format(Locale.ENGLISH, I18nResources.INSTANCE.getValueByKey("export.save.task.error.help"),
            StringUtils.defaultIfBlank(ConfigServiceHandler.getInstance().get("server.domain.suffix"),
            UrlDataConstants.HOST_DOMAIN),
            StringUtils.defaultIfBlank(ConfigServiceHandler.getInstance().get("server.domain.suffix"),
            UrlDataConstants.HOST_DOMAIN));
        model.addAttribute("exportErrorTaskHelp", checkForumLink);
        // 保存为Word路径不可用时的错误提示信息
        model.addAttribute("savePathErrorOne", I18nResources.INSTANCE.getValueByKey("export.save.path.error.one"));
        model.addAttribute("savePathErrorTwo", I18nResources.INSTANCE.getValueByKey("export.save.path.error.two"));
        // 保存为Word磁盘不可用时的错误提示信息
        model.addAttribute("saveDiskErrorOne", I18nResources.INSTANCE.getValueByKey("export.save.disk.error.one"));
        model.addAttribute("saveDiskErrorTwo", I18nResources.INSTANCE.getValueByKey("export.save.disk.error.two"));
        // 导出word取消成功
        model.addAttribute("exportCancelSuccess", I18nResources.INSTANCE.getValueByKey("export.save.cancel.success"));
        // 重新选择
        model.addAttribute("exportReselect", I18nResources.INSTANCE.getValueByKey("export.tips.button.reselect"));
        // 取消保存
        model.addAttribute("exportCancelSave", I18nResources.INSTANCE.getValueByKey("export.tips.button.cancel.save"));
        // 提示准备保存文件
        model.addAttribute("exportPrepareSave", I18nResources.INSTANCE.getValueByKey("export.prepare.to.save.tips"));
        // 请等待创建文档...
        model.addAttribute("exportCreatingDocument", I18nResources.INSTANCE.getValueByKey("export.creating.document"));
        ControllerUtils.addDocExportCommon(model);
    }

    public static void addDocExportCommon(Model model) {
        // 声明弹窗内容
        model.addAttribute("exportStatementTips", I18nResources.INSTANCE.getValueByKey("export.statement.dialog.tips"));
        model
        .addAttribute("exportStatementContent", I18nResources.INSTANCE.getValueByKey("export.statement.dialog.content"));
        // 声明弹窗确认按钮
        model.addAttribute("exportStatementOk", I18nResources.INSTANCE.getValueByKey("export.statement.dialog.ok"));
        // 声明弹窗放弃按钮
        model.addAttribute("exportStatementGiveUp", I18nResources.INSTANCE.getValueByKey("export.statement.dialog.give.up"));
    }

    public static void addPreviewI18n(Model model) {
        // 查看原文件url提示文字
        model.addAttribute("hdxtopicsourceurl", I18nResources.INSTANCE.getValueByKey("browse.hdx.topic.download.source.url"));
        // 查看原文件
        model.addAttribute("viewsourcefile", I18nResources.INSTANCE.getValueByKey("doc.preview.view.original.file"));
        // 查看原文件弹窗标题
        model.addAttribute("viewsourcefiletitle",
        I18nResources.INSTANCE.getValueByKey("doc.preview.view.original.file.title"));
    }
}
