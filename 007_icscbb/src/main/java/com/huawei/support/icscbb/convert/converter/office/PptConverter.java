/*
 * Converts a PowerPoint presentation to HTML with Aspose.Slides. A deck with more slides than the
 * limit is refused with an error log and no output. Otherwise, OLE object frames with a non-blank
 * substitute picture title are removed from every slide before saving. Loading uses one shared
 * LoadOptions configured once at class load, and the template applies the license and external
 * fonts to library-wide state before each conversion. This class catches no exceptions; they reach
 * the template, which logs them.
 */
package com.huawei.support.icscbb.convert.converter.office;

import com.aspose.slides.FontsLoader;
import com.aspose.slides.IShape;
import com.aspose.slides.IShapeCollection;
import com.aspose.slides.ISlide;
import com.aspose.slides.ISlideCollection;
import com.aspose.slides.License;
import com.aspose.slides.LoadOptions;
import com.aspose.slides.OleObjectFrame;
import com.aspose.slides.Presentation;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * PPT转换器
 */
public class PptConverter extends OfficeConverterTemplate {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(PptConverter.class);

    private static final String DEFAULT_FONT_ASIAN = "SimSun";

    /**
     * The limit is checked before any shapes are removed or anything is saved: 300 slides convert,
     * and 301 are refused.
     */
    private static final int MAX_PAGE_NUM = 300;

    /**
     * This one LoadOptions object is shared by every conversion in the process and is changed only
     * in the static block below, so all presentations load with the same settings.
     */
    private static LoadOptions loadOptions = new LoadOptions();

    static {
        loadOptions.getBlobManagementOptions().setPresentationLockingBehavior(1);
        loadOptions.getBlobManagementOptions().setTemporaryFilesAllowed(true);
        loadOptions.setDefaultAsianFont(DEFAULT_FONT_ASIAN);
    }

    /**
     * Shapes to remove are collected first and removed afterwards, so the shape collection is not
     * changed while it is being iterated.
     */
    private void deleteErrTitleOleObj(Presentation ppt) {
        ISlideCollection slides = ppt.getSlides();
        int slidesSize = slides.size();
        for (int i = 0; i < slidesSize; i++) {
            ISlide iSlide = slides.get_Item(i);
            IShapeCollection iShapeCollection = iSlide.getShapes();
            List<IShape> prepareDelShapes = getPrepareDelShapes(iShapeCollection);
            for (IShape prepareDelShape : prepareDelShapes) {
                iShapeCollection.remove(prepareDelShape);
            }
        }
    }

    /**
     * Only OleObjectFrame shapes can be selected. For example, a slide holding a picture, an OLE
     * frame titled "Chart" and an OLE frame with a blank title yields just the titled frame.
     */
    private List<IShape> getPrepareDelShapes(IShapeCollection iShapeCollection) {
        List<IShape> prepareDelShapes = new ArrayList<>();
        for (IShape shape : iShapeCollection) {
            if (shape instanceof OleObjectFrame) {
                OleObjectFrame ole = (OleObjectFrame) shape;
                if (StringUtils.isNotBlank(ole.getSubstitutePictureTitle())) {
                    prepareDelShapes.add(ole);
                }
            }
        }
        return prepareDelShapes;
    }

    @Override
    protected void initializeLicense(InputStream licenseStream) {
        new License().setLicense(licenseStream);
    }

    @Override
    protected void setFontsDir(String fontsDir) {
        if (IcsFileUtils.isExist(fontsDir)) {
            FontsLoader.loadExternalFonts(new String[]{fontsDir});
        }
    }

    @Override
    protected void convertToHtml(InputStream sourceInputStream, String destPath) {
        // The presentation is built outside the try block. If loading fails there is nothing to
        // dispose, and the exception goes straight to the template's catch.
        Presentation ppt = new Presentation(sourceInputStream, loadOptions);
        try {
            int pageCount = ppt.getSlides().size();
            // Returning here still runs the finally block, so the presentation is disposed even
            // though no output file is written.
            if (pageCount > MAX_PAGE_NUM) {
                CodeCCUtils.INSTANCE.errorLog(LOG,
                        "The convert pageCount exceed limit, pageCount: {0}, maxPageCount: {1}",
                        pageCount, MAX_PAGE_NUM);
                return;
            }
            deleteErrTitleOleObj(ppt);
            // 13: HTML save format
            ppt.save(destPath, 13);
        } finally {
            ppt.dispose();
        }
    }
}
