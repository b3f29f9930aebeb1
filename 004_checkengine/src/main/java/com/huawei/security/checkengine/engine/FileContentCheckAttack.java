/*
 * Checks uploaded file content, given as an InputStream, by dispatching each requested check type
 * to a content checker held in a static map. init stores an optional default list of types and
 * loads the rules. check validates its arguments, lets per-call types take precedence over the
 * defaults, and runs checkContentByType once per type on the same stream. Every checker receives
 * the same rule definition, fetched by name from the loaded rules, together with the caller's
 * close flag and override properties. A type with no checker ends the check with an exception.
 */
package com.huawei.security.checkengine.engine;

import com.huawei.security.checkengine.bean.BadRequestDefinition;
import com.huawei.security.checkengine.exception.CheckEngineException;
import com.huawei.security.checkengine.exception.MultipartCheckException;
import com.huawei.security.checkengine.exception.NotCheckContentException;
import com.huawei.security.checkengine.exception.RuleLoadingException;
import com.huawei.security.checkengine.filecontent.FileContentCheckInterface;
import com.huawei.security.checkengine.filecontent.GzipContentCheck;
import com.huawei.security.checkengine.filecontent.RarContentCheck;
import com.huawei.security.checkengine.filecontent.TarBzContentCheck;
import com.huawei.security.checkengine.filecontent.TarContentCheck;
import com.huawei.security.checkengine.filecontent.TargzContentCheck;
import com.huawei.security.checkengine.filecontent.XMLContentCheck;
import com.huawei.security.checkengine.filecontent.ZipContentCheck;
import com.huawei.security.checkengine.util.CheckTypeEnum;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 校验文件内容引擎
 *
 */
public class FileContentCheckAttack extends AbstractEngine {

    private static final Logger LOG = LoggerFactory.getLogger(FileContentCheckAttack.class);

    /**
     * The map is shared by all instances and filled once in the static block. ZIP, DOCX and XLSX
     * map to the same zip checker, so a DOCX upload is checked as a zip archive. Types absent from
     * the map, such as SQL_INJECTION or XSS, are rejected by checkContentByType.
     */
    private static final Map<CheckTypeEnum, FileContentCheckInterface> CONTENT_CHECK_MAP = new HashMap<>();

    // 各种文件内容校验对象
    private static ZipContentCheck zipContentCheck = new ZipContentCheck();
    private static XMLContentCheck xmlContentCheck = new XMLContentCheck();
    private static RarContentCheck rarContentCheck = new RarContentCheck();
    private static TarContentCheck tarContentCheck = new TarContentCheck();
    private static TargzContentCheck targzContentCheck = new TargzContentCheck();
    private static TarBzContentCheck tarBzContentCheck = new TarBzContentCheck();
    private static GzipContentCheck gzipContentCheck = new GzipContentCheck();

    // 默认的校验类型
    private CheckTypeEnum[] checkType;

    static{
        CONTENT_CHECK_MAP.put(CheckTypeEnum.ZIP, zipContentCheck);
        CONTENT_CHECK_MAP.put(CheckTypeEnum.DOCX, zipContentCheck);
        CONTENT_CHECK_MAP.put(CheckTypeEnum.XLSX, zipContentCheck);
        CONTENT_CHECK_MAP.put(CheckTypeEnum.XML, xmlContentCheck);
        CONTENT_CHECK_MAP.put(CheckTypeEnum.RAR, rarContentCheck);
        CONTENT_CHECK_MAP.put(CheckTypeEnum.TAR, tarContentCheck);
        CONTENT_CHECK_MAP.put(CheckTypeEnum.TARGZ, targzContentCheck);
        CONTENT_CHECK_MAP.put(CheckTypeEnum.TARBZ2, tarBzContentCheck);
        CONTENT_CHECK_MAP.put(CheckTypeEnum.GZ, gzipContentCheck);
    }

    /**
     * 初始化check engine并加载规则文件。
     *
     * @param checkType 要check的类型。传入null时不设置默认类型
     *
     * @throws RuleLoadingException 规则加载失败异常
     *
     */
    @Override
    public void init(CheckTypeEnum[] checkType) throws RuleLoadingException {
        // The array is copied, so later changes to the caller's array do not alter the defaults. A
        // null argument leaves any earlier defaults in place. An empty array is stored as an empty
        // default, so a later check with no per-call types runs no checks and throws nothing.
        if (checkType != null) {
            this.checkType = new CheckTypeEnum[checkType.length];
            System.arraycopy(checkType, 0, this.checkType, 0, checkType.length);
        }
        loadRule();
    }

    /**
     * 校验方法。 由check type和Rule决定对内容如何校验。
     *
     * @param content 要校验的内容
     *
     * @param checkType 校验类型
     *
     * @param closeInputStream 是否关闭输入流
     *
     * @param overrideProps 覆盖属性值
     *
     * @throws CheckEngineException 校验文件内容引擎异常
     *
     */
    @Override
    public void check(Object content, CheckTypeEnum[] checkType,
                      Object closeInputStream, Properties overrideProps)
            throws CheckEngineException {
        if (content instanceof InputStream) {
            CheckTypeEnum[] checkTypes;
            // Per-call types replace the defaults entirely rather than adding to them. The call
            // fails only when both are null, and it fails before the stream is touched.
            if (checkType != null) {
                checkTypes = checkType;
            } else  {
                if (this.checkType == null) {
                    LOG.error("[WSF-CheckEngine] Missing check type for checking file content.");
                    throw new NotCheckContentException("Set check type is error.");
                }
                checkTypes = this.checkType;
            }
            InputStream inputStream = (InputStream)content;
            Boolean isCloseInputStream = null;
            // The flag is taken as Object, so anything other than a Boolean, including null,
            // aborts here before any checker runs and without closing the stream.
            if (closeInputStream instanceof Boolean) {
                isCloseInputStream = (Boolean)closeInputStream;
            } else {
                throw new MultipartCheckException("CloseInputStream failed to downcast.");
            }
            // Types run in array order on the one stream. If a later type is unsupported, the
            // checks for earlier types have already run before the exception is thrown.
            for (CheckTypeEnum checkTypeEnum : checkTypes) {
                checkContentByType(inputStream, isCloseInputStream, overrideProps, checkTypeEnum);
            }

        } else {
            LOG.error("[WSF-CheckEngine] Validate file content is null.");
            throw new NotCheckContentException("Validate file content is null.");
        }
    }

    /**
     * 根据不同的类型校验
     *
     * @param inputStream 输入流对象
     *
     * @param isCloseInputStream 是否关闭输入流
     *
     * @param overrideProps 覆盖属性值
     *
     * @param checkTypeEnum 校验类型
     *
     * @throws CheckEngineException 校验文件内容引擎异常
     *
     */
    private void checkContentByType(InputStream inputStream, Boolean isCloseInputStream, Properties overrideProps, CheckTypeEnum checkTypeEnum)
            throws CheckEngineException {
        FileContentCheckInterface fileContentCheckInterface = CONTENT_CHECK_MAP.get(checkTypeEnum);
        if (fileContentCheckInterface != null) {
            LOG.debug("[WSF-CheckEngine] 1B_ZIP_Oversized_Uploads.ce rule begin check, file type is {}.", checkTypeEnum.getCheckTypeName());
            // The rule definition is looked up by this fixed name whatever the type, so zip, XML
            // and tar checks all use the same definition.
            BadRequestDefinition badRequestDefinition = getDefinition("1B_ZIP_Oversized_Uploads.ce");
            fileContentCheckInterface.checkFileContent(inputStream, badRequestDefinition, isCloseInputStream, overrideProps);
        } else {
            LOG.error("[WSF-CheckEngine] Do not support check type, check type is {}.", checkTypeEnum.getCheckTypeName());
            // The caller's close request is honoured even on this failure, so the stream is not
            // left open when the unsupported-type exception propagates. If closing fails, that
            // failure's exception replaces the unsupported-type one.
            if (isCloseInputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LOG.error("[WSF-CheckEngine] Failed to close the input stream.");
                    throw new NotCheckContentException("Failed to close the input stream.", e);
                }
            }
            throw new NotCheckContentException("[WSF-CheckEngine] Can't check inputStream content, please set correct check type.");
        }
    }
}
