package com.quatatec.enter.helper.db.orm;

import java.util.List;

/**
 * Description: CURD操作
 */

public interface IOrmCURD {
    /**
     * 插入实体
     *
     * @param ormParams
     */
    long insert(OrmParams ormParams);

    /**
     * 替换实体
     *
     * @param ormParams
     */
    long replace(OrmParams ormParams);

    /**
     * 更新实体
     *
     * @param ormParams
     */
    int update(OrmParams ormParams);

    /**
     * 删除实体
     *
     * @param ormParams
     */
    int delete(OrmParams ormParams);

    /**
     * 查询
     */
    <T> T query(OrmParams ormParams, Class<T> entityTypeClass);


    /**
     * 查询集合
     */
    <T> List<T> queryList(OrmParams ormParams, Class<T> entityTypeClass);

}
