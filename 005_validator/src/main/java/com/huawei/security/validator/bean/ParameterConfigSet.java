/*
 * Groups the parameter rule lists for one named parameter set into five separate lists of
 * BasicParamConfigBean, one per kind of request data: note, URL path, XML entity, wildcard and
 * query string. A set is either built empty or seeded from another set. When seeded, every list is
 * copied, so later additions to the new set leave the original's lists unchanged. Getters hand out
 * the live lists, and setters store the given list reference directly.
 */
package com.huawei.security.validator.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * parameterSet:5种类型
 */
public class ParameterConfigSet {
    private List<BasicParamConfigBean> noteParamList;

    private List<BasicParamConfigBean> urlPathParamList;

    private List<BasicParamConfigBean> xmlEntityParamList;

    private List<BasicParamConfigBean> wildcardParamList;

    private List<BasicParamConfigBean> queryStringParamList;

    private String name;

    /**
     * Starts with five empty lists; the initial capacity of 10 is only a sizing hint.
     */
    public ParameterConfigSet(String name) {
        this(name, null);
    }

    /**
     * When originalSet is given, each list is a new ArrayList holding the same bean references, so
     * the beans themselves stay shared by both sets; every list of originalSet must be non-null,
     * or the ArrayList copy throws NullPointerException.
     */
    public ParameterConfigSet(String name, ParameterConfigSet originalSet) {
        this.name = name;
        if (originalSet == null) {
            noteParamList = new ArrayList<BasicParamConfigBean>(10);
            urlPathParamList = new ArrayList<BasicParamConfigBean>(10);
            xmlEntityParamList = new ArrayList<BasicParamConfigBean>(10);
            wildcardParamList = new ArrayList<BasicParamConfigBean>(10);
            queryStringParamList = new ArrayList<BasicParamConfigBean>(10);
        } else {
            noteParamList = new ArrayList<BasicParamConfigBean>(originalSet.getNoteParamList());
            urlPathParamList = new ArrayList<BasicParamConfigBean>(originalSet.getUrlPathParamList());
            xmlEntityParamList = new ArrayList<BasicParamConfigBean>(originalSet.getXmlEntityParamList());
            wildcardParamList = new ArrayList<BasicParamConfigBean>(originalSet.getWildcardParamList());
            queryStringParamList = new ArrayList<BasicParamConfigBean>(originalSet.getQueryStringParamList());
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, so callers that add to it change this set, and a set copied
     * from this one later does not see those additions.
     */
    public final List<BasicParamConfigBean> getNoteParamList() {
        return noteParamList;
    }

    public void setNoteParamList(List<BasicParamConfigBean> noteParamList) {
        this.noteParamList = noteParamList;
    }

    public final List<BasicParamConfigBean> getUrlPathParamList() {
        return urlPathParamList;
    }

    public void setUrlPathParamList(List<BasicParamConfigBean> urlPathParamList) {
        this.urlPathParamList = urlPathParamList;
    }

    public final List<BasicParamConfigBean> getXmlEntityParamList() {
        return xmlEntityParamList;
    }

    public void setXmlEntityParamList(List<BasicParamConfigBean> xmlEntityParamList) {
        this.xmlEntityParamList = xmlEntityParamList;
    }

    public final List<BasicParamConfigBean> getWildcardParamList() {
        return wildcardParamList;
    }

    public void setWildcardParamList(List<BasicParamConfigBean> wildcardParamList) {
        this.wildcardParamList = wildcardParamList;
    }

    public final List<BasicParamConfigBean> getQueryStringParamList() {
        return queryStringParamList;
    }

    public void setQueryStringParamList(List<BasicParamConfigBean> queryStringParamList) {
        this.queryStringParamList = queryStringParamList;
    }
}
