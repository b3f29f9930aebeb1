/*
 * Jackson serializer provider that writes a typed default in place of a null property value: ""
 * for strings and chars, an empty array for arrays and collections, 0.0 for double, 0 for other
 * numbers and false for booleans. Any other type falls back to Jackson's own null handling.
 * createInstance and withCaches are overridden so that the copies Jackson derives from the
 * provider are still this class and keep this behaviour.
 */
package com.huawei.security.validator.util.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.cfg.CacheProvider;
import com.fasterxml.jackson.databind.ser.DefaultSerializerProvider;
import com.fasterxml.jackson.databind.ser.SerializerFactory;

import java.io.IOException;
import java.util.Collection;

/**
 * 抽象类DefaultSerializerProvider的子类
 *
 */
public class CustomSerializerProvider extends DefaultSerializerProvider {
    private static final long serialVersionUID = 8134089332517831285L;

    /**
     * no arg constructor.
     */
    public CustomSerializerProvider() {
    }

    /**
     * constructor.
     *
     * @param provider provider
     * @param cfg cfg
     * @param sf sf
     */
    public CustomSerializerProvider(
        CustomSerializerProvider provider, SerializationConfig cfg, SerializerFactory sf) {
        super(provider, cfg, sf);
    }

    /**
     * constructor.
     *
     * @param customSerializerProvider customSerializerProvider
     * @param cacheProvider cacheProvider
     */
    public CustomSerializerProvider(
        CustomSerializerProvider customSerializerProvider, CacheProvider cacheProvider) {
        super(customSerializerProvider, cacheProvider);
    }

    /**
     * Jackson derives a per-serialization provider through this method; returning a
     * CustomSerializerProvider keeps the null override in force for that call.
     */
    @Override
    public DefaultSerializerProvider createInstance(SerializationConfig cfg, SerializerFactory sf) {
        return new CustomSerializerProvider(this, cfg, sf);
    }

    @Override
    public DefaultSerializerProvider withCaches(CacheProvider cacheProvider) {
        // Copies made with a different cache provider must also stay this subclass, or the null
        // defaults would be lost.
        return new CustomSerializerProvider(this, cacheProvider);
    }

    /**
     * The choice rests on the property's declared raw type, not on any runtime value. The checks
     * run in a fixed order: string, then array, then number, then boolean. For example, a null
     * Float field passes isNumber but fails isDouble, so it is written as integer 0.
     */
    @Override
    public JsonSerializer<Object> findNullValueSerializer(BeanProperty property)
        throws JsonMappingException {
        Class<?> clazz = property.getType().getRawClass();
        if (isString(clazz)) {
            return new EmptyStringSerializer<>();
        } else if (isArray(clazz)) {
            return new EmptyArraySerializer<>();
        } else if (isNumber(clazz)) {
            // Only double and Double get 0.0; float, Float, BigDecimal and every other Number are
            // written as integer 0.
            if (isDouble(clazz)) {
                return new EmptyDoubleSerializer<>();
            }
            return new EmptyIntSerializer<>();
        } else if (isBoolean(clazz)) {
            return new EmptyBooleanSerializer<>();
        } else {
            return super.findNullValueSerializer(property);
        }
    }

    private boolean isArray(Class<?> clazz) {
        // JSONArray is an ArrayList and so already passes the Collection test; the explicit check
        // states the same case directly.
        return clazz != null && (clazz.isArray() ||
            Collection.class.isAssignableFrom(clazz) ||
            JSONArray.class.isAssignableFrom(clazz));
    }

    private boolean isString(Class<?> clazz) {
        // A null char or Character property is written as an empty string rather than a number.
        return clazz != null && (String.class.isAssignableFrom(clazz) ||
            char.class.isAssignableFrom(clazz) ||
            Character.class.isAssignableFrom(clazz));
    }

    private boolean isNumber(Class<?> clazz) {
        if (clazz == null) {
            return false;
        }
        // isAssignableFrom on a primitive class is true only for that same primitive; the Number
        // test covers the boxed types and other Number subclasses.
        return byte.class.isAssignableFrom(clazz) ||
            short.class.isAssignableFrom(clazz) ||
            int.class.isAssignableFrom(clazz) ||
            long.class.isAssignableFrom(clazz) ||
            float.class.isAssignableFrom(clazz) ||
            double.class.isAssignableFrom(clazz) ||
            Number.class.isAssignableFrom(clazz);
    }

    private boolean isDouble(Class<?> clazz) {
        return clazz != null && (double.class.isAssignableFrom(clazz) ||
            Double.class.isAssignableFrom(clazz));
    }

    private boolean isBoolean(Class<?> clazz) {
        return clazz != null && (boolean.class.isAssignableFrom(clazz) ||
            Boolean.class.isAssignableFrom(clazz));
    }

    /**
     * Each of these serializers ignores the incoming value, which is null here, and writes a fixed
     * constant.
     */
    private static class EmptyStringSerializer<T> extends JsonSerializer<T> {
        @Override
        public void serialize(T value, JsonGenerator gen, SerializerProvider serializers)
            throws IOException {
            gen.writeString("");
        }
    }

    private static class EmptyBooleanSerializer<T> extends JsonSerializer<T> {
        @Override
        public void serialize(T value, JsonGenerator gen, SerializerProvider serializers)
            throws IOException {
            gen.writeBoolean(false);
        }
    }

    private static class EmptyArraySerializer<T> extends JsonSerializer<T> {
        @Override
        public void serialize(T value, JsonGenerator gen, SerializerProvider serializers)
            throws IOException {
            // Writes a freshly built, empty JSONArray through the generator.
            gen.writeObject(new JSONArray());
        }
    }

    private static class EmptyIntSerializer<T> extends JsonSerializer<T> {
        @Override
        public void serialize(T value, JsonGenerator gen, SerializerProvider serializers)
            throws IOException {
            gen.writeNumber(0);
        }
    }

    private static class EmptyDoubleSerializer<T> extends JsonSerializer<T> {
        @Override
        public void serialize(T value, JsonGenerator gen, SerializerProvider serializers)
            throws IOException {
            gen.writeNumber(0.0);
        }
    }
}
