// Stand-in for Aspose.Slides for Java (not served anywhere reachable): a slide.
package com.aspose.slides;

import org.apache.poi.sl.usermodel.Slide;

public class ISlide {
    final Slide<?, ?> poiSlide;

    ISlide(Slide<?, ?> poiSlide) {
        this.poiSlide = poiSlide;
    }

    public IShapeCollection getShapes() {
        return new IShapeCollection(poiSlide);
    }
}
