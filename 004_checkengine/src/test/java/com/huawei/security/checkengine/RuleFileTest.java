/*
 * Checks rule loading and the keyword prefilter. The rules bundled on the classpath parse into
 * definitions keyed by file name, with the zip limits read under their own keys. Broken rule files
 * in a temporary folder stop parsing with RuleDefinitionIllegalException, and a missing folder
 * makes the loader throw RuleLoadingException. WordMatchingTools lets through only values close to
 * a dictionary word.
 */
package com.huawei.security.checkengine;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.huawei.security.checkengine.bean.BadRequestDefinition;
import com.huawei.security.checkengine.bean.WordDictionaryClass;
import com.huawei.security.checkengine.exception.RuleDefinitionIllegalException;
import com.huawei.security.checkengine.exception.RuleLoadingException;
import com.huawei.security.checkengine.rulefile.ClasspathZipRuleFileLoader;
import com.huawei.security.checkengine.rulefile.FilesystemRuleFileLoader;
import com.huawei.security.checkengine.rulefile.RequestDefinitionContainer;
import com.huawei.security.checkengine.util.WordMatchingTools;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RuleFileTest {
    @Test
    void zipLimitsAreReadUnderTheirOwnKeys() throws Exception {
        RequestDefinitionContainer container = new RequestDefinitionContainer(new ClasspathZipRuleFileLoader());
        container.parseDefinitions();
        // The definition map is keyed by the bare rule file name here, such as
        // "1B_ZIP_Oversized_Uploads.ce".
        BadRequestDefinition zip = (BadRequestDefinition) container.getDefinitionMap().get("1B_ZIP_Oversized_Uploads.ce");
        assertThat(zip.getZippedFilenameMaxLen()).isEqualTo(255);
        assertThat(zip.getZippedPathMaxLen()).isEqualTo(1024);
        assertThat(zip.getZippedPathMaxDepth()).isEqualTo(20);
        assertThat(container.getDefinitionMap()).containsKeys("1A0_SQL-Injection-URL.ce", "2D1_XSS-Cookie.ce",
            "3E_Command-Cookie.ce", "4B_LDAP-Injection-Param.ce", "5C_DirectoryTraversal-Param.ce");
    }

    @Test
    void illegalRuleFilesAbortLoading(@TempDir Path dir) throws Exception {
        // A rule file holding only "enabled=true" must be refused as illegal.
        Files.writeString(dir.resolve("a.ce"), "enabled=true\n");
        FilesystemRuleFileLoader loader = new FilesystemRuleFileLoader();
        loader.setPath(dir.toString());
        assertThatThrownBy(() -> new RequestDefinitionContainer(loader).parseDefinitions())
            .isInstanceOf(RuleDefinitionIllegalException.class);
        // The same file is overwritten, so the next parse reads the new content. requestParam
        // "(unclosed" has an unclosed group, and that file must also be refused.
        Files.writeString(dir.resolve("a.ce"), "description=d\nrequestParam=(unclosed\n");
        assertThatThrownBy(() -> new RequestDefinitionContainer(loader).parseDefinitions())
            .isInstanceOf(RuleDefinitionIllegalException.class);
        // The folder does not exist, so listFiles returns null and the loader throws before any
        // parsing.
        loader.setPath(dir.resolve("missing").toString());
        assertThatThrownBy(loader::loadRuleFiles).isInstanceOf(RuleLoadingException.class);
    }

    @Test
    void prefilterLetsOnlyNearKeywordsThrough() {
        WordDictionaryClass dict = WordDictionaryClass.createInstance("select, union");
        // The threshold is 60 percent. "SELECT" is lower-cased and matches all 6 letters of
        // "select". "unio" is 4 of 5 letters of "union", and 400 >= 60*5 = 300 passes. "sel" is 3
        // of 6 letters, and 300 < 360 fails.
        assertThat(WordMatchingTools.matchesWord(dict, "x SELECT y", 60)).isTrue();
        assertThat(WordMatchingTools.matchesWord(dict, "unio", 60)).isTrue();
        assertThat(WordMatchingTools.matchesWord(dict, "sel", 60)).isFalse();
        assertThat(WordMatchingTools.matchesWord(dict, "plain text", 60)).isFalse();
        // With no dictionary every value passes, so the rule's pattern is always run.
        assertThat(WordMatchingTools.matchesWord(null, "anything", 60)).isTrue();
    }
}
