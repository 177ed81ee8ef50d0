package com.application.aware.safetylink.core.communication;

import com.application.aware.safetylink.core.security.TEAPacket;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

import timber.log.Timber;

/**
 * The TCP connection of the monitoring-center link. Its own thread keeps one connection open,
 * reconnecting after a failure, and writes the queued frames in order; a reader thread per
 * connection feeds the received bytes to a TEAPacket decoder that hands whole payloads to the
 * owner. Right after each connect it writes a REQUEST_STATE event report, so the center learns
 * which mobile is on the socket and answers with the current state.
 * Frames queued while the connection is down wait for the next one (their senders time out if
 * the center stays away); a frame whose write fails, and those left when the link stops, are
 * reported as not sent.
 */
class Communicator implements Runnable {
    private static final String TAG = "Communicator";
    private static final int CONNECT_TIMEOUT_MS = 10_000;
    private static final long RECONNECT_DELAY_MS = 5_000;

    private static final class Frame {
        final int id;
        final byte[] bytes;

        Frame(int id, byte[] bytes) {
            this.id = id;
            this.bytes = bytes;
        }
    }

    /** Queued by a reader that lost its connection, to wake the writer. */
    private static final Frame WAKE_UP = new Frame(0, null);

    private final String host;
    private final int port;
    private final CommunicationsThread owner;
    private final LinkedBlockingQueue<Frame> frames = new LinkedBlockingQueue<>();
    private final Thread thread;
    private volatile boolean closed;
    private volatile Socket socket;

    Communicator(String host, int port, CommunicationsThread owner) {
        this.host = host;
        this.port = port;
        this.owner = owner;
        thread = new Thread(this, "Communicator");
    }

    void open() {
        thread.start();
    }

    void close() {
        closed = true;
        thread.interrupt();
        closeQuietly(socket);
    }

    /**
     * Queues one encoded frame for the socket under the owner's current message id. The result
     * comes later through reportingTransmitResult. Does not block.
     *
     * @throws IOException only when the link has been stopped
     */
    public void sendMessage(byte[] frame) throws IOException {
        if (closed) {
            throw new IOException("monitoring-center link stopped");
        }
        owner.sentOverInternet = true;
        frames.add(new Frame(owner.currentMessageId, frame));
    }

    @Override
    public void run() {
        String address = host + ":" + port;
        while (!closed) {
            Socket connection = new Socket();
            socket = connection;
            Frame current = null;
            try {
                owner.updateStatus(CommunicationsState.Status.CONNECTING, address);
                connection.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                connection.setKeepAlive(true);
                OutputStream out = new BufferedOutputStream(connection.getOutputStream());
                startReader(connection);
                owner.updateStatus(CommunicationsState.Status.ACTIVE, address);
                out.write(owner.encodeStateRequest());
                out.flush();
                while (!closed) {
                    current = frames.take();
                    if (current == WAKE_UP) {
                        current = null;
                        if (connection.isClosed()) {
                            throw new IOException("connection to " + address + " lost");
                        }
                        continue;
                    }
                    out.write(current.bytes);
                    out.flush();
                    owner.callback.reportingTransmitResult(true, current.id, "Sent to " + address);
                    current = null;
                }
            } catch (IOException e) {
                String reason = e.getMessage() == null ? e.toString() : e.getMessage();
                Timber.tag(TAG).w("link to %s failed: %s", address, reason);
                closeQuietly(connection);
                if (current != null) {
                    owner.callback.reportingTransmitResult(false, current.id, reason);
                }
                if (!closed) {
                    owner.updateStatus(CommunicationsState.Status.DISCONNECTED, reason);
                    try {
                        Thread.sleep(RECONNECT_DELAY_MS);
                    } catch (InterruptedException interrupted) {
                        break;
                    }
                }
            } catch (InterruptedException e) {
                break;
            }
        }
        closeQuietly(socket);
        failQueued("monitoring-center link stopped");
    }

    private void startReader(Socket connection) throws IOException {
        final InputStream in = connection.getInputStream();
        final TEAPacket decoder = new TEAPacket(owner);
        Thread reader = new Thread(() -> {
            byte[] chunk = new byte[1024];
            try {
                int count;
                while ((count = in.read(chunk)) > 0) {
                    decoder.ReceiveBytes(chunk, count);
                }
            } catch (IOException | InterruptedException e) {
                Timber.tag(TAG).d("reader ended: %s", e.toString());
            }
            closeQuietly(connection);
            frames.add(WAKE_UP);
        }, "Communicator-reader");
        reader.start();
    }

    private void failQueued(String reason) {
        Frame frame;
        while ((frame = frames.poll()) != null) {
            if (frame != WAKE_UP) {
                owner.callback.reportingTransmitResult(false, frame.id, reason);
            }
        }
    }

    private static void closeQuietly(Socket connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException ignored) {
                // Already closed or broken; nothing more to release.
            }
        }
    }
}
