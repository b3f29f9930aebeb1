/*
 * Runs library loading through a fixed three-stage decorator chain, built once in the private
 * constructor of a lazily created singleton. loadNewLib hands off to the chain entry. The entry
 * runs the file-path template's loadNewLib, then the double-click template's, and the chain ends
 * at the path template's. The other template steps overridden here only write a start log line.
 */
package com.huawei.support.icslite.business.libmanage.load;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.libmanage.load.decorator.LibLoadComponent;
import com.huawei.support.icslite.business.libmanage.load.decorator.LibLoadDecorator;
import com.huawei.support.icslite.business.libmanage.load.decorator.LibPathLoadComponent;
import com.huawei.support.icslite.business.libmanage.load.decorator.LibPathLoadDecorator;
import com.huawei.support.icslite.business.libmanage.load.template.LibDoubleClickLoadHandler;
import com.huawei.support.icslite.business.libmanage.load.template.LibFilePathLoadHandler;
import com.huawei.support.icslite.business.libmanage.load.template.LibManageTemplate;
import com.huawei.support.icslite.business.libmanage.load.template.LibPathLoadHandler;

/**
 * 库加载处理器<br>
 * 设计模式：装饰者模式
 */
public class LibLoadHandler extends LibManageTemplate {
    /**
     * 日志处理器
     */
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(LibLoadHandler.class);

    /**
     * 库加载装饰者
     */
    private LibLoadDecorator libLoadDecorator;

    /**
     * 创建库加载处理器<br/>
     * 装饰链顺序：
     * 1.文件路径加载
     * 2.双击加载
     * 3.路径加载
     */
    private LibLoadHandler() {
        // 加载LibDoubleClickLoadHandler，创建实体：LibPathLoadDecorator，用于处理双击加载
        LibLoadDecorator libDoubleClickLoadDecorator = new LibPathLoadDecorator(LibDoubleClickLoadHandler.getInstance());

        // 加载LibPathLoadHandler，创建实体：LibPathLoadComponent，用于处理路径加载
        LibLoadComponent concreteLoadLibComponent = new LibPathLoadComponent(LibPathLoadHandler.getInstance());

        // LibPathLoadDecorator calls its next component without a null check, so the double-click
        // stage must be linked to the path component before the chain is run.
        libDoubleClickLoadDecorator.setComponent(concreteLoadLibComponent);

        // 加载LibFilePathLoadHandler，创建实体：LibPathLoadDecorator，作为装饰链的入口
        libLoadDecorator = new LibPathLoadDecorator(LibFilePathLoadHandler.getInstance());

        // Linking the entry to the double-click decorator completes the chain; only
        // libLoadDecorator is kept, and the inner stages stay reachable through it.
        libLoadDecorator.setComponent(libDoubleClickLoadDecorator);
    }

    /**
     * 获取LibLoadHandler单例
     *
     * @return LibLoadHandler实例
     */
    public static LibLoadHandler getInstance() {
        // The JVM initialises the holder class on first access, so the chain is built once,
        // lazily, without explicit locking.
        return LibLoadHandler.LibLoadBuilderHolder.INSTANCE;
    }

    /**
     * 加载双击或者本地配置的库
     */
    @Override
    public void loadNewLib() {
        libLoadDecorator.loadNewLib();
    }

    /**
     * 加载并创建相应对象
     *
     * @param path 需要加载的库路径
     */
    @Override
    public void loadLibrary(String path) {
        // Only logs; this handler does no loading on this call and ignores path.
        CodeCCUtils.INSTANCE.infoLog(LOG, "LoadLibrary start.");
    }

    /**
     * 初始化Hdx
     *
     * @param libPath 需要加载的库路径
     */
    @Override
    public void initHdxProcessDto(String libPath) {
        // Only logs; libPath is ignored.
        CodeCCUtils.INSTANCE.infoLog(LOG, "InitHdxProcessDto start.");
    }

    /**
     * 初始化ICS
     *
     * @param libPath 需要加载的库路径
     */
    @Override
    public void initIcsProcessDto(String libPath) {
        // Only logs; libPath is ignored.
        CodeCCUtils.INSTANCE.infoLog(LOG, "InitIcsProcessDto start.");
    }

    private static class LibLoadBuilderHolder {
        private static final LibLoadHandler INSTANCE = new LibLoadHandler();
    }
}
