// Stand-in for Aspose.Slides for Java (not served anywhere reachable): a .ppt/.pptx read by Apache POI; save(HTML) draws each slide to an image and writes its text.
package com.aspose.slides;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.apache.poi.sl.extractor.SlideShowExtractor;
import org.apache.poi.sl.usermodel.Slide;
import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.SlideShowFactory;
import org.jsoup.nodes.Entities;

public class Presentation {
    private final SlideShow<?, ?> slideShow;

    /**
     * The load options are ignored here, whereas Aspose.Slides applies them while loading.
     */
    public Presentation(InputStream stream, LoadOptions loadOptions) {
        try {
            this.slideShow = SlideShowFactory.create(stream);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read the presentation.", e);
        }
    }

    public ISlideCollection getSlides() {
        return new ISlideCollection(slideShow);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void save(String fileName, int saveFormat) {
        // Only HTML is written here, and other formats throw; Aspose.Slides also saves formats
        // such as PPTX and PDF.
        if (saveFormat != SaveFormat.HTML) {
            throw new UnsupportedOperationException("The stand-in writes HTML only.");
        }
        Dimension size = slideShow.getPageSize();
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n"
                + "</head>\n<body>\n");
        SlideShowExtractor extractor = new SlideShowExtractor(slideShow);
        for (Slide<?, ?> slide : slideShow.getSlides()) {
            BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            graphics.setPaint(Color.WHITE);
            graphics.fillRect(0, 0, size.width, size.height);
            try {
                slide.draw(graphics);
            } catch (RuntimeException e) {
                // A shape POI cannot draw leaves the rest of the slide drawn.
            } finally {
                graphics.dispose();
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", png);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            html.append("<div class=\"slide\">\n<img src=\"data:image/png;base64,")
                    .append(Base64.getEncoder().encodeToString(png.toByteArray()))
                    .append("\" width=\"").append(size.width).append("\" height=\"").append(size.height)
                    .append("\">\n<div class=\"slide-text\" style=\"display:none\">")
                    .append(Entities.escape(extractor.getText(slide))).append("</div>\n</div>\n");
        }
        html.append("</body>\n</html>\n");
        try {
            Files.write(new File(fileName).toPath(), html.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + fileName, e);
        }
    }

    public void dispose() {
        try {
            slideShow.close();
        } catch (IOException e) {
            // Closing a read-only slide show has nothing to flush.
        }
    }
}
