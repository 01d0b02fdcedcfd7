/*
 * Entity whose identifier of serializable type ID can be read and set.
 */
package cn.mivolix.gdcontainer.framework.core.data;

import java.io.Serializable;

public interface BaseEntity<ID extends Serializable> {

    ID getId();

    void setId(ID id);

}
