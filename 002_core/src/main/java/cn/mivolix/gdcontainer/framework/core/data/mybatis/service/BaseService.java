package cn.mivolix.gdcontainer.framework.core.data.mybatis.service;

import cn.mivolix.gdcontainer.framework.core.data.mybatis.bean.MybatisEntity;
import cn.mivolix.gdcontainer.framework.core.data.mybatis.dao.BaseDao;

import java.io.Serializable;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

/**
 * 基于BaseDao的基础操作
 *
 * @param <D> Dto的类型
 * @param <C> 数据库操作的参数类型
 * @param <ID> 主键类型
 */
public interface BaseService<D extends MybatisEntity<ID>, C, ID extends Serializable> {

    BaseDao<D, C, ID> getDao();

    /**
     * The id is generated before insert; only String ids get one.
     */
    public default int createSelective(D dto) {
        dto.generateId();
        return getDao().insertSelective(dto);
    }

    public default int update(D dto) {
        return getDao().updateByPrimaryKey(dto);
    }

    /**
     * pageNum starts at 1.
     */
    public default List<D> listPage(int pageNum, int pageSize, C example) {
        return getDao().selectByExampleWithRowbounds(example, new RowBounds((pageNum - 1) * pageSize, pageSize));
    }

    public default long count(C example) {
        return getDao().countByExample(example);
    }

    public default List<D> listBy(C example) {
        return getDao().selectByExample(example);
    }

    /**
     * The first match, or null.
     */
    public default D getBy(C example) {
        List<D> list = listBy(example);
        return list.isEmpty() ? null : list.get(0);
    }
}
