/*
 * Declares the UAA endpoints this service calls, through a Feign client bound to the service named
 * uaa. MetaDataResource uses the two registry posts; the other methods look up users and
 * departments.
 */
package cn.mivolix.gdcontainer.framework.web.registry;

import cn.mivolix.gdcontainer.framework.web.auth.AuthorizedFeignClient;
import cn.mivolix.gdcontainer.framework.web.gdui.bean.GduiTableDTO;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@AuthorizedFeignClient(name = "uaa")
public interface UaaService {

    @RequestMapping(value = "/api/registry/provider",
            method = RequestMethod.POST)
    ResponseEntity<Provider> registryProvider(@RequestBody Provider provider);

    @RequestMapping(value = "/api/registry/product",
            method = RequestMethod.POST)
    ResponseEntity<ProductClient> registryProduct(@RequestBody ProductClient product);

    @GetMapping("/api/gdui/user/info")
    ResponseEntity<User> getUser(@RequestParam("login") String login);

    /**
     * Deprecated paged lookup; getDepartmentByParent and getDepartmentByLogin return departments
     * without paging.
     */
    @Deprecated
    @GetMapping("/api/gdui/dept/list-by-tree")
    GduiTableDTO<?> getDepartment(@RequestParam("deptId") Long deptId, @RequestParam("searchStr") String searchStr,
                                  @RequestParam("start") int start, @RequestParam("length") int length);

    @RequestMapping(value = "/api/gdui/dept/list-by-parent",
        method = RequestMethod.GET)
    List<Department> getDepartmentByParent(@RequestParam("deptId") Long deptId);

    /**
     * Makes two remote calls: the first fetches the user by login to get its department id, the
     * second lists the departments under that id. It relies on the user body and its department
     * both being present.
     */
    default List<Department> getDepartmentByLogin(String login){
        return getDepartmentByParent(getUser(login).getBody().getDepartment().getId());
    }

}
