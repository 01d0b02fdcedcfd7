/*
 * Default transactional CRUD and paging methods built on BaseService and its DAO. Save inserts or
 * updates depending on whether the id is null, and paged queries pair listPage with count over the
 * same example. Pageable sorting is turned into an order clause, which is set by reflection on an
 * example object, so implementations supply getExampleClass and getListExample.
 */
package cn.mivolix.gdcontainer.framework.core.data.mybatis.service;

import cn.mivolix.gdcontainer.framework.core.data.EntityService;
import cn.mivolix.gdcontainer.framework.core.data.mybatis.bean.MybatisEntity;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

/**
 * 抽象的Service<br>
 *
 * @param <D> Dto的类型
 * @param <C> 数据库操作的参数类型
 * @param <ID> 主键类型
 */
@Transactional
public interface MybatisEntityService<D extends MybatisEntity<ID>, C, ID extends Serializable>
        extends EntityService<D, ID, C>, BaseService<D, C, ID> {

    /**
     * A null id means a new row for createSelective, and any other id is updated. The same dto
     * instance is returned.
     */
    public default D save(D dto) {
        if (dto.getId() == null) {
            this.createSelective(dto);
        } else {
            this.update(dto);
        }
        return dto;
    }

    @Transactional(readOnly = true)
    public default Page<D> findAll(Pageable pageable) {
        // Spring page numbers start at zero, so page 0 is passed to listPage as 1, and the total
        // comes from count over all rows.
        return new PageImpl<>(
                listPage(pageable.getPageNumber() + 1, pageable.getPageSize(),
                        getOrderByExample(null, pageable)),
                pageable, count(null));
    }

    @Transactional(readOnly = true)
    public default D findOne(ID id) {
        return getDao().selectByPrimaryKey(id);
    }

    public default void delete(ID id) {
        getDao().deleteByPrimaryKey(id);
    }

    @Transactional(readOnly = true)
    public default List<D> findAll() {
        return listBy(null);
    }

    public default D findOne(C example) {
        return getBy(example);
    }

    @Transactional(readOnly = true)
    public default Page<D> findAll(Pageable pageable, C example) {
        return new PageImpl<>(listPage(pageable.getPageNumber() + 1,
                pageable.getPageSize(),
                getOrderByExample(example, pageable)),
                pageable, count(example));
    }

    @Transactional(readOnly = true)
    public default List<D> findAll(C example) {
        return listBy(example);
    }

    @Transactional(readOnly = true)
    public default Page<D> findAll(Pageable pageable, String searchStr) {
        // A null or empty search string falls back to the unfiltered paged query.
        if (searchStr == null || searchStr.isEmpty()) {
            return findAll(pageable);
        }
        // The order clause is set here and set again inside findAll(pageable, example).
        return findAll(pageable, getOrderByExample(
                getListExample(searchStr), pageable));
    }

    /**
     * 构建list时输入的example
     *
     * @return
     */
    public C getListExample(String searchStr);

    /**
     * With no sort the example comes back unchanged. Otherwise a null example is replaced by a new
     * instance from the no-arg constructor of getExampleClass. A null class yields null, and a
     * failed construction yields the null example, both without ordering.
     */
    public default C getOrderByExample(C example, Pageable pageable) {
        if (pageable.getSort() == null) {
            return example;
        } else {
            if (example == null) {
                Class<C> exampleClass = getExampleClass();
                if (exampleClass == null) {
                    return null;
                }
                try {
                    example = exampleClass.getConstructor().newInstance();
                } catch (Exception e) {
                    return example;
                }
            }
        }
        Method orderMethod;
        try {
            // Examples without a public setOrderByClause(String) are returned as given, with no
            // ordering.
            orderMethod = example.getClass().getMethod("setOrderByClause",
                    String.class);
        } catch (NoSuchMethodException | SecurityException e) {
            return example;
        }
        // Orders name ASC and age DESC give "name ASC,age DESC", and an order on "a;b" is dropped.
        // Reflection failures are ignored, leaving the example without a clause.
        try {
            // 排序字段直接拼入SQL，只接受标识符形式的字段名
            orderMethod.invoke(example,
                    StreamSupport
                            .stream(pageable.getSort().spliterator(), false)
                            .filter(order -> order.getProperty() != null
                                    && order.getProperty().matches("[A-Za-z0-9_.]+"))
                            .map(order -> {
                                return order.getProperty() + " "
                                        + order.getDirection().name();
                            }).collect(Collectors.joining(",")));
        } catch (Exception ignore) {

        }
        return example;
    }

    public Class<C> getExampleClass();

}
