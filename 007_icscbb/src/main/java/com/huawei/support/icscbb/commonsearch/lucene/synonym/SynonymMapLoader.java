/*
 * Base for the language-specific loaders: it turns a Solr-format synonym file into a Lucene
 * SynonymMap using the analyzer each subclass supplies. The source is either a classpath resource
 * path or an already open stream, the latter obtained from a document package lookup. A missing
 * source yields null without logging; I/O and parse errors are logged and also yield null, so no
 * checked exception escapes to callers.
 */
package com.huawei.support.icscbb.commonsearch.lucene.synonym;

import com.huawei.support.icscbb.commonsearch.index.parser.util.DocumentParserUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.synonym.SolrSynonymParser;
import org.apache.lucene.analysis.synonym.SynonymMap;
import org.springframework.lang.Nullable;

/**
 * SynonymMapLoader
 */
abstract class SynonymMapLoader {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(SynonymMapLoader.class);

    /**
     * Subclasses choose tokenization and normalization here; the parser applies the returned
     * analyzer to every dictionary term before it enters the map.
     */
    protected abstract Analyzer getAnalyzer();

    /**
     * load synonymMap
     */
    @Nullable
    protected SynonymMap load(String filePath, Analyzer analyzer) {
        long startTime = System.currentTimeMillis();

        // The two true flags turn on de-duplication and expansion, so a line "a, b, c" maps each
        // of the three words to all three rather than only to the first.
        SolrSynonymParser parser = new SolrSynonymParser(true, true, analyzer);

        // Resolved against the classpath, where the leading slash in the subclasses' paths makes
        // the path absolute from the classpath root; try-with-resources closes the stream.
        try (InputStream inputStream = SynonymMapLoader.class.getResourceAsStream(filePath)) {
            if (inputStream == null) {
                return null;
            }
            parser.parse(
                    new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            SynonymMap synonymMap = parser.build();
            // The logged time covers parser creation, parsing and building.
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "SynonymMapLoader load {0} spend time: {1} ms",
                    filePath, System.currentTimeMillis() - startTime);
            return synonymMap;
        } catch (IOException | ParseException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "SynonymMapLoader Exception:", e);
            return null;
        }
    }

    /**
     * load synonymMap
     */
    @Nullable
    protected SynonymMap load(InputStream inputStream, Analyzer analyzer) {
        // The caller owns the stream and it is not closed here; the whole content is read into
        // memory first, and its length is what the log reports.
        try {
            long startTime = System.currentTimeMillis();
            SolrSynonymParser parser = new SolrSynonymParser(true, true, analyzer);
            if (inputStream == null) {
                return null;
            }
            byte[] content = inputStream.readAllBytes();
            parser.parse(new InputStreamReader(new ByteArrayInputStream(content), StandardCharsets.UTF_8));
            SynonymMap synonymMap = parser.build();
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "SynonymMapLoader load {0} bytes spend time: {1} ms",
                    content.length, System.currentTimeMillis() - startTime);
            return synonymMap;
        } catch (IOException | ParseException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "SynonymMapLoader Exception:", e);
            return null;
        }
    }

    /**
     * getHexPackageSynonymMap
     */
    protected SynonymMap getHexPackageSynonymMap(String docPath, String synonymPath, Analyzer analyzer) {
        // The stream opened for the package is closed after load has consumed it; a null stream
        // returns null, which the subclasses answer by falling back to their default map.
        try (InputStream inputStream = DocumentParserUtils.getTopicInputStream(docPath, synonymPath)) {
            if (inputStream == null) {
                return null;
            }
            return load(inputStream, analyzer);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "SynonymMapLoader Exception:", e);
            return null;
        }
    }
}
