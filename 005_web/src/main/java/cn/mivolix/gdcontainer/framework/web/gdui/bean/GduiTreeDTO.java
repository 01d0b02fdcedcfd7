package cn.mivolix.gdcontainer.framework.web.gdui.bean;

import java.util.List;

/**
 * gdui - tree data 响应传对象，可直接转json返回
 * <p>
 * 用法如
 * public GduiTreeDTO getTree() {
 * List<GduiTreeNode> tree = ...
 * return new GduiTreeDTO().setData(tree);
 * }
 * <p>
 * jackson自动分析序列化字段
 */
public class GduiTreeDTO extends BaseGduiDTO<List<GduiTreeNode>> {
    @Override
    public GduiTreeDTO setData(List<GduiTreeNode> data) {
        super.setData(data);
        return this;
    }
}
