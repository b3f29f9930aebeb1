package com.huawei.support.icscbb.convert.helper;

import com.aspose.words.BreakType;
import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.SectionStart;
import com.huawei.support.icscbb.convert.builder.ParagraphBuilder;
import com.huawei.support.icscbb.convert.constant.StatementConstants;
import com.huawei.support.icscbb.convert.dto.HtmlConvertDto;
import com.huawei.support.icscbb.convert.dto.ParagraphDto;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.springframework.core.io.ClassPathResource;

public class StatementHelper {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(StatementHelper.class);

    /**
     * Maps a language code to its statement properties path. Lookup is exact and case-sensitive,
     * so only "zh" and "en" resolve.
     */
    private static final Map<String, String> STATEMENT_PATH_MAP = new HashMap<>();
    static {
        STATEMENT_PATH_MAP.put("zh", StatementConstants.STATEMENT_FILE_PATH_ZH);
        STATEMENT_PATH_MAP.put("en", StatementConstants.STATEMENT_FILE_PATH_EN);
    }

    private StatementHelper() {
    }

    /**
     * 根据文档信息生成封面，声明页
     *
     * @param htmlConvertDto 文档信息
     * @return 封面、声明页文档
     * @throws Exception 生成文档失败
     */
    public static Optional<Document> generateCoverAndStatement(HtmlConvertDto htmlConvertDto) throws Exception {
        // An unknown language or an unreadable file yields empty properties, and the method then
        // returns Optional.empty instead of a half-built document.
        Properties statementProp = getStatementProperties(htmlConvertDto.getLang());
        if (statementProp.isEmpty()) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Statement properties file is empty.");
            return Optional.empty();
        }

        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Generate cover page and statement page starts.");
        // 创建文档
        Document doc = new Document();
        DocumentBuilder documentBuilder = new DocumentBuilder(doc);

        // 1、设置封面页边距
        setPageLayout(documentBuilder);

        ParagraphBuilder paragraphBuilder = new ParagraphBuilder(documentBuilder);

        // 2、设置封面
        addCoverPage(paragraphBuilder, htmlConvertDto, statementProp);

        // 3、插入分页符
        documentBuilder.insertBreak(BreakType.SECTION_BREAK_NEW_PAGE);
        // The new section inherits the cover's page setup. Clearing it first means the statement
        // layout comes only from the following setPageLayout call.
        documentBuilder.getCurrentSection().getPageSetup().clearFormatting();

        // 4、设置声明页边距
        setPageLayout(documentBuilder);

        // 设置声明页码
        documentBuilder.getCurrentSection().getPageSetup().setSectionStart(SectionStart.NEW_PAGE);
        // Numbering restarts at 0 in the statement section, so the cover and statement pages are
        // counted separately from the body.
        documentBuilder.getCurrentSection().getPageSetup().setRestartPageNumbering(true);
        documentBuilder.getCurrentSection().getPageSetup().setPageStartingNumber(0);

        // 5、设置声明页
        addStatementPage(paragraphBuilder, htmlConvertDto, statementProp);

        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Generate cover page and statement page success.");
        // doc is never null here, so the Optional is always present on this path.
        return Optional.ofNullable(doc);
    }

    private static Properties getStatementProperties(String lang) {
        Properties prop = new Properties();
        String propPath = STATEMENT_PATH_MAP.get(lang);
        // A language with no mapping returns empty properties without touching the classpath.
        if (propPath == null) {
            return prop;
        }
        ClassPathResource classPathResource = new ClassPathResource(propPath);
        try (InputStream in = classPathResource.getInputStream();
             InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            // Reading through a UTF-8 reader, instead of the byte-stream load that assumes
            // ISO-8859-1, keeps Chinese text intact.
            prop.load(reader);
        } catch (IOException e) {
            // A missing resource or read error is logged. The caller then sees empty or partial
            // properties.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Load statement properties file failed.", e);
        }

        return prop;
    }

    /**
     * 完成封面中内容添加
     */
    private static void addCoverPage(ParagraphBuilder paragraphBuilder, HtmlConvertDto htmlConvertDto, Properties statementProp) {
        // 添加产品名称
        paragraphBuilder.insertTextParagraph(new ParagraphDto()
                .setText(htmlConvertDto.getProductName())
                .setLeftIndent(20.0).setSpaceBefore(90.0)
                .setLineSpacing(12.0).setFontSize(20.0).setBold(true));

        // 添加产品版本信息
        paragraphBuilder.insertTextParagraph(new ParagraphDto()
                .setText(htmlConvertDto.getProductVersion())
                .setLeftIndent(20.0)
                .setLineSpacing(10.0).setFontSize(20.0).setBold(true));

        // 添加文档名称
        paragraphBuilder.insertTextParagraph(new ParagraphDto()
                .setText(htmlConvertDto.getFileName())
                .setLeftIndent(20.0).setSpaceBefore(5.0)
                .setLineSpacing(12.0).setFontSize(25.0).setBold(true));

        // 添加时间
        paragraphBuilder.insertTextParagraph(new ParagraphDto()
                .setText(htmlConvertDto.getIssueDate())
                .setLeftIndent(20.0).setSpaceBefore(60.0)
                .setLineSpacing(12.0).setFontSize(12.0).setBold(true));

        // 添加地球图片
        try (InputStream earthImageIs = StatementHelper.class.getClassLoader().getResourceAsStream("cover.png")) {
            // The position and size arguments are fixed numbers for the A4 layout set by
            // setPageLayout.
            paragraphBuilder.insertImage(
                    earthImageIs, -40.0, 350.0, 595.0, 268.2);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "paragraphBuilder insertImage error", e);
        }

        // 添加logo图片
        try (InputStream hwLogoImageIs = StatementHelper.class.getClassLoader().getResourceAsStream("hwlogo.png")) {
            paragraphBuilder.insertImage(
                    hwLogoImageIs, 380.0, 700.0, 70.0, 71.32);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "paragraphBuilder insertImage error", e);
        }

        // 公司信息
        paragraphBuilder.writeCompany(StringUtils.defaultIfBlank(
                htmlConvertDto.getCoverCompanyName(), statementProp.getProperty("cover.company")));
    }

    /**
     * 添加声明页
     */
    private static void addStatementPage(ParagraphBuilder paragraphBuilder, HtmlConvertDto htmlConvertDto, Properties statementProp) {
        // The task type is matched exactly and case-sensitively.
        if (Strings.CS.equals(htmlConvertDto.getTaskType(), "pid")) {
            addPidStatements(paragraphBuilder, htmlConvertDto, statementProp);
        } else if (Strings.CS.equals(htmlConvertDto.getTaskType(), "customize")) {
            addCustomizationStatements(paragraphBuilder, htmlConvertDto, statementProp);
        } else {
            // Any other task type leaves the statement section empty, but the document is still
            // returned.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Unsupported task type.");
        }
    }

    /**
     * PID 版本生产声明
     */
    private static void addPidStatements(ParagraphBuilder paragraphBuilder, HtmlConvertDto htmlConvertDto,
            Properties statementProp) {
        String currentYear = new SimpleDateFormat("yyyy").format(new Date());

        // copyright statement
        String copyrightStatementTitle = statementProp.getProperty("copyright.statement.title.p1")
                + currentYear + statementProp.getProperty("copyright.statement.title.p2");
        paragraphBuilder.insertLeftAlignedTitle(copyrightStatementTitle);
        paragraphBuilder.insertContent(statementProp.getProperty("copyright.statement.content"));

        // trademark statement
        paragraphBuilder.insertLeftAlignedTitle(statementProp.getProperty("trademark.statement.title"));
        ParagraphDto trademarkContentPara = new ParagraphDto()
                .setText(" " + statementProp.getProperty("trademark.statement.content.p1"))
                .setLeftIndent(5.0).setSpaceBefore(20.0)
                .setLineSpacing(10.0).setFontSize(10.0);
        // The logo is inserted inline with the first trademark paragraph. A failure to close the
        // stream is silently ignored.
        try (InputStream hwLogoImageIs = StatementHelper.class.getClassLoader().getResourceAsStream("hwlogo.png")) {
            paragraphBuilder.insertImageParagraph(
                    trademarkContentPara, hwLogoImageIs, 30.0);
        } catch (IOException e) {
            // ignored
        }
        paragraphBuilder.insertContent(statementProp.getProperty("trademark.statement.content.p2"));

        // notice statement
        paragraphBuilder.insertLeftAlignedTitle(statementProp.getProperty("notice.statement.title"));
        paragraphBuilder.insertContent(statementProp.getProperty("notice.statement.content.p1"));
        paragraphBuilder.insertBlankParagraph(8.0);
        paragraphBuilder.insertContent(statementProp.getProperty("notice.statement.content.p2"));

        // company
        paragraphBuilder.insertTextParagraph(new ParagraphDto()
                .setText(statementProp.getProperty("company"))
                .setLeftIndent(5.0).setSpaceBefore(60.0)
                .setSpaceAfter(15.0).setLineSpacing(12.0)
                .setFontSize(15.0).setBold(true));
        paragraphBuilder.insertContent(statementProp.getProperty("address"));
        String addressDetail = statementProp.getProperty("address.detail");
        if (StringUtils.isNotBlank(addressDetail)) {
            // StringUtils.split drops empty tokens. For example, "A;;B" gives two lines, each
            // indented with spaces to sit under the address label.
            String[] addressParts = StringUtils.split(addressDetail, ";");
            for (String addressPart : addressParts) {
                paragraphBuilder.insertContent("                  " + addressPart);
            }
        }

        // website & email
        paragraphBuilder.insertBlankParagraph(8.0);
        paragraphBuilder.insertContent(statementProp.getProperty("website"));
        paragraphBuilder.insertHyperLink(
                htmlConvertDto.getHuaweiWebsite(), htmlConvertDto.getHuaweiWebsite());
        paragraphBuilder.insertBlankParagraph(8.0);
        paragraphBuilder.insertContent(statementProp.getProperty("email"));
        paragraphBuilder.insertHyperLink(
                "support@company.example", htmlConvertDto.getHuaweiMail());
        // The hotline block, including its spacing paragraph, is written only when the property is
        // non-blank.
        String hotline = statementProp.getProperty("hotline");
        if (StringUtils.isNotBlank(hotline)) {
            paragraphBuilder.insertBlankParagraph(8.0);
            paragraphBuilder.insertContent(statementProp.getProperty("hotline"));
        }
    }

    /**
     * 定制版声明
     */
    private static void addCustomizationStatements(ParagraphBuilder paragraphBuilder,
                                                   HtmlConvertDto htmlConvertDto, Properties statementProp) {
        paragraphBuilder.insertCenterTitle(statementProp.getProperty("disclaimer"));
        // A blank custom disclaimer falls back to the two default paragraphs from the properties
        // file.
        if (StringUtils.isBlank(htmlConvertDto.getDisclaimer())) {
            paragraphBuilder.insertContent(statementProp.getProperty("disclaimer.content.p1"));
            paragraphBuilder.insertContent(statementProp.getProperty("disclaimer.content.p2"));
        } else {
            String disclaimer = htmlConvertDto.getDisclaimer();
            // Each line becomes its own paragraph. Trailing empty lines are dropped by split, and
            // "\r\n" text keeps a '\r' at each line end.
            Arrays.stream(disclaimer.split(String.valueOf('\n'))).forEach(paragraphBuilder::insertContent);
        }
    }

    /**
     * 设置页面布局、页边距、页面大小
     * A4
     */
    private static void setPageLayout(DocumentBuilder builder) {
        // A null builder leaves the page setup unchanged.
        if (builder == null) {
            return;
        }

        // 595 by 842 points is A4 portrait. Zero top and bottom margins let the cover images reach
        // the page edges.
        builder.getCurrentSection().getPageSetup().setPageWidth(595);
        builder.getCurrentSection().getPageSetup().setPageHeight(842);
        builder.getCurrentSection().getPageSetup().setTopMargin(0);
        builder.getCurrentSection().getPageSetup().setBottomMargin(0);
        builder.getCurrentSection().getPageSetup().setLeftMargin(40);
        builder.getCurrentSection().getPageSetup().setRightMargin(40);
    }
}
