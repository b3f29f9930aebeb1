// Stand-in for the web-server sign-in library's session user record.
package com.huawei.it.support.usermanage.helper;

import java.io.Serializable;

public class UserInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uid;

    public String getUid() {
        return uid;
    }
}
