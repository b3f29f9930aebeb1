/*
 * Constants for the ICS library: where the library profile sits in the zip, the "ICS" prefix for
 * generated document ids, the profile header attribute names, and the bound and divisors used to
 * build the id suffix.
 */
package com.huawei.support.icscbb.hwics.common.content.constant;

import com.huawei.support.icscbb.util.libentity.constant.LibEntityConstants;

public interface IcsLibraryConstants extends LibEntityConstants {

    // saxParse Ics xml line
    String LIB_PROFILE_XML = "resources/infocenter_service/profile.xml";

    // docid
    String DOC = "ICS";

    String PROFILE = "profile";

    String KEY_POINT = "_";

    String DEFAULT_LIB_V = "00";

    /**
     * Regex that matches any single non-word character or an underscore.
     */
    String ID_REGEX = "[^\\w]|_";

    // Document information structure Profile->ProductInfo
    // ProductHead
    String PRODUCTID = "productid";

    String PRODUCTNAME = "productname";

    String APPTYPE = "apptype";

    String PRODUCTVERSIONID = "productversionid";

    String PRODUCTVERSION = "productversion";

    // LibraryHead
    String PROJECTID = "projectid";

    String RESOURCELIBNAME = "resourcelibname";

    String LANGUAGE = "language";

    String RESOURCELIBVERSION = "resourcelibversion";

    String ISSUEDATE = "issuedate";

    // Library Info
    String SRCTYPE = "srctype";

    String UPDATETYPE = "updatetype";

    String GUID = "guid";

    // Content Owner
    String OWNER = "owner";

    /**
     * Bound and divisors for the id suffix: nextInt(ID_MAX_NUM) yields 0 to 9998, and dividing by
     * 1000, 100 and 10 and taking each result mod 10 picks out the four digits.
     */
    int ID_MAX_NUM = 9999;

    int ID_ONE_THOUSAND = 1000;

    int ID_ONE_HUNDRED = 100;

    int ID_MIN_NUM = 10;

    String LIBID = "libid";

    String UPGRADETYPE = "upgradetype";

    String ORIGINALTABLE = "ORIGINALTABLE";

    String LASTTABLE = "LASTTABLE";

    String ICS_INCLUDE_HDX_PROFILE = "hdx";
}
