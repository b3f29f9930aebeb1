/*
 * Public subclass that lets code outside the package build a RequestMappingInfo, either from raw
 * values or by copying an existing mapping. The copy reuses the original's arrays instead of
 * cloning them.
 */
package com.huawei.security.validator.requestmapping;

/**
 * 
 * <兼容spring注解><br>
 * 
 * 
 */
public class RequestSpecificMappingInfo extends RequestMappingInfo
{
    public RequestSpecificMappingInfo(String[] patterns, String[] methods,
            String dataPattern)
    {
        super(patterns, methods, dataPattern);
    }
    
    public RequestSpecificMappingInfo(RequestMappingInfo mappingInfo)
    {
        super(mappingInfo.patterns, mappingInfo.methods, mappingInfo.dataPattern);
    }
}
