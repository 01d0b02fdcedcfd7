/*
 * Supplies shared CRUD endpoints for a gdui front end: edit, list, delete and detail. Each one
 * passes straight through to the EntityService that the subclass hands to the constructor. D is
 * the entity type, ID its key and E the service's search type. Results are wrapped in BaseGduiDTO,
 * or in GduiTableDTO for the paged list.
 */
package cn.mivolix.gdcontainer.framework.web.gdui.controller;

import cn.mivolix.gdcontainer.framework.core.data.BaseEntity;
import cn.mivolix.gdcontainer.framework.core.data.EntityService;
import cn.mivolix.gdcontainer.framework.web.gdui.bean.BaseGduiDTO;
import cn.mivolix.gdcontainer.framework.web.gdui.bean.GduiTableDTO;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.Serializable;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 前台数据库实体操作控制器
 */
public abstract class BaseEntityController<D extends BaseEntity<ID>, ID extends Serializable, E> {

    /**
     * Set once by the subclass and shared by every endpoint; subclasses reach it through
     * getBaseEntityService.
     */
    private final EntityService<D, ID, E> baseEntityService;

    public BaseEntityController(EntityService<D, ID, E> baseEntityService) {
        this.baseEntityService = baseEntityService;
    }

    @ApiOperation("新增或编辑,id空字符串或不存在执行插入")
    @RequestMapping(value = "/edit", method = RequestMethod.POST)
    public BaseGduiDTO<D> edit(D dto) {
        // The entity returned by the service's save is sent back, wrapped as ok.
        return BaseGduiDTO.ok(baseEntityService.save(dto));
    }

    @ApiOperation("列表查询")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public GduiTableDTO<D> list(@RequestParam(required = false) @ApiParam("查询条件") String searchStr,
                                @RequestParam(defaultValue = "asc") @ApiParam(value = "升降序", defaultValue = "asc") String orderType,
                                @RequestParam(defaultValue = "id") @ApiParam(value = "排序列", defaultValue = "id") String orderColumn,
                                @RequestParam(defaultValue = "0") @ApiParam(value = "起始行数", defaultValue = "0") int start,
                                @RequestParam(defaultValue = "10") @ApiParam(value = "每页行数", defaultValue = "10") int length) {
        // Converts the row offset to a page index by integer division: start 25 with length 10
        // reads page 2 (rows 20 to 29). Offsets between page edges round down, and length 0
        // throws. Only the exact string asc sorts ascending; any other value sorts descending.
        Page<D> pageData = baseEntityService.findAll(new PageRequest(start / length, length,
                "asc".equals(orderType) ? Sort.Direction.ASC : Sort.Direction.DESC, orderColumn), searchStr);
        // rows carries only the current page, while total counts every match for the search.
        return new GduiTableDTO<D>().setRows(pageData.getContent()).setTotal(pageData.getTotalElements());
    }

    @ApiOperation("删除")
    @RequestMapping(value = "/delete", method = RequestMethod.POST)
    public BaseGduiDTO<D> delete(ID id) {
        baseEntityService.delete(id);
        // Returns ok with no data once the service call completes without throwing.
        return BaseGduiDTO.ok();
    }

    @ApiOperation("详情")
    @RequestMapping(value = "/detail", method = RequestMethod.GET)
    public BaseGduiDTO<D> detail(ID id) {
        // Wraps whatever findOne returns, including a missing entity, as ok.
        return BaseGduiDTO.ok(baseEntityService.findOne(id));
    }

    public EntityService<D, ID, E> getBaseEntityService() {
        return baseEntityService;
    }
}
