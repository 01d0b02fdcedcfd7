/*
 * Exposes book endpoints under /api/books by extending the framework's Excel entity controller
 * with the book service, and supplies the listener used when a spreadsheet is imported. EasyExcel
 * hands each parsed row to the listener, which saves it through the service right away, and one
 * log line follows once the whole sheet has been read.
 */
package cn.mivolix.gdcontainer.example;

import cn.mivolix.gdcontainer.framework.web.gdui.controller.excel.ExcelEntityController;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Example;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 图书的增删改查及Excel导入导出
 */
@RestController
@RequestMapping("/api/books")
public class BookController extends ExcelEntityController<Book, Long, Example<Book>> {
    private static final Logger logger = LoggerFactory.getLogger(BookController.class);

    private final BookService bookService;

    /**
     * The service goes to the parent and is also kept here because the import listener needs it to
     * save rows.
     */
    public BookController(BookService bookService) {
        super(bookService);
        this.bookService = bookService;
    }

    /**
     * 导入的每一行都保存
     */
    @Override
    public AnalysisEventListener<Book> getAnalysisEventListener() {
        return new AnalysisEventListener<Book>() {
            @Override
            public void invoke(Book book, AnalysisContext context) {
                bookService.save(book);
            }

            @Override
            public void doAfterAllAnalysed(AnalysisContext context) {
                logger.info("Import finished");
            }
        };
    }
}
