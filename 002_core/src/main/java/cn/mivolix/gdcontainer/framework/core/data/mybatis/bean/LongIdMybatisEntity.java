package cn.mivolix.gdcontainer.framework.core.data.mybatis.bean;

/**
 * 指定id类型为Long
 *
 */
public interface LongIdMybatisEntity extends MybatisEntity<Long>{

}
