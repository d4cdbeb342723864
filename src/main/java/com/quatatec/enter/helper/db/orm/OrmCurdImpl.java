/*
 * Singleton adapter that turns an OrmParams bundle into calls on the shared SqliteHelper. Insert,
 * replace and update take the table name from getTableName and the column values from
 * toContentValues, and update and delete also pass the public whereClause and whereArgs. query and
 * queryList forward the selection, grouping, ordering and limit fields unchanged and hand over the
 * entity class used to map rows. No state is kept apart from the helper reference, so each call
 * stands alone.
 */
package com.quatatec.enter.helper.db.orm;

import com.quatatec.enter.helper.db.SqliteHelper;

import java.util.List;

/**
 * Description: ORM　CURD实现类
 */

public class OrmCurdImpl implements IOrmCURD {

    /**
     * Created eagerly when the class loads, so SqliteHelper.getInstance runs at that moment
     * through the private constructor.
     */
    private static OrmCurdImpl instance = new OrmCurdImpl();

    /**
     * 获取SqliteHelper对象
     */
    private SqliteHelper dbHelper;

    private OrmCurdImpl(){
        dbHelper = SqliteHelper.getInstance();
    }

    public static OrmCurdImpl getInstance(){
        return instance;
    }

    @Override
    public long insert(OrmParams ormParams) {
        return dbHelper.insert(ormParams.getTableName(), ormParams.toContentValues());
    }

    @Override
    public long replace(OrmParams ormParams) {
        return dbHelper.replace(ormParams.getTableName(), ormParams.toContentValues());
    }

    @Override
    public int update(OrmParams ormParams) {
        return dbHelper.update(ormParams.getTableName(), ormParams.toContentValues(), ormParams.whereClause, ormParams.whereArgs);
    }

    @Override
    public int delete(OrmParams ormParams) {
        // No ContentValues are built here, so any entity only serves to resolve the table name.
        return dbHelper.delete(ormParams.getTableName(), ormParams.whereClause, ormParams.whereArgs);
    }

    @Override
    public <T> T query(OrmParams ormParams, Class<T> entityTypeClass) {
        return dbHelper.queryEntity(entityTypeClass, ormParams.distinct, ormParams.getTableName(),
                ormParams.columns, ormParams.selection, ormParams.selectionArgs,
                ormParams.groupBy, ormParams.having, ormParams.orderBy, ormParams.limit);
    }

    @Override
    public <T> List<T> queryList(OrmParams ormParams, Class<T> entityTypeClass) {
        return dbHelper.queryEntityList(entityTypeClass, ormParams.distinct, ormParams.getTableName(),
                ormParams.columns, ormParams.selection, ormParams.selectionArgs,
                ormParams.groupBy, ormParams.having, ormParams.orderBy, ormParams.limit);
    }
}
