/*
 * Stateless singleton that does the work behind IcsContentDao: it builds an IcsContentDo from an
 * uploaded zip and runs each query or update through an IcsContentMapper that the caller supplies.
 * The import path is create, which opens the zip and streams the profile entry into SaxIcsLib,
 * then checkAtr on five required attributes, then createId. The boolean flag on the object records
 * whether these steps succeeded, and add declines objects whose flag is false. Each database
 * method catches its own fixed set of Spring and MyBatis exceptions, logs them and returns a
 * fallback, so callers see null, an empty collection, 0 or false rather than an exception.
 */
package com.huawei.support.icscbb.hwics.common.content.dao;

import com.huawei.support.icscbb.hwics.common.content.constant.IcsLibraryConstants;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.mapper.IcsContentMapper;
import com.huawei.support.icscbb.hwics.common.content.parse.SaxIcsLib;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;
import com.huawei.support.icscbb.util.libentity.dto.IcsContentQueryDto;
import com.huawei.support.icscbb.util.xml.sax.SAXParserUtils;
import com.huawei.support.icscbb.util.zipfile.ZipFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.exceptions.PersistenceException;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.UncategorizedSQLException;
import org.xml.sax.SAXException;

public class IcsContentDaoHandler implements IcsLibraryConstants {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsContentDaoHandler.class);

    /**
     * Private constructor: the only instance is the one held by the nested holder class.
     */
    private IcsContentDaoHandler() { }

    private static class IcsContentDaoHandlerHolder {
        /**
         * The JVM builds this once, when getInstance first loads the holder class, so no locking
         * is written here.
         */
        private static final IcsContentDaoHandler INSTANCE = new IcsContentDaoHandler();
    }

    public static IcsContentDaoHandler getInstance() {
        return IcsContentDaoHandlerHolder.INSTANCE;
    }

    public String createId(IcsContentDo ics) {
        CodeCCUtils.INSTANCE.infoLog(LOG, "createId");
        try {
            SecureRandom sr = SecureRandom.getInstanceStrong();
            // 0-9998随机数，拼成4位后缀
            int docidint = sr.nextInt(ID_MAX_NUM);
            // The first operand is a String, so each following + concatenates a digit rather than
            // adding it: 427 gives "0" + 4 + 2 + 7 = "0427", which keeps the suffix at four
            // characters.
            String docidSubffix = String
                    .valueOf(docidint / ID_ONE_THOUSAND % 10) + docidint / ID_ONE_HUNDRED % 10
                    + docidint / ID_MIN_NUM % 10 + docidint % 10;
            // The result is the prefix, then the millisecond clock, then the suffix, e.g. ICS, the
            // current millis, then 0427; two ids made in the same millisecond differ only in the
            // suffix.
            return DOC + System.currentTimeMillis() + docidSubffix;
        } catch (NoSuchAlgorithmException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "createId Error", e);
            // A null here makes createIcsDo clear the flag.
            return null;
        }
    }

    public void createTb(final IcsContentMapper icsContentMapper) {
        try {
            // Both calls share one try, so if creating the table throws, for example because it
            // exists, the index step is skipped as well.
            icsContentMapper.createTb();
            icsContentMapper.createContentTbIndex();
        } catch (DataIntegrityViolationException | MyBatisSystemException | PersistenceException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Table 'ICSCONTENT' already exists or create error.", e);
        }
    }

    public IcsContentDo create(final File file) {
        IcsContentDo icsContentDo = new IcsContentDo();
        // try-with-resources closes the zip whether the block returns normally or throws.
        try (ZipFile zipFile = ZipFileUtils.createZipFileByCharset(file)) {
            if (Objects.isNull(zipFile)) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "ZipFileUtils.createZipFileByCharset zipFile is null.");
                // Returned with no attributes parsed and the flag left at whatever default
                // IcsContentDo gives it.
                return icsContentDo;
            }

            ZipEntry zipEntry = zipFile.getEntry(LIB_PROFILE_XML);
            if (zipEntry != null) {
                try (InputStream is = zipFile.getInputStream(zipEntry)) {
                    // Path and flag are set before parsing, and SaxIcsLib receives this same
                    // object; a SAXException below turns the flag back off.
                    icsContentDo.setPath(file.getCanonicalPath());
                    icsContentDo.setFlag(true);
                    SaxIcsLib saxParser = new SaxIcsLib(icsContentDo);
                    SAXParserUtils.parseXml(is, saxParser);
                }
            } else {
                CodeCCUtils.INSTANCE.errorLog(LOG, "zipEntry is null");
                icsContentDo.setFlag(false);
            }
        } catch (ZipException e) {
            // ZipException and FileNotFoundException are subclasses of IOException, so they must
            // be caught before it; each failure clears the flag so that later steps stop.
            CodeCCUtils.INSTANCE.errorLog(LOG, "new ZipFile error", e);
            icsContentDo.setFlag(false);
        } catch (FileNotFoundException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "FileNotFoundException error");
            icsContentDo.setFlag(false);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "zipFile getInputStream error", e);
            icsContentDo.setFlag(false);
        } catch (SAXException e) {
            // Runtime exceptions thrown while parsing are not caught here and reach the caller.
            CodeCCUtils.INSTANCE.errorLog(LOG, "SAXException error", e);
            icsContentDo.setFlag(false);
        }

        return icsContentDo;
    }

    public IcsContentDo createIcsDo(final File file) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "create: " + file.getName());
        // Order matters: attributes are checked only after a successful parse, and an id is
        // generated only for an object that passed the check, so a failed upload never gets an id.
        IcsContentDo ics = create(file);
        if (!ics.isFlag()) {
            return ics;
        }

        if (!this.checkAtr(ics, file.getName())) {
            ics.setFlag(false);
            return ics;
        }

        ics.setDocId(this.createId(ics));
        if (ics.getDocId() == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "icsContentDAO createId is null.");
            ics.setFlag(false);
            return ics;
        }

        return ics;
    }

    /**
     * Checks that none of the (IssueDate, ProductName, Productid,
     * ProductV, LibName) attributes is blank.
     *
     * @param ics      check object
     * @param fileName file name
     * @return true or false
     */
    public boolean checkAtr(final IcsContentDo ics, String fileName) {
        // isAnyBlank treats null, "" and whitespace-only values as missing, so a ProductV of " "
        // fails. Project id, language and library version are not checked, and fileName is used
        // only in the log message.
        if (StringUtils.isAnyBlank(
                ics.getProductid(), ics.getProductName(), ics.getProductV(), ics.getLibName(), ics.getIssueDate())) {
            CodeCCUtils.INSTANCE.errorLog(LOG,
                    String.format(Locale.ENGLISH,
                    "One or more attributes of (IssueDate, ProductName, Productid, ProductV, LibName) "
                    + "are missing in the file:%s.",
                    fileName));
            return false;
        }
        return true;
    }

    public boolean add(final IcsContentMapper icsContentMapper, IcsContentDo icsContentDo) {
        // checkAddFlag also sets bUse to true on the passed object before the insert, and that
        // change stays even if the insert fails.
        if (!checkAddFlag(icsContentDo)) {
            return false;
        }
        try {
            icsContentMapper.add(icsContentDo);
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
            | UncategorizedSQLException | PersistenceException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "add Error", e);
            return false;
        }
    }

    /**
     * Unlike add, inserts the list as given, without checking flags or setting bUse.
     */
    public boolean addBatch(final IcsContentMapper icsContentMapper, List<IcsContentDo> icsContentDos) {
        try {
            icsContentMapper.addBatch(icsContentDos);
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
            | UncategorizedSQLException | PersistenceException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "addBatch Error", e);
            return false;
        }
    }

    private boolean checkAddFlag(IcsContentDo icsContentDo) {
        if (icsContentDo.isFlag()) {
            icsContentDo.setbUse(true);
            return true;
        }
        CodeCCUtils.INSTANCE.errorLog(LOG, "icsContentDo add fail.");
        return false;
    }

    public boolean del(final IcsContentMapper icsContentMapper, String docId) {
        try {
            // PersistenceException is not in this catch list, unlike add, so it propagates to the
            // caller.
            icsContentMapper.del(docId);
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
            | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "del Error", e);
            return false;
        }
    }

    public boolean delAll(final IcsContentMapper icsContentMapper) {
        try {
            // Removes rows through a single mapper call; uses the same catch list as del.
            icsContentMapper.delAll();
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
            | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "delAll Error", e);
            return false;
        }
    }

    /**
     * Returns whatever the mapper yields for the id, or null after a caught exception, so a null
     * alone does not tell a missing row from a failed query.
     */
    public IcsContentDo get(final IcsContentMapper icsContentMapper, String docId) {
        IcsContentDo icsContentDo = null;
        try {
            icsContentDo = icsContentMapper.get(docId);
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
            | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "get ERROR", e);
        }
        return icsContentDo;
    }

    public IcsContentDo getByPath(final IcsContentMapper icsContentMapper, String filePath) {
        IcsContentDo icsContentDo = null;
        try {
            icsContentDo = icsContentMapper.getByPath(filePath);
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
            | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getByPath ERROR", e);
        }
        return icsContentDo;
    }

    public boolean findIcs(final IcsContentMapper icsContentMapper, IcsBaseDo newIcs) {
        List<IcsContentDo> icsList = new ArrayList<IcsContentDo>();
        String projectid = newIcs.getProjectid();
        String libV = newIcs.getLibV();
        String lang = newIcs.getLang();
        String issueDate = newIcs.getIssueDate();
        // Without a project id, language or issue date, no query is made and true is returned, the
        // same answer as a match; libV may be null and is passed on as is.
        if (projectid == null || lang == null || issueDate == null) {
            return true;
        }

        // A failed query is reported as "found", as with missing keys above.
        try {
            // 根据projectid、libV、lang和issueDate查找ics文档
            icsList.addAll(icsContentMapper.getByIcs(projectid, libV, lang, issueDate));
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
            | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "findIcs ERROR", e);
            return true;
        }

        // True when at least one stored record matches all four keys.
        return icsList.size() > 0;
    }

    public List<IcsContentDo> getByProjectId(final IcsContentMapper icsContentMapper, String projectId, String lang) {
        // A fresh list is returned on both paths; after a caught exception it is empty and looks
        // the same as no matches.
        List<IcsContentDo> icsList = new ArrayList<IcsContentDo>();
        try {
            icsList.addAll(icsContentMapper.getByProjectid(projectId, lang));
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
            | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getByProjectId ERROR", e);
        }
        return icsList;
    }

    public List<IcsContentDo> getByProjectIdAndVer(final IcsContentMapper icsContentMapper,
                                                   String projectId, String productVersion, String lang) {
        List<IcsContentDo> icsList = new ArrayList<IcsContentDo>();
        try {
            icsList.addAll(icsContentMapper.getByProjectidAndVer(projectId, productVersion, lang));
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
            | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getByProjectIdAndVer ERROR", e);
        }
        return icsList;
    }

    /**
     * start and len reach the mapper unchanged; no range check is done here.
     */
    public List<IcsContentDo> getAll(final IcsContentMapper icsContentMapper, int start, int len) {
        List<IcsContentDo> icsList = new ArrayList<IcsContentDo>();
        try {
            icsList.addAll(icsContentMapper.getAll(start, len));
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
            | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getAll ERROR", e);
        }
        return icsList;
    }

    public int icsSize(final IcsContentMapper icsContentMapper) {
        int size = 0;
        try {
            // Stays 0 if the count query throws one of the caught exceptions.
            size = icsContentMapper.icsSize();
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
            | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "icsSize ERROR", e);
        }
        return size;
    }

    public int icsSize(final IcsContentMapper icsContentMapper, String productName, String productVer) {
        try {
            // An empty version is sent as null, so "" and null reach the mapper the same way; e.g.
            // ("X", "") calls icsSizeFromProduct("X", null).
            if (productVer != null && !"".equals(productVer)) {
                return icsContentMapper.icsSizeFromProduct(productName, productVer);
            } else {
                return icsContentMapper.icsSizeFromProduct(productName, null);
            }
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
            | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "icsSize ERROR", e);
        }
        // Reached only after a caught exception; a successful query returns from inside the try.
        return 0;
    }

    public Set<String> getAllDocId(final IcsContentMapper icsContentMapper) {
        // Collected into a HashSet, so a duplicate id from the mapper appears only once.
        Set<String> docidSet = new HashSet<>();
        try {
            docidSet.addAll(icsContentMapper.getAllDocId());
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
            | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getAllDocId ERROR", e);
        }
        return docidSet;
    }

    public List<IcsContentDo> getAllFromProduct(final IcsContentMapper icsContentMapper,
                                                String productName, String productVer) {
        List<IcsContentDo> icsList = new ArrayList<>();
        try {
            // Same empty-to-null rule for the version as in icsSize with a product name.
            if (productVer != null && !"".equals(productVer)) {
                icsList.addAll(icsContentMapper.getAllFromProduct(productName, productVer));
            } else {
                icsList.addAll(icsContentMapper.getAllFromProduct(productName, null));
            }
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
            | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getAll ERROR", e);
        }
        return icsList;
    }

    public List<IcsContentDo> getList(final IcsContentMapper icsContentMapper,
                                      IcsContentQueryDto icsContentQueryDto) {
        List<IcsContentDo> icsContentDoList = new ArrayList<>();
        try {
            // getList, getByVerify and the two verify updates catch only three exception types;
            // UncategorizedSQLException passes through to the caller.
            icsContentDoList.addAll(icsContentMapper.getList(icsContentQueryDto));
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getList ERROR", e);
        }
        return icsContentDoList;
    }

    public IcsContentDo getByVerify(final IcsContentMapper icsContentMapper, String verify) {
        IcsContentDo icsContentDo = null;
        try {
            icsContentDo = icsContentMapper.getByVerify(verify);
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getByPath ERROR", e);
        }
        return icsContentDo;
    }

    public void updateVerify(final IcsContentMapper icsContentMapper, String docId, String verify) {
        try {
            // Update failures are only logged; the void return gives the caller no sign that
            // nothing changed.
            icsContentMapper.updateVerify(docId, verify);
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "updateVerify ERROR", e);
        }
    }

    public void updateAllVerify(final IcsContentMapper icsContentMapper, String oldVerify, String newVerify) {
        try {
            // Passes both values to the mapper in a single call; caught errors are only logged,
            // not rethrown.
            icsContentMapper.updateAllVerify(oldVerify, newVerify);
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "updateAllVerify ERROR", e);
        }
    }

    public List<IcsContentDo> getIcsList(final IcsContentMapper icsContentMapper,
                                         List<IcsContentDo> icsContentDoList) {
        List<IcsContentDo> icsContentDos = new ArrayList<>();
        try {
            // Hands the whole list to the mapper and returns its result, or an empty list after a
            // caught exception; unlike the other readers, this one also catches
            // PersistenceException.
            icsContentDos.addAll(icsContentMapper.getIcsList(icsContentDoList));
        } catch (DataIntegrityViolationException | PersistenceException | MyBatisSystemException
            | BadSqlGrammarException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getIcsList ERROR", e);
        }
        return icsContentDos;
    }
}
