/*
 * Serves protobuf answers from two public in-memory lists that callers may change while it runs,
 * and detail lookups also search the MVs held inside columns. Every request path is counted in
 * hits before the fail flag is checked, so failed calls still count. The constructor binds and
 * starts the server at once, so each instance must be stopped to free the port.
 */
package com.iflytek.kuyin.stub;

import com.iflytek.corebusiness.config.GlobalConfigCenter;
import com.iflytek.kuyin.service.entity.QueryMVDetailRequestProtobuf.MV;
import com.iflytek.kuyin.service.entity.QueryMVDetailRequestProtobuf.QueryMVDetailRequest;
import com.iflytek.kuyin.service.entity.QueryMVDetailRequestProtobuf.QueryMVDetailResponse;
import com.iflytek.kuyin.service.entity.QueryMVListProtobuf.MVColumn;
import com.iflytek.kuyin.service.entity.QueryMVListProtobuf.QueryMVListRequest;
import com.iflytek.kuyin.service.entity.QueryMVListProtobuf.QueryMVListResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the API server and the CDN, which can't be had here: a JDK HttpServer at the port of
 * the settings' API URL that answers from its catalog: list pages (PAGE_SIZE a page, with "more"),
 * details ("2006" for an id it does not hold), the CDN list and detail files, the companion APK.
 * With fail set it answers 500.
 */
public class StubServer {
    public static final int PAGE_SIZE = 3;
    public static final String BASE = GlobalConfigCenter.getInstance().getApiUrl().replace("/api/", "");
    public final List<MV> mvs = new CopyOnWriteArrayList<>();
    public final List<MVColumn> cols = new CopyOnWriteArrayList<>();
    public final Map<String, Integer> hits = new ConcurrentHashMap<>();
    public volatile boolean fail;
    private final HttpServer mServer;

    /** Starts with mvs m1..m7 and columns c1..c4 showing cm1..cm4. */
    public StubServer() throws IOException {
        for (int i = 1; i <= 7; i++) {
            mvs.add(mv("m" + i));
            if (i <= 4) {
                cols.add(MVColumn.newBuilder().setId("c" + i).setMv(mv("cm" + i)).build());
            }
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(BASE).getPort()), 0);
        mServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.merge(path, 1, Integer::sum);
            byte[] body = fail ? null : answer(path, exchange.getRequestBody());
            exchange.sendResponseHeaders(body != null ? 200 : fail ? 500 : 404, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        mServer.start();
    }

    public static MV mv(String id) {
        return MV.newBuilder().setId(id).setName("作品" + id).setVideoType(1).setUrl(BASE + "/video/" + id + ".mp4").build();
    }

    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    public void stop() {
        mServer.stop(0);
    }

    private byte[] answer(String path, InputStream body) throws IOException {
        if (path.equals("/app.apk")) {
            return "PK stub apk".getBytes();
        } else if (path.startsWith("/cdn/mv/") || path.equals("/api/mvdetail")) {
            String id = path.startsWith("/cdn/") ? path.substring(8) : QueryMVDetailRequest.parseFrom(body).getId();
            List<MV> all = new ArrayList<>(mvs);
            cols.forEach(col -> all.add(col.getMv()));
            QueryMVDetailResponse.Builder detail = QueryMVDetailResponse.newBuilder().setRetcode("2006");
            all.stream().filter(mv -> mv.getId().equals(id)).forEach(mv -> detail.setRetcode("0000").setMv(mv));
            return detail.build().toByteArray();
        }
        QueryMVListResponse.Builder list = QueryMVListResponse.newBuilder().setRetcode("0000");
        if (path.equals("/cdn/list")) {
            mvs.forEach(mv -> list.addMvs(withCdn(mv)));
            cols.forEach(col -> list.addCols(col.toBuilder().setMv(withCdn(col.getMv()))));
            return list.build().toByteArray();
        }
        boolean resources = path.equals("/api/mvresourcelist");
        if (!resources && !path.equals("/api/mvsubcolumnlist")) {
            return null;
        }
        int size = resources ? mvs.size() : cols.size();
        int from = Math.min(QueryMVListRequest.parseFrom(body).getPage() * PAGE_SIZE, size);
        int to = Math.min(from + PAGE_SIZE, size);
        if (resources) {
            list.addAllMvs(mvs.subList(from, to));
        } else {
            list.addAllCols(cols.subList(from, to));
        }
        return list.setMore(to < size).build().toByteArray();
    }

    private static MV withCdn(MV mv) {
        return mv.toBuilder().setCdnurl(BASE + "/cdn/mv/" + mv.getId()).build();
    }
}
