package com.quatatec.enter.helper.db;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime because SqliteHelper reads it by reflection. Column and alias names are
 * lowercased and trimmed before lookup. A columnLength above zero truncates the text read, and
 * defaultValue replaces SQL NULL only when it is non-empty.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DbFieldInfo {
    /**
     * 是否为关键字
     *
     * @return boolean
     */
    boolean isPrimaryKey() default false;

    /**
     * 列名
     *
     * @return String
     */
    String columnName();

    /**
     * 字段长度
     *
     * @return int
     */
    int columnLength() default 0;

    /**
     * 字段别名(用于对应旧版的字段为相同含义但名称不同的情况)
     *
     * @return String[]
     */
    String[] aliasNames() default {};

    /**
     * 默认值
     *
     * @return String
     */
    String defaultValue() default "";

    /**
     * 注释
     *
     * @return String
     */
    String comment() default "";
}
