/*
 * Singleton service that rescans libraries for double-click opening and turns a .hdx or .hwics
 * file path into a browse URL. To find the docId it first checks the content pool for that file
 * type, then falls back to the double-click path pool kept by IcsCommonServiceHandler. The private
 * overload then URL-encodes that docId into the matching template. loadDoubleClickLib waits for
 * any running library management task before it starts the init scan, so the two do not overlap.
 */
package com.huawei.support.icslite.business.doubleclicklib.service.impl;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.doubleclicklib.service.DoubleClickBusiness;
import com.huawei.support.icslite.business.libmanage.serviceimpl.LibManageServiceHandler;
import com.huawei.support.icslite.business.libmanage.task.LibManageInitTask;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.wsf.core.HWEncoder;

import java.util.Locale;

import org.owasp.esapi.errors.EncodingException;

/**
 * 双击开始应用相关功能实现
 */
public class DoubleClickBusinessHandler implements DoubleClickBusiness {
    /*LOG*/
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(DoubleClickBusinessHandler.class);

    /*hdx 浏览url模板*/
    private static final String HDX_BROWSE_URL = "/icslite/hdx.do?docid=%s";
    /*ics 浏览url模板*/
    private static final String ICS_BROWSE_URL = "/icslite/ics.do?docid=%s";

    /**
     * 构造方法私有化
     */
    private DoubleClickBusinessHandler() {
    }

    /**
     * 获取单例
     */
    public static DoubleClickBusinessHandler getInstance() {
        // Holder idiom: the instance is created lazily and thread-safely when the holder class is
        // first loaded.
        return DoubleClickLibBusinessHandlerHolder.INSTANCE;
    }

    /**
     * 加载双击打开资料库
     */
    @Override
    public void loadDoubleClickLib() {
        /*等待当前资料库管理任务结束*/
        LibManageServiceHandler.getInstance().libManageTaskRunningWait();

        /*执行资料库扫描*/
        LibManageInitTask.getInstance().toStart();
    }

    /**
     * 功能描述：根据路径获取ics or hdx浏览url
     *
     * @param libPath ics or hdx路径
     * @return ics or hdx浏览url
     */
    @Override
    public String getLibBrowseUrlByPath(String libPath) {
        // Suffix check ignores case; a null libPath throws NullPointerException here.
        if (libPath.toLowerCase(Locale.ENGLISH).endsWith(".hdx")) {
            HdxContentDo hdxContentDo = HdxContentPoolServiceHandler.getInstance().getByPath(libPath);
            // Not yet loaded in the HDX pool, so the docId registered for this path at
            // double-click time is used instead, which may also be null.
            String doubleClickDocId = hdxContentDo == null
                    ? IcsCommonServiceHandler.getInstance().getDoubleClickLibPathPool().get(libPath)
                    : hdxContentDo.getDocId();

            return getLibBrowseUrlByPath(doubleClickDocId, libPath);
        }
        // Any path not ending in .hdx is looked up in the ICS pool, whatever its suffix.
        IcsContentDo icsContentDo = IcsContentPoolServiceHandler.getInstance().getByPath(libPath);
        String doubleClickDocId = icsContentDo == null
                ? IcsCommonServiceHandler.getInstance().getDoubleClickLibPathPool().get(libPath)
                : icsContentDo.getDocId();

        // The overload picks the ICS template only for a .hwics suffix, so a path with any other
        // suffix gets the HDX template; e.g. "A.HWICS" with docId "abc" gives
        // "/icslite/ics.do?docid=abc".
        return getLibBrowseUrlByPath(doubleClickDocId, libPath);
    }

    /**
     * 功能描述：根据docId获取ics or hdx浏览url
     *
     * @param docId 资料库编码
     * @param libPath ics or hdx路径
     * @return ics or hdx浏览url
     */
    private String getLibBrowseUrlByPath(String docId, String libPath) {
        // An empty string is the "not found" result, returned both for a blank docId and after an
        // encoding failure.
        String browseUrl = "";
        if (StringUtils.isBlank(docId)) {
            return browseUrl;
        }

        try {
            if (libPath.toLowerCase(Locale.ENGLISH).endsWith(".hwics")) {
                browseUrl = String.format(Locale.ENGLISH, ICS_BROWSE_URL, HWEncoder.encodeForURL(docId));
            } else {
                browseUrl = String.format(Locale.ENGLISH, HDX_BROWSE_URL, HWEncoder.encodeForURL(docId));
            }
        } catch (EncodingException e) {
            // The failure is only logged; the caller still gets "" rather than an exception.
            CodeCCUtils.INSTANCE.errorLog(LOG,"{0} : IcsEncoder.encodeForUrl EncodingException", docId, e);
        }
        return browseUrl;
    }

    public static class DoubleClickLibBusinessHandlerHolder {
        private static final DoubleClickBusinessHandler INSTANCE = new DoubleClickBusinessHandler();
    }
}
