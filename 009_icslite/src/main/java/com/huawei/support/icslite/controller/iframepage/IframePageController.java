/*
 * Serves HTML views that are shown inside iframes: each handler only returns a view name for the
 * view resolver to render, with no model data and no logic. The handlers differ only in the path
 * they map and the view name they return; the no-source page is also the redirect target built by
 * HomePageController when a followed-product resource cannot be served.
 */
package com.huawei.support.icslite.controller.iframepage;

import com.huawei.support.icslite.aop.GranulationTag;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Iframe page controller.
 *
 */
@Controller
@RequestMapping("/iframe")
@GranulationTag({"ICS Lite", "XLite"})
public class IframePageController {
    /**
     * the virtual folder home page.
     *
     * @return page
     */
    @GetMapping(value = "/pages/vfhomepage", produces = "text/html;charset=UTF-8")
    public String vfHomepage() {
        return "vfhomepage";
    }

    /**
     * 无源信息.
     *
     * @return page
     */
    @GetMapping(value = {"/pages/error/nosource"}, produces = "text/html;charset=UTF-8")
    public String noSource() {
        // Reached at /iframe/pages/error/nosource, the path that HomePageController builds for its
        // redirect.
        return "error/nosource";
    }

    /**
     * 空白页.
     *
     * @return page
     */
    @GetMapping(value = {"pages/error/blank"}, produces = "text/html;charset=UTF-8")
    public String blank() {
        return "error/blank";
    }

    /**
     * 官网缓存中无库文件.
     *
     * @return page
     */
    @GetMapping(value = {"pages/error/officecachenosource"}, produces = "text/html;charset=UTF-8")
    public String officeCacheNoSource() {
        return "error/officecachenosource";
    }

    /**
     * 联机搜索直接下载.
     *
     * @return page
     */
    @GetMapping(value = {"/pages/topicdownload"}, produces = "text/html;charset=UTF-8")
    public String topicDownload() {
        return "topicdownload";
    }

    /**
     * 文件已打开.
     *
     * @return page
     */
    @GetMapping(value = {"/pages/filealreadyopen"}, produces = "text/html;charset=UTF-8")
    public String filealReadyOpen() {
        return "filealreadyopen";
    }
}
