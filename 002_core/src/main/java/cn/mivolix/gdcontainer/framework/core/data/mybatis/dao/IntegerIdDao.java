/*
 * DAO contract that fixes the key type to Integer for Integer-keyed entities.
 */
package cn.mivolix.gdcontainer.framework.core.data.mybatis.dao;

import cn.mivolix.gdcontainer.framework.core.data.mybatis.bean.IntegerIdMybatisEntity;

public interface IntegerIdDao<D extends IntegerIdMybatisEntity, C>
        extends BaseDao<D, C, Integer> {

}
