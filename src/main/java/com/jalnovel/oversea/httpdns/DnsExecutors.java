package com.jalnovel.oversea.httpdns;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * One serial background thread for the cache's bookkeeping and expiry tasks.
 */
public final class DnsExecutors {
    public static final SerialExecutor executor = new SerialExecutor();

    public static final class SerialExecutor {
        private final ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "HttpDns-executor");
                thread.setDaemon(true);
                return thread;
            }
        });
        private final Map<Runnable, Future<?>> scheduled = new ConcurrentHashMap<Runnable, Future<?>>();

        public void execute(Runnable task) {
            service.execute(task);
        }

        /**
         * Scheduled from the serial thread itself, so the task is known to cancel() before it can run.
         */
        public void schedule(final Runnable task, final long delayMs) {
            service.execute(new Runnable() {
                @Override
                public void run() {
                    scheduled.put(task, service.schedule(new Runnable() {
                        @Override
                        public void run() {
                            scheduled.remove(task);
                            task.run();
                        }
                    }, delayMs, TimeUnit.MILLISECONDS));
                }
            });
        }

        public void cancel(final Runnable task) {
            service.execute(new Runnable() {
                @Override
                public void run() {
                    Future<?> future = scheduled.remove(task);
                    if (future != null) {
                        future.cancel(false);
                    }
                }
            });
        }
    }
}
