/*
 * Backs the book controller with the repository and builds the filter for list searches. Books
 * serve as their own transfer objects, so no entity mapper is supplied.
 */
package cn.mivolix.gdcontainer.example;

import cn.mivolix.gdcontainer.framework.core.data.jpa.EntityMapper;
import cn.mivolix.gdcontainer.framework.core.data.jpa.JpaEntityService;

import org.springframework.data.domain.Example;
import org.springframework.data.domain.ExampleMatcher;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Service;

/**
 * 图书服务：实体即dto，无需映射
 */
@Service
public class BookService implements JpaEntityService<Book, Book> {

    private final BookRepository bookRepository;

    public BookService(BookRepository bookRepository) {
        this.bookRepository = bookRepository;
    }

    @Override
    public JpaRepository<Book, Long> repository() {
        return bookRepository;
    }

    @Override
    public EntityMapper<Book, Book> entityMapper() {
        return null;
    }

    /**
     * 书名包含查询字符串
     */
    @Override
    public Example<Book> getListExample(String searchStr) {
        Book probe = new Book();
        probe.setName(searchStr);
        // Example: searchStr "war" matches every name containing "war", case-sensitively; the
        // probe's other fields stay null, which the default matcher ignores, so a null searchStr
        // matches all books.
        return Example.of(probe, ExampleMatcher.matching()
                .withMatcher("name", ExampleMatcher.GenericPropertyMatchers.contains()));
    }
}
