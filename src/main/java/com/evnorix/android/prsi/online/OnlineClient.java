/*
 * Keeps a socket session with the game server through two threads and gives the rest of the app a
 * MessageSender. ClientThread sends queued SendTasks and resends unconfirmed ones every two
 * seconds, up to ten sends. It also sends a ConnectMessage as a ping after thirty seconds without
 * any send. Its inner ListenerThread reads frames that end in END_OF_MESSAGE, removes pending
 * tasks once the server acknowledges them, and acknowledges every other message. Received messages
 * are deduplicated by id and posted to the main thread for MessageHandler. The client starts
 * paused: onResume connects, onPause closes the socket, and onDestroy ends both threads.
 */
package com.evnorix.android.prsi.online;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.evnorix.android.prsi.CommonTools;
import com.evnorix.android.prsi.online.message.AckMessage;
import com.evnorix.android.prsi.online.message.ConnectMessage;
import com.evnorix.android.prsi.online.message.PrsiMessage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class OnlineClient implements MessageSender {
    /**
     * ensureConnection lets the system properties prsi.host and prsi.port override this host and
     * port.
     */
    private static final String HOST = "prsi-server.example";
    private static final int PORT = 1000;
    private static final String LOG_TAG = OnlineClient.class.getName();
    private static final int MAX_HELD_MESSAGE_ID_COUNT = 500;

    private final OnlineGameContext onlineGameContext = new OnlineGameContext();
    /**
     * A LinkedHashSet keeps insertion order, so the trimming iterator reaches the oldest ids
     * first; it is locked on itself because the listener thread adds to it.
     */
    private final LinkedHashSet<String> receivedMessageIds = new LinkedHashSet<String>();
    private ClientThread clientThread;
    private MessageHandler messageHandler;
    private Handler handler;

    public OnlineClient(Context context) {
        CommonTools.ensureMainThread();

        // Created on the main thread, so this Handler posts to the main looper, and
        // processMessage's main-thread check passes.
        handler = new Handler();
        messageHandler = new MessageHandler(onlineGameContext);

        // Called on the listener thread for every non-ack message; duplicates are dropped here,
        // but the listener still queues an Ack for them.
        final MessageListener messageListener = new MessageListener() {
            @Override
            public void onMessageReceived(final PrsiMessage message) {
                synchronized (receivedMessageIds) {
                    // add returns false for an id already held, so a message the server resends is
                    // processed only once while its id is still in the set.
                    if (receivedMessageIds.add(message.getMessageId())) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                messageHandler.processMessage(message, OnlineClient.this);
                            }
                        });

                        // keep only the most recent message ids
                        Iterator<String> iterator = receivedMessageIds.iterator();
                        // For example, after the 501st distinct id the size is 501, which is over
                        // 500, so the oldest id is removed and 500 remain.
                        while (receivedMessageIds.size() > MAX_HELD_MESSAGE_ID_COUNT && iterator.hasNext()) {
                            String messageId = iterator.next();
                            Log.i(LOG_TAG, "remove too old received messageId = " + messageId);
                            iterator.remove();
                        }
                    }
                }
            }
        };

        // The thread starts paused and does not connect or send until onResume.
        clientThread = new ClientThread(messageListener, messageHandler);
        clientThread.start();
    }

    @Override
    public void sendMessage(PrsiMessage message) {
        // Valid messages are only queued, so returning does not mean the message was delivered.
        if (!message.isValid()) {
            Log.i(LOG_TAG, "can't send invalid message " + message);
        } else {
            clientThread.addTask(new SendTask(message));
        }
    }

    public void onDestroy() {
        CommonTools.ensureMainThread();
        clientThread.onDestroy();
    }

    public void onPause() {
        CommonTools.ensureMainThread();
        clientThread.onPause();
    }

    public void onResume() {
        CommonTools.ensureMainThread();
        clientThread.onResume();
    }

    public OnlineGameContext getOnlineGameContext() {
        return onlineGameContext;
    }

    public boolean isConnected() {
        return clientThread.isConnected();
    }

    private static class ClientThread extends Thread {
        /**
         * Terminates each frame: sendMessage appends it and the listener reads up to it.
         */
        private final static char END_OF_MESSAGE = (char)26;
        private static final String CHAR_SET = "UTF-8";
        /**
         * Delay, in milliseconds after the latest send, before a ping is sent.
         */
        private static final long PING_INTERVAL = 30 * 1000L;
        private static final String LOG_TAG = ClientThread.class.getName();

        /**
         * A concurrent queue, because the main thread adds to it, the listener adds Acks and
         * removes confirmed tasks, and this thread iterates over it at the same time.
         */
        private Queue<SendTask> tasks = new ConcurrentLinkedQueue<SendTask>();
        /**
         * Monitor for both the idle wait in run and checkPause, so the notify in addTask wakes
         * whichever of them is waiting.
         */
        private final Object wakeLock = new Object();
        /**
         * Starts unconnected, so the first ensureConnection sees !isConnected() and opens a real
         * socket.
         */
        private Socket socket = new Socket();
        private Writer socketWriter;
        /**
         * Keeps frames from this thread and from the timer's ping from interleaving.
         */
        private final Object socketWriterLock = new Object();
        private Reader socketReader;
        private ListenerThread listenerThread = new ListenerThread();
        private boolean paused = true;
        private boolean finish = false;

        /**
         * A daemon timer, so it does not keep the process alive; its monitor also guards pingTask.
         */
        private final Timer timer = new Timer(true);
        private TimerTask pingTask;


        private MessageListener messageListener;
        private MessageHandler messageHandler;

        private ClientThread(MessageListener messageListener, MessageHandler messageHandler) {
            super("online-client");
            this.messageListener = messageListener;
            this.messageHandler = messageHandler;
        }

        /**
         * The listener is paused before the socket is closed, so its failing read ends in
         * checkPause instead of reconnecting; closing the socket ends a blocked read, and the
         * interrupt wakes this thread from sleep or wait.
         */
        public void onPause() {
            Log.i(LOG_TAG, "pausing");
            cancelPing();
            listenerThread.onPause();
            paused = true;
            releaseConnection();
            super.interrupt();
        }

        /**
         * addTask notifies wakeLock, which releases checkPause; the queued ConnectMessage goes
         * through the normal resend and confirm cycle.
         */
        public void onResume() {
            Log.i(LOG_TAG, "resuming");
            paused = false;
            addTask(new SendTask(new ConnectMessage()));
            listenerThread.onResume();
        }

        /**
         * Once the timer is cancelled, no ping can ever run again; the interrupt lets run see
         * finish, and its finally block stops the listener.
         */
        public void onDestroy() {
            Log.i(LOG_TAG, "destroying");
            cancelPing();
            timer.cancel();
            finish = true;
            releaseConnection();
            super.interrupt();
        }

        /**
         * notify is issued under the same lock that run holds around its isEmpty check and wait,
         * so a task added between those two steps cannot be missed.
         */
        public void addTask(SendTask task) {
            synchronized (wakeLock) {
                tasks.add(task);
                wakeLock.notify();
            }
        }

        private void cancelPing() {
            synchronized (timer) {
                if (pingTask != null) {
                    pingTask.cancel();
                    pingTask = null;
                }
            }
        }

        /**
         * Each call replaces the pending ping, so a ping fires only after PING_INTERVAL without
         * another call; the task schedules itself again after each attempt, so pings repeat while
         * the connection is idle. The nested cancelPing works because Java monitors are reentrant.
         */
        private void schedulePing() {
            synchronized (timer) {
                cancelPing();
                pingTask = new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            ensureConnection();
                            // Sent directly on the timer thread rather than queued, so a ping is
                            // neither tracked for an ack nor resent.
                            sendMessage(new ConnectMessage());
                        } catch (IOException e) {
                            Log.e(LOG_TAG, "can't send connect message", e);
                        }
                        schedulePing();
                    }
                };
                timer.schedule(pingTask, PING_INTERVAL);
            }
        }

        private void sendMessage(PrsiMessage message) throws IOException {
            synchronized (socketWriterLock) {
                Log.i(LOG_TAG, "sending " + message);

                // Read once: another thread may have released the connection since its caller connected.
                Writer writer = socketWriter;
                if (writer == null)
                    throw new IOException("connection released");
                // Frame layout: the destination type, then the masked JSON, then END_OF_MESSAGE,
                // written in one call and flushed.
                writer.write(messageHandler.serializeMessage(message) + END_OF_MESSAGE);
                writer.flush();
            }
        }

        @Override
        public void run() {
            try {
                listenerThread.start();
                // Delay in milliseconds before the next pass: 0 goes on at once, 500 after a
                // failure.
                long connectionRetryTimeout = 0;

                mainLoop:
                while (true) {
                    try {
                        try {
                            // An interrupt from onPause or onDestroy cuts the sleep short, and the
                            // checks that follow decide what happens next.
                            Thread.sleep(connectionRetryTimeout);
                        } catch (InterruptedException e) {
                            //ignored
                        }
                        if (finish) {
                            break;
                        }
                        checkPause();

                        connectionRetryTimeout = 0;
                        try {
                            ensureConnection();
                        } catch (IOException e) {
                            Log.e(LOG_TAG, "socket not opened", e);
                            connectionRetryTimeout = 500L;
                            continue;
                        }

                        // Iterates the live queue; its iterator is weakly consistent, so tasks
                        // added during a pass may or may not be seen.
                        for (Iterator<SendTask> iterator = tasks.iterator(); iterator.hasNext(); ) {
                            SendTask task = iterator.next();

                            // Skips tasks whose two-second resend delay has not yet passed.
                            if (!task.isReadyToSend()) {
                                continue;
                            }

                            Log.i(LOG_TAG, "sending " + task);

                            // Every real send pushes the next ping back by a full interval.
                            schedulePing();
                            final PrsiMessage message = task.getMessage();

                            try {
                                sendMessage(message);
                            } catch (IOException e) {
                                Log.e(LOG_TAG, "can't write to socket", e);
                                releaseConnection();
                                connectionRetryTimeout = 500L;
                                // The failed task stays queued with its counter unchanged and is
                                // sent again after the reconnect.
                                continue mainLoop;
                            }

                            task.taskSent();

                            // An Ack is sent once and dropped. Other tasks stay queued until an
                            // ack from the server removes them or isFailed holds.
                            if (message instanceof AckMessage) {
                                iterator.remove();
                            } else {
                                if (task.isFailed()) {
                                    Log.w(LOG_TAG, "task not confirmed in time " + task);
                                    iterator.remove();
                                }
                            }
                        }

                        // Waits only when the queue is empty; addTask or an interrupt ends the
                        // wait.
                        synchronized (wakeLock) {
                            if (tasks.isEmpty()) {
                                try {
                                    wakeLock.wait();
                                } catch (InterruptedException ignored) {
                                    Log.i(LOG_TAG, "awake from waiting to new task");
                                }
                            }
                        }

                        if (finish) {
                            break;
                        }

                        checkPause();
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "error occurred", e);
                        connectionRetryTimeout = 500L;
                    }
                }
            } finally {
                listenerThread.interrupt();
                Log.i(LOG_TAG, "finished");
            }
        }

        private void checkPause() {
            synchronized (wakeLock) {
                while (paused && !finish) { // a pausing interrupt or a message sent meanwhile does not end a pause
                    try {
                        wakeLock.wait();
                    } catch (InterruptedException ignored) {}
                }
            }
        }

        /**
         * Synchronized on ClientThread, so this thread and the listener cannot open two sockets at
         * once; it reopens when any part is missing, as after releaseConnection.
         */
        private synchronized void ensureConnection() throws IOException {
            if (socket == null || !socket.isConnected() || socket.isClosed() || socketWriter == null || socketReader == null) {
                Log.i(LOG_TAG, "opening socket from thread " + Thread.currentThread().getName());
                // This constructor connects and blocks; an IOException goes to the caller, which
                // retries after 500 ms.
                socket = new Socket(System.getProperty("prsi.host", HOST), Integer.getInteger("prsi.port", PORT));
                socket.setReceiveBufferSize(4096);
                socket.setSendBufferSize(4096);
                socketWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), CHAR_SET));
                socketReader = new BufferedReader(new InputStreamReader(socket.getInputStream(), CHAR_SET));
            }
        }

        /**
         * Clearing the fields in finally makes ensureConnection reopen even when close fails.
         */
        private void releaseConnection() {
            if (socket != null) {
                try {
                    if (!socket.isClosed()) {
                        socket.close();
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "can't close socket", e);
                } finally {
                    Log.i(LOG_TAG, "socket closed");
                    socket = null;
                    socketReader = null;
                    socketWriter = null;
                }
            }
        }

        private class ListenerThread extends Thread {
            private final String LOG_TAG = ListenerThread.class.getName();
            /**
             * Separate from the outer thread's flags; finish is guarded by this thread's monitor
             * and paused by pauseLock.
             */
            private boolean finish = false;
            private boolean paused = true;

            private final Object pauseLock = new Object();

            private ListenerThread() {
                super("online-listener");
            }

            /**
             * Sets finish so that the finally block in ClientThread.run stops this loop; onPause
             * calls super.interrupt instead, which leaves finish unchanged.
             */
            @Override
            public synchronized void interrupt() {
                finish = true;
                super.interrupt();
            }

            @Override
            public void run() {
                try {
                    long connectionRetryTimeout = 0;

                    while (true) {
                        try {
                            try {
                                Thread.sleep(connectionRetryTimeout);
                            } catch (InterruptedException e) {
                                //ignored
                            }
                            synchronized (this) {
                                if (finish) {
                                    break;
                                }
                            }
                            checkPause();

                            connectionRetryTimeout = 0L;
                            try {
                                ensureConnection();
                            } catch (IOException e) {
                                connectionRetryTimeout = 500L;
                                continue;
                            }
                            // Reads one char at a time so reading stops exactly at the terminator
                            // and leaves the next frame unread.
                            char[] buff = new char[1];

                            StringBuilder message = new StringBuilder();
                            int read = 0;

                            try {
                                // socketReader may be set to null at any moment by
                                // releaseConnection on another thread.
                                while (socketReader != null && (read = socketReader.read(buff)) > 0 && buff[0] != END_OF_MESSAGE) {
                                    message.append(buff[0]);
                                }
                            } catch (IOException e) {
                                releaseConnection();
                                continue;
                            }
                            // A read of -1 means end of stream.
                            if (read < 0) { // the server closed the connection
                                releaseConnection();
                                continue;
                            }
                            synchronized (this) {
                                if (finish) {
                                    break;
                                }
                            }
                            // An empty frame, or one that starts with a NUL char, is ignored, and
                            // the next read waits 300 ms.
                            if (message.length() == 0 || message.charAt(0) == (char)0) {
                                connectionRetryTimeout = 300L;
                                continue;
                            }

                            // A frame that fails to decode reaches the catch below, is dropped
                            // without an ack and causes a 500 ms delay.
                            PrsiMessage prsiMessage = messageHandler.deserializeMessage(message.toString());
                            Log.i(LOG_TAG, "received " + prsiMessage);

                            // An ack removes the pending task with the same id and is never
                            // acknowledged itself.
                            if (prsiMessage instanceof AckMessage) {
                                messageReceivingConfirmed(((AckMessage) prsiMessage).getACK().getMessageId());
                                continue;
                            }

                            messageListener.onMessageReceived(prsiMessage);
                            ClientThread.this.addTask(new SendTask(new AckMessage(prsiMessage)));
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "error occurred", e);
                            connectionRetryTimeout = 500L;
                        }
                    }
                } finally {
                    Log.i(LOG_TAG, "finished");
                }
            }

            /**
             * Waits on pauseLock until onResume clears paused and notifies, or until finish is
             * set.
             */
            private void checkPause() {
                synchronized (pauseLock) {
                    while (paused && !finish) { // a pausing interrupt does not end a pause
                        try {
                            pauseLock.wait();
                        } catch (InterruptedException ignored) {}
                    }
                }
            }

            public void onPause() {
                Log.i(LOG_TAG, "pausing");
                synchronized (pauseLock) {
                    paused = true;
                    // Calls Thread.interrupt directly, which breaks sleep or wait without setting
                    // finish.
                    super.interrupt();
                }
            }

            public void onResume() {
                Log.i(LOG_TAG, "resuming");
                synchronized (pauseLock) {
                    paused = false;
                    pauseLock.notify();
                }
            }
        }

        public boolean isConnected() {
            return socket != null && !socket.isClosed() && socket.isConnected();
        }

        private void messageReceivingConfirmed(String messageId) {
            // A SendTask built from an id alone equals any queued task with that id, so the first
            // matching task is removed.
            tasks.remove(new SendTask(messageId));
        }
    }

    private interface MessageListener {
        /**
         * Receive message send from server
         * @param message Received message
         */
        public void onMessageReceived(PrsiMessage message);
    }

    /**
     * Wraps one queued message with its resend schedule; identity depends only on messageId.
     */
    private static class SendTask {
        private int sendCounter = 0;
        private PrsiMessage message;
        private String messageId;

        /**
         * Based on elapsedRealtime, so changes to the wall clock do not shift resend times.
         */
        private long planedSendTime;

        private SendTask(PrsiMessage message) {
            this.message = message;
            init(message.getMessageId());
        }

        /**
         * Builds a lookup key only; message stays null.
         */
        private SendTask(String messageId) {
            init(messageId);
        }

        private void init(String messageId) {
            this.messageId = messageId;
            // Ids must not be null because equals and hashCode dereference messageId.
            if (messageId == null) {
                throw new IllegalArgumentException("messageId can't be null");
            }
            // A new task is ready to send at once.
            planedSendTime = SystemClock.elapsedRealtime();
        }

        public PrsiMessage getMessage() {
            return message;
        }

        public void setMessage(PrsiMessage message) {
            this.message = message;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SendTask sendTask = (SendTask) o;

            return messageId.equals(sendTask.messageId);
        }

        @Override
        public int hashCode() {
            return messageId.hashCode();
        }

        public boolean isReadyToSend() {
            return SystemClock.elapsedRealtime() >= planedSendTime;
        }

        public void taskSent() {
            sendCounter++;
            // The next send is due two seconds after this one.
            planedSendTime = SystemClock.elapsedRealtime() + 2000L;
        }

        public boolean isFailed() {
            // For example, sends at about 0, 2, … 18 s: after the tenth, sendCounter reaches 10
            // and run drops the task.
            return sendCounter >= 10;
        }

        @Override
        public String toString() {
            return "SendTask{" +
                    "message=" + message +
                    ", messageId='" + messageId + '\'' +
                    '}';
        }
    }
}
