/*
 * Reads a zip archive from the classpath and turns each matching file entry into a RuleFile that
 * holds the entry's name and its parsed properties. The inherited path is used when set; otherwise
 * the built-in default resource path is used. Each entry is read as a properties file straight
 * from the zip stream, one entry at a time. Any failure to find the class loader or the resource,
 * or any read error, ends in a RuleLoadingException.
 */
package com.huawei.security.checkengine.rulefile;

import com.huawei.security.checkengine.exception.RuleLoadingException;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Load RuleFiles by classloader.
 *
 */
public final class ClasspathZipRuleFileLoader extends AbstractBasedFileRuleFileLoader {

    private static final String DEFAULT = "com/huawei/security/checkengine/rules.zip";

    private static final Logger LOG = LoggerFactory.getLogger(ClasspathZipRuleFileLoader.class);

    @Override
    public RuleFile[] loadRuleFiles() throws RuleLoadingException {
        // The default is written back into the inherited field, so later calls on this instance
        // reuse it.
        if (path == null) {
            path = DEFAULT;
        }

        final ClassLoader classLoader = getClass().getClassLoader();
        
        if (classLoader == null) {
            LOG.error("[WSF-CheckEngine] Unable to load zipped rule file, because can't get classloader.");
            throw new RuleLoadingException("Loading check engine failed.");
        }
        
        // Returns the file flow, or null.
        InputStream input = classLoader.getResourceAsStream(path);
        
        if (input == null) {
            LOG.error("[WSF-CheckEngine] Unable to load zipped rule file on classpath.");
            throw new RuleLoadingException("Loading check engine failed.");
        }
        
        // Closing the ZipInputStream in try-with-resources also closes the wrapped buffered and
        // classpath streams.
        try (ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(input));) {
            ZipEntry entry;
            List<RuleFile> ruleList = new ArrayList<>();
            
            while ((entry = zipInputStream.getNextEntry()) != null) {
                String entryName = entry.getName();
                // Directories and entries rejected by the inherited suffix check are skipped
                // without reading their bytes.
                if (entry.isDirectory() || entryName == null || !isMatchingSuffix(entryName)) {
                    zipInputStream.closeEntry();
                    continue;
                }
                
                // A leading slash is removed so names are relative, e.g. "/rules/a.properties"
                // becomes "rules/a.properties"; a bare "/" is left unchanged.
                if (entryName.startsWith("/") && entryName.length() > 1) {
                    entryName = entryName.substring(1);
                }
                
                Properties prop = new Properties();
                // ZipInputStream reports end of stream at the end of the current entry, so load
                // reads only this entry, and Properties.load leaves the stream open for the next
                // one.
                prop.load(zipInputStream);
                ruleList.add(new RuleFile(entryName, prop));
                zipInputStream.closeEntry();
            }
            
            return ruleList.toArray(new RuleFile[0]);
        } catch (FileNotFoundException ex) {
            LOG.error("[WSF-CheckEngine] Loading rule files failed, class zip file have not found.");
            throw new RuleLoadingException("Loading check engine failed.");
        } catch (IOException ex) {
            throw new RuleLoadingException(ex);
        }
    }
}
