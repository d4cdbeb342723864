/*
 * Parameter bundle for one ORM operation: it names the target table and carries the column,
 * selection and where settings that OrmCurdImpl forwards to SqliteHelper. One of three
 * constructors fixes where the table comes from: an explicit name, an annotated class, or an
 * annotated entity instance. getTableName resolves the name lazily from the DbClassInfo
 * annotation. toContentValues reflects over the entity's DbFieldInfo fields to build the column
 * map used by insert, replace and update. Callers set the remaining public fields directly before
 * the call.
 */
package com.quatatec.enter.helper.db.orm;

import android.content.ContentValues;

import com.quatatec.enter.helper.db.DbClassInfo;
import com.quatatec.enter.helper.db.DbFieldInfo;
import com.quatatec.enter.helper.db.SqliteHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Description: 参数bean
 */

public class OrmParams {
    /**
     * 实体类
     */
    private Object entity;
    private Class<?> tableClass;
    public String tableName;

    public boolean distinct;
    public String[] columns;
    public String selection;
    public String[] selectionArgs;
    public String groupBy;
    public String having;
    public String orderBy;
    public String limit;
    public String whereClause;
    public String[] whereArgs;

    /**
     * Column names, as given by DbFieldInfo.columnName, to leave out of the map built by
     * toContentValues; null means nothing is excluded.
     */
    public String[] excludedColumns;

    public OrmParams(String tableName) {
        if (tableName == null) {
            throw new IllegalArgumentException("Param: tableName could not be none");
        }
        this.tableName = tableName;
    }

    public OrmParams(Class<?> tableNameClass) {
        if (tableNameClass == null) {
            throw new IllegalArgumentException("Param: tableNameClass could not be none");
        }
        this.tableClass = tableNameClass;

    }

    public OrmParams(Object contentValueEntity){
        if (contentValueEntity == null) {
            throw new IllegalArgumentException("Param: contentValueEntity could not be none");
        }
        this.entity = contentValueEntity;
    }


    /**
     * Resolves the name once and caches it in tableName. The explicit name wins; otherwise the
     * DbClassInfo annotation is read from tableClass, then from the entity's class, then from
     * OrmParams itself. A missing annotation throws IllegalArgumentException.
     */
    public String getTableName() {
        if (tableName == null) {
            Class<?> clazz = null;
            if (tableClass != null) {
                clazz = tableClass;
            } else if (entity != null) {
                clazz = entity.getClass();
            } else {
                clazz = this.getClass();
            }
            DbClassInfo tableInfo = clazz.getAnnotation(DbClassInfo.class);
            if (tableInfo == null) {
                throw new IllegalArgumentException("Class：" + clazz.getSimpleName() + " not found TABLENAME， please set [DbClassInfo] annotation 。" );
            } else {
                tableName = tableInfo.tableName();
            }
        }
        return tableName;
    }


    /**
     * When the name or class constructor was used, entity is null; buildContentValues then hits an
     * exception inside its try block, prints it and returns an empty ContentValues.
     */
    public ContentValues toContentValues() {
        return buildContentValues(entity, excludedColumns);
    }


    /**
     * Only the entity class's own declared fields are scanned, not inherited ones. A field is
     * written when it has DbFieldInfo, a type accepted by SqliteHelper.isSupportedType, a non-null
     * value that is not a Boolean, and a column name not in excludedColumns. Every value is stored
     * as its toString. Any reflection failure is printed, and the values gathered up to that point
     * are returned.
     */
    public static ContentValues buildContentValues(Object entity, String[] excludedColumns) {
        ContentValues values = new ContentValues();
        try {
            fields:
            for (Field field : entity.getClass().getDeclaredFields()) {
                if (!Modifier.isPublic(field.getModifiers())) {
                    // Lets the field.get calls below read non-public fields.
                    field.setAccessible(true);
                }
                DbFieldInfo dbField = field.getAnnotation(DbFieldInfo.class);
                if (dbField == null) {
                    continue;
                }

                if (!SqliteHelper.isSupportedType(field.getType())) {
                    continue;
                }

                Object objVal = field.get(entity);
                if (objVal != null) {
                    if (objVal instanceof Boolean) {
                        continue;
                    }
                } else {
                    continue;
                }
                // The labeled continue moves on to the next field, not only out of the inner loop.
                if (excludedColumns != null) {
                    for (String col : excludedColumns) {
                        if (dbField.columnName().equals(col)) {
                            // skip excluded columns
                            continue fields;
                        }
                    }
                }
                values.put(dbField.columnName(), field.get(entity)
                        .toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }
}
