/*
 * Document-note operations (creating the table, adding, updating, deleting and querying notes) are
 * exposed through one shared service object that forwards each call unchanged to the
 * DocNoteDaoHandler singleton. The class keeps no state of its own: every method fetches the DAO
 * instance when it is called and returns its result as-is. Results for null arguments, empty lists
 * or failing queries are therefore whatever the DAO produces.
 */
package com.huawei.support.icslite.docnote.service.impl;

import com.huawei.support.icslite.docnote.dao.DocNoteDaoHandler;
import com.huawei.support.icslite.docnote.dto.DocNoteDo;
import com.huawei.support.icslite.docnote.dto.QueryHdxNoteDo;
import com.huawei.support.icslite.docnote.dto.QueryHomeNoteDo;
import com.huawei.support.icslite.docnote.dto.QueryIcsNoteDo;
import com.huawei.support.icslite.docnote.service.DocNoteService;

import java.util.List;

/**
 * 文档批注服务，委托给DocNoteDaoHandler单例
 */
public class DocNoteServiceHandler implements DocNoteService {
    /**
     * The constructor is private so that getInstance is the only way to obtain the object.
     */
    private DocNoteServiceHandler() {
    }

    /**
     * In this holder idiom the JVM initialises the nested class, and so creates INSTANCE, only on
     * the first getInstance call. Class initialisation is thread-safe, so exactly one instance is
     * built without explicit locking.
     */
    private static class DocNoteServiceHandlerHolder {
        private static final DocNoteServiceHandler INSTANCE = new DocNoteServiceHandler();
    }

    /**
     * Returns the same shared instance on every call, so callers can keep it or fetch it again
     * freely.
     */
    public static DocNoteServiceHandler getInstance() {
        return DocNoteServiceHandlerHolder.INSTANCE;
    }

    @Override
    public void createTb() {
        // The DAO is looked up on each call rather than held in a field, which keeps this class
        // free of references to set up or clear.
        DocNoteDaoHandler.getInstance().createTb();
    }

    @Override
    public int add(DocNoteDo docNoteDo) {
        // The int is the DAO's result passed through untouched, and no checks are added here.
        return DocNoteDaoHandler.getInstance().add(docNoteDo);
    }

    @Override
    public int update(DocNoteDo docNoteDo) {
        return DocNoteDaoHandler.getInstance().update(docNoteDo);
    }

    @Override
    public int updateHdxFlag(DocNoteDo docNoteDo) {
        return DocNoteDaoHandler.getInstance().updateHdxFlag(docNoteDo);
    }

    @Override
    public int updateIcsFlag(DocNoteDo docNoteDo) {
        return DocNoteDaoHandler.getInstance().updateIcsFlag(docNoteDo);
    }

    @Override
    public int del(String remarkId) {
        return DocNoteDaoHandler.getInstance().del(remarkId);
    }

    @Override
    public int delBatch(List<String> remarkIds) {
        return DocNoteDaoHandler.getInstance().delBatch(remarkIds);
    }

    @Override
    public List<DocNoteDo> getIcsTopicNote(QueryIcsNoteDo docNoteDo) {
        return DocNoteDaoHandler.getInstance().getIcsTopicNote(docNoteDo);
    }

    @Override
    public List<DocNoteDo> getHdxTopicNote(QueryHdxNoteDo docNoteDo) {
        return DocNoteDaoHandler.getInstance().getHdxTopicNote(docNoteDo);
    }

    @Override
    public List<DocNoteDo> getIcsNote(QueryIcsNoteDo docNoteDo) {
        return DocNoteDaoHandler.getInstance().getIcsNote(docNoteDo);
    }

    @Override
    public List<DocNoteDo> getHdxNote(QueryHdxNoteDo docNoteDo) {
        return DocNoteDaoHandler.getInstance().getHdxNote(docNoteDo);
    }

    @Override
    public List<DocNoteDo> getIcsNoteTopicId() {
        return DocNoteDaoHandler.getInstance().getIcsNoteTopicId();
    }

    @Override
    public List<DocNoteDo> getHdxNoteTopicId() {
        return DocNoteDaoHandler.getInstance().getHdxNoteTopicId();
    }

    @Override
    public List<DocNoteDo> getProduct() {
        return DocNoteDaoHandler.getInstance().getProduct();
    }

    @Override
    public List<DocNoteDo> getHomeNotes(QueryHomeNoteDo queryHomeNoteDo) {
        // Pairs with getHomeNoteSize: passing the same query object to both gives one page of
        // notes and the total count that paging needs.
        return DocNoteDaoHandler.getInstance().getHomeNotes(queryHomeNoteDo);
    }

    @Override
    public int getHomeNoteSize(QueryHomeNoteDo queryHomeNoteDo) {
        return DocNoteDaoHandler.getInstance().getHomeNoteSize(queryHomeNoteDo);
    }

    @Override
    public List<DocNoteDo> getAllDocNotes() {
        return DocNoteDaoHandler.getInstance().getAllDocNotes();
    }

    @Override
    public void insertOrUpdateDocNotes(List<DocNoteDo> docNoteDos) {
        // The whole list is handed over in a single call, and nothing is returned, so callers get
        // no count of notes inserted or updated.
        DocNoteDaoHandler.getInstance().insertOrUpdateDocNotes(docNoteDos);
    }

    @Override
    public List<DocNoteDo> getDocNotesByRemarkIds(List<String> remarkIds) {
        return DocNoteDaoHandler.getInstance().getDocNotesByRemarkIds(remarkIds);
    }

    @Override
    public void deleteAll() {
        DocNoteDaoHandler.getInstance().deleteAll();
    }

    @Override
    public int addBatch(List<DocNoteDo> list) {
        return DocNoteDaoHandler.getInstance().addBatch(list);
    }
}
