/*
 * Prepares a single-file download on its own thread by probing the URL's HTTP headers for the file
 * name, size and SHA256 digest. run first checks the save-type parameter, then resolves the real
 * URL and probes it through handlerInit. If that probe fails with an IOException while the task
 * URL starts with the HOUP nginx domain, hasRedirectUrl builds a replacement address, which is
 * stored in the task DTO and probed a second time. Lombok getters expose the results: isInit is
 * true only after a probe returned usable headers, isOver once both steps return, and errorCode
 * and errorMsg hold the last failure.
 */
package com.huawei.support.icslite.business.download.thread;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.http.dto.HttpHeaderDto;
import com.huawei.support.icscbb.util.http.exception.DownloadException;
import com.huawei.support.icscbb.util.http.exception.NetWorkSwitchException;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.enums.DownloadEnum;
import com.huawei.support.icslite.business.download.util.DownloadSingleUtils;
import com.huawei.support.icslite.business.downloadmanage.util.DownloadManangeUtils;
import com.huawei.support.icslite.download.attr.DownloadCode;
import com.huawei.support.icslite.i18n.init.I18nResources;

import java.io.IOException;
import java.util.Optional;

import lombok.Getter;

import okhttp3.Headers;

/**
 * 初始化单个文件下载任务.
 *
 */
@Getter
public class SingleTaskThread extends Thread {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(SingleTaskThread.class);

    private DownloadSingleTaskDto downloadSingleTaskDto;

    private String redirectUrl;

    private String downloadUrl;

    /**
     * Set only when handlerInit gets usable headers.
     */
    private boolean isInit;

    private boolean isOver;

    private String errorCode;

    private String errorMsg;

    private String fileName;

    private long fileSize;

    private String sha256;

    public SingleTaskThread(DownloadSingleTaskDto downloadSingleTaskDto, String downloadUrl) {
        super("SingleTaskThread");
        this.downloadSingleTaskDto = downloadSingleTaskDto;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void run() {
        isInit = false;

        // Its error is never cleared by a later successful probe, so a bad save type stays
        // reported even when isInit becomes true.
        checkEasyGetParam();

        initFileNameAndFileSize();
        isOver = true;
    }

    private void checkEasyGetParam() {
        // Takes the save type from the DTO's URL, not from the downloadUrl field; the check is
        // case-insensitive, so "ASC" passes and any value outside the four listed sets the error.
        String saveType = DownloadSingleUtils.getSaveType(downloadSingleTaskDto.getDownloadUrl());
        if (StringUtils.isBlank(saveType)) {
            return;
        }

        if (!StringUtils.equalsAnyIgnoreCase(saveType, new CharSequence[]{"none", "asc", "p7s", "all"})) {
            errorCode = DownloadCode.EASY_GET_PARAM_ERROR.getDownloadCode();
            errorMsg = I18nResources.INSTANCE.getValueByKey("download.warn.easy.get.param");
        }
    }

    private void initFileNameAndFileSize() {
        String realUrl = "";
        // With a blank downloadUrl, getRealUrl is skipped and the probe receives an empty URL.
        if (StringUtils.isNotBlank(this.downloadUrl)) {
            realUrl = DownloadManangeUtils.getRealUrl(this.downloadUrl);
        }

        handlerInit(realUrl);

        // redirectUrl is set only by hasRedirectUrl during the first probe's IOException handling;
        // the second probe then overwrites the name, size and error fields.
        if (StringUtils.isNotBlank(redirectUrl)) {
            downloadSingleTaskDto.setDownloadUrl(redirectUrl);
            handlerInit(redirectUrl);
        }
    }

    private void handlerInit(String realUrl) {
        try {
            Optional<HttpHeaderDto> httpHeaderDtoOptional = getHttpHeaderDto(realUrl);
            // An empty result means getHttpHeaderDto has already set the error fields.
            if (!httpHeaderDtoOptional.isPresent()) {
                return;
            }

            // 初始化完成
            HttpHeaderDto httpHeaderDto = httpHeaderDtoOptional.get();
            fileName = httpHeaderDto.getFileName();
            if (StringUtils.isBlank(fileName)) {
                // Falls back to a name taken from the URL when the headers carry none.
                fileName = DownloadSingleUtils.getFileNameFromUrl(realUrl);
            }
            fileSize = httpHeaderDto.getSize();
            isInit = true;
            CodeCCUtils.INSTANCE.infoLog(log,
                    "Download task has been initialized, filename is {0}, download url is {1}",
                    new Object[]{fileName, downloadUrl});
        } catch (NetWorkSwitchException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Network closed.", e);
            errorCode = DownloadCode.ERROR_NETWORK_CLOSED.getDownloadCode();
            errorMsg = I18nResources.INSTANCE.getValueByKey("download.error.network.closed");
        } catch (IllegalArgumentException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Download url is illegal.", e);
            errorCode = DownloadCode.ERROR_CONNECT_FAILED.getDownloadCode();
            errorMsg = I18nResources.INSTANCE.getValueByKey("download.error.connect.failed");
        } catch (DownloadException e) {
            String[] errors = DownloadManangeUtils.errorHandler(e.getMessage());
            errorCode = errors[0];
            errorMsg = errors[1];
            CodeCCUtils.INSTANCE.errorLog(log, "DownloadException.", e);
        } catch (IOException e) {
            // For a URL in the HOUP nginx domain, the failure is not reported; the redirect
            // address is probed instead.
            if (hasRedirectUrl(downloadUrl)) {
                return;
            }

            CodeCCUtils.INSTANCE.errorLog(log, "Failed to connect to the server.", e);
            errorCode = DownloadCode.ERROR_CONNECT_FAILED.getDownloadCode();
            errorMsg = I18nResources.INSTANCE.getValueByKey("download.error.connect.failed");
        }
    }

    // 地址属于HOUP下载域名时，生成DOWNLOAD.NGINX域名下的重定向地址
    private boolean hasRedirectUrl(String downloadUrl) {
        String nginxDomain = UrlDataServiceHandler.getInstance()
                .getDomainByScene("HOUP.DOWNLOAD.NGINX");
        if (!StringUtils.startsWith(downloadUrl, nginxDomain)) {
            return false;
        }

        // Needs a query string after '?'; the query is carried over, so a URL ending in "?id=5"
        // yields the DOWNLOAD.NGINX domain followed by "/dl/download.do?actionFlag=download&id=5".
        String[] split = downloadUrl.split("\\?");
        redirectUrl = UrlDataServiceHandler.getInstance()
                .getDomainByScene("DOWNLOAD.NGINX") + "/dl/download.do?actionFlag=download&" + split[1];
        return true;
    }

    private Optional<HttpHeaderDto> getHttpHeaderDto(String realUrl)
            throws DownloadException, IOException {
        // Wraps a possible null header result so that absence is handled as a connect failure.
        Optional<HttpHeaderDto> httpHeaderDto = Optional.ofNullable(DownloadEnum.getHttpHeadDtoByUrl(realUrl));
        if (!httpHeaderDto.isPresent()) {
            CodeCCUtils.INSTANCE.errorLog(log, "Task init, but http header is null.");
            errorCode = DownloadCode.ERROR_CONNECT_FAILED.getDownloadCode();
            errorMsg = I18nResources.INSTANCE.getValueByKey("download.error.connect.failed");
            return Optional.empty();
        }

        // 取出sha256
        Headers headers = httpHeaderDto.get().getHeaders();
        if (headers != null) {
            sha256 = headers.get("SHA256");
            CodeCCUtils.INSTANCE.infoLog(log, "The will be download file sha256 is {0}.", new Object[]{sha256});
        }

        // 错误码
        String errCode = httpHeaderDto.get().getErrCode();
        // A server error code in the headers is mapped to a code and message and ends the probe.
        if (StringUtils.isNotBlank(errCode)) {
            String[] errors = DownloadManangeUtils.errorHandler(errCode);
            errorCode = errors[0];
            errorMsg = errors[1];
            return Optional.empty();
        }

        // 文件尺寸没有获取到
        if (httpHeaderDto.get().getSize() == 0) {
            CodeCCUtils.INSTANCE.errorLog(log, "Init completed. but can't get return data.");
            errorCode = DownloadCode.ERROR_CONNECT_FAILED.getDownloadCode();
            errorMsg = I18nResources.INSTANCE.getValueByKey("download.error.connect.failed");
            return Optional.empty();
        }
        return httpHeaderDto;
    }
}
