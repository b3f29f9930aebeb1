// Stand-in for Aspose.Slides for Java (not served anywhere reachable): the slides of a presentation.
package com.aspose.slides;

import org.apache.poi.sl.usermodel.SlideShow;

public class ISlideCollection {
    private final SlideShow<?, ?> slideShow;

    ISlideCollection(SlideShow<?, ?> slideShow) {
        this.slideShow = slideShow;
    }

    public int size() {
        return slideShow.getSlides().size();
    }

    public ISlide get_Item(int index) {
        return new ISlide(slideShow.getSlides().get(index));
    }
}
