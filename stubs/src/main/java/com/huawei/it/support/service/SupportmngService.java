// Stand-in for the web-server permission service interface.
package com.huawei.it.support.service;

import com.huawei.tools.commonlib.exception.ServiceException;

public interface SupportmngService {
    boolean checkUserPermission(String uid, String authorityName, String operation) throws ServiceException;
}
