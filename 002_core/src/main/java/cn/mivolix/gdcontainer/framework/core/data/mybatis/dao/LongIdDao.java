/*
 * DAO contract fixing the key type to Long for Long-keyed entities.
 */
package cn.mivolix.gdcontainer.framework.core.data.mybatis.dao;

import cn.mivolix.gdcontainer.framework.core.data.mybatis.bean.LongIdMybatisEntity;

public interface LongIdDao<D extends LongIdMybatisEntity, C>
        extends BaseDao<D, C, Long> {

}
