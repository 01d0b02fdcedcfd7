/*
 * Starts the Spring Boot application, whose scan of this package picks up the book and department
 * components.
 */
package cn.mivolix.gdcontainer.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 基于框架的示例微服务
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
