package cn.mivolix.gdcontainer.framework.core.data.jpa;

import cn.mivolix.gdcontainer.framework.core.data.BaseEntity;

/**
 * JpaEntity use Long as id.
 */
public interface JpaEntity extends BaseEntity<Long> {

}
