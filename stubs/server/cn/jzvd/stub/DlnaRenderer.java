// Stand-in for a DLNA renderer (a TV): an HTTP server on 127.0.0.1 that answers the UPnP AVTransport actions
// CastManager sends and keeps the URI, the transport state and a position that moves while it plays.
package cn.jzvd.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DlnaRenderer {
    public volatile String uri, state = "STOPPED";
    private final long durationMs;
    private long base, since;
    private final HttpServer server;

    /** Listens on a free loopback port; every video lasts durationMs. */
    public DlnaRenderer(long durationMs) throws IOException {
        this.durationMs = durationMs;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/AVTransport/control", this::handle);
        server.start();
    }

    public String controlUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/AVTransport/control";
    }

    public synchronized long position() {
        return Math.min(durationMs, base + (state.equals("PLAYING") ? System.currentTimeMillis() - since : 0));
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String body = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
        String action = ex.getRequestHeaders().getFirst("SOAPACTION").replaceAll(".*#|\"", ""), out = "";
        base = position();
        since = System.currentTimeMillis();
        if (action.equals("SetAVTransportURI")) {
            uri = tag(body, "CurrentURI").replace("&lt;", "<").replace("&amp;", "&");
            base = 0;
            state = "STOPPED";
        } else if (action.equals("Play") || action.equals("Pause") || action.equals("Stop")) {
            state = action.equals("Play") ? "PLAYING" : action.equals("Pause") ? "PAUSED_PLAYBACK" : "STOPPED";
            if (action.equals("Stop")) base = 0;
        } else if (action.equals("Seek")) {
            String[] t = tag(body, "Target").split(":");
            base = ((Long.parseLong(t[0]) * 60 + Long.parseLong(t[1])) * 60 + Long.parseLong(t[2])) * 1000;
        } else if (action.equals("GetPositionInfo")) {
            // Real GetPositionInfo replies also carry Track, TrackURI, TrackMetaData and AbsTime;
            // this stub sends only these two.
            out = "<TrackDuration>" + hms(durationMs) + "</TrackDuration><RelTime>" + hms(base) + "</RelTime>";
        } else {
            // Here an unknown action, GetTransportInfo among them, gets a bare 500; a UPnP device
            // sends a SOAP fault with an error code.
            ex.sendResponseHeaders(500, -1);
            return;
        }
        byte[] reply = ("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:"
                + action + "Response xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">" + out + "</u:" + action
                + "Response></s:Body></s:Envelope>").getBytes("UTF-8");
        ex.sendResponseHeaders(200, reply.length);
        ex.getResponseBody().write(reply);
        ex.close();
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)<").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static String hms(long ms) {
        long s = ms / 1000;
        return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
