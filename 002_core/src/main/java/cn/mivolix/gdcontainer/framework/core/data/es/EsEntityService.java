/*
 * Elasticsearch-backed EntityService whose default methods do all the work over the supplied
 * repository. Each method maps DTOs to entities on the way in and entities to DTOs on the way out
 * through entityMapperWrapper. Filtered queries take QueryBuilder instances, and the implementor
 * supplies the repository, an optional mapper and getListExample. Free-text paging routes through
 * getListExample.
 */
package cn.mivolix.gdcontainer.framework.core.data.es;

import cn.mivolix.gdcontainer.framework.core.data.BaseEntity;
import cn.mivolix.gdcontainer.framework.core.data.EntityService;
import cn.mivolix.gdcontainer.framework.core.data.jpa.EntityMapper;

import com.google.common.collect.Lists;

import java.util.List;

import org.elasticsearch.index.query.QueryBuilder;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;
import org.springframework.transaction.annotation.Transactional;

/**
 * extend EntityService<D, Long, QueryBuilder>
 * <p>
 * D says: dto
 * E says: entity
 *
 */
public interface EsEntityService<D extends BaseEntity<Long>, E> extends EntityService<D, Long, QueryBuilder> {

    ElasticsearchRepository<E, Long> repository();

    EntityMapper<D, E> entityMapper();

    /**
     * When entityMapper returns null, a cast-only mapper is used, which works only when the DTO
     * and the entity are the same object; its fromId always returns null.
     */
    default EntityMapper<D, E> entityMapperWrapper() {
        if(entityMapper() != null) {
            return entityMapper();
        }
        return new EntityMapper<D, E>() {
            @Override
            public E toEntity(D dto) {
                return (E) dto;
            }

            @Override
            public D toDto(E entity) {
                return (D) entity;
            }

            @Override
            public E fromId(Long id) {
                return null;
            }
        };
    }

    @Override
    default D save(D dto) {
        // The DTO is converted, saved, and then the entity returned by the repository is mapped
        // back, so any values the store assigns appear in the result.
        return entityMapperWrapper().toDto(repository().save(entityMapperWrapper().toEntity(dto)));
    }

    @Override
    @Transactional(readOnly = true)
    default Page<D> findAll(Pageable pageable) {
        return repository().findAll(pageable).map(e -> entityMapperWrapper().toDto(e));
    }

    @Override
    @Transactional(readOnly = true)
    default D findOne(Long id) {
        // Unlike findOne(QueryBuilder), there is no null check here, so a missing id reaches toDto
        // as null.
        return entityMapperWrapper().toDto(repository().findOne(id));
    }

    @Override
    default void delete(Long id) {
        repository().delete(id);
    }

    @Override
    @Transactional(readOnly = true)
    default List<D> findAll() {
        // The repository's Iterable is copied into a list so that the mapper's list form of toDto
        // can convert it.
        return entityMapperWrapper().toDto(Lists.newArrayList(repository().findAll()));
    }

    @Override
    @Transactional(readOnly = true)
    default D findOne(QueryBuilder example) {
        Iterable<E> entityFound = repository().search(example);
        // Only the first hit is returned; the result is null when the search gives null or no
        // hits.
        if(entityFound != null && entityFound.iterator().hasNext()) {
            return entityMapperWrapper().toDto(entityFound.iterator().next());
        }
        return null;
    }

    @Override
    @Transactional(readOnly = true)
    default Page<D> findAll(Pageable pageable, QueryBuilder example) {
        return repository().search(example, pageable).map(e -> entityMapperWrapper().toDto(e));
    }

    @Override
    default List<D> findAll(QueryBuilder example) {
        return entityMapperWrapper().toDto(Lists.newArrayList(repository().search(example)));
    }

    @Override
    default Page<D> findAll(Pageable pageable, String searchStr) {
        // A null or empty string gives the plain unfiltered page. For example, "abc" becomes
        // findAll(pageable, getListExample("abc")).
        if (searchStr == null || searchStr.isEmpty()) {
            return findAll(pageable);
        } else {
            return findAll(pageable, getListExample(searchStr));
        }
    }

    /**
     * The implementor turns the user's search text into an Elasticsearch query.
     */
    QueryBuilder getListExample(String searchStr);
}
