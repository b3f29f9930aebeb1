// Stand-in for Aspose.Slides for Java (not served anywhere reachable): a plain shape wrapping an Apache POI shape.
package com.aspose.slides;

class Shape implements IShape {
    final org.apache.poi.sl.usermodel.Shape<?, ?> poiShape;

    Shape(org.apache.poi.sl.usermodel.Shape<?, ?> poiShape) {
        this.poiShape = poiShape;
    }

    static Shape of(org.apache.poi.sl.usermodel.Shape<?, ?> poiShape) {
        if (poiShape instanceof org.apache.poi.sl.usermodel.ObjectShape) {
            return new OleObjectFrame(poiShape);
        }
        return new Shape(poiShape);
    }
}
