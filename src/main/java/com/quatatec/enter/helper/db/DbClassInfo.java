/*
 * Runtime-visible marker giving a class its table name; SqliteHelper builds fields of such a type
 * as nested entities.
 */
package com.quatatec.enter.helper.db;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DbClassInfo {
    /**
     * 表名
     *
     * @return String
     */
    String tableName();
}
