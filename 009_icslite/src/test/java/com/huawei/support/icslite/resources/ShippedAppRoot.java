package com.huawei.support.icslite.resources;

import com.huawei.support.icslite.config.AppRootFixture;
import com.huawei.support.icslite.config.init.ConfigInitHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;

/**
 * A copy of the shipped <appRoot> files (009_icslite/src/main/approot) in a temporary folder, set as
 * the program's application root, with the config and messages initialised as the start does.
 */
public final class ShippedAppRoot {
    private static Path root;

    private ShippedAppRoot() {
    }

    public static synchronized Path start() throws IOException, ReflectiveOperationException {
        if (root == null) {
            root = AppRootFixture.appRoot();
            FileUtils.copyDirectory(Path.of(System.getProperty("basedir", ".."), "009_icslite/src/main/approot")
                .toFile(), root.toFile());
            Files.createDirectories(root.resolve("userdata"));
            ConfigInitHandler.getInstance().init();
            I18nResources.INSTANCE.initResourceBundle("en", "ICS Lite");
        }
        return root;
    }
}
