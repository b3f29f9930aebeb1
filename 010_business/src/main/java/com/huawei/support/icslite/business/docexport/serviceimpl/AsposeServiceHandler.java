/*
 * Keeps a local Aspose Words license file and checks it against com.aspose.words.License. When the
 * file is missing or cannot be loaded, it pulls license fields from a configured URL and builds
 * the full content with AsposeLicenseUtils. It then encrypts that content through the "DPAPI"
 * security handler, Base64-encodes it and writes it to USERDATA_ASPOSE_LICENSE_JSON. Both
 * initLicenseFile and validateAndGetLicense check the existing file first and pull only when the
 * check fails. Reading the file back goes through ExportConvertHelper.getLocalRealLicense. A
 * lazily built shared instance is reached through getInstance.
 */
package com.huawei.support.icslite.business.docexport.serviceimpl;

import com.aspose.words.License;
import com.huawei.support.icscbb.adapter.encryption.factory.DataSecurityHandlerFactory;
import com.huawei.support.icscbb.convert.dto.AsposeLicenseDto;
import com.huawei.support.icscbb.convert.util.AsposeLicenseUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkConnServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.business.docexport.constant.ExportConstants;
import com.huawei.support.icslite.business.docexport.helper.ExportConvertHelper;
import com.huawei.support.icslite.business.docexport.service.AsposeService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;

/**
 * Aspose服务处理
 *
 **/
public class AsposeServiceHandler implements AsposeService {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(AsposeServiceHandler.class);

    /**
     * These keys are read from the response map in getLicenseDto; a missing key leaves the
     * matching DTO field null.
     */
    private static final String RESPONSE_EMAIL_KEY = "emailTo";
    private static final String RESPONSE_SERIAL_NUMBER_KEY = "serialNumber";
    private static final String RESPONSE_SIGNATURE_KEY = "signature";

    /**
     * The holder's INSTANCE is created during class initialization on the first getInstance call,
     * so every getInstance call returns that same object.
     */
    private static class AsposeServiceHandlerHolder {
        private static final AsposeServiceHandler INSTANCE = new AsposeServiceHandler();
    }

    public static AsposeServiceHandler getInstance() {
        return AsposeServiceHandlerHolder.INSTANCE;
    }

    @Override
    public void initLicenseFile() {
        // isLicenseEnabled repeats the existence check, but isLicenseExists short-circuits first
        // so a missing file skips the license load.
        if (isLicenseExists() && isLicenseEnabled()) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "Init aspose license and aspose license exists.");
            return;
        }
        // 加载授权
        pullLicenseFile();
        // The boolean from pullLicenseFile is not checked, so this end message is logged whether
        // the pull worked or not; failures show only in the pull's own error logs.
        CodeCCUtils.INSTANCE.infoLog(LOG, "Init aspose license end.");
    }

    @Override
    public String validateAndGetLicense() {
        // Fast path: a file that exists and loads into License is read back directly.
        if (isLicenseExists() && isLicenseEnabled()) {
            return ExportConvertHelper.getLocalRealLicense();
        }
        // Short-circuit order matters: the file is revalidated only after a pull has written it.
        // When both paths fail, the empty string is returned, so callers must treat blank as no
        // license.
        if (pullLicenseFile() && isLicenseEnabled()) {
            // 返回拉取最新内容
            return ExportConvertHelper.getLocalRealLicense();
        }
        return "";
    }

    @Override
    public boolean pullLicenseFile() {
        // With the network closed, it returns false before touching the existing file.
        if (NetworkConnServiceHandler.getInstance().isClosed()) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Network not open when pull aspose license.");
            return false;
        }
        File licenseFile = FileUtils.getFile(ExportConstants.USERDATA_ASPOSE_LICENSE_JSON);
        // The old file is deleted before any request is sent. If a later step fails, no file
        // remains and isLicenseExists returns false afterwards.
        if (licenseFile.exists() && !licenseFile.delete()) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Delete old license file error.");
            return false;
        }
        // The request URL is looked up under the config key "asposeLicense"; a blank result stops
        // the pull.
        String licenseRequestUrl = UrlDataServiceHandler.getInstance().getUrlFromConfig("asposeLicense");
        CodeCCUtils.INSTANCE.infoLog(LOG, "Aspose license request url is {0}.", licenseRequestUrl);
        if (StringUtils.isBlank(licenseRequestUrl)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Get license request url is blank.");
            return false;
        }
        Optional<ServiceResponse<Object>> response = NetworkServiceHandler.getInstance()
                .sendRequest(licenseRequestUrl, null, false);
        // An absent response and a response whose code equals ResultCode.ERROR are both treated as
        // failure.
        if (!response.isPresent() || response.get().getCode() == ResultCode.ERROR.getReusltCode()) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Send request get license info but error.");
            return false;
        }
        Object data = response.get().getData();
        // The check covers only the Map type, not its key or value types, so the cast below is
        // unchecked and the values are assumed to be strings.
        if (!(data instanceof Map)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Response data is not a Map<String, String>.");
            return false;
        }
        // 数据转换
        AsposeLicenseDto licenseDto = getLicenseDto((Map<String, String>) data);
        // getLicenseDto returns null only for a null or empty map.
        if (Objects.isNull(licenseDto)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Send request get license info but get license dto is null.");
            return false;
        }
        // 获取完整文件内容
        String licenseContent = AsposeLicenseUtils.getCompleteLicenseContent(licenseDto);
        if (StringUtils.isBlank(licenseContent)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Get complete aspose license is blank.");
            return false;
        }
        // 加密再编码后写入文件
        licenseContent = Base64.encodeBase64String(
                DataSecurityHandlerFactory.getInstance("DPAPI")
                        .encrypt(5, licenseContent));
        // The written text is the Base64 form of the encrypted content, and the result of the
        // write becomes the pull's result.
        return createWriteLicenseFile(licenseFile, licenseContent);
    }

    @Override
    public boolean isLicenseExists() {
        // This checks only that the file exists, not that its content is usable; isLicenseEnabled
        // does that.
        return FileUtils.getFile(ExportConstants.USERDATA_ASPOSE_LICENSE_JSON).exists();
    }

    @Override
    public boolean isLicenseEnabled() {
        File licenseFile = FileUtils.getFile(ExportConstants.USERDATA_ASPOSE_LICENSE_JSON);
        if (!licenseFile.exists()) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "Aspose license not exists.");
            return false;
        }
        // Per the log below, this returns the decrypted content of the local file, and blank
        // content counts as not enabled.
        String licenseContent = ExportConvertHelper.getLocalRealLicense();
        if (StringUtils.isBlank(licenseContent)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Get decrypted local aspose license is blank.");
            return false;
        }
        // The content is fed to License.setLicense as UTF-8 bytes. Returning normally means
        // enabled, and any exception, including a license Aspose rejects, gives false.
        try (InputStream inputStream = new ByteArrayInputStream(licenseContent.getBytes(StandardCharsets.UTF_8))) {
            License asposeLicense = new License();
            asposeLicense.setLicense(inputStream);
            return true;
        } catch (Exception e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Set aspose License error.", e);
        }
        return false;
    }

    /**
     * 数据转换
     *
     * @param licenseMap 请求返回数据
     * @return 数据实体
     */
    private AsposeLicenseDto getLicenseDto(Map<String, String> licenseMap) {
        // MapUtils.isEmpty is true for both null and an empty map, so neither produces a DTO.
        if (MapUtils.isEmpty(licenseMap)) {
            return null;
        }
        AsposeLicenseDto licenseDto = new AsposeLicenseDto();
        licenseDto.setEmailTo(licenseMap.get(RESPONSE_EMAIL_KEY));
        licenseDto.setSerialNumber(licenseMap.get(RESPONSE_SERIAL_NUMBER_KEY));
        licenseDto.setSignature(licenseMap.get(RESPONSE_SIGNATURE_KEY));
        return licenseDto;
    }

    /**
     * 创建并写入License文件
     *
     * @param licenseJsonFile 许可证json文件
     * @param licenseContent  许可证内容
     * @return 是否成功
     */
    private boolean createWriteLicenseFile(File licenseJsonFile, String licenseContent) {
        try {
            // createNewFile returns false when the file already exists, for example if something
            // created it after the delete in pullLicenseFile; that case is reported as failure and
            // nothing is written.
            if (!licenseJsonFile.createNewFile()) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "License json file not create.");
                return false;
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "License json file create error.", e);
            return false;
        }
        // The try-with-resources closes the writer, which flushes the UTF-8 text to the file; an
        // IOException while writing returns false.
        try (OutputStreamWriter fileWriter = new OutputStreamWriter(
                Files.newOutputStream(licenseJsonFile.toPath()), StandardCharsets.UTF_8)) {
            fileWriter.write(licenseContent);
            CodeCCUtils.INSTANCE.infoLog(LOG, "License json file write finished.");
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "License json file write failed.", e);
            return false;
        }
        return true;
    }
}
