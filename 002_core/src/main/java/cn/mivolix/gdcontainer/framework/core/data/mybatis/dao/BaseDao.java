package cn.mivolix.gdcontainer.framework.core.data.mybatis.dao;

import java.util.List;

import org.apache.ibatis.session.RowBounds;

/**
 * MyBatis mapper of an entity D, queried through the example (criteria) class C.
 */
public interface BaseDao<D, C, ID> {

    int insertSelective(D record);

    int updateByPrimaryKey(D record);

    int deleteByPrimaryKey(ID id);

    D selectByPrimaryKey(ID id);

    List<D> selectByExample(C example);

    List<D> selectByExampleWithRowbounds(C example, RowBounds rowBounds);

    long countByExample(C example);
}
