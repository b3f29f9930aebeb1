package com.huawei.wsf.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Optional;

/**
 * 反序列化校验
 */

public class HWDeserialize {
    private HWDeserialize() {
    }

    /**
     * deserialzie String
     * 
     * @param inputStream the desrialization input stream
     * @param whitelistClassList the allowed class names
     * @return the output object.
     * 
     */
    public static Object secureDeserialzie(InputStream inputStream, List<String> whitelistClassList) {
        // Returns null both for a stored null and for any IOException or ClassNotFoundException,
        // so callers cannot tell them apart.
        return getOptionalObject(inputStream, whitelistClassList).orElse(null);
    }

    /**
     * Get deserialized entity
     *
     * @param inputStream the desrialization input stream
     * @param whitelistClassList the allowed class names
     * @return the output object.
     * 
     */
    private static Optional<Object> getOptionalObject(InputStream inputStream, List<String> whitelistClassList) {
        // Only the first object is read. The wrapping stream is closed afterwards on every path.
        try (SecureObjectInputStream objectInStream = new SecureObjectInputStream(inputStream, whitelistClassList)) {
            return Optional.ofNullable(objectInStream.readObject());
        } catch (IOException | ClassNotFoundException e) {
            return Optional.empty();
        }
    }
}
