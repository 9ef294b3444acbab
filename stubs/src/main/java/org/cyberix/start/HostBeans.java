// Runtime glue of the stand-in: starts the @Startup singletons at boot and fires their @Schedule timers, as the EJB container does.
package org.cyberix.start;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.ejb.Schedule;
import javax.ejb.Schedules;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.jboss.weld.environment.se.WeldContainer;
import org.jboss.weld.proxy.WeldClientProxy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * At boot each {@code @Singleton @Startup} bean is created (its {@code @PostConstruct} runs); every {@code @Schedule}
 * method of a bean is then called, through the bean's container proxy (interceptors, transactions), at each second
 * its expression matches (local time). One timer thread: a timer's runs never overlap. Setting
 * {@code cyberix.timers=false} (or CYBERIX_TIMERS=false) leaves the timers off.
 */
public final class HostBeans {

    private static final Logger log = LoggerFactory.getLogger(HostBeans.class);

    private static ScheduledExecutorService timerThread;

    private HostBeans() {
    }

    static synchronized void start(WeldContainer container, List<Class<?>> beanClasses) {
        List<Timer> timers = new ArrayList<>();
        for (Class<?> c : beanClasses) {
            // Singletons start in the order of beanClasses; @DependsOn, which the EJB container
            // honours to order startup, is not read here.
            if (c.isAnnotationPresent(Singleton.class) && c.isAnnotationPresent(Startup.class)) {
                Object bean = container.select(c).get();
                if (bean instanceof WeldClientProxy) {
                    ((WeldClientProxy) bean).getMetadata().getContextualInstance();
                }
                log.info("Started singleton {}", c.getName());
            }
            for (Method m : c.getDeclaredMethods()) {
                List<Schedule> schedules = new ArrayList<>();
                if (m.isAnnotationPresent(Schedule.class)) {
                    schedules.add(m.getAnnotation(Schedule.class));
                }
                if (m.isAnnotationPresent(Schedules.class)) {
                    schedules.addAll(List.of(m.getAnnotation(Schedules.class).value()));
                }
                for (Schedule s : schedules) {
                    timers.add(new Timer(container, c, m, s));
                }
            }
        }
        if (timers.isEmpty() || !Boolean.parseBoolean(Jpa.setting("cyberix.timers", "CYBERIX_TIMERS", "true"))) {
            return;
        }
        timerThread = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "ejb-timers");
            t.setDaemon(true);
            return t;
        });
        LocalDateTime[] last = { LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS) };
        timerThread.scheduleWithFixedDelay(() -> {
            LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
            for (LocalDateTime t = last[0].plusSeconds(1); !t.isAfter(now); t = t.plusSeconds(1)) {
                for (Timer timer : timers) {
                    if (timer.matches(t)) {
                        timer.fire();
                    }
                }
            }
            last[0] = now.isAfter(last[0]) ? now : last[0];
        }, 200, 200, TimeUnit.MILLISECONDS);
        log.info("{} timer(s) scheduled", timers.size());
    }

    static synchronized void stop() {
        if (timerThread != null) {
            timerThread.shutdownNow();
            timerThread = null;
        }
    }

    private static final class Timer {
        private final WeldContainer container;
        private final Class<?> beanClass;
        private final Method method;
        private final Schedule schedule;

        Timer(WeldContainer container, Class<?> beanClass, Method method, Schedule schedule) {
            this.container = container;
            this.beanClass = beanClass;
            this.method = method;
            this.schedule = schedule;
            method.setAccessible(true);
        }

        boolean matches(LocalDateTime t) {
            // The schedule's timezone attribute is ignored, so each expression is matched on the
            // JVM's local time. Day of week runs from 0 (Sunday) to 6, so a 7, which EJB also
            // takes for Sunday, never matches here. Names such as Mon or Last are not parsed here
            // either, though EJB accepts them.
            return field(schedule.second(), t.getSecond()) && field(schedule.minute(), t.getMinute()) && field(schedule.hour(), t.getHour())
                && field(schedule.dayOfMonth(), t.getDayOfMonth()) && field(schedule.month(), t.getMonthValue())
                && field(schedule.dayOfWeek(), t.getDayOfWeek().getValue() % 7) && field(schedule.year(), t.getYear());
        }

        void fire() {
            try {
                Object bean = container.select(beanClass).get();
                if (method.getParameterCount() == 0) {
                    method.invoke(bean);
                } else {
                    // The EJB container hands a timeout method its javax.ejb.Timer; this stub
                    // passes null instead.
                    method.invoke(bean, (Object) null);
                }
            } catch (InvocationTargetException e) {
                log.error("Timer {}.{} failed", beanClass.getSimpleName(), method.getName(), e.getCause());
            } catch (Exception e) {
                log.error("Timer {}.{} failed", beanClass.getSimpleName(), method.getName(), e);
            } finally {
                Jpa.closeAmbient();
            }
        }

        /** One field of a schedule expression: *, n, a-b, a/b or *&#47;b, lists of these (numbers only). */
        static boolean field(String expression, int value) {
            for (String part : expression.trim().split(",")) {
                part = part.trim();
                int step = 0;
                int slash = part.indexOf('/');
                if (slash >= 0) {
                    step = Integer.parseInt(part.substring(slash + 1).trim());
                    part = part.substring(0, slash).trim();
                }
                int from;
                int to;
                if (part.equals("*")) {
                    from = 0;
                    to = Integer.MAX_VALUE;
                } else if (part.contains("-")) {
                    from = Integer.parseInt(part.substring(0, part.indexOf('-')).trim());
                    to = Integer.parseInt(part.substring(part.indexOf('-') + 1).trim());
                } else {
                    from = Integer.parseInt(part);
                    to = step > 0 ? Integer.MAX_VALUE : from;
                }
                if (value >= from && value <= to && (step == 0 || (value - from) % step == 0)) {
                    return true;
                }
            }
            return false;
        }
    }
}
