/*
 * Deserializes objects but resolves only classes whose names appear, ignoring case, in a
 * caller-given list extended with the eight boxed primitive wrapper types. The constructor copies
 * that list before adding the wrappers, and resolveClass checks every class descriptor read from
 * the stream against the copy.
 */
package com.huawei.wsf.core;

import com.huawei.wsf.util.EmptyUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

class SecureObjectInputStream extends ObjectInputStream {

    /** storage the whitelist class type list */
    private final List<String> whitelistClassList;

    SecureObjectInputStream(InputStream in, List<String> classList) throws IOException {
        super(in);
        // if list is immutable(Arrays.asList), UnsupportedOperationException would happen
        List<String> dataType = new ArrayList<>(classList);
        dataType.add("java.lang.Byte");
        dataType.add("java.lang.Short");
        dataType.add("java.lang.Integer");
        dataType.add("java.lang.Long");
        dataType.add("java.lang.Character");
        dataType.add("java.lang.Double");
        dataType.add("java.lang.Float");
        dataType.add("java.lang.Boolean");
        this.whitelistClassList = dataType;
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        String className = desc.getName();
        if (!EmptyUtils.isEmpty(whitelistClassList)) {
            for (String cn : whitelistClassList) {
                // Only the whitelist comparison ignores case; super.resolveClass still loads the
                // exact name from the descriptor.
                if (cn.equalsIgnoreCase(className)) {
                    return super.resolveClass(desc);
                }
            }
        }
        // A name outside the list never reaches super.resolveClass and yields null instead of a
        // loaded class.
        return null;
    }
}
