package com.huawei.support.icscbb.hdx.common.content.dao;

import com.huawei.support.icscbb.hdx.common.content.constant.HdxLibraryConstants;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.mapper.HdxContentMapper;
import com.huawei.support.icscbb.hdx.common.content.parse.SaxHdxLib;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.xml.sax.SAXParserUtils;
import com.huawei.support.icscbb.util.zipfile.ZipFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.exceptions.PersistenceException;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.UncategorizedSQLException;
import org.xml.sax.SAXException;

/**
 * HDX content data operations
 */
public class HdxContentDaoHandler implements HdxLibraryConstants {
    /**
     * Every outcome, including failures, is reported only through this logger. Most methods below
     * return null, false, 0 or an empty list rather than throw.
     */
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(HdxContentDaoHandler.class);

    /**
     * Constructor method
     */
    private HdxContentDaoHandler() {
    }

    /**
     * singleton pattern
     *
     * @return HdxContentDaoHandler
     */
    public static HdxContentDaoHandler getInstance() {
        return HdxContentDaoHandlerHolder.INSTANCE;
    }

    /**
     * Create docId with file name
     *
     * @param hdx HDX object
     * @return docId
     */
    public String createId(HdxContentDo hdx) {
        // For example, libId "L1", libV "2" and lang "en" give "HDXL1_2_en". The libId has no
        // separator after the "HDX" prefix.
        return DOC + hdx.getLibId() + KEY_POINT + hdx.getLibV() + KEY_POINT + hdx.getLang();
    }

    /**
     * Create DO object
     *
     * @param file hdx file
     * @return the DO object
     */
    public HdxContentDo create(File file) {
        // Stays null on every failure path before the profile entry is opened.
        HdxContentDo hdx = null;
        // try-with-resources accepts a null resource and skips close, so the null check below can
        // come inside the block.
        try (ZipFile zipFile = ZipFileUtils.createZipFileByCharset(file)) {
            if (Objects.isNull(zipFile)) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "ZipFileUtils.createZipFileByCharset zipFile is null.");
                return hdx;
            }
            // The entry name must match exactly: profile.xml at the root of the archive.
            ZipEntry zipEntry = zipFile.getEntry(LIB_PROFILE_XML);
            if (zipEntry == null) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "GetEntry failed.");
                return hdx;
            }
            try (InputStream is = zipFile.getInputStream(zipEntry)) {
                // The object is created before parsing, so an exception during parsing returns a
                // partly filled object, not null. Callers should run checkAtr on it.
                hdx = new HdxContentDo();
                hdx.setPath(file.getCanonicalPath());
                SaxHdxLib saxParser = new SaxHdxLib(hdx);
                SAXParserUtils.parseXml(is, saxParser);
            }
        } catch (ZipException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Create new zipFile error", e);
        } catch (FileNotFoundException e) {
            // Unlike the other branches, this one logs without the exception.
            CodeCCUtils.INSTANCE.errorLog(LOG, "Exception when create zipFile error");
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Create zipFile getInputStream error", e);
        } catch (SAXException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Create SAXException", e);
        }
        return hdx;
    }

    /**
     * create hdx Do
     *
     * @param file hdx file
     * @return HdxContentDo
     */
    public HdxContentDo createHdxDo(File file) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "CreateHdxDo: {0}", new Object[]{file.getName()});
        HdxContentDo hdx = create(file);
        if (hdx != null) {
            // The docId is derived only after parsing has filled libId, libV and lang.
            hdx.setDocId(createId(hdx));
        }
        return hdx;
    }

    /**
     * Check if the same HDX already exists
     *
     * @param hdxContentMapper HdxContentMapper
     * @param hdx              HDX object
     * @return Boolean hdx null :false
     */
    public boolean findHdx(HdxContentMapper hdxContentMapper, HdxContentDo hdx) {
        // A duplicate is either the same docId or any row with the same libId, libV and lang. The
        // second query has no catch here, so mapper errors from it propagate.
        return Objects.nonNull(get(hdxContentMapper, createId(hdx))) || CollectionUtils.isNotEmpty(getByLibIdAndLibVerAndLang(
                hdxContentMapper, hdx));
    }

    /**
     * Whether an HDX with the same information exists
     *
     * @param hdx      HDX object
     * @param fileName fileName
     * @return boolean
     */
    public boolean check(HdxContentMapper hdxContentMapper, HdxContentDo hdx, String fileName) {
        // Attributes are checked first, so the duplicate queries never run with blank keys.
        if (!checkAtr(hdx, fileName)) {
            return false;
        }
        if (findHdx(hdxContentMapper, hdx)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "The project has the same HDX properties file,which is:{0}",
                    new Object[]{fileName});
            return false;
        }
        return true;
    }

    /**
     * Whether the HDX has the necessary properties
     *
     * @param hdx      HDX object
     * @param fileName fileName
     * @return boolean
     */
    public boolean checkAtr(HdxContentDo hdx, String fileName) {
        // isAnyBlank rejects null, empty and whitespace-only values alike.
        if (StringUtils.isAnyBlank(hdx.getLibId(), hdx.getProductName(), hdx.getProductV(), hdx.getLibName(),
                hdx.getIssueDate(), hdx.getLang(), hdx.getLibV(), hdx.getLibType())) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "The file:{0} maybe losing these values:IssueDate {1}, " + "ProductName"
                            + " {2}, LibId {3}, ProductV {4},LibName {5}, Lang {6}, LibV {7}, LibType {8}.",
                    new Object[]{fileName, hdx.getIssueDate(), hdx.getProductName(), hdx.getLibId(),
                    hdx.getProductV(), hdx.getLibName(), hdx.getLang(), hdx.getLibV(), hdx.getLibType()});
            return false;
        }
        return true;
    }

    /**
     * Create table
     *
     * @param hdxContentMapper hdxContentMapper
     */
    public void createTb(HdxContentMapper hdxContentMapper) {
        try {
            hdxContentMapper.createTb();
            // Runs only if createTb did not throw, so when the table already exists the index is
            // not attempted.
            hdxContentMapper.createTbIndex();
        } catch (DataIntegrityViolationException | MyBatisSystemException | PersistenceException e) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "Table 'HDXCONTENT' already exists or create error.", e);
        }
    }

    /**
     * Add HDX Object
     *
     * @param hdxContentMapper HdxContentMapper
     * @param hdx              The HDX Object
     * @return boolean
     */
    public boolean add(HdxContentMapper hdxContentMapper, HdxContentDo hdx) {
        try {
            // False only for the listed database errors; any other runtime exception propagates.
            hdxContentMapper.add(hdx);
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException | PersistenceException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Add error", e);
        }
        return false;
    }

    public boolean addBatch(HdxContentMapper hdxContentMapper, List<HdxContentDo> hdxContentDos) {
        try {
            // The whole list goes to the mapper in one call. One false result covers the batch.
            hdxContentMapper.addBatch(hdxContentDos);
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException | PersistenceException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "HdxContentMapper addBatch error", e);
        }
        return false;
    }

    /**
     * Update HDX status
     *
     * @param hdxContentMapper HdxContentMapper
     * @param hdx              HDX
     */
    public void updateState(HdxContentMapper hdxContentMapper, HdxContentDo hdx) {
        try {
            // Failures are logged only, so the caller cannot tell whether the state changed.
            hdxContentMapper.updateState(hdx);
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "UpdateState error", e);
        }
    }

    /**
     * Delete HDX based on docId
     *
     * @param hdxContentMapper HdxContentMapper
     * @param docId            docId
     * @return HdxContentDo
     */
    public HdxContentDo del(HdxContentMapper hdxContentMapper, String docId) {
        // Read before deleting so the removed record can be returned. Null means it was absent or
        // the read or the delete failed.
        HdxContentDo hdx = get(hdxContentMapper, docId);
        try {
            hdxContentMapper.del(docId);
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Del error", e);
            hdx = null;
        }
        return hdx;
    }

    public boolean delAll(HdxContentMapper hdxContentMapper){
        try {
            hdxContentMapper.delAll();
            // True only when the mapper call returns without one of the caught exceptions.
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "HdxContentMapper delAll Error", e);
        }
        return false;
    }

    /**
     * get HDX content
     *
     * @param hdxContentMapper HdxContentMapper
     * @param docId            docId
     * @return hdxContentDo
     */
    public HdxContentDo get(HdxContentMapper hdxContentMapper, String docId) {
        HdxContentDo hdxContentDo = null;
        try {
            hdxContentDo = hdxContentMapper.get(docId);
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Get error", e);
        }
        // Null both when no row matches and when the query failed.
        return hdxContentDo;
    }

    /**
     * Obtain the HDX list based on libId, libV, and lang
     *
     * @param hdxContentDo
     * @param hdxContentMapper
     * @return List<HdxContentDo> HDX
     */
    public List<HdxContentDo> getByLibIdAndLibVerAndLang(HdxContentMapper hdxContentMapper, HdxContentDo hdxContentDo) {
        // No exception handling here, unlike the other queries; mapper errors reach findHdx and
        // its callers.
        List<HdxContentDo> hdxContentDos = hdxContentMapper.getOld(hdxContentDo.getLibId(), hdxContentDo.getLibV(),
                hdxContentDo.getLang());
        if (CollectionUtils.isEmpty(hdxContentDos)) {
            // Collections.emptyList is immutable, so callers must not add to the result.
            return Collections.emptyList();
        }
        return hdxContentDos;
    }

    /**
     * Get hdx based on the path
     *
     * @param hdxContentMapper HdxContentMapper
     * @param filePath         filePath
     * @return HdxContentDo
     */
    public HdxContentDo getByPath(HdxContentMapper hdxContentMapper, String filePath) {
        HdxContentDo hdxContentDo = null;
        try {
            hdxContentDo = hdxContentMapper.getByPath(filePath);
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "GetByPath error", e);
        }
        return hdxContentDo;
    }

    /**
     * Query the HDX list by product name and product version
     *
     * @param hdxContentMapper HdxContentMapper
     * @param productName      Product Name
     * @param productV         Product Version
     * @return hdxContentDoList
     */
    public List<HdxContentDo> getByProduct(HdxContentMapper hdxContentMapper, String productName, String productV) {
        List<HdxContentDo> hdxContentList = new ArrayList<>();
        try {
            // Copied into a new list, so the result is empty, not null, when the query fails.
            hdxContentList.addAll(hdxContentMapper.getByProduct(productName, productV));
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "GetByProduct error", e);
        }
        return hdxContentList;
    }

    /**
     * Query the HDX lists by page
     *
     * @param hdxContentMapper HdxContentMapper
     * @param start            The current page
     * @param len              The number of rows per page
     * @return List&lt;HdxContentDo&gt;
     */
    public List<HdxContentDo> getAll(HdxContentMapper hdxContentMapper, int start, int len) {
        List<HdxContentDo> hdxContentList = new ArrayList<>();
        try {
            // start and len are passed through unchanged; the mapper decides how they are read.
            hdxContentList.addAll(hdxContentMapper.getAllHdx(start, len));
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "GetAll error", e);
        }
        return hdxContentList;
    }

    /**
     * Query HDX total
     *
     * @return The total HDX 'size'
     */
    public int hdxSize(HdxContentMapper hdxContentMapper) {
        int result = 0;
        try {
            // Stays 0 on error, which cannot be told apart from an empty table.
            result = hdxContentMapper.hdxSize();
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "HdxSize error", e);
        }
        return result;
    }

    /**
     * Query the docId list of all
     *
     * @param hdxContentMapper HdxContentMapper
     * @return docIdList
     */
    public List<String> getAllDocId(HdxContentMapper hdxContentMapper) {
        List<String> docIdList = new ArrayList<>();
        try {
            docIdList.addAll(hdxContentMapper.getAllDocId());
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "GetAllDocId error", e);
        }
        return docIdList;
    }

    /**
     * Query the HDX DO by Verify
     *
     * @param hdxContentMapper HdxContentMapper
     * @param verify           The Verify of HDX
     * @return HdxContentDo
     */
    public HdxContentDo getByVerify(HdxContentMapper hdxContentMapper, String verify) {
        HdxContentDo hdxContentDo = null;
        try {
            // Null both when no row has this verify value and when the query failed.
            hdxContentDo = hdxContentMapper.getByVerify(verify);
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getByVerify ERROR", e);
        }
        return hdxContentDo;
    }

    /**
     * Update HDX Verify by docId
     *
     * @param hdxContentMapper HdxContentMapper
     * @param docId            The docId of HDX
     * @param verify           The Verify of HDX
     */
    public void updateVerify(HdxContentMapper hdxContentMapper, String docId, String verify) {
        try {
            hdxContentMapper.updateVerify(docId, verify);
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "updateVerify ERROR", e);
        }
    }

    /**
     * Update verify all of HDX
     *
     * @param hdxContentMapper HdxContentMapper
     * @param oldVerify        Old verify
     * @param newVerify        New verify
     */
    public void updateAllVerify(HdxContentMapper hdxContentMapper, String oldVerify, String newVerify) {
        try {
            // Every row holding oldVerify is switched to newVerify in one call.
            hdxContentMapper.updateAllVerify(oldVerify, newVerify);
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "updateAllVerify ERROR", e);
        }
    }

    /**
     * Obtain the HDX list based on the given HDX list
     *
     * @param hdxContentMapper A mapper of HDX
     * @param hdxContentDoList
     * @return List<HdxContentDo> HDX
     */
    public List<HdxContentDo> getHdxList(HdxContentMapper hdxContentMapper, List<HdxContentDo> hdxContentDoList) {
        List<HdxContentDo> hdxContentDos = new ArrayList<>();
        try {
            // An empty result can mean either no matches or a logged query failure.
            hdxContentDos.addAll(hdxContentMapper.getHdxList(hdxContentDoList));
        } catch (DataIntegrityViolationException | PersistenceException | MyBatisSystemException
                | BadSqlGrammarException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getHdxList ERROR", e);
        }
        return hdxContentDos;
    }


    /**
     * singleton pattern
     */
    private static class HdxContentDaoHandlerHolder {
        /**
         * Holder idiom: the JVM creates the instance once, on the first getInstance call.
         */
        private static final HdxContentDaoHandler INSTANCE = new HdxContentDaoHandler();
    }
}
