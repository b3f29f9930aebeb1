// Stand-in for Aspose.Slides for Java (not served anywhere reachable): a shape on a slide, wrapping an Apache POI shape.
package com.aspose.slides;

public interface IShape {
}
