/*
 * Starts a full Spring Boot app on a random port around a Book JPA entity and its Excel-capable
 * REST controller. A local HTTP server answers the uaa service's paths. The tests drive file
 * storage and expiry, UAA registration and client calls, entity CRUD with Excel export and import,
 * tree and metrics output, and token-based user lookup. The static initializer must start that
 * server and publish its port before the context is built. The server and the import listener
 * record what they receive in POSTED and IMPORTED, which the tests read.
 */
package cn.mivolix.gdcontainer.framework.web;

import static org.assertj.core.api.Assertions.assertThat;

import cn.mivolix.gdcontainer.framework.core.data.jpa.EntityMapper;
import cn.mivolix.gdcontainer.framework.core.data.jpa.JpaEntity;
import cn.mivolix.gdcontainer.framework.core.data.jpa.JpaEntityService;
import cn.mivolix.gdcontainer.framework.web.fs.task.ExpiryPoliciesTask;
import cn.mivolix.gdcontainer.framework.web.gdui.bean.GduiTreeDTO;
import cn.mivolix.gdcontainer.framework.web.gdui.bean.GduiTreeNode;
import cn.mivolix.gdcontainer.framework.web.gdui.controller.excel.ExcelEntity;
import cn.mivolix.gdcontainer.framework.web.gdui.controller.excel.ExcelEntityController;
import cn.mivolix.gdcontainer.framework.web.registry.UaaService;
import cn.mivolix.gdcontainer.framework.web.utils.SecurityUtils;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.data.domain.Example;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * Stored files go under target/fs/test with a three-day expiry, and registry scheduling lets the
 * app post its registration by itself. Excluding MqConfiguration keeps the message
 * autoconfiguration out of the context.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = WebTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.application.name=books", "gdc.micro.fs.enable=true", "gdc.micro.fs.rootPath=target/fs",
        "gdc.micro.fs.folderName=test", "gdc.micro.fs.expiredDays=3", "gdc.micro.registry.enableScheduling=true",
        "spring.autoconfigure.exclude=cn.mivolix.gdcontainer.framework.message.autoconfig.MqConfiguration" })
public class WebTest {
    // Request path to body for each registry post the local uaa server receives; concurrent
    // because the handler thread writes while the test thread polls.
    static final Map<String, String> POSTED = new ConcurrentHashMap<>();
    // Books handed to the import listener, appended on the request thread and read by the test.
    static final List<Book> IMPORTED = new CopyOnWriteArrayList<>();

    static {
        // stands for the "uaa" service: records what is posted, answers departments by the request
        try {
            // Port 0 lets the system pick a free port, exposed as uaa.ribbon.listOfServers so
            // calls to the uaa service reach this server; the property must exist before the
            // context reads it.
            HttpServer uaa = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            uaa.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                String query = exchange.getRequestURI().getQuery();
                String body = new String(org.springframework.util.StreamUtils.copyToByteArray(exchange.getRequestBody()),
                        StandardCharsets.UTF_8);
                // Registry posts are recorded and their body is echoed back. /user/info answers
                // department 7, and /list-by-parent answers one department 70. Any other path gets
                // a one-row page with total 9. The query string is echoed into each name, so a
                // test can see which parameters the client sent.
                if (path.startsWith("/api/registry/")) {
                    POSTED.put(path, body);
                } else if (path.endsWith("/user/info")) {
                    body = "{\"department\":{\"id\":7,\"name\":\"" + query + "\"}}";
                } else if (path.endsWith("/list-by-parent")) {
                    body = "[{\"id\":70,\"name\":\"" + query + "\"}]";
                } else {
                    body = "{\"rows\":[{\"name\":\"" + query + "\"}],\"total\":9}";
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                // The length comes from the encoded bytes, not the string, so multi-byte
                // characters keep Content-Length right.
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            uaa.start();
            System.setProperty("uaa.ribbon.listOfServers", "127.0.0.1:" + uaa.getAddress().getPort());
        } catch (Exception e) {
            // A static initializer cannot throw checked exceptions, so any failure surfaces as an
            // error while the class initializes.
            throw new IllegalStateException(e);
        }
    }

    // Nested repositories must be enabled for BookRepository to be found, and the service and
    // controller come in through Import since the class has no component scan.
    @Configuration
    @EnableAutoConfiguration
    @EnableJpaRepositories(considerNestedRepositories = true)
    @Import({ BookService.class, BookController.class })
    static class App {
    }

    // Persisted through JPA and read or written as an Excel row; the index values fix id in column
    // 0 and name in column 1.
    @Entity
    public static class Book extends ExcelEntity<Long> implements JpaEntity {
        @Id
        @GeneratedValue
        @ExcelProperty(value = "id", index = 0)
        private Long id;
        @ExcelProperty(value = "name", index = 1)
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

    public interface BookRepository extends JpaRepository<Book, Long> {
    }

    @Service
    public static class BookService implements JpaEntityService<Book, Book> {
        @Autowired
        private BookRepository repository;

        public JpaRepository<Book, Long> repository() {
            return repository;
        }

        public EntityMapper<Book, Book> entityMapper() {
            return null;
        }

        /**
         * Only name is set on the probe, and Spring Data's default matcher ignores null properties
         * and compares the rest for equality, so searchStr=a matches only the book named "a".
         */
        public Example<Book> getListExample(String searchStr) {
            Book probe = new Book();
            probe.setName(searchStr);
            return Example.of(probe);
        }
    }

    @RestController
    @RequestMapping("/api/books")
    public static class BookController extends ExcelEntityController<Book, Long, Example<Book>> {
        public BookController(BookService bookService) {
            super(bookService);
        }

        /**
         * Used on import: each parsed row becomes a Book added to IMPORTED, and nothing runs after
         * the last row.
         */
        public AnalysisEventListener<Book> getAnalysisEventListener() {
            return new AnalysisEventListener<Book>() {
                public void invoke(Book book, AnalysisContext context) {
                    IMPORTED.add(book);
                }

                public void doAfterAllAnalysed(AnalysisContext context) {
                }
            };
        }
    }

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private ExpiryPoliciesTask expiryPoliciesTask;

    @Autowired
    private UaaService uaaService;

    @Autowired
    private ObjectMapper objectMapper;

    // ByteArrayResource has no filename of its own; supplying one makes the multipart writer send
    // the part as a file with that name.
    static ByteArrayResource file(byte[] bytes, String name) {
        return new ByteArrayResource(bytes) {
            public String getFilename() {
                return name;
            }
        };
    }

    // Two files go up under different part names, and one id is expected per file, in order.
    @Test
    public void filesAndPicturesAreStoredAndExpire() throws Exception {
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        parts.add("file", file("hello".getBytes(), "a.txt"));
        parts.add("other", file("world".getBytes(), "b.pdf"));
        JSONObject uploaded = JSONObject.parseObject(rest.postForObject("/api/fs/upload", parts, String.class));
        assertThat(uploaded.getBoolean("success")).isTrue();
        List<String> ids = uploaded.getJSONArray("data").toJavaList(String.class);
        assertThat(ids).hasSize(2);
        ResponseEntity<byte[]> download = rest.getForEntity("/api/fs/download/" + ids.get(1), byte[].class);
        assertThat(download.getBody()).isEqualTo("world".getBytes());
        // The header ends with the id after "__" becomes ".", so 20200101__X__txt would read
        // 20200101.X.txt; that id was never stored and answers 404.
        assertThat(download.getHeaders().getFirst("Content-Disposition")).endsWith(ids.get(1).replace("__", "."));
        assertThat(rest.getForEntity("/api/fs/download/20200101__X__txt", byte[].class).getStatusCode())
                .isEqualTo(HttpStatus.NOT_FOUND);

        // Picture upload takes a Base64 body and returns an id served by the file download path; a
        // body that is not Base64 gets an empty response.
        String picture = rest.postForObject("/api/pic/upload", Base64.getEncoder().encodeToString(new byte[] { 1, 2, 3 }), String.class);
        assertThat(rest.getForObject("/api/fs/download/" + picture, byte[].class)).containsExactly(1, 2, 3);
        assertThat(rest.postForObject("/api/pic/upload", "not base64!", String.class)).isNull();

        // Day folders named yyyyMMdd sit under target/fs/test; with expiredDays=3, the folder from
        // 4 days ago must go with its contents while the one from exactly 3 days ago stays.
        DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyyMMdd");
        File old = new File("target/fs/test/" + LocalDate.now().minusDays(4).format(day));
        File cutOff = new File("target/fs/test/" + LocalDate.now().minusDays(3).format(day));
        // mkdirs returns false for a directory that already exists, so both folders must be absent
        // beforehand; && skips the second call if the first fails.
        assertThat(new File(old, "x").mkdirs() && cutOff.mkdirs()).isTrue();
        expiryPoliciesTask.action();
        assertThat(old).doesNotExist();
        assertThat(cutOff).exists();
        assertThat(rest.getForObject("/api/fs/download/" + ids.get(0), String.class)).isEqualTo("hello");
        // Removes the kept folder so the mkdirs check can pass on a later run.
        cutOff.delete();
    }

    @Test
    public void metadataIsServedAndRegisteredWithUaa() throws Exception {
        JSONObject metadata = JSONObject.parseObject(rest.getForObject("/api/metadata", String.class));
        assertThat(metadata.getJSONObject("product").getString("displayName")).isEqualTo("Books");
        // Registration runs on its own schedule, so the test polls up to 100 times at 100 ms,
        // about 10 seconds, for both posts.
        for (int i = 0; i < 100 && POSTED.size() < 2; i++) {
            Thread.sleep(100);
        }
        JSONObject provider = JSONObject.parseObject(POSTED.get("/api/registry/provider"));
        // The domain is the application name with a leading slash, and the provider's display name
        // is that raw name, while the product's is "Books".
        assertThat(provider.getString("domain")).isEqualTo("/books");
        assertThat(provider.getString("displayName")).isEqualTo("books");
        // Order matters: the first resource is the GET feature described as "Read books", and the
        // second uses POST.
        assertThat(provider.getJSONArray("resources").getJSONObject(0)).containsEntry("describe", "Read books")
                .containsEntry("httpMethod", "GET").containsEntry("resourceType", "FEATURE");
        assertThat(provider.getJSONArray("resources").getJSONObject(1)).containsEntry("httpMethod", "POST");
        JSONObject product = JSONObject.parseObject(POSTED.get("/api/registry/product"));
        assertThat(product).containsEntry("name", "books").containsEntry("displayName", "Books");
        assertThat(product.getJSONObject("authRoles").getJSONArray("book-write")).containsExactly("ROLE_ADMIN");
    }

    @Test
    public void uaaClientCallsTheUaaService() {
        // Traced through the local server: /user/info gives department 7, the client then queries
        // /list-by-parent with deptId=7, and the echoed answer is one department with id 70 and
        // name "deptId=7".
        assertThat(uaaService.getDepartmentByLogin("alice")).extracting("id", "name").containsExactly(tuple(70L, "deptId=7"));
        // This path falls to the page answer, whose total of 9 getDepartment must carry through.
        assertThat(uaaService.getDepartment(7L, "x", 0, 10).getTotal()).isEqualTo(9);
    }

    static org.assertj.core.groups.Tuple tuple(Object... values) {
        return org.assertj.core.groups.Tuple.tuple(values);
    }

    @Test
    public void entityRestAndExcel() {
        for (String name : new String[] { "b", "a", "c" }) {
            JSONObject saved = JSONObject.parseObject(rest.postForObject("/api/books/edit?name=" + name, null, String.class));
            assertThat(saved.getJSONObject("data").getLong("id")).isNotNull();
        }
        JSONObject page = JSONObject.parseObject(
                rest.getForObject("/api/books/list?orderColumn=name&orderType=desc&start=0&length=2", String.class));
        assertThat(page.getLong("total")).isEqualTo(3);
        assertThat(page.getJSONArray("rows").toJavaList(Book.class)).extracting(Book::getName).containsExactly("c", "b");
        JSONObject search = JSONObject.parseObject(rest.getForObject("/api/books/list?searchStr=a", String.class));
        Long id = search.getJSONArray("rows").getJSONObject(0).getLong("id");
        assertThat(search.getLong("total")).isEqualTo(1);
        assertThat(rest.getForObject("/api/books/detail?id=" + id, String.class)).contains("\"name\":\"a\"");

        // Exported with no orderType and then imported again, the listener sees a, b, c, so the
        // file comes out in ascending name order.
        byte[] xlsx = rest.getForObject("/api/books/export?orderColumn=name", byte[].class);
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        parts.add("file", file(xlsx, "data.xlsx"));
        rest.postForObject("/api/books/import", parts, String.class);
        assertThat(IMPORTED).extracting(Book::getName).containsExactly("a", "b", "c");

        rest.postForObject("/api/books/delete?id=" + id, null, String.class);
        // After delete, detail answers with a null data field.
        assertThat(JSONObject.parseObject(rest.getForObject("/api/books/detail?id=" + id, String.class)).get("data")).isNull();
    }

    // Root node "1" with a single child "2", wrapped in a GduiTreeDTO.
    public GduiTreeDTO getTree() {
        GduiTreeNode root = new GduiTreeNode();
        GduiTreeNode child = new GduiTreeNode();
        root.setId("1");
        root.setName("root");
        child.setId("2");
        child.setName("child");
        root.setChildren(Collections.singletonList(child));
        List<GduiTreeNode> tree = Collections.singletonList(root);
        return new GduiTreeDTO().setData(tree);
    }

    @Test
    public void treeDtoCarriesItsTree() throws Exception {
        // Serialized with the application's ObjectMapper; the JSON must carry success true and the
        // nested children under data.
        JSONObject json = JSONObject.parseObject(objectMapper.writeValueAsString(getTree()));
        assertThat(json.getBoolean("success")).isTrue();
        JSONObject root = json.getJSONArray("data").getJSONObject(0);
        assertThat(root).containsEntry("id", "1").containsEntry("name", "root");
        assertThat(root.getJSONArray("children").getJSONObject(0)).containsEntry("id", "2").containsEntry("name", "child");
    }

    @Test
    public void metricsServletAnswersWithTheRegistry() {
        // The servlet writes the registry as JSON whose top level includes version and gauges.
        assertThat(JSONObject.parseObject(rest.getForObject("/management/metrics", String.class))).containsKeys("version", "gauges");
    }

    @Test
    public void currentUserComesFromTheBearerToken() {
        // Binds a mock request to the current thread for SecurityUtils; with no Authorization
        // header the login is null.
        MockHttpServletRequest request = new MockHttpServletRequest();
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        try {
            assertThat(SecurityUtils.getCurrentUserLogin()).isNull();
            // The payload is encoded without padding and placed between x and sig, and only its
            // user_name claim decides the login.
            request.addHeader("Authorization", "Bearer x." + Base64.getUrlEncoder().withoutPadding()
                    .encodeToString("{\"user_name\":\"alice\"}".getBytes()) + ".sig");
            assertThat(SecurityUtils.getCurrentUserLogin()).isEqualTo("alice");
        } finally {
            // Clears the thread-bound request so later tests on this thread do not see it.
            RequestContextHolder.resetRequestAttributes();
        }
    }
}
