// Stand-in for Aspose.Slides for Java (not served anywhere reachable): an embedded OLE object (Apache POI ObjectShape).
package com.aspose.slides;

import org.apache.poi.sl.usermodel.ObjectShape;

public class OleObjectFrame extends Shape {
    OleObjectFrame(org.apache.poi.sl.usermodel.Shape<?, ?> poiShape) {
        super(poiShape);
    }

    /**
     * The title shown under the object's icon: the object's full name in POI's model.
     *
     * @return title, may be null
     */
    public String getSubstitutePictureTitle() {
        return ((ObjectShape<?, ?>) poiShape).getFullName();
    }
}
