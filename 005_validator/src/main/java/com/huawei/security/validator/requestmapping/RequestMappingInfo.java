/*
 * Holds the URL patterns, HTTP methods and data pattern of one mapping. The constructor turns null
 * arrays into empty ones and a null or empty data pattern into "", so callers can read lengths and
 * compare fields without null checks. matchesRequestMethod looks up a request method in the
 * methods case-insensitively. equals, hashCode and toString are all built from these same fields.
 */
package com.huawei.security.validator.requestmapping;

import java.util.Arrays;
import java.util.Objects;

import org.springframework.util.StringUtils;

/**
 * 
 * spring注解里的接口，<br>
 * 
 */
public class RequestMappingInfo
{
    /**
     * Multipliers that weight the pattern and method array hashes differently when hashCode
     * combines them.
     */
    private static final int PATTERNS_NUM = 23;
    
    private static final int METHODS_NUM = 29;
    
    protected final String[] patterns;
    
    protected final String[] methods;
    
    protected final String dataPattern;
    
    /**
     * Package-private, so code outside this package creates instances through
     * RequestSpecificMappingInfo.
     */
    RequestMappingInfo(String[] pattern, String[] method, String dataPattern)
    {
        this.patterns = (pattern != null) ? pattern : new String[0];
        this.methods = (method != null) ? method : new String[0];
        // StringUtils.isEmpty is true for both null and "", so either becomes "".
        this.dataPattern = (!StringUtils.isEmpty(dataPattern)) ? dataPattern
                : "";
    }
    
    /**
     * 
     * 判断请求方法是否在给定的方法列表中（忽略大小写）<br>
     * 
     * @param method  
     * @param requestMethod  
     * @return 
     */
    private static boolean checkRequestMethod(String[] method,
            String requestMethod)
    {
        // An empty methods array returns false, so a mapping without methods matches no request
        // method here. A null requestMethod also never matches, because equalsIgnoreCase returns
        // false for null.
        for (String s : method)
        {
            if (s.equalsIgnoreCase(requestMethod))
            {
                return true;
            }
        }
        return false;
    }
    
    public boolean hasPatterns()
    {
        return patterns.length > 0;
    }
    
    public String[] getPatterns()
    {
        return this.patterns;
    }
    
    public String[] getMethods()
    {
        return this.methods;
    }
    
    public int getMethodCount()
    {
        return this.methods.length;
    }
    
    public String getDataPattern()
    {
        return this.dataPattern;
    }
    
    public boolean matchesRequestMethod(String requestMethod)
    {
        return checkRequestMethod(this.methods, requestMethod);
    }
    
    @Override
    public boolean equals(Object other)
    {
        // isInstance accepts other only when it is of this object's runtime class or one of its
        // subclasses.
        if ((other instanceof RequestMappingInfo)
                && getClass().isInstance(other))
        {
            RequestMappingInfo otherInfo = (RequestMappingInfo) other;
            return (Arrays.equals(this.patterns, otherInfo.patterns)
                    && Arrays.equals(this.methods, otherInfo.methods)
                    && Objects.equals(this.dataPattern, otherInfo.dataPattern));
        }
        return false;
    }
    
    @Override
    public int hashCode()
    {
        // Built from the same three fields that equals compares, so equal objects give equal hash
        // codes.
        return Arrays.hashCode(this.patterns) * PATTERNS_NUM
                + Arrays.hashCode(this.methods) * METHODS_NUM
                + Objects.hash(this.dataPattern);
    }
    
    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder(16);
        buf.append(Arrays.toString(this.patterns));
        if (this.methods.length > 0)
        {
            buf.append(',');
            buf.append(Arrays.toString(this.methods));
        }
        return buf.toString();
    }
}
