/*
 * Reads an image file with ImageIO and returns its pixel size in a new map under the keys width
 * and height. A missing file, an unreadable format or an IOException gives an empty map instead of
 * an exception, so callers should check for both keys.
 */
package com.huawei.support.icscbb.util.image;

import com.google.common.collect.Maps;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * 图片工具类
 *
 */
public class ImageUtils {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(ImageUtils.class);

    private ImageUtils() {
    }

    /**
     * 获取图片高度和宽度
     *
     * @param file 图片文件
     * @return 包含width和height的Map，无法读取时为空
     */
    public static Map<String, Integer> getImageHeightAndWidth(File file) {
        Map<String, Integer> highAndWidth = Maps.newHashMap();
        // 文件为空或不存在
        if (file == null || !file.exists()) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "File is empty");
            return highAndWidth;
        } else {
            try {
                // 获取高和宽
                BufferedImage bufferedImage = ImageIO.read(file);
                // ImageIO.read returns null when no installed reader handles the file's format,
                // and this case is not logged.
                if (bufferedImage == null) {
                    return highAndWidth;
                }
                int width = bufferedImage.getWidth();
                int height = bufferedImage.getHeight();
                // For example, an 800 by 600 image gives {width=800, height=600}.
                highAndWidth.put("width", width);
                highAndWidth.put("height", height);
            } catch (IOException e) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "IOException");
            }

            return highAndWidth;
        }
    }
}
