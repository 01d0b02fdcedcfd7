/*
 * Base MyBatis entity contract whose generateId hook does nothing unless a subtype overrides it.
 */
package cn.mivolix.gdcontainer.framework.core.data.mybatis.bean;

import cn.mivolix.gdcontainer.framework.core.data.BaseEntity;

import java.io.Serializable;

public interface MybatisEntity<ID extends Serializable> extends BaseEntity<ID> {

    public default void generateId() {
    }

}
