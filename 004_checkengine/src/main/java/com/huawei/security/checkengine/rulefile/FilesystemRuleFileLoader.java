/*
 * Turns a folder of ".ce" files into RuleFile objects for a definition container. The folder comes
 * from setPath and is listed, then the listing is sorted. Each regular file whose name ends in
 * ".ce", in any case, is read as Java properties, and the result keeps the sorted order. A missing
 * path, an unreadable folder or any single file that fails to read aborts the whole load with
 * RuleLoadingException rather than skipping it.
 */
package com.huawei.security.checkengine.rulefile;

import com.huawei.security.checkengine.exception.RuleLoadingException;
import com.huawei.security.checkengine.util.EmptyUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the rule files (".ce") of a folder on the file system, the folder named by RuleFilesBasePath.
 */
public final class FilesystemRuleFileLoader extends AbstractBasedFileRuleFileLoader {
    private static final Logger LOG = LoggerFactory.getLogger(FilesystemRuleFileLoader.class);

    @Override
    public RuleFile[] loadRuleFiles() throws RuleLoadingException {
        if (EmptyUtils.isEmpty(path)) {
            LOG.error("[WSF-CheckEngine] The rule file folder is not set.");
            throw new RuleLoadingException("Loading check engine failed.");
        }
        File folder = new File(path);
        // listFiles returns null when the path is missing, is not a folder or cannot be read, so
        // all of these give the same exception, as RuleFileTest expects for a "missing" folder.
        File[] files = folder.listFiles();
        if (!folder.isDirectory() || files == null) {
            LOG.error("[WSF-CheckEngine] The rule file folder is not a readable directory.");
            throw new RuleLoadingException("Loading check engine failed.");
        }
        // Sorting by abstract path gives a stable file order, since listFiles makes no promise
        // about order.
        Arrays.sort(files);
        List<RuleFile> ruleList = new ArrayList<>();
        for (File file : files) {
            if (!file.isFile() || !isMatchingSuffix(file.getName())) {
                continue;
            }
            Properties prop = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                prop.load(in);
            } catch (IOException ex) {
                throw new RuleLoadingException(ex);
            }
            // The full path, not only the file name, becomes the RuleFile name.
            ruleList.add(new RuleFile(file.getPath(), prop));
        }
        return ruleList.toArray(new RuleFile[0]);
    }
}
