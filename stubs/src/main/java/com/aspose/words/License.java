// Stand-in for Aspose.Words for Java (not served anywhere reachable): licence entry; this stand-in has no licence check of its own and refuses every licence.
package com.aspose.words;

import java.io.InputStream;

public class License {
    /**
     * Refuses every licence, as the library does with a licence it cannot validate.
     *
     * @param licenseStream licence content
     * @throws Exception always
     */
    public void setLicense(InputStream licenseStream) throws Exception {
        throw new IllegalStateException("The licence is not valid for this product.");
    }
}
