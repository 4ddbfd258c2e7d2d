package com.jalnovel.oversea.httpdns.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    public static class Sink {
        static final List<String> got = new ArrayList<>();

        public static void onMsg(String content) {
            got.add(content);
        }
    }

    private static IMessageChannelConfig config(Class jniClass) {
        return new IMessageChannelConfig() {
            @Override
            public Class getJniClass() {
                return jniClass;
            }

            @Override
            public String getUnityGameObjectName() {
                return "Obj";
            }
        };
    }

    @Test
    public void messageReachesConfiguredJniClass() {
        Sink.got.clear();
        Platform.install(config(Sink.class));
        Message msg = new Message();
        msg.methodName = "onMsg";
        msg.content = "x";
        Platform.get().sendMessage(msg);
        assertEquals(List.of("x"), Sink.got);
    }

    @Test
    public void messageChannelErrorPaths() {
        ReflectionHelpers.setStaticField(Platform.class, "sMessageChannelConfig", null);
        try {
            Platform.get();
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            Platform.install(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        Platform.install(config(Sink.class));
        try {
            Platform.get().sendMessage((Message) null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            Platform.sendMessage((String) null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        Sink.got.clear();
        Message msg = new Message();
        msg.methodName = "noSuchMethod";
        Platform.get().sendMessage(msg);
        assertEquals(0, Sink.got.size());
    }
}
