package com.iflytek.kuyin.stub;

import com.iflytek.corebusiness.config.GlobalConfigCenter;
import com.iflytek.kuyin.service.entity.QueryMVDetailRequestProtobuf.MV;
import com.iflytek.kuyin.service.entity.QueryMVDetailRequestProtobuf.QueryMVDetailRequest;
import com.iflytek.kuyin.service.entity.QueryMVDetailRequestProtobuf.QueryMVDetailResponse;
import com.iflytek.kuyin.service.entity.QueryMVListProtobuf.MVColumn;
import com.iflytek.kuyin.service.entity.QueryMVListProtobuf.QueryMVListRequest;
import com.iflytek.kuyin.service.entity.QueryMVListProtobuf.QueryMVListResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the API server and the CDN, which can't be had here: a JDK HttpServer on this
 * machine, at the port of the settings' API URL, answering from the small catalog it holds.
 * POST /api/mvresourcelist and /api/mvsubcolumnlist (QueryMVListRequest): that page of mvs or cols,
 * PAGE_SIZE a page, with "more"; POST /api/mvdetail (QueryMVDetailRequest): the MV, or retcode
 * "2006" for an id it does not hold. GET /cdn/list: the whole list, each MV with its CDN detail
 * file /cdn/mv/ID; GET /app.apk: the companion app. With fail set it answers 500 to everything.
 */
public class StubServer {
    public static final int PAGE_SIZE = 3;
    public static final String BASE = GlobalConfigCenter.getInstance().getApiUrl().replace("/api/", "");
    public final List<MV> mvs = new CopyOnWriteArrayList<>();
    public final List<MVColumn> cols = new CopyOnWriteArrayList<>();
    /** Requests served, by path. */
    public final Map<String, Integer> hits = new ConcurrentHashMap<>();
    public volatile boolean fail;
    private final HttpServer mServer;

    /** Starts with mvs m1..m7 and columns c1..c4 (showing MVs cm1..cm4). */
    public StubServer() throws IOException {
        for (int i = 1; i <= 7; i++) {
            mvs.add(mv("m" + i));
        }
        for (int i = 1; i <= 4; i++) {
            cols.add(MVColumn.newBuilder().setId("c" + i).setMv(mv("cm" + i)).build());
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(BASE).getPort()), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                hits.merge(path, 1, Integer::sum);
                byte[] body = fail ? null : answer(path, exchange.getRequestBody());
                exchange.sendResponseHeaders(body != null ? 200 : fail ? 500 : 404, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            }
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
        if (path.equals("/api/mvdetail")) {
            return detail(QueryMVDetailRequest.parseFrom(body).getId());
        } else if (path.startsWith("/cdn/mv/")) {
            return detail(path.substring("/cdn/mv/".length()));
        } else if (path.equals("/app.apk")) {
            return "PK stub apk".getBytes();
        }
        QueryMVListResponse.Builder list = QueryMVListResponse.newBuilder().setRetcode("0000");
        if (path.equals("/cdn/list")) {
            for (MV mv : mvs) {
                list.addMvs(withCdn(mv));
            }
            for (MVColumn col : cols) {
                list.addCols(col.toBuilder().setMv(withCdn(col.getMv())));
            }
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

    private byte[] detail(String id) {
        QueryMVDetailResponse.Builder detail = QueryMVDetailResponse.newBuilder().setRetcode("2006");
        for (MV mv : mvs) {
            if (mv.getId().equals(id)) {
                detail.setRetcode("0000").setMv(mv);
            }
        }
        for (MVColumn col : cols) {
            if (col.getMv().getId().equals(id)) {
                detail.setRetcode("0000").setMv(col.getMv());
            }
        }
        return detail.build().toByteArray();
    }

    private static MV withCdn(MV mv) {
        return mv.toBuilder().setCdnurl(BASE + "/cdn/mv/" + mv.getId()).build();
    }
}
