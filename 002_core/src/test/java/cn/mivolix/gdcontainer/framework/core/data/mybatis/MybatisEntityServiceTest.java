/*
 * Runs the MyBatis entity service against mapper XML loaded from classpath mybatis, with Note as a
 * String-id entity and NoteExample as its criteria. NoteService gives the service its mapper,
 * builds a criteria from a search string and names the criteria class, and the service fills the
 * criteria's order-by clause from a page's sort. The first test saves, updates, pages and deletes
 * notes; the second shows that id generation leaves a Long id untouched.
 */
package cn.mivolix.gdcontainer.framework.core.data.mybatis;

import static org.assertj.core.api.Assertions.assertThat;

import cn.mivolix.gdcontainer.framework.core.data.mybatis.bean.LongIdMybatisEntity;
import cn.mivolix.gdcontainer.framework.core.data.mybatis.bean.StringIdMybatisEntity;
import cn.mivolix.gdcontainer.framework.core.data.mybatis.dao.BaseDao;
import cn.mivolix.gdcontainer.framework.core.data.mybatis.dao.StringIdDao;
import cn.mivolix.gdcontainer.framework.core.data.mybatis.service.MybatisEntityService;

import org.apache.ibatis.annotations.Mapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = MybatisEntityServiceTest.App.class, properties = "mybatis.mapper-locations=classpath:mybatis/*.xml")
public class MybatisEntityServiceTest {

    @Configuration
    @EnableAutoConfiguration
    @Import(NoteService.class)
    static class App {
    }

    /**
     * The id is a String, so the service generates one on save when none is set.
     */
    public static class Note implements StringIdMybatisEntity {
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /** The criteria of a note query. */
    public static class NoteExample {
        /**
         * Set from the search string by getListExample.
         */
        private String title;
        /**
         * Filled from a page's sort, as the expected title DESC shows.
         */
        private String orderByClause;

        public String getTitle() {
            return title;
        }

        public String getOrderByClause() {
            return orderByClause;
        }

        public void setOrderByClause(String orderByClause) {
            this.orderByClause = orderByClause;
        }
    }

    /**
     * Registered as a MyBatis mapper; its SQL comes from the XML files named in the test
     * properties.
     */
    @Mapper
    public interface NoteMapper extends StringIdDao<Note, NoteExample> {
    }

    @Service
    public static class NoteService implements MybatisEntityService<Note, NoteExample, String> {
        @Autowired
        private NoteMapper noteMapper;

        public BaseDao<Note, NoteExample, String> getDao() {
            return noteMapper;
        }

        public NoteExample getListExample(String searchStr) {
            NoteExample example = new NoteExample();
            example.title = searchStr;
            return example;
        }

        public Class<NoteExample> getExampleClass() {
            return NoteExample.class;
        }
    }

    static Note note(String title) {
        Note note = new Note();
        note.setTitle(title);
        return note;
    }

    @Autowired
    private NoteService noteService;

    @Test
    public void entityServiceWorksThroughTheMapper() {
        Note b = noteService.save(note("b"));
        // A generated id is 36 characters long, the length of a UUID's text form.
        assertThat(b.getId()).hasSize(36);
        noteService.save(note("a"));
        // Saving a note that already has an id updates that row, so c keeps its id while its title
        // changes from x to c.
        Note c = noteService.save(note("x"));
        c.setTitle("c");
        noteService.save(c);
        assertThat(noteService.findOne(c.getId()).getTitle()).isEqualTo("c");
        assertThat(noteService.findAll()).hasSize(3);

        // The second order's property is not a plain column name, and the clause built from this
        // sort is just title DESC, without that order.
        PageRequest page = new PageRequest(0, 2, new Sort(new Sort.Order(Sort.Direction.DESC, "title"),
                new Sort.Order("title; drop table note")));
        assertThat(noteService.getOrderByExample(null, page).getOrderByClause()).isEqualTo("title DESC");
        // Sorted by title descending, the first page of a, b and c holds c and then b.
        Page<Note> all = noteService.findAll(page);
        assertThat(all.getTotalElements()).isEqualTo(3);
        assertThat(all.getContent()).extracting(Note::getTitle).containsExactly("c", "b");
        // An empty search string pages the same as no search string.
        assertThat(noteService.findAll(page, "")).extracting(Note::getTitle).containsExactly("c", "b");
        Page<Note> found = noteService.findAll(page, "b");
        assertThat(found.getTotalElements()).isEqualTo(1);
        assertThat(found.getContent().get(0).getId()).isEqualTo(b.getId());
        // getListExample's result also works directly as the criteria for findOne.
        assertThat(noteService.findOne(noteService.getListExample("a")).getTitle()).isEqualTo("a");

        noteService.delete(b.getId());
        assertThat(noteService.findOne(b.getId())).isNull();
    }

    @Test
    public void onlyStringIdsAreGenerated() {
        // An anonymous Long-id entity, used to show that generateId leaves its id null.
        LongIdMybatisEntity entity = new LongIdMybatisEntity() {
            private Long id;

            public Long getId() {
                return id;
            }

            public void setId(Long id) {
                this.id = id;
            }
        };
        entity.generateId();
        assertThat(entity.getId()).isNull();
    }
}
