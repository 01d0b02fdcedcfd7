/*
 * Loads area records (id, path text, a single point and polygon rings) from a 7z-packed CSV and
 * answers whether a coordinate lies inside a given area. The constructors either take an archive
 * path or first copy the bundled classpath archive into the working directory. loadBorderData then
 * extracts the CSV as ok_geo.csv, parses it and deletes it. Records are kept as a list and as a
 * map keyed by id. isInArea converts the coordinate with PositionUtils.bd09_To_Gcj02, finds the
 * area by code and runs the ray-casting test in isInPolygon on each of its rings.
 */
package cn.mivolix.gdcontainer.framework.util.geo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.utils.IOUtils;

public class BorderUtil {

    private static final String DATA_FILE_NAME = "ok_geo.csv";

    private final List<Area> areaList;
    private final Map<String, Area> areaMap;

    public BorderUtil() throws IOException, URISyntaxException {
        // An empty prefix keeps every row, since any id starts with the empty string.
        this("");
    }

    public BorderUtil(String codePrefix) throws IOException, URISyntaxException {
        Path path = Paths.get(DATA_FILE_NAME + ".7z");
        // The archive is copied only when none exists, and only a copied archive is deleted after
        // loading, so an archive already in the working directory is left untouched.
        boolean copied = Files.exists(path) == false;
        if (copied) {
            try (InputStream inputStream = BorderUtil.class.getClassLoader().getResourceAsStream(DATA_FILE_NAME + ".7z")) {
                Files.copy(inputStream, path);
            }
        }
        areaList = loadBorderData(path, codePrefix);
        if (copied) {
            Files.deleteIfExists(path);
        }
        // When two rows share an id, the merge function keeps the later row.
        areaMap = areaList.stream()
                .collect(Collectors.toMap(Area::getId, area -> area, (a, b) -> b));
    }

    public BorderUtil(String path, String codePrefix) throws IOException {
        this(Paths.get(path), codePrefix);
    }

    public BorderUtil(Path path, String codePrefix) throws IOException {
        areaList = loadBorderData(path, codePrefix);
        areaMap = areaList.stream()
                .collect(Collectors.toMap(Area::getId, area -> area, (a, b) -> b));
    }

    /**
     * Throws if the code is not in the map or the area has no polygon; note that bd09_To_Gcj02
     * takes latitude first.
     */
    public boolean isInArea(double lon, double lat, String areaCode) throws Exception {

        /*
         * 先从BD09转换为GCJ-02
         */
        PositionUtils.Gps gps = PositionUtils.bd09_To_Gcj02(lat, lon);

        Area area = areaMap.get(areaCode);
        if (area == null) {
            throw new Exception("该行政区域编码不存在。");
        }

        if (area.getPolygon() == null) {
            throw new Exception("该行政区域不存在边界数据。");
        }

        // Each ring is tested on its own, so the point counts as inside as soon as any single ring
        // contains it.
        for (List<Geo> border : area.getPolygon()) {
            if (isInPolygon(gps.getWgLon(), gps.getWgLat(), border)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The returned copies carry only id, path and point and no polygon, and they are new objects,
     * so changing them leaves the stored list as it was.
     */
    public List<Area> getAreas() {
        return areaList.stream().map(a -> {
            Area area = new Area();
            area.setId(a.getId());
            area.setExtPath(a.getExtPath());
            area.setGeo(a.getGeo());
            return area;
        })
                .collect(Collectors.toList());
    }


    /**
     * 判断是否在多边形的内部
     * 射线法：以目标点为起点，引一条射线，计算与多边形的交点个数。当个数为奇数时，该点在多边形内部；当个数为偶数时，该点在多边形之外。
     */
    private boolean isInPolygon(double lon, double lat, List<Geo> border) {
        double dLon1 = 0;
        double dLon2 = 0;
        double dLat1 = 0;
        double dLat2 = 0;
        if (border.size() < 3)
            return false;

        int iSum = 0; // 交点的个数
        int iCount = border.size();
        for (int iIndex = 0; iIndex < iCount; iIndex++) {
            // 最后一个点与第一个点构成闭合边
            if (iIndex == iCount - 1) {
                dLon1 = border.get(iIndex).getLon();
                dLat1 = border.get(iIndex).getLat();
                dLon2 = border.get(0).getLon();
                dLat2 = border.get(0).getLat();
            } else {
                dLon1 = border.get(iIndex).getLon();
                dLat1 = border.get(iIndex).getLat();
                dLon2 = border.get(iIndex + 1).getLon();
                dLat2 = border.get(iIndex + 1).getLat();
            }
            // 以下语句判断A点是否在边的两端点的水平平行线之间，在则可能有交点，开始判断交点是否在左射线上
            if (((lat >= dLat1) && (lat < dLat2)) || ((lat >= dLat2) && (lat < dLat1))) {
                if (Math.abs(dLat1 - dLat2) > 0) {
                    //得到 A点向左射线与边的交点
                    double dLon = dLon1 - ((dLon1 - dLon2) * (dLat1 - lat)) / (dLat1 - dLat2);
                    if (dLon < lon)
                        iSum++;
                }
            }
        }
        if (iSum % 2 != 0) {
            return true;
        } else {
            return false;
        }
    }

    private List<Area> loadBorderData(Path path, String codePrefix) throws IOException {
        // If ok_geo.csv already exists, extraction is skipped and that file is parsed instead, and
        // it is still deleted in the finally block.
        if (Files.exists(Paths.get(DATA_FILE_NAME)) == false) {
            try (SevenZFile sevenZFile = new SevenZFile(path.toFile())) {
                SevenZArchiveEntry entry = sevenZFile.getNextEntry();
                // Only the first archive entry is read, into a buffer sized by casting its length
                // to int.
                byte[] content = new byte[(int) entry.getSize()];
                IOUtils.readFully(sevenZFile.getInputStream(entry), content);
                try (FileOutputStream out = new FileOutputStream(DATA_FILE_NAME)) {
                    out.write(content);
                }
            }
        }
        try (Stream<String> lines = Files.lines(Paths.get(DATA_FILE_NAME))) {
            return lines
                    // 跳过第一行标题行
                    .skip(1)
                    .map(s -> s.split(",\""))
                    .filter(s -> s[0].startsWith(codePrefix))
                    // 去掉字符串前后的双引号
                    .peek(s -> {
                        for (int i = 0; i < s.length; i++) {
                            s[i] = s[i].replaceAll("\"", "");
                        }
                    })
                    .map(s -> {
                        Area area = new Area();
                        area.setId(s[0]);
                        area.setExtPath(s[1]);
                        // The text EMPTY marks a missing value; otherwise the point is "lon lat"
                        // separated by a space.
                        if (!"EMPTY".equals(s[2])) {
                            area.setGeo(new Geo(Double.valueOf(s[2].split(" ")[0]), Double.valueOf(s[2].split(" ")[1])));
                        }
                        if (!"EMPTY".equals(s[3])) {
                            // Rings are separated by semicolons, vertices by commas and the two
                            // coordinates of a vertex by a space.
                            area.setPolygon(Stream.of(s[3].split(";"))
                                    .map(g -> Stream.of(g.split(","))
                                            .map(p -> new Geo(Double.valueOf(p.split(" ")[0]), Double.valueOf(p.split(" ")[1])))
                                            .collect(Collectors.toList())
                                    )
                                    .collect(Collectors.toList()));
                        }
                        return area;
                    })
                    .collect(Collectors.toList())
                    ;
        } finally {
            // 删除临时文件
            Files.delete(Paths.get(DATA_FILE_NAME));
        }
    }
}
