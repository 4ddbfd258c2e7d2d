package com.fenvitix.api.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvitix.PluginHost;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReviewProxyTest {

    @Test
    public void reviewFlowRunsThroughGmsTasks() {
        PluginHost host = new PluginHost();
        FakeReviewManager manager = new FakeReviewManager(host.activity);
        List<Object> done = new ArrayList<>();
        Object request = ReviewProxy.requestReviewFlow(manager);
        ReviewProxy.addOnCompleteListener(request, done::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, done.size());
        assertTrue(ReviewProxy.isSuccessful(done.get(0)));
        Object info = ReviewProxy.getResult(done.get(0));
        assertTrue(info instanceof ReviewInfo);

        Object flow = ReviewProxy.launchReviewFlow(manager, host.activity, info);
        ReviewProxy.addOnSuccessListener(flow, done::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, done.size());
        assertTrue(ReviewProxy.isSuccessful(flow));
        assertNull(ReviewProxy.getException(flow));
    }

    @Test
    public void ratingAlertWithoutPlayStoreEndsInTheLoggedError() throws Exception {
        new PluginHost();
        assertTrue(INTLTools.showRatingAlert());
        String error = null;
        for (int i = 0; i < 100 && error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("INTL")) {
                if (item.msg.startsWith("Review ex:")) error = item.msg;
            }
            Thread.sleep(20);
        }
        assertTrue(error, error.contains("Play Store"));
        assertTrue(!ReviewProxy.isSuccessful(null) && ReviewProxy.getResult(null) == null);
    }
}
