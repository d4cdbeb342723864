/*
 * Runtime-retained field annotation that JsonUtils reads by reflection to map JSON keys onto
 * fields.
 */
package com.quatatec.enter.Utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the JSON key that JsonUtils reads into a field.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonColunm {
    String name();
}
