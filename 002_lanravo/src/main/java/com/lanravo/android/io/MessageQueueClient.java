package com.lanravo.android.io;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lanravo.LanravoConfig;
import com.lanravo.android.client.Analytics;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The message-queue client: subscribes to the configured AMQP exchange and turns each message into
 * the ordered broadcast com.lanravo.android.client.broadcast, with the message's type as
 * BROADCAST_ACTION and its body as BROADCAST_DATA, for the screens' LanravoReceivers. Its own queue
 * takes the messages routed to each player it is asked to listen for (routing key
 * "player.<userId>"). The broker is only reached from the client's own thread.
 */
public final class MessageQueueClient {
    private final Context context;
    private final LanravoConfig config;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Connection connection;
    private Channel channel;
    private String queue;

    public MessageQueueClient(Context context, LanravoConfig config) {
        this.context = context;
        this.config = config;
    }

    /** Connects and starts consuming; an environment with no message-queue settings has no client. */
    public final void start() {
        if (config.getAmqpConn() == null) return;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ConnectionFactory factory = new ConnectionFactory();
                    factory.setHost(config.getAmqpConn());
                    connection = factory.newConnection();
                    channel = connection.createChannel();
                    channel.exchangeDeclare(config.getAmqpExchange(), config.getAmqpExchangeType());
                    queue = channel.queueDeclare().getQueue();
                    channel.basicConsume(queue, true, new DefaultConsumer(channel) {
                        @Override
                        public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) {
                            Intent intent = new Intent("com.lanravo.android.client.broadcast");
                            intent.setPackage(context.getPackageName());
                            intent.putExtra("BROADCAST_ACTION", properties.getType());
                            intent.putExtra("BROADCAST_DATA", new String(body, StandardCharsets.UTF_8));
                            deliver(context, intent);
                        }
                    });
                } catch (Exception e) {
                    channel = null;
                    Analytics.logError("LANRAVO", "Message queue unavailable: " + e);
                }
            }
        });
    }

    /** Binds the queue to the player's messages. */
    public final void listen(final String userId) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (channel != null) channel.queueBind(queue, config.getAmqpExchange(), "player." + userId);
                } catch (Exception e) {
                    Analytics.logError("LANRAVO", "Message queue bind failed: " + e);
                }
            }
        });
    }

    /**
     * Sends the broadcast on the main thread and waits until the main thread has taken it up, so
     * the messages reach the screens one at a time and in order (static: every client of the
     * process shares the one main thread).
     */
    private static synchronized void deliver(final Context context, final Intent intent) {
        final CountDownLatch taken = new CountDownLatch(1);
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                context.sendOrderedBroadcast(intent, null);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        taken.countDown();
                    }
                });
            }
        });
        try {
            taken.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public final void stop() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (connection != null) connection.close();
                } catch (Exception e) {
                    Analytics.logError("LANRAVO", "Message queue close failed: " + e);
                }
            }
        });
        worker.shutdown();
    }
}
