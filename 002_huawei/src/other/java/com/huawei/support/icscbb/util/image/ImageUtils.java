/*
 * Reads an image file through ImageIO and reports its pixel size in a map under the keys "width"
 * and "height". A null or missing file, an unreadable format or an I/O failure each give back an
 * empty map instead of an exception.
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

public class ImageUtils {

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(ImageUtils.class);

    private ImageUtils() {

    }
    
    /**
     * getImageHeightAndWidth
     * @param file file
     * @return map
     */
    public static Map<String, Integer> getImageHeightAndWidth(File file) {
        Map<String, Integer> highAndWidth = Maps.newHashMap();
        // A null or nonexistent file is logged and answered with the empty map.
        if (null == file || !file.exists()) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "file is empty");
            return highAndWidth;
        }
        try {
            BufferedImage bufferedImage = ImageIO.read(file);
            // ImageIO.read returns null when no installed reader recognises the format, so such
            // files give an empty map with no log entry.
            if (bufferedImage == null) {
                return highAndWidth;
            }
            int width = bufferedImage.getWidth();
            int height = bufferedImage.getHeight();
            highAndWidth.put("width", width);
            highAndWidth.put("height", height);
        } catch (IOException e) {
            // Both entries are added only after a successful read, so after an IOException the map
            // is still empty.
            CodeCCUtils.INSTANCE.errorLog(LOG, "IOException");
        }
        return highAndWidth;
    }
}
