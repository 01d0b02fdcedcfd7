/*
 * Spring Data repository for books with Long keys and no custom queries.
 */
package cn.mivolix.gdcontainer.example;

import org.springframework.data.jpa.repository.JpaRepository;

public interface BookRepository extends JpaRepository<Book, Long> {
}
