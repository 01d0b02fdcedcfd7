/*
 * DAO contract that fixes the key type to String for String-keyed entities.
 */
package cn.mivolix.gdcontainer.framework.core.data.mybatis.dao;

import cn.mivolix.gdcontainer.framework.core.data.mybatis.bean.StringIdMybatisEntity;

public interface StringIdDao<D extends StringIdMybatisEntity, C>
        extends BaseDao<D, C, String> {
}
