package cn.mivolix.gdcontainer.framework.core.data.mybatis.bean;

/**
 * 指定id类型为Integer
 *
 */
public interface IntegerIdMybatisEntity extends MybatisEntity<Integer>{

}
