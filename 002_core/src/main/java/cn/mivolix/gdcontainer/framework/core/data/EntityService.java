/*
 * Generic CRUD and query contract over DTOs of type D keyed by ID. E is the query type that the
 * example-based findOne and findAll overloads accept.
 */
package cn.mivolix.gdcontainer.framework.core.data;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface EntityService<D extends BaseEntity<ID>, ID extends Serializable, E> {

    D save(D dto);

    Page<D> findAll(Pageable pageable);

    D findOne(ID id);

    void delete(ID id);

    List<D> findAll();

    D findOne(E example);

    Page<D> findAll(Pageable pageable, E example);

    List<D> findAll(E example);

    Page<D> findAll(Pageable pageable, String searchStr);
}
