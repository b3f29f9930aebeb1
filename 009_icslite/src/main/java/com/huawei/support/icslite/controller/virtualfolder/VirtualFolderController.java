/*
 * Serves the virtual folder pages and JSON calls under /vf: paged listing, delete, adding a local
 * directory, navigation tree data, opening source files, the single-folder page, streaming folder
 * resources, and the Office cache calls. Parameters are checked by Bean Validation annotations,
 * since the class is @Validated, before each handler hands off to a business handler fetched by
 * getInstance(). Besides the injected request and response, the controller keeps no state.
 * Resource streaming first resolves the folder from its stored record and refuses any path that
 * leaves it. Only then does it open zip or chm files on the desktop, or stream the content.
 */
package com.huawei.support.icslite.controller.virtualfolder;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.officepreview.util.PreviewUtils;
import com.huawei.support.icslite.business.preferences.serviceimpl.DocumentSettingServiceHandler;
import com.huawei.support.icslite.business.virtualfolder.dto.VirtualFolderDto;
import com.huawei.support.icslite.business.virtualfolder.service.VirtualFolderNaviBusiness;
import com.huawei.support.icslite.business.virtualfolder.service.VirtualFolderOfficeCacheBusiness;
import com.huawei.support.icslite.business.virtualfolder.service.impl.VirtualFolderBusinessHandler;
import com.huawei.support.icslite.business.virtualfolder.service.impl.VirtualFolderNaviBusinessHandler;
import com.huawei.support.icslite.business.virtualfolder.service.impl.VirtualFolderOfficeCacheBusinessHandler;
import com.huawei.support.icslite.business.virtualfolder.util.VirtualFolderUtils;
import com.huawei.support.icslite.dto.RequestVfNaviDto;
import com.huawei.support.icslite.i18n.init.I18nResources;
import com.huawei.support.icslite.util.ControllerUtils;
import com.huawei.support.icslite.virtualfolder.service.VirtualFolderService;
import com.huawei.wsf.core.HWEncoder;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Pattern;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.hibernate.validator.constraints.Length;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 介绍:虚拟文件夹视图控制器 Description:虚拟文件夹视图控制器
 */

@Controller
@RequestMapping("/vf")
@Validated
@GranulationTag("ICS Lite")
public class VirtualFolderController {
  /**
   * Used only to record IOExceptions from resource streaming and from the folder containment
   * check.
   */
  private static final CommonLogger LOG = CommonLoggerFactory.getLogger(
      VirtualFolderController.class);

  /**
   * Separator in request URLs, swapped for the local file separator when a resource path is built.
   */
  private static final String URL_SEPARATOR = "/";

  /**
   * Spring injects a proxy here that resolves to the request being served, so this singleton
   * controller can read it in any handler.
   */
  @Autowired
  private HttpServletRequest request;

  @Autowired
  private HttpServletResponse response;

  /**
   * 虚拟文件夹列表展示.
   *
   * @param pageIndex 页索引
   * @param pageSize  页 大小
   * @return 结果
   */
  @GetMapping(value = "/list.do", consumes = "application/json", produces =
      "application/json;charset=UTF-8")
  @ResponseBody
  public ServiceResponse<Map<String, Object>> getVfs(
      @Min(0) @Max(10000) int pageIndex,
      @Pattern(regexp = "^20|50|100$") String pageSize) {
    // The @Pattern check lets only "20", "50" or "100" through as pageSize, so parseInt receives
    // one of those numbers; pageIndex stays within 0 to 10000.
    List<VirtualFolderDto> vfs = VirtualFolderBusinessHandler.getInstance()
        .getVfs(pageIndex, Integer.parseInt(pageSize));

    // Rewrites each returned DTO in place so indexProcess goes out HTML-encoded.
    vfs.forEach(virtualFolderDto -> virtualFolderDto.setIndexProcess(
        HWEncoder.encodeForHTML(virtualFolderDto.getIndexProcess())));

    Map<String, Object> virFolderMap = new LinkedHashMap<>();

    virFolderMap.put("rows", vfs);
    // rows holds one page, but total counts every folder, so 45 folders with pageSize 20 give 20
    // rows and a total of 45; LinkedHashMap keeps rows ahead of total.
    virFolderMap.put("total",
        VirtualFolderBusinessHandler.getInstance().getAllVfs().size());

    return ServiceResponse.getSuccResponse(virFolderMap);
  }

  /**
   * 删除.
   *
   * @param docIds the doc ids
   * @return the service response
   */
  @PostMapping(value = "/delete.do", consumes = "application/json", produces =
      "application/json")
  @ResponseBody
  public ServiceResponse<Boolean> deleteVf(
      @RequestBody @Validated @NotEmpty
      List<@Length(min = 15, max = 15) String> docIds) {
    // The operation log is written before the delete runs and does not depend on its outcome; each
    // id must be exactly 15 characters and the list non-empty.
    OperationLogUtils.INSTANCE.successOperationLog("VIRTUAL_FOLDER",
        "DELETE", "User has delete vf by ids");
    return ServiceResponse.getSuccResponse(
        VirtualFolderBusinessHandler.getInstance().delete(docIds));
  }

  /**
   * 添加本地文件夹.
   *
   * @return com.huawei.support.icscbb.util.response.ServiceResponse
   */
  @PostMapping(value = "/add", produces = "application/json; charset=UTF-8")
  @ResponseBody
  public ServiceResponse<Map<String, String>> addVf() {
    // Logged before the directory chooser is shown.
    OperationLogUtils.INSTANCE.successOperationLog("VIRTUAL_FOLDER",
        "add", "User add vf");
    // The chosen directory is stored with type 2, which getVfTitle handles like any type other
    // than 1, naming the folder after its last path segment.
    return ServiceResponse.getSuccResponse(
        VirtualFolderBusinessHandler.getInstance().addToDb(
            DocumentSettingServiceHandler.getInstance().chooseDirectory(),
            2));
  }

  /**
   * 初始化导航树.
   *
   * @param docId   the doc id
   * @param topicId the topic id
   * @return the init navis
   */
  @GetMapping(value = "/getnavi.do",
      consumes = "application/json",
      produces = "application/json;charset=UTF-8")
  @ResponseBody
  public ServiceResponse<String> getNaviInitSource(@NotBlank
                                                   @Length(min = 15, max = 15)
                                                   String docId,
                                                   @Pattern(
                                                       regexp = "^[0-9a-z]{0"
                                                           + "," + 64 + "}$")
                                                   String topicId) {
    // docId must be exactly 15 characters; topicId may be empty or hold up to 64 lowercase letters
    // and digits.
    return ServiceResponse.getSuccResponse((VirtualFolderNaviBusinessHandler
        .getInstance().getInitNavis(docId, topicId)));
  }

  /**
   * 展开某一个节点.
   *
   * @param position the position
   * @return the navi
   */
  @GetMapping(value = "/navi.do",
      consumes = "application/x-www-form-urlencoded",
      produces = "application/json")
  @ResponseBody
  public ServiceResponse<String> getLocalDirectoryNaviSource(
      @NotBlank @Length(min = 15, max = 15) String docId,
      @Pattern(regexp = "^[0-9\\.]{0," + 50 + "}$") String position) {
    // position may be empty or hold up to 50 digits and dots.
    return ServiceResponse.getSuccResponse(
        VirtualFolderNaviBusinessHandler.getInstance().getNavi(docId, position));
  }

  /**
   * 查看源文件.
   *
   * @param docId the doc id
   * @return the service response
   */
  @GetMapping(value = "/viewfile",
      consumes = "application/json",
      produces = "application/json")
  @ResponseBody
  public ServiceResponse<Boolean> openSourceFile(
      @NotBlank @Length(min = 15, max = 15) String docId,
      @NotBlank @Length(min = 1, max = 255) String fileRelativePath) {
    // fileRelativePath (1 to 255 characters) goes to the business handler unchanged.
    return ServiceResponse.getSuccResponse(
        VirtualFolderBusinessHandler.getInstance().openSourceFile(docId,
            fileRelativePath));
  }

  /**
   * 虚拟文件夹显示单页.
   *
   * @param docid the docid
   * @return the view
   */
  @GetMapping(produces = "text/html;charset=UTF-8")
  public String pageView(
      @NotBlank
      @Pattern(regexp = "^(VF)\\d{13}$")
      String docid, Model model) {
    // "VF" plus 13 digits makes 15 characters, the same length the JSON calls require for docId.
    VirtualFolderDto virtualFolderDto = VirtualFolderBusinessHandler.getInstance()
        .getVfByDocId(docid);
    // An unknown id, or a record with a blank docId, gets a 404 status and the error page instead
    // of the folder view.
    if (ObjectUtils.isEmpty(virtualFolderDto) || StringUtils.isBlank(virtualFolderDto.getDocId())) {
      response.setStatus(HttpStatus.NOT_FOUND.value());
      return "error/errorpage";
    }
    // These attributes feed the vftopicview template returned below.
    model.addAttribute("contextPath", request.getServletContext().getContextPath());
    model.addAttribute("path", virtualFolderDto.getPath());
    model.addAttribute("advSearchTitle", I18nResources.INSTANCE.getValueByKey("adv.search.title"));
    model.addAttribute("virFolderUrl", I18nResources.INSTANCE.getValueByKey(
        "browse.vf.topic.location.url"));
    model.addAttribute("vfName", getVfTitle(virtualFolderDto));
    return "vftopicview";
  }

  private String getVfTitle(VirtualFolderDto virtualFolderDto) {
    // Type 1 folders all share one fixed localized name rather than a path-based one.
    if (virtualFolderDto.getType() == 1) {

      return I18nResources.INSTANCE.getValueByKey("vir.folder.fixed.lib.name");
    }
    // Splits on backslashes, so "D:\docs\manuals" gives the suffix "_manuals"; split drops
    // trailing empty strings, so "D:\docs\" yields "docs", and a path with no backslash is used
    // whole.
    String[] pathArray = virtualFolderDto.getPath().split("\\\\");
    return I18nResources.INSTANCE.getValueByKey("common.help.first.support.vir.folder")
            + "_" + pathArray[pathArray.length - 1];
  }

  /**
   * 虚拟文件夹单页预览控制器.
   *
   * @param docId the doc id
   */
  @GetMapping(value = {"/{docId}/resources/**"})
  @ResponseBody
  public void vfTopicSourceView(
      @PathVariable @NotBlank @Pattern(regexp = "^(VF)\\d{13}$") String docId) {
    // Drops the leading "resources/" (10 characters) from the path ControllerUtils returns,
    // leaving the part relative to the folder.
    String requestFilePath = ControllerUtils.getFilePath(request);
    requestFilePath = requestFilePath.substring("resources/".length());
    // URL slashes become separators of this machine, and a separator is put in front, so
    // "img/a.png" turns into "\img\a.png" on Windows.
    String filePath =
        File.separator + requestFilePath.replace(URL_SEPARATOR, File.separator);
    // Turns the sequence "<&#39;" back into a single quote before the path is checked and opened.
    filePath = filePath.replaceAll("<&#39;", "'");
    // Without a stored record the folder path is empty, and the containment check below then runs
    // against that empty base.
    VirtualFolderDto virtualFolderDto = VirtualFolderBusinessHandler.getInstance()
        .getVfByDocId(docId);
    String folderPath = ObjectUtils.isEmpty(virtualFolderDto) ? ""
        : virtualFolderDto.getPath();
    // A path that escapes the folder gets a 404 status, and no stream is opened.
    if (!isInsideFolder(folderPath, filePath)) {
      response.setStatus(HttpStatus.NOT_FOUND.value());
      return;
    }
    // try-with-resources closes both streams on every exit, including the redirect; a null input
    // stream is simply skipped at close.
    try (InputStream is = VirtualFolderOfficeCacheBusinessHandler.getInstance()
            .getTopicSourceView(docId, filePath);
        OutputStream os = response.getOutputStream()) {
      // The match is on the lowercased path and without a dot, so "A.CHM" and any name ending in
      // "zip" qualify. Such files are opened with the server desktop's default application, and
      // the browser is redirected to a notice page instead of getting content.
      if (ObjectUtils.isNotEmpty(is) && StringUtils.endsWithAny(filePath.toLowerCase(Locale.ROOT),
          new CharSequence[]{"zip", "chm"})) {
        Desktop.getDesktop().open(FileUtils.getFile(folderPath + filePath));
        response.sendRedirect(
            request.getServletContext().getContextPath() + "/iframe/pages/filealreadyopen");
        return;
      }
      // For Office files the cache file path, not the requested path, is what gets passed on to
      // topicViewStream.
      filePath = PreviewUtils.isOffice(filePath) ? VirtualFolderUtils.getOfficeCacheFilePath(docId,
          filePath) : filePath;
      ControllerUtils.topicViewStream(request, response, is, os, filePath);
    } catch (IOException e) {
      // The IOException is logged and not rethrown, and no error status is set on the response.
      CodeCCUtils.INSTANCE.errorLog(LOG, "IOException, when VF getTopicSourceStream.", e);
    }

  }

  /**
   * Compares canonical forms, so ".." segments and links are resolved before the check.
   */
  private static boolean isInsideFolder(String folderPath, String filePath) {
    try {
      File base = FileUtils.getFile(folderPath).getCanonicalFile();
      File target = FileUtils.getFile(folderPath + filePath).getCanonicalFile();
      // Path.startsWith compares whole name elements, so "C:\docs2\a.txt" is not inside "C:\docs".
      return target.toPath().startsWith(base.toPath());
    } catch (IOException e) {
      CodeCCUtils.INSTANCE.errorLog(LOG, "IOException, when VF resolve topic source path.", e);
      // A path that cannot be resolved counts as outside, which leads the caller to answer 404.
      return false;
    }
  }

  /**
   * 获取当前文件的缓存状态.
   *
   * @param requestVfNaviDto requestVfNaviDto
   * @return allCacheStatus
   */
  @GetMapping(value = "/cache/status.do",
      consumes = "application/json",
      produces = "application/json;charset=UTF-8")
  @ResponseBody
  public ServiceResponse<Integer> getOfficeCacheStatus(
      @Validated(VirtualFolderOfficeCacheBusiness.class) RequestVfNaviDto requestVfNaviDto) {
    // The VirtualFolderOfficeCacheBusiness group selects which DTO constraints apply before the
    // cache status lookup runs.
    return ServiceResponse.getSuccResponse(VirtualFolderOfficeCacheBusinessHandler.getInstance()
        .getOfficeCacheStatus(requestVfNaviDto.getDocId(), requestVfNaviDto.getTopicId(),
             requestVfNaviDto.getFileRelativePath()));
  }

  /**
   * 更新缓存图标是否需要提醒.
   */
  @PostMapping(value = {"/cache/updateflag.do"},
      consumes = "application/json",
      produces = "application/json")
  @ResponseBody
  public ServiceResponse<Boolean> updateCacheFlag(
      @RequestBody @Validated(VirtualFolderNaviBusiness.class) RequestVfNaviDto requestVfNaviDto) {
    String docId = requestVfNaviDto.getDocId();
    String topicId = requestVfNaviDto.getTopicId();
    int isCache = requestVfNaviDto.getIsCache();
    int isReminder = requestVfNaviDto.getIsReminder();
    // The four values fill placeholders {0} to {3} in the log message, in this order.
    OperationLogUtils.INSTANCE.successOperationLog("VIRTUAL_FOLDER",
        "update",
        "User updateCacheFlag docId ：{0}；topicId："
            + "{1}；"
            + " isCache ：{2}；isReminder：{3}", docId, topicId, isCache, isReminder);
    // The VirtualFolderNaviBusiness validation group applies here, unlike the other cache calls.
    return ServiceResponse.getSuccResponse(VirtualFolderOfficeCacheBusinessHandler.getInstance()
        .updateCacheFlag(docId, topicId, isCache, isReminder));
  }

  /**
   * 创建缓存.
   */
  @PostMapping(value = {"/cache/create.do"},
      consumes = "application/json",
      produces = "application/json")
  @ResponseBody
  public ServiceResponse<Boolean> createCache(
      @RequestBody @Validated(VirtualFolderOfficeCacheBusiness.class)
      RequestVfNaviDto requestVfNaviDto) {
    String docId = requestVfNaviDto.getDocId();
    String topicId = requestVfNaviDto.getTopicId();
    String fileRelativePath = requestVfNaviDto.getFileRelativePath();
    // createCache's result is not checked, so any call that does not throw answers true.
    VirtualFolderOfficeCacheBusinessHandler.getInstance().createCache(docId, topicId,
        fileRelativePath);
    return ServiceResponse.getSuccResponse(true);
  }

  /**
   * 清空缓存.
   */
  @PostMapping(value = {"/cache/clearcache.do"},
      consumes = "application/json",
      produces = "application/json")
  @ResponseBody
  public ServiceResponse<Boolean> deleteCache(
      @RequestBody @Validated({VirtualFolderService.class}) RequestVfNaviDto requestVfNaviDto) {
    // Only docId is used, so the clear covers that whole folder's cache; the log entry comes
    // before the delete.
    OperationLogUtils.INSTANCE.successOperationLog("VIRTUAL_FOLDER",
        "DELETE", "User start to delete vf cache by docId.the docId : {0}",
        requestVfNaviDto.getDocId());
    return ServiceResponse
        .getSuccResponse(VirtualFolderOfficeCacheBusinessHandler
            .getInstance().deleteCache(requestVfNaviDto.getDocId()));
  }
}
