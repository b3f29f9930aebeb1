/*
 * Gives every test in the run one shared temporary application root.
 */
package com.huawei.support.icslite.config;

import com.huawei.support.icscbb.adapter.storage.resource.PathResourceInitHandler;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Points the application root (read once by IcsCommonServiceHandler) at one temporary folder per test run.
 */
public final class AppRootFixture {
    private static Path root;

    private AppRootFixture() {
    }

    /**
     * Created once and reused; synchronized so parallel callers cannot make two folders. The path
     * is written straight into the private appRootDir field of the PathResourceInitHandler
     * singleton, so it must run before anything reads that root.
     */
    public static synchronized Path appRoot() throws IOException, ReflectiveOperationException {
        if (root == null) {
            root = Files.createTempDirectory("icslite-root");
            Field field = PathResourceInitHandler.class.getDeclaredField("appRootDir");
            field.setAccessible(true);
            field.set(PathResourceInitHandler.getInstance(), root.toString());
        }
        return root;
    }
}
