// Stand-in for Aspose.Cells for Java (not served anywhere reachable): licence entry; this stand-in refuses every licence.
package com.aspose.cells;

import java.io.InputStream;

public class License {
    /**
     * Refuses every licence, as the library does with a licence it cannot validate.
     *
     * @param licenseStream licence content
     */
    public void setLicense(InputStream licenseStream) {
        throw new IllegalStateException("The licence is not valid for this product.");
    }
}
