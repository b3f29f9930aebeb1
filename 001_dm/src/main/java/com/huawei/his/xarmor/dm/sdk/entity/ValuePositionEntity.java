/*
 * Carries one masked value with its original form, a cut form, the masked form, a numeric score,
 * two position strings and an operation type. Everything is a plain String except the double
 * score. Instances are built through the nested builder, whose chained setters collect values that
 * build() passes to the package-private constructor. Lombok @Data supplies accessors, equals,
 * hashCode and toString on the built object.
 */
package com.huawei.his.xarmor.dm.sdk.entity;

import lombok.Builder;
import lombok.Data;

/**
 * 脱敏数据 脱敏前字符串的{行号}^{位置} 映射
 */
@Data
@Builder
public class ValuePositionEntity {

    private String position;

    private String value;

    private String cutValue;

    private String maskValue;

    /**
     * A primitive double, so it is 0.0 whenever the builder never sets it, never null.
     */
    private double shannonValue;

    private String linePosition;

    private String opType;

    /**
     * Package-private, so code outside this package must go through builder().
     */
    ValuePositionEntity(String position, String value, String cutValue, String maskValue, double shannonValue, String linePosition, String opType) {
        this.position = position;
        this.value = value;
        this.cutValue = cutValue;
        this.maskValue = maskValue;
        this.shannonValue = shannonValue;
        this.linePosition = linePosition;
        this.opType = opType;
    }

    public static ValuePositionEntityBuilder builder() {
        return new ValuePositionEntityBuilder();
    }

    /**
     * Each builder starts with null strings and 0.0 for shannonValue, and build() can be called
     * repeatedly to produce equal but separate objects.
     */
    public static class ValuePositionEntityBuilder {
        private String position;
        private String value;
        private String cutValue;
        private String maskValue;
        private double shannonValue;
        private String linePosition;
        private String opType;

        ValuePositionEntityBuilder() {
        }

        public ValuePositionEntityBuilder position(String position) {
            this.position = position;
            return this;
        }

        public ValuePositionEntityBuilder value(String value) {
            this.value = value;
            return this;
        }

        public ValuePositionEntityBuilder cutValue(String cutValue) {
            this.cutValue = cutValue;
            return this;
        }

        public ValuePositionEntityBuilder maskValue(String maskValue) {
            this.maskValue = maskValue;
            return this;
        }

        public ValuePositionEntityBuilder shannonValue(double shannonValue) {
            this.shannonValue = shannonValue;
            return this;
        }

        public ValuePositionEntityBuilder linePosition(String linePosition) {
            this.linePosition = linePosition;
            return this;
        }

        public ValuePositionEntityBuilder opType(String opType) {
            this.opType = opType;
            return this;
        }

        /**
         * The argument order must match the constructor. Four adjacent String parameters mean a
         * swap would compile but put values into the wrong fields.
         */
        public ValuePositionEntity build() {
            return new ValuePositionEntity(position, value, cutValue, maskValue, shannonValue, linePosition, opType);
        }

        /**
         * Describes the pending builder state, not a built entity, and prints value and maskValue
         * side by side.
         */
        @Override
        public String toString() {
            return "ValuePositionEntity.ValuePositionEntityBuilder(position=" + this.position + ", value=" + this.value + ", cutValue=" + this.cutValue + ", maskValue=" + this.maskValue + ", shannonValue=" + this.shannonValue + ", linePosition=" + this.linePosition + ", opType=" + this.opType + ")";
        }
    }

}
