package cn.mivolix.gdcontainer.framework.util.geo;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.stream.Collectors;

import org.junit.Test;

public class BorderUtilTest {

    @Test
    public void answersFromTheClasspathArchive() throws Exception {
        BorderUtil borderUtil = new BorderUtil();
        assertThat(borderUtil.getAreas().stream().map(Area::getId).collect(Collectors.toList()))
                .containsExactly("100000", "100100", "200000");
        // BD-09 input, converted to GCJ-02 first
        assertThat(borderUtil.isInArea(116.5, 39.9, "100000")).isTrue();
        assertThat(borderUtil.isInArea(118.2, 38.2, "100000")).isTrue();
        assertThat(borderUtil.isInArea(116.8, 39.9, "100100")).isFalse();
        assertThat(borderUtil.isInArea(117.5, 39.9, "100000")).isFalse();
        assertThatThrownBy(() -> borderUtil.isInArea(116.5, 39.9, "999999")).hasMessage("该行政区域编码不存在。");
        assertThatThrownBy(() -> borderUtil.isInArea(120.0, 30.0, "200000")).hasMessage("该行政区域不存在边界数据。");
    }

    @Test
    public void filtersByCodePrefix() throws Exception {
        assertThat(new BorderUtil("1001").getAreas()).extracting(Area::getId).containsExactly("100100");
    }

    @Test
    public void convertsBd09ToGcj02() {
        PositionUtils.Gps gps = PositionUtils.bd09_To_Gcj02(39.915, 116.404);
        assertThat(gps.getWgLat()).isBetween(39.908, 39.910);
        assertThat(gps.getWgLon()).isBetween(116.397, 116.398);
    }
}
