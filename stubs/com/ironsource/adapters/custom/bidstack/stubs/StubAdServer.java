/*
 * Answers on a loopback port picked at start. Init returns can_continue true only when the
 * Authorization header equals the given key. Ad requests for a listed unit id get a new numbered
 * id and a VAST URL, and other unit ids get 204. The VAST document is served only for ids this
 * server issued, and its impression, click and media URLs point back here. Any other route gets
 * 404.
 */
package com.ironsource.adapters.custom.bidstack.stubs;

import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the network's ad server, an ad service that is not rebuilt. It runs on loopback
 * (okhttp3's MockWebServer) and answers what ApiInterface calls and what the VAST player then
 * fetches: init, ad requests, the VAST document, its placeholder video, impression and click URLs.
 */
public class StubAdServer extends Dispatcher {

    private static final File VIDEO = new File("stubs/placeholder.webm");

    public final MockWebServer server = new MockWebServer();
    private final String apiKey;
    private final Set<String> adUnitIds;
    private final Set<String> adRequestIds = ConcurrentHashMap.newKeySet();
    private final AtomicInteger nextId = new AtomicInteger();

    public StubAdServer(String apiKey, String... adUnitIds) throws IOException {
        this.apiKey = apiKey;
        this.adUnitIds = new HashSet<>(Arrays.asList(adUnitIds));
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** The base URL, for the setting bidstack.baseUrl. */
    public String url() {
        return server.url("/").toString();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        // Ad request ids end in "-<n>": "/vast/unit-1" is routed as "/vast/*".
        String route = request.getMethod() + " " + path.replaceFirst("/[^/]+-\\d+$", "/*");
        switch (route) {
            case "POST /ironsource-adapter/init":
                boolean canContinue = apiKey.equals(request.getHeader("Authorization"));
                return json("{\"can_continue\": " + canContinue + "}");
            case "POST /vast/ad":
                String adUnitId = JsonParser.parseString(request.getBody().clone().readUtf8())
                        .getAsJsonObject().get("ad_unit_id").getAsString();
                if (!adUnitIds.contains(adUnitId)) {
                    return new MockResponse().setResponseCode(204);
                }
                String id = adUnitId + "-" + nextId.incrementAndGet();
                adRequestIds.add(id);
                return json("{\"ad_request_id\": \"" + id + "\", \"vast_url\": \"" + server.url("/vast/" + id) + "\"}");
            case "GET /vast/*":
                String requestId = path.substring("/vast/".length());
                if (!adRequestIds.contains(requestId)) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse()
                        .setHeader("Content-Type", "application/xml")
                        .setHeader("Access-Control-Allow-Origin", "*")
                        .setBody(vast(requestId));
            case "GET /media/placeholder.webm":
                try {
                    Buffer video = new Buffer().write(Files.readAllBytes(VIDEO.toPath()));
                    return new MockResponse().setHeader("Content-Type", "video/webm").setBody(video);
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(500);
                }
            case "GET /impression/*":
            case "GET /click/*":
                return new MockResponse().setHeader("Access-Control-Allow-Origin", "*").setBody("ok");
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /** An inline linear VAST 3.0 ad pointing back at this server. */
    private String vast(String requestId) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<VAST version=\"3.0\"><Ad id=\"" + requestId + "\"><InLine>"
                + "<AdSystem>StubAdServer</AdSystem><AdTitle>Placeholder</AdTitle>"
                + "<Impression><![CDATA[" + server.url("/impression/" + requestId) + "]]></Impression>"
                + "<Creatives><Creative><Linear><Duration>00:00:03</Duration>"
                + "<VideoClicks><ClickThrough><![CDATA[" + server.url("/click/" + requestId) + "]]></ClickThrough></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/webm\" width=\"320\" height=\"180\">"
                + "<![CDATA[" + server.url("/media/placeholder.webm") + "]]></MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>\n";
    }
}
