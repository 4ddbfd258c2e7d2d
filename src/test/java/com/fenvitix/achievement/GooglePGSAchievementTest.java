package com.fenvitix.achievement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenvitix.PluginHost;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.achievement.INTLAchievementResult;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGamesSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GooglePGSAchievementTest {
    private PluginHost host;
    private final GooglePGSAchievement achievement = new GooglePGSAchievement();

    @Before
    public void setUp() {
        host = new PluginHost();
        PlayGamesSdk.initialized = true;
        GamesSignInClient.authenticated = true;
        AchievementsClient.unlocked.clear();
        AchievementsClient.steps.clear();
    }

    private INTLAchievementResult answer(int methodId, int retCode, int thirdCode, String seq) {
        INTLAchievementResult r = host.next(2701, seq);
        host.assertNoMore();
        assertEquals(methodId, r.method_id_);
        assertEquals(retCode, r.ret_code_);
        assertEquals(thirdCode, r.third_code_);
        assertEquals("GooglePGS", r.platform_);
        assertEquals(seq, r.seq_id_);
        return r;
    }

    @Test
    public void unlockIncrementAndAchievementsScreenAnswerOnceEach() {
        achievement.unlockAchievement("ach1", "", "s1");
        assertEquals("SUCCESS", answer(2701, 0, 0, "s1").ret_msg_);
        assertEquals(Collections.singletonList("ach1"), AchievementsClient.unlocked);

        achievement.incrementAchievement("ach2", 3, "", "s2");
        answer(2702, 0, 0, "s2");
        assertEquals(3, (int) AchievementsClient.steps.get("ach2"));

        achievement.showAchievementsUI("", "s3");
        answer(2703, 0, 0, "s3");
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(9001, started.requestCode);
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, started.intent.getAction());
    }

    @Test
    public void failuresAnswerWithTheirThirdCode() {
        GamesSignInClient.authenticated = false;
        achievement.unlockAchievement("ach1", "", "s1");
        answer(2701, -1, 11002, "s1");
        achievement.showAchievementsUI("", "s2");
        answer(2703, -1, 11002, "s2");
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());

        PlayGamesSdk.initialized = false;
        achievement.incrementAchievement("ach2", 1, "", "s3");
        answer(2702, -1, 11005, "s3");

        PluginHost.set(INTLSDK.class, "sActivity", null);
        achievement.unlockAchievement("ach1", "", "s4");
        assertEquals("no activity", answer(2701, -1, 11099, "s4").third_msg_);
        assertTrue(AchievementsClient.unlocked.isEmpty());
    }
}
