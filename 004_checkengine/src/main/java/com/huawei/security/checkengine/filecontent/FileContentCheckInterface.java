package com.huawei.security.checkengine.filecontent;

import com.huawei.security.checkengine.bean.BadRequestDefinition;
import com.huawei.security.checkengine.exception.MultipartCheckException;
import com.huawei.security.checkengine.exception.NotCheckContentException;

import java.io.InputStream;
import java.util.Properties;

/**
 * Checks the content of an uploaded archive file.
 *
 */
public interface FileContentCheckInterface {
    /**
     * @param fileContent
     *            Check the file content
     * @param checkRule
     *            the checkRule defined
     * @param closeInputStream
     *            whether to close fileContent after checking
     * @param overrideProps
     *            parameters of checking the file content
     * @throws MultipartCheckException
     *             when checking content file failed
     * @throws NotCheckContentException
     *             when file content cannot be checked
     */
    void checkFileContent(final InputStream fileContent,
                          final BadRequestDefinition checkRule,
                          final boolean closeInputStream,
                          final Properties overrideProps)
            throws MultipartCheckException, NotCheckContentException;
}
