package com.huawei.wsf.constants;

/**
 * 常量类，具体常量在实现类定义
 */
public class Constants {
    /**
     * 配置文件中key的定义
     */
    public interface PropertiesKey {
        /**
         * 配置文件中USER_OPERATOR
         */
        public static final String USER_OPERATOR = "ESAPI.UserOperator";

        /**
         * 配置文件中MAX_PERIOD_FOR_PASS_MODIFICATION
         */
        public static final String MAX_PERIOD_FOR_PASS_MODIFICATION = "ESAPI.MaxPeriodForPasswordModification";

        /**
         * 配置文件中MAX_ACCOUNT_NAME_LENGTH
         */
        public static final String MAX_ACCOUNT_NAME_LENGTH = "ESAPI.maxAccountNameLength";

        /**
         * 配置文件中PASSWORD_MAX_LENGTH
         */
        public static final String PASSWORD_MAX_LENGTH = "ESAPI.passwordMaxLength";

        /**
         * 配置文件中PASSWORD_MIN_LENGTH
         */
        public static final String PASSWORD_MIN_LENGTH = "ESAPI.passwordMinLength";

        /**
         * 配置文件中FILE_UPLOAD_ALLOWED_TYPE_CODE
         */
        public static final String FILE_UPLOAD_ALLOWED_TYPE_CODE = "ESAPI.FileUpLoadAllowedTypeCode";

        /**
         * 配置文件中FILE_UPLOAD_ALLOWED_EXTENSION
         */
        public static final String FILE_UPLOAD_ALLOWED_EXTENSION = "ESAPI.FileUpLoadAllowedExtension";
    }

    /**
     * 常量KEY定义
     */
    public interface ConstantKeys {
        /**
         * 获取用户会话请求ID
         */
        public static final String USER_SESSION_KEY = "ESAPIUserSessionKey";
    }

}
