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
import com.huawei.security.checkengine.rulefile.RuleFile;
import com.huawei.security.checkengine.util.WordMatchingTools;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RuleFileTest {
    @Test
    void zippedRulesMatchTheRuleFolder() throws Exception {
        RuleFile[] zipped = new ClasspathZipRuleFileLoader().loadRuleFiles();
        URL folder = getClass().getClassLoader().getResource("com/huawei/security/checkengine/rules");
        FilesystemRuleFileLoader loader = new FilesystemRuleFileLoader();
        loader.setPath(Paths.get(folder.toURI()).toString());
        RuleFile[] plain = loader.loadRuleFiles();
        assertThat(zipped).hasSameSizeAs(plain).hasSize(24);
        for (RuleFile file : plain) {
            String name = Paths.get(file.getName()).getFileName().toString();
            RuleFile twin = Arrays.stream(zipped).filter(z -> z.getName().equals("rules/" + name)).findFirst().orElseThrow();
            assertThat(twin.getProperties()).isEqualTo(file.getProperties());
        }
    }

    @Test
    void zipLimitsAreReadUnderTheirOwnKeys() throws Exception {
        RequestDefinitionContainer container = new RequestDefinitionContainer(new ClasspathZipRuleFileLoader());
        container.parseDefinitions();
        BadRequestDefinition zip = (BadRequestDefinition) container.getDefinitionMap().get("1B_ZIP_Oversized_Uploads.ce");
        assertThat(zip.getZippedFilenameMaxLen()).isEqualTo(255);
        assertThat(zip.getZippedPathMaxLen()).isEqualTo(1024);
        assertThat(zip.getZippedPathMaxDepth()).isEqualTo(20);
        assertThat(container.getDefinitionMap()).containsKeys("1A0_SQL-Injection-URL.ce", "2D1_XSS-Cookie.ce",
            "3E_Command-Cookie.ce", "4B_LDAP-Injection-Param.ce", "5C_DirectoryTraversal-Param.ce");
    }

    @Test
    void illegalRuleFilesAbortLoading(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("a.ce"), "enabled=true\n");
        FilesystemRuleFileLoader loader = new FilesystemRuleFileLoader();
        loader.setPath(dir.toString());
        assertThatThrownBy(() -> new RequestDefinitionContainer(loader).parseDefinitions())
            .isInstanceOf(RuleDefinitionIllegalException.class);
        Files.writeString(dir.resolve("a.ce"), "description=d\nrequestParam=(unclosed\n");
        assertThatThrownBy(() -> new RequestDefinitionContainer(loader).parseDefinitions())
            .isInstanceOf(RuleDefinitionIllegalException.class);
        loader.setPath(dir.resolve("missing").toString());
        assertThatThrownBy(loader::loadRuleFiles).isInstanceOf(RuleLoadingException.class);
    }

    @Test
    void prefilterLetsOnlyNearKeywordsThrough() {
        WordDictionaryClass dict = WordDictionaryClass.createInstance("select, union");
        assertThat(WordMatchingTools.matchesWord(dict, "x SELECT y", 60)).isTrue();
        assertThat(WordMatchingTools.matchesWord(dict, "unio", 60)).isTrue();
        assertThat(WordMatchingTools.matchesWord(dict, "sel", 60)).isFalse();
        assertThat(WordMatchingTools.matchesWord(dict, "plain text", 60)).isFalse();
        assertThat(WordMatchingTools.matchesWord(null, "anything", 60)).isTrue();
    }
}
