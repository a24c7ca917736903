// Stand-in for a Bluetooth label printer (device): answers status queries over Robolectric's RFCOMM socket and keeps what it got.
package com.dalvitra.testing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A printer bonded to the default adapter. RFCOMM sockets to its MAC reach it (through the shadows
 * below, named in robolectric.properties); it keeps every byte written and answers the status
 * queries of the print console and of each driver according to {@link #setState}.
 */
public class FakePrinter {

    /**
     * Each state sets the reply to every status query in answer(); LOW_BATTERY shows only in the
     * 10 04 05 reply, and the other queries report it as ready.
     */
    public enum State { READY, NO_PAPER, LID_OPEN, OVERHEAT, LOW_BATTERY }

    /** Time a reply takes to come back, as over a real link. */
    private static final long REPLY_DELAY_MS = 20;
    private static final long CONNECT_DELAY_MS = 20;

    /**
     * Keyed by upper-cased MAC, so at() matches an address in any case; installing twice at one
     * MAC replaces the first printer. Cleared by reset() through DeviceShadow's resetter.
     */
    private static final Map<String, FakePrinter> PRINTERS = new ConcurrentHashMap<>();
    /**
     * One daemon thread delivers every link's replies, so they arrive in the order they were
     * scheduled, and it never keeps the JVM from exiting.
     */
    private static final ScheduledExecutorService DELIVERY = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "FakePrinter");
        t.setDaemon(true);
        return t;
    });

    private final String name;
    private final String mac;
    private volatile State state = State.READY;
    private volatile boolean reachable = true;
    /**
     * Every byte written through any link, queries included; guarded by this object's lock.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private FakePrinter(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    /** A bonded device with this name and MAC on the (enabled) default adapter. */
    public static FakePrinter install(String name, String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        // Copies the bonds already set, so printers installed earlier stay bonded; a repeat of the
        // same device is dropped by the set.
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowAdapter.setBondedDevices(bonded);
        FakePrinter printer = new FakePrinter(name, mac);
        PRINTERS.put(mac.toUpperCase(), printer);
        return printer;
    }

    public static void reset() {
        PRINTERS.clear();
    }

    public void setState(State s) {
        state = s;
    }

    /** false: connecting to it fails as a refused link. */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    public synchronized byte[] received() {
        return received.toByteArray();
    }

    public String receivedText() {
        // Bytes that are not valid GBK come out as replacement characters rather than an
        // exception.
        return new String(received(), Charset.forName("GBK"));
    }

    public synchronized void clear() {
        received.reset();
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    static FakePrinter at(String mac) {
        return mac == null ? null : PRINTERS.get(mac.toUpperCase());
    }

    /**
     * Synchronized on the printer, so writes from several links are recorded and answered one
     * whole write at a time; the reply is only scheduled here.
     */
    private synchronized void receive(byte[] data, Link link) {
        received.write(data, 0, data.length);
        byte[] reply = answer(data);
        if (reply != null) {
            link.reply(reply);
        }
    }

    /** The reply to a query written as one piece, or null. */
    private byte[] answer(byte[] q) {
        // A query is answered only when one write holds exactly its bytes: split over two writes,
        // or sent together with print data, it is recorded but gets no reply. The state is read
        // once, so one reply never mixes two states.
        State s = state;
        if (is(q, 0x1D, 0x99, 0x00, 0x00)) {
            // status as 1D 99 n FF; n: 1 no paper, 2 lid open, 4 overheat
            int n = s == State.NO_PAPER ? 1 : s == State.LID_OPEN ? 2 : s == State.OVERHEAT ? 4 : 0;
            // E.g. NO_PAPER: 1D 99 00 00 is answered 1D 99 01 FF; READY gives 1D 99 00 FF.
            return bytes(0x1D, 0x99, n, 0xFF);
        }
        if (is(q, 0x10, 0x04, 0x05)) {
            // status bits: 01 no paper, 02 overheat, 04 low battery, 10 lid open
            int n = s == State.NO_PAPER ? 0x01 : s == State.OVERHEAT ? 0x02
                    : s == State.LOW_BATTERY ? 0x04 : s == State.LID_OPEN ? 0x10 : 0;
            return bytes(n, 0x00);
        }
        if (is(q, 0x1B, 0x68)) {
            // 0 ready, 2 no paper, 4 lid open
            return bytes(s == State.NO_PAPER ? 2 : s == State.LID_OPEN ? 4 : 0);
        }
        if (is(q, 0x10, 0x04, 0x02)) {
            // 0x12, or 0x16 with LID_OPEN; every other state, NO_PAPER included, reads 0x12.
            return bytes(0x12 | (s == State.LID_OPEN ? 0x04 : 0));
        }
        if (is(q, 0x10, 0x04, 0x04)) {
            // 0x12, or 0x72 (0x12 | 0x60) with NO_PAPER.
            return bytes(0x12 | (s == State.NO_PAPER ? 0x60 : 0));
        }
        if (is(q, 0x1E, 0x64, 0x43)) {
            // model digit
            return bytes('0');
        }
        if (is(q, 0x1D, 0x4A, 0x03)) {
            // firmware version
            return "6.1.0".getBytes();
        }
        // Print data and unknown commands get no reply, so a reader waiting on one blocks until
        // the socket closes.
        return null;
    }

    private static boolean is(byte[] data, int... query) {
        return Arrays.equals(data, bytes(query));
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low eight bits, so 0x99 becomes byte -103, the same byte a host
            // writes for it.
            b[i] = (byte) values[i];
        }
        return b;
    }

    /** One RFCOMM link between a socket and the printer; replies arrive after REPLY_DELAY_MS. */
    static final class Link {
        private final FakePrinter printer;
        private final ArrayDeque<Byte> toHost = new ArrayDeque<>();
        /**
         * Set by open() in connect(); closed is never cleared, so a closed link stays unusable.
         */
        private boolean open;
        private boolean closed;

        Link(FakePrinter printer) {
            this.printer = printer;
        }

        void reply(final byte[] data) {
            // The write returns before the reply is readable, so available() right after a query
            // is 0 and read() has to wait.
            DELIVERY.schedule(() -> deliver(data), REPLY_DELAY_MS, TimeUnit.MILLISECONDS);
        }

        private synchronized void deliver(byte[] data) {
            // A reply arriving after close is still queued, but it is never read, as readyBytes()
            // then throws.
            for (byte b : data) {
                toHost.add(b);
            }
            notifyAll();
        }

        synchronized void open() {
            open = true;
        }

        synchronized void close() {
            closed = true;
            notifyAll();
        }

        private synchronized int readyBytes() throws IOException {
            // Closed is checked first, so a link closed before it ever opened reports socket
            // closed.
            if (closed || !open) {
                throw new IOException(closed ? "socket closed" : "socket not connected");
            }
            return toHost.size();
        }

        private synchronized int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            try {
                while (readyBytes() == 0) {
                    // wait() gives up the lock so deliver() and close() can run; with no timeout,
                    // only a reply, a close or an interrupt ends it.
                    wait();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("interrupted");
            }
            // Takes what is queued, up to len, without waiting for more: with 4 reply bytes queued
            // and len 2 it returns 2 and leaves 2. It never returns -1; a closed link throws
            // instead.
            int n = 0;
            while (n < len && !toHost.isEmpty()) {
                b[off + n++] = toHost.poll();
            }
            return n;
        }

        final InputStream input = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return Link.this.read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return Link.this.read(b, off, len);
            }

            @Override
            public int available() throws IOException {
                return readyBytes();
            }
        };

        final OutputStream output = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                synchronized (Link.this) {
                    if (closed || !open) {
                        throw new IOException(closed ? "Broken pipe" : "socket not connected");
                    }
                }
                // Copies just off..off+len, so the record and the query match see exactly the
                // bytes written in this call.
                printer.receive(Arrays.copyOfRange(b, off, off + len), Link.this);
            }
        };
    }

    /** RFCOMM sockets to a fake printer's MAC reach that printer; other devices keep Robolectric's. */
    @Implements(BluetoothDevice.class)
    public static class DeviceShadow extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice device;

        /**
         * Clears Robolectric's device state and every installed printer, so one test's printers
         * can't be reached in the next.
         */
        @Resetter
        public static void reset() {
            ShadowBluetoothDevice.reset();
            FakePrinter.reset();
        }

        private BluetoothSocket socketTo(UUID uuid) throws IOException {
            // UUID and channel are ignored for a printer; other devices get Robolectric's
            // createRfcommSocketToServiceRecord with the given UUID, which is null from the
            // channel-based methods.
            FakePrinter printer = at(device.getAddress());
            if (printer == null) {
                return super.createRfcommSocketToServiceRecord(uuid);
            }
            // Each call makes a new socket with its own Link: two sockets to one printer get
            // separate replies but share one received record.
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            ReflectionHelpers.setField(socket, "mDevice", device);
            SocketShadow shadow = Shadow.extract(socket);
            shadow.printer = printer;
            shadow.link = new Link(printer);
            return socket;
        }

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return socketTo(uuid);
        }

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return socketTo(uuid);
        }

        @Implementation
        protected BluetoothSocket createRfcommSocket(int channel) throws IOException {
            return socketTo(null);
        }

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocket(int channel) throws IOException {
            return socketTo(null);
        }
    }

    @Implements(BluetoothSocket.class)
    public static class SocketShadow extends ShadowBluetoothSocket {
        /**
         * Null for sockets socketTo() did not build; every method then defers to Robolectric.
         */
        private FakePrinter printer;
        private Link link;
        private volatile boolean connected;
        private volatile boolean closed;

        @Implementation
        @Override
        protected void connect() throws IOException {
            if (printer == null) {
                super.connect();
                return;
            }
            // A socket closed before connect() fails at once, without the delay.
            if (closed) {
                throw new IOException("socket closed");
            }
            try {
                Thread.sleep(CONNECT_DELAY_MS);
            } catch (InterruptedException e) {
                // An interrupt cuts the delay short; the connect still goes on, with the flag
                // restored.
                Thread.currentThread().interrupt();
            }
            if (!printer.reachable) {
                // Fails after the delay and leaves the link unopened, so its streams still throw
                // socket not connected.
                throw new IOException("read failed, socket might closed or timeout, read ret: -1");
            }
            link.open();
            connected = true;
        }

        @Implementation
        @Override
        protected boolean isConnected() {
            // connected stays true after close, so closed is checked too.
            return printer == null ? super.isConnected() : connected && !closed;
        }

        @Implementation
        @Override
        protected InputStream getInputStream() {
            return printer == null ? super.getInputStream() : link.input;
        }

        @Implementation
        @Override
        protected OutputStream getOutputStream() {
            return printer == null ? super.getOutputStream() : link.output;
        }

        @Implementation
        @Override
        protected void close() throws IOException {
            closed = true;
            // Null for sockets this shadow doesn't fake; closing the link wakes a blocked reader
            // and makes later writes fail with Broken pipe.
            if (link != null) {
                link.close();
            }
            super.close();
        }
    }
}
