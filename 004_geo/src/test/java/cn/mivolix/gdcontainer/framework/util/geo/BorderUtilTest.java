/*
 * Exercises BorderUtil against its bundled archive and against a generated one. The tests cover
 * listing areas, filtering them by code prefix, point-in-area answers with their two error
 * messages, and reading a deflate-compressed 7z entry to the end. They also check that no open
 * handle remains on the extracted CSV and pin the BD-09 to GCJ-02 conversion to a range.
 */
package cn.mivolix.gdcontainer.framework.util.geo;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Collectors;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZMethod;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BorderUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void answersFromTheClasspathArchive() throws Exception {
        // The no-argument constructor reads the archive on the classpath; exactly three areas are
        // expected, in file order.
        BorderUtil borderUtil = new BorderUtil();
        assertThat(borderUtil.getAreas().stream().map(Area::getId).collect(Collectors.toList()))
                .containsExactly("100000", "100100", "200000");
        // BD-09 input, converted to GCJ-02 first
        assertThat(borderUtil.isInArea(116.5, 39.9, "100000")).isTrue();
        // Arguments are longitude, latitude, then area code; these answers pin points inside and
        // outside the 100000 boundary and one point outside 100100.
        assertThat(borderUtil.isInArea(118.2, 38.2, "100000")).isTrue();
        assertThat(borderUtil.isInArea(116.8, 39.9, "100100")).isFalse();
        assertThat(borderUtil.isInArea(117.5, 39.9, "100000")).isFalse();
        // An unknown code and a known code without boundary data fail with different messages.
        assertThatThrownBy(() -> borderUtil.isInArea(116.5, 39.9, "999999")).hasMessage("该行政区域编码不存在。");
        assertThatThrownBy(() -> borderUtil.isInArea(120.0, 30.0, "200000")).hasMessage("该行政区域不存在边界数据。");
    }

    @Test
    public void filtersByCodePrefix() throws Exception {
        // Only areas whose code starts with the prefix are kept: "1001" matches 100100 but not
        // 100000.
        assertThat(new BorderUtil("1001").getAreas()).extracting(Area::getId).containsExactly("100100");
    }

    @Test
    public void readsADeflatedArchiveWholeAndClosesTheCsv() throws Exception {
        // Deflate hands the entry over in several reads
        StringBuilder csv = new StringBuilder("id,ext_path,geo,polygon\n");
        for (int i = 0; i < 2000; i++) {
            // Rows 300000 to 301999 with EMPTY centre and boundary; 2000 rows make the entry big
            // enough that a reader stopping after one read would return fewer areas.
            csv.append(300000 + i).append(",\"Area ").append(i).append("\",\"EMPTY\",\"EMPTY\"\n");
        }
        File archive = folder.newFile("deflated.7z");
        try (SevenZOutputFile out = new SevenZOutputFile(archive)) {
            out.setContentCompression(SevenZMethod.DEFLATE);
            SevenZArchiveEntry entry = new SevenZArchiveEntry();
            entry.setName("ok_geo.csv");
            out.putArchiveEntry(entry);
            out.write(csv.toString().getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
        }
        // Prefix "3" matches every generated id, so all 2000 areas must come back from the given
        // archive path.
        assertThat(new BorderUtil(archive.getPath(), "3").getAreas()).hasSize(2000);
        // no descriptor stays open on the extracted CSV
        assertThat(Files.list(Paths.get("/proc/self/fd")).filter(fd -> {
            try {
                return Files.readSymbolicLink(fd).toString().contains("ok_geo.csv");
            } catch (Exception e) {
                return false;
            }
        }).count()).isZero();
    }

    @Test
    public void convertsBd09ToGcj02() {
        // Latitude goes first here, unlike in isInArea.
        PositionUtils.Gps gps = PositionUtils.bd09_To_Gcj02(39.915, 116.404);
        assertThat(gps.getWgLat()).isBetween(39.908, 39.910);
        assertThat(gps.getWgLon()).isBetween(116.397, 116.398);
    }
}
