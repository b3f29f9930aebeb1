/*
 * Turns every row of a JDBC ResultSet into a new instance of a given class by reflection, all at
 * once inside the constructor. Column labels are matched against the class's upper-cased field
 * names, inherited ones included. Each matched field gets its value from the ResultSet getter that
 * functionMap picks by the field's type. The filled objects stay in beanList, which getBeanList
 * exposes directly and getBean consumes from the front.
 */
package com.huawei.support.icslite.db.dbconfig;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 迁移表结果查询
 *
 * @param <T> 结果
 */
public class DbMigrateResultSetHandler<T> {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(DbMigrateResultSetHandler.class);

    private final List<T> beanList;

    private final Class<T> type;

    private final ResultSet resultSet;

    /**
     * Filled before the constructor body runs; the method references read resultSet only when
     * applied, and by then the constructor has assigned it.
     */
    private final Map<Class<?>, Function<String, Object>> functionMap =
            initFunction();

    private ResultSetMetaData metaData;

    /**
     * 迁移表结果查询
     *
     * @param resultSet sql结果对象
     * @param type class
     */
    public DbMigrateResultSetHandler(ResultSet resultSet, Class<T> type) {
        beanList = new ArrayList<>();
        this.type = type;
        this.resultSet = resultSet;
        try {
            metaData = resultSet.getMetaData();
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "GetMetaData fail.");
        }
        // Reads every row here, leaving the cursor after the last one; this class never closes the
        // ResultSet.
        handlerData();
    }

    /**
     * Wrapper and primitive types share one getter, and a java.util.Date field receives a
     * java.sql.Date, its subclass. A non-primitive field of an unlisted type, such as BigDecimal,
     * is set to null, while a primitive one such as char keeps its default.
     */
    private Map<Class<?>, Function<String, Object>> initFunction() {
        Map<Class<?>, Function<String, Object>> initFuncMap = new HashMap<>();
        initFuncMap.put(String.class, this::getString);
        initFuncMap.put(Byte.class, this::getByte);
        initFuncMap.put(Byte.TYPE, this::getByte);
        initFuncMap.put(Short.class, this::getShort);
        initFuncMap.put(Short.TYPE, this::getShort);
        initFuncMap.put(Integer.class, this::getInt);
        initFuncMap.put(Integer.TYPE, this::getInt);
        initFuncMap.put(Long.class, this::getLong);
        initFuncMap.put(Long.TYPE, this::getLong);
        initFuncMap.put(Double.class, this::getDouble);
        initFuncMap.put(Double.TYPE, this::getDouble);
        initFuncMap.put(Float.class, this::getFloat);
        initFuncMap.put(Float.TYPE, this::getFloat);
        initFuncMap.put(Date.class, this::getDate);
        initFuncMap.put(java.sql.Date.class, this::getDate);
        initFuncMap.put(Time.class, this::getTime);
        initFuncMap.put(Boolean.class, this::getBoolean);
        initFuncMap.put(Boolean.TYPE, this::getBoolean);
        return initFuncMap;
    }

    /**
     * Returns null for an SQL NULL, as JDBC getString does; the empty string comes back only when
     * the call throws.
     */
    private String getString(String columnLabel) {
        String value = "";
        try {
            value = resultSet.getString(columnLabel);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "resultSet.getString() error.");
        }
        return value;
    }

    /**
     * For this and the other numeric getters, JDBC returns 0 for an SQL NULL, so null here only
     * means the call threw.
     */
    private Byte getByte(String columnLabel) {
        Byte value = null;
        try {
            value = resultSet.getByte(columnLabel);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "resultSet.getByte() error.");
        }
        return value;
    }

    private Short getShort(String columnLabel) {
        Short value = null;
        try {
            value = resultSet.getShort(columnLabel);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "resultSet.getShort() error.");
        }
        return value;
    }

    private Integer getInt(String columnLabel) {
        Integer value = null;
        try {
            value = resultSet.getInt(columnLabel);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "resultSet.getInt() error.");
        }
        return value;
    }

    private Long getLong(String columnLabel) {
        Long value = null;
        try {
            value = resultSet.getLong(columnLabel);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "resultSet.getLong() error.");
        }
        return value;
    }

    private Double getDouble(String columnLabel) {
        Double value = null;
        try {
            value = resultSet.getDouble(columnLabel);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "resultSet.getDouble() error.");
        }
        return value;
    }

    private Float getFloat(String columnLabel) {
        Float value = null;
        try {
            value = resultSet.getFloat(columnLabel);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "resultSet.getFloat() error.");
        }
        return value;
    }

    private java.sql.Date getDate(String columnLabel) {
        java.sql.Date value = null;

        try {
            value = resultSet.getDate(columnLabel);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "resultSet.getDate() error.");
        }
        return value;
    }

    private Time getTime(String columnLabel) {
        Time value = null;

        try {
            value = resultSet.getTime(columnLabel);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "resultSet.getTime() error.");
        }
        return value;
    }

    /**
     * JDBC gives false for an SQL NULL, so null only follows an exception.
     */
    private Boolean getBoolean(String columnLabel) {
        Boolean isSuccess = null;
        try {
            isSuccess = resultSet.getBoolean(columnLabel);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "resultSet.getBoolean() error.");
        }
        return isSuccess;
    }

    /**
     * Keys are field names upper-cased with the root locale, so a field taskId matches a column
     * labelled TASKID, the form Derby gives unquoted names. When two fields share a key, the merge
     * keeps the first one met, which is the subclass's because getAllFields starts at type and
     * walks upward. The map is built once and reused for every row.
     */
    private void handlerData() {
        List<Field> declaredFields = getAllFields();
        Map<String, Field> fieldMap =
                declaredFields.stream().collect(Collectors.toMap(e -> StringUtils.toRootUpperCase(e.getName()), e -> e,
                        (k1, k2) -> k1));

        try {
            // Any exception stops reading and is passed on, so the rows read before it are not taken
            // for all of them.
            while (resultSet.next()) {
                beanList.add(getT(fieldMap));
            }
        } catch (SQLException | IllegalAccessException | InstantiationException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "DbMigrateResultSetHandler.getT() error.", e);
            throw new IllegalStateException("Reading the rows to migrate failed.", e);
        }
    }

    /**
     * Collects the declared fields of every class from type up to Object, static and private ones
     * included, and stops when getSuperclass returns null.
     */
    private List<Field> getAllFields() {
        Class<?> currentType = type;
        List<Field> fieldList = new ArrayList<Field>();
        while (currentType != null) {
            fieldList.addAll(Arrays.asList(currentType.getDeclaredFields()));
            currentType = currentType.getSuperclass();
        }
        return fieldList;
    }

    /**
     * Creates each object with its no-argument constructor, then walks the columns by JDBC's
     * one-based index and copies only the columns whose label is a key of fieldMap.
     */
    private T getT(Map<String, Field> fieldMap) throws InstantiationException, IllegalAccessException, SQLException {
        int columnCount = metaData.getColumnCount();
        T target = type.newInstance();

        for (int i = 1; i <= columnCount; i++) {
            String columnLabel = metaData.getColumnLabel(i);
            if (fieldMap.containsKey(columnLabel)) {
                Field field = fieldMap.get(columnLabel);
                field.setAccessible(true);
                Object value = null;
                Class<?> fieldType = field.getType();
                Function<String, Object> objectFunction = functionMap.get(fieldType);
                if (objectFunction != null) {
                    value = objectFunction.apply(columnLabel);
                }
                // Field.set with null on a primitive field throws IllegalArgumentException, so a
                // primitive keeps its default when no value was read; for example, an int field
                // whose getInt threw stays 0.
                if (value != null || !fieldType.isPrimitive()) {
                    field.set(target, value);
                }
            }
        }
        return target;
    }

    /**
     * Returns the internal list itself, so removals made by getBean show up in it.
     */
    public List<T> getBeanList() {
        return beanList;
    }

    /**
     * get First Bean
     *
     * @return T
     */
    public T getBean() {
        // Each call removes and returns the first remaining row, so repeated calls give the rows
        // in the order they were read and then null.
        return CollectionUtils.isEmpty(beanList) ? null : beanList.remove(0);
    }
}
