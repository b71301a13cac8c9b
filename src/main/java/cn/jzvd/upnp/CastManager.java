/*
 * Sends UPnP AVTransport commands to a renderer and keeps castStatus and a progress callback in
 * step with it. connect takes the device chosen in CastService, then sets the URI and plays on a
 * background thread. Only after both succeed does it store the device and start a poll that asks
 * for the position every second. pause, resume, seekTo and stop each queue one SOAP request for
 * the stored device. One single-thread executor runs every request and the poll, so requests go
 * out in the order they were issued, and the callbacks run on that thread.
 */
package cn.jzvd.upnp;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.jzvd.upnp.bean.CastDevice;
import cn.jzvd.upnp.service.control.CastService;

/** Drives the selected renderer with UPnP AVTransport actions (SOAP over HTTP) on its own thread. */
public class CastManager {
    public enum CastStatus {
        STOPPED, CONNECTING, PLAYING, PAUSED;

        /**
         * The code is the ordinal, so STOPPED 0, CONNECTING 1, PLAYING 2 and PAUSED 3; reordering
         * the constants changes these codes.
         */
        public int getCode() {
            return ordinal();
        }
    }

    public interface CastConnectCallback {
        void onConnected();

        void onDisconnected();
    }

    public interface CastProgressListener {
        void onProgress(long playbackPosition, long duration);
    }

    private static final CastManager INSTANCE = new CastManager();
    /**
     * volatile because the executor thread writes it in connect, while the calling thread reads
     * and writes it in action.
     */
    public volatile CastStatus castStatus = CastStatus.STOPPED;
    /**
     * With a single thread, requests never overlap and the poll waits behind any queued commands.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private volatile CastDevice device;
    private volatile CastProgressListener progressListener;
    private volatile ScheduledFuture<?> poll;

    public static CastManager getInstance() {
        return INSTANCE;
    }

    /** Plays the video on the selected device, then asks its position every second. */
    public void connect(String videoUrl, Context context, CastConnectCallback callback) {
        // Read on the calling thread, so a later selectDevice does not change where this connect
        // goes.
        CastDevice target = CastService.getInstance().getDevice();
        executor.execute(() -> {
            try {
                // & is escaped before <, so the &lt; produced next is not turned into &amp;lt;;
                // this keeps the URL valid XML inside CurrentURI.
                send(target, "SetAVTransportURI", "<CurrentURI>" + videoUrl.replace("&", "&amp;").replace("<", "&lt;")
                        + "</CurrentURI><CurrentURIMetaData></CurrentURIMetaData>");
                send(target, "Play", "<Speed>1</Speed>");
            } catch (Exception e) {
                // If either request fails, no device is stored, so later pause or seek calls
                // return without sending anything.
                castStatus = CastStatus.STOPPED;
                callback.onDisconnected();
                return;
            }
            device = target;
            castStatus = CastStatus.PLAYING;
            // A poll from an earlier connect is cancelled so that only one poll runs;
            // cancel(false) lets a request already running finish.
            if (poll != null) poll.cancel(false);
            poll = executor.scheduleWithFixedDelay(() -> {
                try {
                    String info = send(device, "GetPositionInfo", "");
                    // RelTime and TrackDuration are read from the reply; a missing tag gives 0.
                    progressListener.onProgress(millis(info, "RelTime"), millis(info, "TrackDuration"));
                } catch (Exception ignored) {
                    // asked again in a second
                }
            }, 1, 1, TimeUnit.SECONDS);
            // Runs right after the poll is scheduled, so the first progress report arrives about
            // one second after onConnected.
            callback.onConnected();
        });
    }

    public void setProgressListener(CastProgressListener listener) {
        progressListener = listener;
    }

    public void pause() {
        action(CastStatus.PAUSED, "Pause", "");
    }

    public void resume() {
        action(CastStatus.PLAYING, "Play", "<Speed>1</Speed>");
    }

    public void seekTo(long ms) {
        // Example: 3725000 ms becomes a REL_TIME target of 1:02:05; castStatus stays as it is.
        long s = ms / 1000;
        action(castStatus, "Seek", String.format(Locale.US, "<Unit>REL_TIME</Unit><Target>%d:%02d:%02d</Target>", s / 3600, s / 60 % 60, s % 60));
    }

    public void stop() {
        action(CastStatus.STOPPED, "Stop", "");
        // Cleared only after the Stop request is queued; the queued task holds its own copy of the
        // device, so Stop is still sent.
        device = null;
        if (poll != null) poll.cancel(false);
    }

    private void action(CastStatus status, String name, String args) {
        // Copied once, so the queued task sends to this device even if stop clears the field
        // first.
        CastDevice target = device;
        // Before connect succeeds, or after stop, there is no device, and the call neither sends a
        // request nor changes castStatus.
        if (target == null) return;
        // Set at once, before the request is sent, so readers see the new status even if the
        // device never answers.
        castStatus = status;
        executor.execute(() -> {
            try {
                send(target, name, args);
            } catch (IOException ignored) {
                // the position poll shows whether the device answers
            }
        });
    }

    private static long millis(String xml, String tag) {
        // Only H:MM:SS digits right after the opening tag match, and any fractional seconds are
        // ignored. For <RelTime>0:01:05, the result is (0*60+1)*60+5 = 65 s, so 65000 ms; no match
        // gives 0.
        Matcher m = Pattern.compile("<" + tag + ">(\\d+):(\\d+):(\\d+)").matcher(xml);
        return m.find() ? ((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 1000 : 0;
    }

    private static String send(CastDevice target, String action, String args) throws IOException {
        // getUrl must be the device's AVTransport control URL; the body is one SOAP envelope
        // carrying InstanceID 0 followed by args.
        HttpURLConnection c = (HttpURLConnection) new URL(target.getUrl()).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
        // The SOAPACTION header names the same action as the body element.
        c.setRequestProperty("SOAPACTION", "\"urn:schemas-upnp-org:service:AVTransport:1#" + action + "\"");
        c.getOutputStream().write(("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action
                + " xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID>" + args
                + "</u:" + action + "></s:Body></s:Envelope>").getBytes("UTF-8"));
        // Any status other than 200 becomes an IOException, which callers treat as failure;
        // getResponseCode is also what sends the request.
        if (c.getResponseCode() != 200) throw new IOException(action + ": HTTP " + c.getResponseCode());
        // The \A delimiter makes next return the whole response body as one token.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
