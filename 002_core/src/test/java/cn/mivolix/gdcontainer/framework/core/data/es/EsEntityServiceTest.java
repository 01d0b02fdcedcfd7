/*
 * Runs the Elasticsearch-backed entity service against an index kept under target/es, with the
 * message queue auto-configuration excluded so that no broker is needed. The App configuration
 * wires a nested document type, its repository and a service in which each document serves as both
 * dto and entity. The single test saves three documents, reads them by id, by match query and page
 * by page, and deletes one. getListExample turns the search string given to the paged findAll into
 * a name match query.
 */
package cn.mivolix.gdcontainer.framework.core.data.es;

import static org.assertj.core.api.Assertions.assertThat;

import cn.mivolix.gdcontainer.framework.core.data.BaseEntity;
import cn.mivolix.gdcontainer.framework.core.data.jpa.EntityMapper;

import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.data.annotation.Id;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;
import org.springframework.data.elasticsearch.repository.config.EnableElasticsearchRepositories;
import org.springframework.stereotype.Service;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = EsEntityServiceTest.App.class, properties = {
        "spring.autoconfigure.exclude=cn.mivolix.gdcontainer.framework.message.autoconfig.MqConfiguration",
        "spring.data.elasticsearch.properties.path.home=target/es" })
public class EsEntityServiceTest {

    // Nested repository scanning lets DocRepository, declared inside this test class, become a
    // bean.
    @Configuration
    @EnableAutoConfiguration
    @EnableElasticsearchRepositories(considerNestedRepositories = true)
    @Import(DocService.class)
    static class App {
    }

    // Stored in the docs index; id is the document id that findOne and delete take.
    @Document(indexName = "docs")
    public static class Doc implements BaseEntity<Long> {
        @Id
        private Long id;
        private String name;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public interface DocRepository extends ElasticsearchRepository<Doc, Long> {
    }

    @Service
    public static class DocService implements EsEntityService<Doc, Doc> {
        @Autowired
        private DocRepository repository;

        public ElasticsearchRepository<Doc, Long> repository() {
            return repository;
        }

        /**
         * No mapper is supplied, since Doc is both the dto and the entity type here.
         */
        public EntityMapper<Doc, Doc> entityMapper() {
            return null;
        }

        /**
         * Turns a search string into a match query on name, so apple matches both apple pie and
         * apple juice.
         */
        public QueryBuilder getListExample(String searchStr) {
            return QueryBuilders.matchQuery("name", searchStr);
        }
    }

    static Doc doc(long id, String name) {
        Doc doc = new Doc();
        doc.setId(id);
        doc.setName(name);
        return doc;
    }

    @Autowired
    private DocService docService;

    @Test
    public void entityServiceSearchesTheIndex() {
        docService.save(doc(1, "apple pie"));
        docService.save(doc(2, "banana"));
        // save returns the stored document, whose id is the one set here, 3.
        assertThat(docService.save(doc(3, "apple juice")).getId()).isEqualTo(3L);

        assertThat(docService.findOne(2L).getName()).isEqualTo("banana");
        assertThat(docService.findAll()).hasSize(3);
        assertThat(docService.findOne(QueryBuilders.matchQuery("name", "banana")).getId()).isEqualTo(2L);
        // A query with no hit gives null rather than an exception.
        assertThat(docService.findOne(QueryBuilders.matchQuery("name", "cherry"))).isNull();
        assertThat(docService.findAll(QueryBuilders.matchQuery("name", "apple"))).hasSize(2);

        // Page 0 of size 2, sorted by id descending, so of three documents the first page holds
        // ids 3 and 2.
        PageRequest page = new PageRequest(0, 2, Sort.Direction.DESC, "id");
        // With an empty search string the page still totals all three documents.
        Page<Doc> all = docService.findAll(page, "");
        assertThat(all.getTotalElements()).isEqualTo(3);
        assertThat(all.getContent()).extracting(Doc::getId).containsExactly(3L, 2L);
        // Only apple pie (1) and apple juice (3) match; the total counts both, and the descending
        // sort puts 3 before 1.
        Page<Doc> apples = docService.findAll(page, "apple");
        assertThat(apples.getTotalElements()).isEqualTo(2);
        assertThat(apples.getContent()).extracting(Doc::getId).containsExactly(3L, 1L);

        // After delete, findOne with the same id returns null.
        docService.delete(1L);
        assertThat(docService.findOne(1L)).isNull();
    }
}
