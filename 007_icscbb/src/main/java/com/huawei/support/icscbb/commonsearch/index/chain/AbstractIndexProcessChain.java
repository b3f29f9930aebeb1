package com.huawei.support.icscbb.commonsearch.index.chain;

import com.huawei.support.icscbb.util.xml.context.ParserContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.xml.sax.Attributes;

/**
 * the abstraction of index-create chain.
 *
 */
public abstract class AbstractIndexProcessChain {
    // sync doc type
    private static final List<String> SYNC_DOC_SUFFIX_LIST = Collections.unmodifiableList(Arrays.asList(".ppt",
        ".pptx"));

    /**
     * SAX parsers may reuse the Attributes object after the callback returns. Copying every value
     * by qName here lets a task on another thread read them later.
     */
    protected ParserContext getParserContext(Attributes attributes) {
        ParserContext parserContext = new ParserContext();
        IntStream.range(0, attributes.getLength()).mapToObj(attributes::getQName).forEach(
            attrName -> parserContext.add(attrName, attributes.getValue(attrName)));
        return parserContext;
    }

    /**
     * index-create for different document type: ppt and html.
     *
     * @param threadPool thread pool.
     * @param runnable index task.
     * @param url topic urls.
     */
    protected void execute(ThreadPoolExecutor threadPool, Runnable runnable, String url) {
        // Null means no index manager was found, so nothing runs for this topic.
        if (runnable == null) {
            return;
        }

        // .ppt/.pptx topics run on the calling thread, so the next topic is not read until they
        // finish.
        if (isSyncDocumentType(url)) {
            // like ppt document, need to run with main thread.
            runnable.run();
        } else {
            threadPool.execute(runnable);
        }
    }

    /**
     * special process document type if there is in "sync_doc_suffix_list"
     *
     * @param topicUrl topic url.
     * @return true: special process document type; false: concurrent process normal document type.
     */
    private boolean isSyncDocumentType(String topicUrl) {
        // The URL is lowercased first, so ".PPTX" also matches. A null URL matches nothing and
        // goes to the pool.
        return SYNC_DOC_SUFFIX_LIST.stream()
            .anyMatch(syncDoc -> Strings.CS.endsWith(StringUtils.toRootLowerCase(topicUrl), syncDoc));
    }
}
