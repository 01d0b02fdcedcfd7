/*
 * Tree node holding an id, a name and child nodes of the same type, nested to any depth.
 */
package cn.mivolix.gdcontainer.framework.web.gdui.bean;

import java.util.List;

import lombok.Data;

/**
 * gdui - tree 的一个节点
 */
@Data
public class GduiTreeNode {
    private String id;
    private String name;
    private List<GduiTreeNode> children;
}
