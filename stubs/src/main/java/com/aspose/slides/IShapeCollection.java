// Stand-in for Aspose.Slides for Java (not served anywhere reachable): the shapes of a slide.
package com.aspose.slides;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.sl.usermodel.ShapeContainer;

public class IShapeCollection implements Iterable<IShape> {
    private final ShapeContainer<?, ?> container;

    IShapeCollection(ShapeContainer<?, ?> container) {
        this.container = container;
    }

    public int size() {
        return container.getShapes().size();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void remove(IShape shape) {
        ((ShapeContainer) container).removeShape(((Shape) shape).poiShape);
    }

    @Override
    public Iterator<IShape> iterator() {
        List<IShape> shapes = new ArrayList<>();
        for (org.apache.poi.sl.usermodel.Shape<?, ?> poiShape : container.getShapes()) {
            shapes.add(Shape.of(poiShape));
        }
        return shapes.iterator();
    }
}
