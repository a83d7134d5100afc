package com.lanvatia.core;

import com.lanvatia.cube.param.CoreCreateParam;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URI;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An engine made by CoreService.initCore: its connection to the evaluation server and whether it
 * is recording. With profiling on it appends each event as a line to the profiling log.
 */
public class Engine {

    private final CoreCreateParam param;
    private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
    private final WebSocketClient connection;
    private volatile Exception connectionError;
    private volatile boolean destroyed;
    volatile boolean running;
    volatile boolean stopRequested;

    Engine(CoreCreateParam param) {
        this.param = param;
        connection = new WebSocketClient(URI.create(param.getServerUrl())) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                replies.offer(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception e) {
                connectionError = e;
            }
        };
    }

    /**
     * Opens the connection within the connect timeout.
     *
     * @return null once open, else why it did not open
     */
    String connect() throws InterruptedException {
        if (connection.connectBlocking(param.getConnectTimeout(), TimeUnit.SECONDS)) {
            log("connected " + param.getServerUrl());
            return null;
        }
        connection.close();
        String why = connectionError != null
                ? "cannot connect to " + param.getServerUrl() + ": " + connectionError
                : "no connection to " + param.getServerUrl() + " within " + param.getConnectTimeout() + " s";
        log("error " + why);
        return why;
    }

    public boolean isRunning() {
        return running;
    }

    boolean isDestroyed() {
        return destroyed;
    }

    public void destory() {
        destroyed = true;
        stopRequested = true;
        connection.close();
    }

    /** Sends a recording's start message; replies to earlier recordings are dropped. */
    void sendStart(String start) {
        replies.clear();
        connection.send(start);
        log("start " + start);
    }

    void sendAudio(byte[] pcm) {
        connection.send(pcm);
    }

    void sendStop(String stop) {
        connection.send(stop);
        log("stop " + stop);
    }

    /** The server's next reply, or null when none comes within the server timeout. */
    String awaitReply() throws InterruptedException {
        return replies.poll(param.getServerTimeout(), TimeUnit.SECONDS);
    }

    synchronized void log(String event) {
        String file = param.getProfFile();
        if (file == null) {
            return;
        }
        try (Writer out = new FileWriter(file, true)) {
            out.write(new Date() + " " + event + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
