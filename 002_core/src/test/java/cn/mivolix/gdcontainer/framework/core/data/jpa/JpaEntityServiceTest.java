/*
 * Runs the JPA entity service in two forms against an auto-configured datasource. ItemService
 * stores and returns Item directly with no mapper, while ItemDtoService returns ItemDto and goes
 * through an EntityMapper that copies id and name in each direction. Both services share one
 * repository and therefore one table, so rows saved through one are visible through the other. The
 * test saves three items, reads them by id, by example and in pages, and deletes one, checking at
 * each step which type comes back.
 */
package cn.mivolix.gdcontainer.framework.core.data.jpa;

import static org.assertj.core.api.Assertions.assertThat;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.data.domain.Example;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.stereotype.Service;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = JpaEntityServiceTest.App.class)
public class JpaEntityServiceTest {

    /**
     * Nested repository scanning is needed because ItemRepository is declared inside this class;
     * the two services are imported explicitly.
     */
    @Configuration
    @EnableAutoConfiguration
    @EnableJpaRepositories(considerNestedRepositories = true)
    @Import({ ItemService.class, ItemDtoService.class })
    static class App {
    }

    /**
     * The id is generated on save, so a new item starts with a null id.
     */
    @Entity
    public static class Item implements JpaEntity {
        @Id
        @GeneratedValue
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

    /** The dto of Item, which is mapped to the entity and back. */
    public static class ItemDto extends Item {
    }

    public interface ItemRepository extends JpaRepository<Item, Long> {
    }

    /**
     * Sets the name on the given instance and returns that same instance, so a caller that passes
     * an ItemDto can cast the result back.
     */
    static Item item(Item item, String name) {
        item.setName(name);
        return item;
    }

    @Service
    public static class ItemService implements JpaEntityService<Item, Item> {
        @Autowired
        private ItemRepository repository;

        public JpaRepository<Item, Long> repository() {
            return repository;
        }

        /**
         * No mapper, since Item is both the dto and the entity for this service.
         */
        public EntityMapper<Item, Item> entityMapper() {
            return null;
        }

        /**
         * Uses the search string as the name of a probe item; Example.of ignores null properties
         * by default, so the null id leaves name as the only criterion.
         */
        public Example<Item> getListExample(String searchStr) {
            return Example.of(item(new Item(), searchStr));
        }
    }

    @Service
    public static class ItemDtoService implements JpaEntityService<ItemDto, Item> {
        @Autowired
        private ItemRepository repository;

        public JpaRepository<Item, Long> repository() {
            return repository;
        }

        /**
         * Copies id and name into a fresh instance of the other type, so results come back as
         * ItemDto even for rows saved through ItemService.
         */
        public EntityMapper<ItemDto, Item> entityMapper() {
            return new EntityMapper<ItemDto, Item>() {
                public Item toEntity(ItemDto dto) {
                    Item item = item(new Item(), dto.getName());
                    item.setId(dto.getId());
                    return item;
                }

                public ItemDto toDto(Item entity) {
                    // The cast holds because item returns the same ItemDto instance it was given.
                    ItemDto dto = (ItemDto) item(new ItemDto(), entity.getName());
                    dto.setId(entity.getId());
                    return dto;
                }

                public Item fromId(Long id) {
                    return null;
                }
            };
        }

        public Example<Item> getListExample(String searchStr) {
            return Example.of(item(new Item(), searchStr));
        }
    }

    @Autowired
    private ItemService itemService;

    @Autowired
    private ItemDtoService itemDtoService;

    @Test
    public void entityServicesWorkWithAndWithoutMapper() {
        // save returns the stored item carrying its generated id.
        Item a = itemService.save(item(new Item(), "a"));
        assertThat(a.getId()).isNotNull();
        // The dto is mapped to an Item for storage, and the saved entity is mapped back to an
        // ItemDto.
        ItemDto b = itemDtoService.save((ItemDto) item(new ItemDto(), "b"));
        assertThat(b.getId()).isNotNull();
        itemDtoService.save((ItemDto) item(new ItemDto(), "c"));

        assertThat(itemService.findOne(b.getId()).getName()).isEqualTo("b");
        // a was saved as a plain Item, yet the mapping service returns it as an ItemDto.
        assertThat(itemDtoService.findOne(a.getId())).isInstanceOf(ItemDto.class);
        assertThat(itemDtoService.findOne(Example.of(item(new Item(), "c"))).getName()).isEqualTo("c");
        // An example with no match gives null.
        assertThat(itemService.findOne(Example.of(item(new Item(), "x")))).isNull();
        assertThat(itemDtoService.findAll()).hasSize(3).hasOnlyElementsOfType(ItemDto.class);
        assertThat(itemService.findAll(Example.of(item(new Item(), "a")))).extracting(Item::getName).containsExactly("a");

        // First page of two, names descending: of a, b and c it holds c and then b.
        PageRequest page = new PageRequest(0, 2, Sort.Direction.DESC, "name");
        // With an empty search string the page still totals all three rows.
        Page<ItemDto> all = itemDtoService.findAll(page, "");
        assertThat(all.getTotalElements()).isEqualTo(3);
        assertThat(all.getContent()).extracting(Item::getName).containsExactly("c", "b");
        // The b example matches one row, the one saved through the dto service.
        Page<Item> found = itemService.findAll(page, "b");
        assertThat(found.getTotalElements()).isEqualTo(1);
        assertThat(found.getContent().get(0).getId()).isEqualTo(b.getId());

        // Deleting through one service removes the row for both, which leaves two rows.
        itemDtoService.delete(b.getId());
        assertThat(itemService.findOne(b.getId())).isNull();
        assertThat(itemService.findAll(page).getTotalElements()).isEqualTo(2);
    }
}
