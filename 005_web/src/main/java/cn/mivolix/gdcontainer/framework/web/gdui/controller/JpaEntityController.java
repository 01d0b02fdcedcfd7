/*
 * Fixes the BaseEntityController key type to Long and the search type to a Spring Data Example of
 * E, for JPA entities.
 */
package cn.mivolix.gdcontainer.framework.web.gdui.controller;

import cn.mivolix.gdcontainer.framework.core.data.EntityService;
import cn.mivolix.gdcontainer.framework.core.data.jpa.JpaEntity;

import org.springframework.data.domain.Example;

public abstract class JpaEntityController<D extends JpaEntity, E> extends BaseEntityController<D, Long, Example<E>> {

    public JpaEntityController(EntityService<D, Long, Example<E>> baseEntityService) {
        super(baseEntityService);
    }
}
