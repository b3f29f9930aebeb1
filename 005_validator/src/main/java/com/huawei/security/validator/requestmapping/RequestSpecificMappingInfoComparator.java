/*
 * Orders mappings for sorting. The first URL patterns are compared with a supplied string
 * comparator, and only on a tie are the method counts compared. A mapping with no methods sorts
 * after one with methods. Otherwise, when the counts differ and the larger count is above one, the
 * mapping with more methods sorts after. Serialization writes the default fields through
 * writeObject and readObject.
 */
package com.huawei.security.validator.requestmapping;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Comparator;

/**
 * 
 * 为mapper提供比较功能<br>
 * 
 * 
 */
public class RequestSpecificMappingInfoComparator
        implements Comparator<RequestSpecificMappingInfo>, Serializable
{
    private static final long serialVersionUID = 2077532408602411993L;
    
    /**
     * Marked transient, so defaultWriteObject does not write this comparator.
     */
    private final transient Comparator<String> comparator;
    
    public RequestSpecificMappingInfoComparator(Comparator<String> comparator)
    {
        this.comparator = comparator;
    }
    
    @Override
    public int compare(RequestSpecificMappingInfo info1, RequestSpecificMappingInfo info2)
    {
        // Only patterns[0] is compared, so each mapping passed in must have at least one pattern
        // or indexing throws.
        int command = this.comparator.compare(info1.getPatterns()[0], info2.getPatterns()[0]);
        if (command != 0)
        {
            return command;
        }
        
        int info1MethodCount = info1.getMethodCount();
        int info2MethodCount = info2.getMethodCount();
        // Example traced through the flags below: method counts 0 and 2 set methodSituation1 and
        // return 1. Counts 2 and 1 set methodSituation3 and also return 1. Counts 1 and 1, or 0
        // and 0, set no flag and return 0.
        boolean methodSituation1 = ((info1MethodCount == 0) && (info2MethodCount > 0));
        boolean methodSituation2 = ((info2MethodCount == 0) && (info1MethodCount > 0));
        boolean methodSituation3 = ((info2MethodCount >= 1) && (info1MethodCount > 1) && (info1MethodCount > info2MethodCount));
        boolean methodSituation4 = ((info1MethodCount >= 1) && (info2MethodCount > 1) && (info1MethodCount < info2MethodCount));
        
        if (methodSituation1)
        {
            return 1;
        }
        else if (methodSituation2)
        {
            return -1;
        }
        else if (methodSituation3)
        {
            return 1;
        }
        else if (methodSituation4)
        {
            return -1;
        }
        return 0;
    }
    
    private void writeObject(ObjectOutputStream stream) throws IOException
    {
        stream.defaultWriteObject();
    }
    
    private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException
    {
        stream.defaultReadObject();
    }
}
