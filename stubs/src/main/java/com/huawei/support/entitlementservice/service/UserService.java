// Stand-in for the web-server entitlement service's user lookup interface.
package com.huawei.support.entitlementservice.service;

import com.huawei.support.entitlementservice.model.User;
import com.huawei.tools.commonlib.exception.ServiceException;

import java.util.List;

public interface UserService {
    List<User> getSimpleUsers(User user) throws ServiceException;
}
