/*
 * Static helpers that prepare text and Lucene fields for indexing. They turn control characters
 * into spaces and collapse line breaks and repeated whitespace, derive base names and extensions
 * from paths, and read the magic bytes of legacy Office files to tell OLE2 content from newer
 * formats. They also flatten jsoup element children to text and wrap name/value pairs as Lucene
 * fields or FieldInfoDto entries. The triple path opens a zip archive, reads one entry once in
 * full to check its size, then reads it again as UTF-8 comma-separated lines into TripleDto
 * objects. Each triple becomes a Document with stored head, relation and tail StringFields.
 */
package com.huawei.support.icscbb.commonsearch.lucene.index.util;

import com.huawei.support.icscbb.commonsearch.lucene.index.dto.FieldInfoDto;
import com.huawei.support.icscbb.commonsearch.lucene.index.dto.TripleDto;
import com.huawei.support.icscbb.commonsearch.lucene.index.exception.IndexException;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.pool.ZipFilePool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.poi.poifs.filesystem.FileMagic;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * 工具类
 *
 */
public class IndexUtils {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IndexUtils.class);

    private static final int SPECIAL_CHARACTER_ENCODE_MAX = 32;
    private static final int INDEX_OVER = -1;
    private static final int INDEX_TWO = 2;
    private static final String FIELD_STRING = "String";
    /**
     * Keys are the decimal codes 1 to 32 as strings, each mapped to a single space; the replace
     * methods parse each key back to a char, so tab (9) and line feed (10) become spaces and 32
     * maps space to itself. HashMap iteration order does not matter because every value is the
     * same.
     */
    private static final Map<String, String> SPECIAL_CHARACTER = new HashMap<>();

    static {
        for (int i = 1; i <= SPECIAL_CHARACTER_ENCODE_MAX; i++) {
            SPECIAL_CHARACTER.put(String.valueOf(i), " ");
        }
    }

    private IndexUtils() {
    }

    /**
     * 替换特殊字符
     *
     * @param result 文本内容
     * @return 返回转换后的文本内容
     */
    public static String replaceSpecialCharacter(String result) {
        // Blank or null input is returned unchanged rather than as an empty string, unlike
        // outBlankLine and replaceSpecialAndBlank.
        String resultTemp = result;
        // 判断文本内容是否为空
        if (StringUtils.isBlank(resultTemp)) {
            // 返回原文本内容
            return resultTemp;
        }
        // 循环1-32的特殊字符的key,value
        for (Map.Entry<String, String> entry : SPECIAL_CHARACTER.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // 把转换后的文本内容的int转换为char
            resultTemp = resultTemp.replaceAll(String.valueOf((char) Integer.parseInt(key)), value);
        }
        return resultTemp;
    }

    /**
     * Replaces every run of line-separator characters with one space, then collapses any run of
     * two or more whitespace characters into one space, so "a\n\n b" becomes "a b" where the
     * separator is "\n". Blank or null input yields an empty string, and a single leading or
     * trailing space is kept.
     */
    public static String outBlankLine(String str) {
        // 判断文本内容是否为空
        if (StringUtils.isBlank(str)) {
            // 返回空字符串
            return "";
        }

        // 获取系统属性
        String lineSeparator = System.lineSeparator();
        // 设置正则表达式
        String lineBreakRegex = "[" + lineSeparator + "]+";
        // 调用正则表达式，将所有的回车替换成空格
        String temp = str.replaceAll(lineBreakRegex, " ");

        // 调用正则表达式，将多个空格替换成一个空格
        temp = temp.replaceAll("\\s{2,}", " ");

        return temp;
    }

    /**
     * Combines replaceSpecialCharacter and outBlankLine: codes 1 to 32 become spaces first, so
     * line feeds and tabs are already spaces before the separator regex runs, and the last step
     * squeezes the resulting runs to one space. Blank or null input yields an empty string.
     */
    public static String replaceSpecialAndBlank(String text) {
        String resultText = text;
        // 判断文本内容是否为空
        if (StringUtils.isBlank(resultText)) {
            // 返回空字符串
            return "";
        }

        // 循环1-32的特殊字符的key,value
        for (Map.Entry<String, String> entry : SPECIAL_CHARACTER.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // 把转换后的文本内容的int转换为char
            resultText = resultText.replaceAll(String.valueOf((char) Integer.parseInt(key)), value);
        }

        // 获取系统属性
        String lineSeparator = System.lineSeparator();
        // 设置正则表达式
        String lineBreakRegex = "[" + lineSeparator + "]+";
        // 调用正则表达式，将所有的回车替换成空格
        resultText = resultText.replaceAll(lineBreakRegex, " ");

        // 调用正则表达式，将多个空格替换成一个空格
        resultText = resultText.replaceAll("\\s{2,}", " ");

        return resultText;
    }

    /**
     * 获取不带后缀名的文件名
     *
     * @param topicUrl 文件名
     * @return 返回不带后缀名的文件名
     */
    public static String getFileNameNotSuffix(String topicUrl) {
        if (StringUtils.isBlank(topicUrl)) {
            return "";
        }
        // getBaseName drops the directory and only the last extension, e.g. "dir/guide.tar.gz"
        // gives "guide.tar".
        return FilenameUtils.getBaseName(topicUrl);
    }

    /**
     * 获取文件后缀名
     *
     * @param url url
     * @return 文件后缀
     */
    public static String getDocType(String url) {
        if (StringUtils.isBlank(url)) {
            return "";
        }
        // 获取文件名的 '.' 的下标
        int dotIndex = Strings.CS.lastIndexOf(url, ".");
        // The result keeps the dot and everything after the last dot in the whole string, e.g.
        // "a/b.html" gives ".html"; with no dot it is empty.
        if (dotIndex == INDEX_OVER) {
            return "";
        }
        // 根据'.' 下标 ，截取字符串
        return StringUtils.substring(url, dotIndex);
    }

    /**
     * 获取文件后缀名
     *
     * @param docPath docPath
     * @param url     url
     * @return 文件后缀
     */
    public static String getDocType(String docPath, String url) {
        if (StringUtils.isBlank(url)) {
            return "";
        }
        String docType = getDocType(url);
        // Only these three extensions are probed. The file is read from disk when docPath is
        // blank; otherwise url is looked up inside the archive at docPath through ZipFilePool. If
        // the magic bytes are not OLE2, an "x" is appended, so "report.doc" holding newer-format
        // content reports ".docx". A null stream or an IOException leaves the extension unchanged,
        // and the exception is only logged.
        if (Strings.CS.equalsAny(docType, ".doc", ".ppt", ".xls")) {
            try (InputStream inputStream = StringUtils.isBlank(docPath)
                    ? FileUtils.openInputStream(FileUtils.getFile(url))
                    : ZipFilePool.getInputStream(docPath, url)) {
                // 获取真实的输入流
                try (InputStream is = inputStream == null ? null : FileMagic.prepareToCheckMagic(inputStream)) {
                    // prepareToCheckMagic gives a stream whose header FileMagic.valueOf can peek
                    // at.
                    if (is != null) {
                        // check是否是office文件
                        FileMagic fm = FileMagic.valueOf(is);
                        if (fm != FileMagic.OLE2) {
                            docType += "x";
                            CodeCCUtils.INSTANCE.infoLog(LOGGER, "[index]real doc type of [{0}] is [{1}].", new Object[] {
                                    url, docType
                            });
                        }
                    }
                }
            } catch (IOException e) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]Error occurred while get Doc Type.", e);
            }
        }
        return docType;
    }

    /**
     * 填充 FieldInfo
     *
     * @param fieldName  索引字段名
     * @param fieldValue 索引字段值
     * @param fieldInfos 索引列表
     */
    public static void addFieldToFieldInfos(String fieldName, String fieldValue, Collection<FieldInfoDto> fieldInfos) {
        // Blank names are dropped without notice, and blank or null values are stored as an empty
        // string. fieldInfos must not be null, and duplicate names are added as given.
        if (StringUtils.isBlank(fieldName)) {
            return;
        }
        String value = fieldValue;
        if (StringUtils.isBlank(value)) {
            value = "";
        }
        fieldInfos.add(new FieldInfoDto(fieldName, value));
    }

    /**
     * 根据不同文本类型，构建不同Field
     *
     * @param name      字段名
     * @param value     字段值
     * @param store     是否存入索引
     * @param fieldType 类型
     * @return something 构建索引字段文件
     */
    public static Field getField(String name, String value, Field.Store store, String fieldType) {
        // Only the simple name "TextField" selects an analysed TextField; any other fieldType,
        // including null and FIELD_STRING, yields an untokenized StringField. Blank values become
        // "" in both cases.
        if (Strings.CS.equals(fieldType, TextField.class.getSimpleName())) {
            return new TextField(name, StringUtils.isBlank(value) ? "" : value, store);
        }
        return new StringField(name, StringUtils.isBlank(value) ? "" : value, store);
    }

    /**
     * Elements
     *
     * @param element 节点
     * @return something 子节点文本
     */
    public static String getElementText(Element element) {
        if (element == null) {
            return "";
        }
        // 定义字符串连接符
        StringJoiner stringJoiner = new StringJoiner(" ");
        // 获取子节点的列表
        List<Node> nodes = element.childNodes();
        if (CollectionUtils.isEmpty(nodes)) {
            return stringJoiner.toString();
        }
        // Only direct children are visited: text nodes give their own text, child elements give
        // their full descendant text, and other node kinds such as comments are skipped. Pieces
        // are joined with one space, e.g. "<p>a<b>b c</b>d</p>" gives "a b c d".
        for (Node item : nodes) {
            // 判断是否为 jsoup 节点
            if (item instanceof TextNode) {
                stringJoiner.add(((TextNode) item).text());
            } else if (item instanceof Element) {
                stringJoiner.add(((Element) item).text());
            }
        }
        return stringJoiner.toString();
    }

    /**
     * 创建triple索引docs
     *
     * @param sourcePath source docPath
     * @param indexPath  index path
     * @return 返回索引docs 列表
     */
    public static ArrayList<Document> createTripleIndexDocs(String sourcePath, String indexPath)
            throws IndexException {
        // Blank paths, a missing entry, a null stream or an oversize entry each return an empty
        // list after logging, while I/O failures are rethrown as IndexException.
        ArrayList<Document> documents = new ArrayList<>();
        // 判断sourcePath和indexPath是否为空
        if (StringUtils.isAnyBlank(sourcePath, indexPath)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "sourcePath or indexPath is empty.");
            return documents;
        }
        // 解压
        try (ZipFile zipFile = ZipFile.builder().setCharset("GBK").setFile(FileUtils.getFile(sourcePath)).get()) {
            // Entry names in the archive are decoded as GBK, so indexPath must match the name as
            // decoded with that charset.
            ZipArchiveEntry entry = zipFile.getEntry(indexPath);
            if (entry == null) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "entry is empty.");
                return documents;
            }
            // Two streams are opened on the same entry because checkFileSize reads in to its end.
            // zipBuffer is built on the second stream, so readCsv still starts at the first byte.
            try (InputStream in = zipFile.getInputStream(entry);
                    InputStreamReader zipInput = new InputStreamReader(
                            zipFile.getInputStream(entry), "UTF-8");
                    BufferedReader zipBuffer = new BufferedReader(zipInput)) {
                if (in == null) {
                    CodeCCUtils.INSTANCE.errorLog(LOGGER, "in is empty.");
                    return documents;
                }
                // 判断文件大小是否超过100M(104857600B), 超过就不读取。
                if (!checkFileSize(in)) {
                    CodeCCUtils.INSTANCE.errorLog(LOGGER, "file is too big.");
                    return documents;
                }
                // 读取解压后文件
                ArrayList<TripleDto> tripleDtos = readCsv(zipBuffer);
                // 遍历每个三元组
                for (TripleDto tripleDto : tripleDtos) {
                    // Each triple becomes one Document whose three values are stored and indexed
                    // as single untokenized terms, so a search must match a whole head, relation
                    // or tail exactly.
                    Document doc = new Document();
                    doc.add(getField("head", tripleDto.getHeadEntity(), Field.Store.YES, FIELD_STRING));
                    doc.add(getField("relation", tripleDto.getRelation(), Field.Store.YES, FIELD_STRING));
                    doc.add(getField("tail", tripleDto.getTailEntity(), Field.Store.YES, FIELD_STRING));
                    documents.add(doc);
                }
            } catch (IOException e) {
                throw new IndexException("InputStream fail.", e);
            }
        } catch (IOException e) {
            throw new IndexException("zipFile fail.", e);
        }
        return documents;
    }

    // 检测文件大小
    private static boolean checkFileSize(InputStream zis) throws IOException {
        // Reads 512-byte chunks and returns false as soon as the running total passes 100 * 1024 *
        // 1024 = 104857600 bytes, so an entry of exactly that size passes and an empty stream
        // returns true. Either way the stream is consumed up to the point where reading stopped.
        int total = 0;
        // 控制读取的大小
        byte[] data = new byte[512];
        // 真实读取的大小
        int count = zis.read(data, 0, data.length);
        while (count != -1) {
            total += count;
            if (total > 100 * 1024 * 1024) {
                return false;
            }
            count = zis.read(data, 0, data.length);
        }
        return true;
    }

    private static ArrayList<TripleDto> readCsv(BufferedReader reader) throws IndexException {
        ArrayList<TripleDto> tripleDtos = new ArrayList<>();
        String line;
        String head;
        String relation;
        String tail;
        try {
            while ((line = reader.readLine()) != null) {
                // A plain comma split, so values must not contain commas. String.split also drops
                // trailing empty fields, so "a,b,c," has three parts and is skipped.
                String[] strArr = line.split(",");
                // Lines need at least four fields; only the first three are used. For example,
                // "A","is","B",1 gives head A, relation is and tail B.
                if (strArr.length < 4) {
                    CodeCCUtils.INSTANCE.errorLog(LOGGER, "file is out of limit.");
                    continue;
                }
                // Every double quote is removed, not just the surrounding ones.
                head = strArr[0].replace("\"", "");
                relation = strArr[1].replace("\"", "");
                tail = strArr[2].replace("\"", "");
                TripleDto tripleDto = new TripleDto();
                tripleDto.setHeadEntity(head);
                tripleDto.setRelation(relation);
                tripleDto.setTailEntity(tail);
                // 把三元组做为一个对象
                tripleDtos.add(tripleDto);
            }
        } catch (IOException e) {
            throw new IndexException("create TripleIndexDocs.", e);
        }
        return tripleDtos;
    }
}
