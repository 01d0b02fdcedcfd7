package cn.mivolix.gdcontainer.framework.core.data.jpa;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Maps between a dto D and its stored entity E.
 */
public interface EntityMapper<D, E> {

    E toEntity(D dto);

    D toDto(E entity);

    E fromId(Long id);

    default List<D> toDto(List<E> entityList) {
        return entityList.stream().map(this::toDto).collect(Collectors.toList());
    }
}
