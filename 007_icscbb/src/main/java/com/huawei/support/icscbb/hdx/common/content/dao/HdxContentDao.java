package com.huawei.support.icscbb.hdx.common.content.dao;

import com.huawei.support.icscbb.hdx.common.content.constant.HdxLibraryConstants;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.mapper.HdxContentMapper;

import java.io.File;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * HDX file operation entry
 */
@Component
public class HdxContentDao implements HdxLibraryConstants {
    /**
     * Set only by Spring. A hand-built instance has a null mapper, and every database call below
     * would fail.
     */
    @Autowired
    private HdxContentMapper hdxContentMapper;

    /**
     * Create docId with file name
     *
     * @param hdx HDX object
     * @return docId
     */
    public String createId(HdxContentDo hdx) {
        // For example, libId "L1", libV "2" and lang "en" give "HDXL1_2_en".
        return HdxContentDaoHandler.getInstance().createId(hdx);
    }

    /**
     * Create DO object
     *
     * @param file hdx file
     * @return the DO object
     */
    public HdxContentDo create(File file) {
        // Returns null when the archive cannot be opened or has no profile.xml. The docId is not
        // set on the result.
        return HdxContentDaoHandler.getInstance().create(file);
    }

    /**
     * Whether an HDX with the same docId exists
     *
     * @param hdx HDX object
     * @return Boolean hdx null :false
     */
    public boolean findHdx(HdxContentDo hdx) {
        // Only the docId is checked here. The handler's own findHdx also matches on libId, libV
        // and lang. A database error is logged and reads as "not found".
        return HdxContentDaoHandler.getInstance().get(hdxContentMapper, createId(hdx)) != null;
    }

    /**
     * Check whether HDX has the necessary attributes
     *
     * @param hdx HDX object
     * @return boolean
     */
    public boolean check(HdxContentDo hdx, String fileName) {
        // False means either a required attribute is blank or a duplicate exists. The two cases
        // can only be told apart from the log.
        return HdxContentDaoHandler.getInstance().check(hdxContentMapper, hdx, fileName);
    }

    /**
     * Check whether hdx has the necessary attributes
     *
     * @param hdx HDX object
     * @return boolean
     */
    public boolean checkAtr(HdxContentDo hdx, String fileName) {
        return HdxContentDaoHandler.getInstance().checkAtr(hdx, fileName);
    }

    /**
     * Create table
     */
    public void createTb() {
        // May be called on every start; a failure such as an existing table is only logged at warn
        // level.
        HdxContentDaoHandler.getInstance().createTb(hdxContentMapper);
    }

    /**
     * Add HDX Object
     *
     * @param hdx The HDX Object
     * @return boolean
     */
    public boolean add(HdxContentDo hdx) {
        // False only for the database errors the handler catches; other runtime exceptions reach
        // the caller.
        return HdxContentDaoHandler.getInstance().add(hdxContentMapper,hdx);
    }

    /**
     * Update HDX status
     *
     * @param hdx HDX
     */
    public void updateState(HdxContentDo hdx) {
        HdxContentDaoHandler.getInstance().updateState(hdxContentMapper,hdx);
    }

    /**
     * Delete HDX based on docId
     *
     * @param docId docId
     * @return HdxContentDo
     */
    public HdxContentDo del(String docId) {
        // Returns the record read before deletion, or null if there was none or the delete
        // failed. The delete is attempted either way.
        return HdxContentDaoHandler.getInstance().del(hdxContentMapper,docId);
    }

    /**
     * get HDX content
     *
     * @param docId docId
     * @return hdxContentDo
     */
    public HdxContentDo get(String docId) {
        return HdxContentDaoHandler.getInstance().get(hdxContentMapper,docId);
    }

    /**
     * Get hdx based on the path
     *
     * @param filePath
     * @return HdxContentDo
     */
    public HdxContentDo getByPath(String filePath) {
        return HdxContentDaoHandler.getInstance().getByPath(hdxContentMapper,filePath);
    }

    /**
     * Query the HDX list by product name and product version
     *
     * @param productName product name
     * @param productV    product version
     * @return hdxContentDoList
     */
    public List<HdxContentDo> getByProduct(String productName, String productV) {
        return HdxContentDaoHandler.getInstance().getByProduct(hdxContentMapper,productName,productV);
    }

    /**
     * Query the HDX lists by page
     *
     * @param start The current page
     * @param len   The number of rows per page
     * @return List&lt;HdxContentDo&gt;
     */
    public List<HdxContentDo> getAll(int start, int len) {
        // Both values go to the mapper unchanged.
        return HdxContentDaoHandler.getInstance().getAll(hdxContentMapper,start,len);
    }

    /**
     * Query HDX total
     *
     * @return The total HDX 'size'
     */
    public int hdxSize() {
        // Returns 0 on a database error, the same as for an empty table.
        return HdxContentDaoHandler.getInstance().hdxSize(hdxContentMapper);
    }

    /**
     * Query the docId list of all
     *
     * @return docIdList
     */
    public List<String> getAllDocId() {
        return HdxContentDaoHandler.getInstance().getAllDocId(hdxContentMapper);
    }

    /**
     * Query the HDX DO by Verify
     *
     * @param verify The Verify of HDX
     * @return HdxContentDo
     */
    public HdxContentDo getByVerify(String verify) {
        return HdxContentDaoHandler.getInstance().getByVerify(hdxContentMapper,verify);
    }

    /**
     * Update HDX Verify by docId
     *
     * @param docId  The docId of HDX
     * @param verify The Verify of HDX
     */
    public void updateVerify(String docId, String verify) {
        HdxContentDaoHandler.getInstance().updateVerify(hdxContentMapper,docId,verify);
    }

    /**
     * Update verify all of HDX
     *
     * @param oldVerify Old verify
     * @param newVerify New verify
     */
    public void updateAllVerify(String oldVerify, String newVerify) {
        HdxContentDaoHandler.getInstance().updateAllVerify(hdxContentMapper,oldVerify,newVerify);
    }
}
