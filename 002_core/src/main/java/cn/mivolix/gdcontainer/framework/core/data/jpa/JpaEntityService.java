/*
 * JPA-backed EntityService whose default methods run over the supplied JpaRepository. Each method
 * converts between DTOs and entities through entityMapperWrapper. Filtered lookups use Spring Data
 * query-by-example, with Example<E> as the query type. The implementor supplies the repository, an
 * optional mapper and getListExample. Finders are marked read-only, while save and delete take no
 * method annotation and rely on the interface-level @Transactional.
 */
package cn.mivolix.gdcontainer.framework.core.data.jpa;

import cn.mivolix.gdcontainer.framework.core.data.EntityService;

import java.util.List;

import org.springframework.data.domain.Example;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.transaction.annotation.Transactional;

/**
 * extend EntityService<D, Long, Example<E>>
 * <p>
 * D says: dto
 * E says: entity
 *
 */
@Transactional
public interface JpaEntityService<D extends JpaEntity, E> extends EntityService<D, Long, Example<E>> {

    JpaRepository<E, Long> repository();

    EntityMapper<D, E> entityMapper();

    /**
     * When entityMapper returns null, a cast-only mapper is used, which assumes the DTO and the
     * entity are the same object; its fromId always returns null.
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
        // The DTO is converted to an entity and saved, and the returned entity is mapped back, so
        // values such as a generated id appear in the result.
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
        // The repository result goes straight to toDto, so a missing id reaches the mapper as
        // null.
        return entityMapperWrapper().toDto(repository().findOne(id));
    }

    @Override
    default void delete(Long id) {
        repository().delete(id);
    }

    @Override
    @Transactional(readOnly = true)
    default List<D> findAll() {
        // JpaRepository.findAll already returns a List, so no copying is needed before the list
        // conversion.
        return entityMapperWrapper().toDto(repository().findAll());
    }

    @Override
    @Transactional(readOnly = true)
    default D findOne(Example<E> example){
        E entityFound = repository().findOne(example);
        // When nothing matches the example, the result is null without calling the mapper.
        if(entityFound == null) {
            return null;
        }
        return entityMapperWrapper().toDto(entityFound);
    }

    @Override
    @Transactional(readOnly = true)
    default Page<D> findAll(Pageable pageable, Example<E> example) {
        return repository().findAll(example, pageable).map(e -> entityMapperWrapper().toDto(e));
    }

    @Override
    @Transactional(readOnly = true)
    default List<D> findAll(Example<E> example) {
        return entityMapperWrapper().toDto(repository().findAll(example));
    }

    @Override
    @Transactional(readOnly = true)
    default Page<D> findAll(Pageable pageable, String searchStr) {
        // A null or empty string gives the unfiltered page. Any other text is turned by
        // getListExample into an Example that filters the page.
        if (searchStr == null || searchStr.isEmpty()) {
            return findAll(pageable);
        } else {
            return findAll(pageable, getListExample(searchStr));
        }
    }

    /**
     * The implementor builds the query-by-example probe from the user's search text.
     */
    Example<E> getListExample(String searchStr);
}
