/*
 * Adds Excel export and import to the CRUD endpoints of BaseEntityController, for entities that
 * are also EasyExcel row models. Export loads every matching row through fetchData and streams it
 * as data.xlsx. Import parses an uploaded xlsx and passes each row to the listener that the
 * subclass supplies through getAnalysisEventListener. Both use getEntityClass, so the sheet layout
 * follows the entity's column annotations.
 */
package cn.mivolix.gdcontainer.framework.web.gdui.controller.excel;

import cn.mivolix.gdcontainer.framework.core.data.EntityService;
import cn.mivolix.gdcontainer.framework.web.gdui.bean.BaseGduiDTO;
import cn.mivolix.gdcontainer.framework.web.gdui.controller.BaseEntityController;

import com.alibaba.excel.ExcelReader;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.event.AnalysisEventListener;
import com.alibaba.excel.metadata.Sheet;
import com.alibaba.excel.support.ExcelTypeEnum;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;

/**
 * 基于Excel的实体Controller
 *
 */
public abstract class ExcelEntityController<D extends ExcelEntity<ID>, ID extends Serializable, E> extends BaseEntityController<D, ID, E> {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    public ExcelEntityController(EntityService<D, ID, E> baseEntityService) {
        super(baseEntityService);
    }

    private Class<D> getEntityClass() {
        // Reads D from the generic superclass of the runtime class. This only works when the
        // concrete controller directly extends ExcelEntityController with real type arguments.
        // Otherwise the superclass yields a type variable or is not parameterized, and a cast
        // fails.
        return (Class<D>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    @ApiOperation("导出数据")
    @RequestMapping(value = "/export", method = RequestMethod.GET)
    public void exportData(@RequestParam(required = false) @ApiParam("查询条件") String searchStr,
                           @RequestParam(defaultValue = "asc") @ApiParam(value = "升降序", defaultValue = "asc") String orderType,
                           @RequestParam(defaultValue = "id") @ApiParam(value = "排序列", defaultValue = "id") String orderColumn,
                           HttpServletResponse response) {
        ServletOutputStream outputStream = null;
        try {
            // The stream is obtained before any header is set; if that fails, the method returns
            // without writing anything.
            outputStream = response.getOutputStream();
        } catch (IOException e) {
            logger.warn("导出数据失败", e);
            return;
        }
        response.setContentType(MediaType.APPLICATION_OCTET_STREAM.toString());
        // Content type and attachment name are set before the writer touches the stream, while the
        // response can still take headers.
        response.setHeader("Content-Disposition", "attachment;filename=data.xlsx");
        ExcelWriter writer = new ExcelWriter(outputStream, ExcelTypeEnum.XLSX);
        // Writes sheet 1 with one header row, taking its columns from the entity class.
        writer.write(fetchData(searchStr, orderType, orderColumn), new Sheet(1, 1, getEntityClass()));
        // finish completes the workbook and writes it to the response; until then the download is
        // not a complete xlsx.
        writer.finish();
    }

    @ApiOperation("导入数据")
    @RequestMapping(value = "/import", method = RequestMethod.POST)
    public BaseGduiDTO<D> importData(MultipartFile file) {
        InputStream inputStream = null;
        try {
            inputStream = file.getInputStream();
        } catch (IOException e) {
            logger.warn("导入数据失败", e);
            return BaseGduiDTO.error("导入数据失败");
        }
        ExcelReader excelReader = new ExcelReader(inputStream, ExcelTypeEnum.XLSX, getAnalysisEventListener());
        // Rows reach the listener as they are parsed. This method returns ok whatever the listener
        // does with them, so saving the rows is the listener's job.
        excelReader.read(new Sheet(1, 1, getEntityClass()));
        return BaseGduiDTO.ok();
    }

    protected List<D> fetchData(String searchStr, String orderType, String orderColumn) {
        // Page 0 with Integer.MAX_VALUE rows fetches every match in a single page, sorted the same
        // way as list.
        Page<D> pageData = getBaseEntityService().findAll(new PageRequest(0, Integer.MAX_VALUE,
                "asc".equals(orderType) ? Sort.Direction.ASC : Sort.Direction.DESC, orderColumn), searchStr);
        return pageData.getContent();
    }

    /**
     * Called once for each import request, so whether state is shared between imports depends on
     * what the subclass returns.
     */
    public abstract AnalysisEventListener<D> getAnalysisEventListener();
}
