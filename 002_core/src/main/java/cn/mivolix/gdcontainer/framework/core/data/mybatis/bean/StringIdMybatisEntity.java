/*
 * String-keyed entity whose generateId overwrites the id with a fresh random UUID string.
 */
package cn.mivolix.gdcontainer.framework.core.data.mybatis.bean;

import java.util.UUID;

/**
 * 指定id类型为string，自动生成id
 *
 */
public interface StringIdMybatisEntity extends MybatisEntity<String> {

    public default void generateId() {
        setId(UUID.randomUUID().toString());
    }

}
