/*
 * Runs PlayServicesWrapper through a sign-in under Robolectric. The activity's shadow records each
 * screen the wrapper opens, and the test answers each one by calling onActivityResult by hand.
 * Work asked for before sign-in is held back: unlocks go into the save data and the achievements
 * screen waits as a pending request. RESULT_OK then carries that work out, and later unlocks and
 * scores go straight through. A cancelled sign-in must switch automatic sign-in off in both the
 * wrapper and the save data.
 */
package com.lorvolia.thelastinvader.f;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorvolia.thelastinvader.AlertDialogHelper;
import com.lorvolia.thelastinvader.TheLastInvader;
import com.lorvolia.thelastinvader.mapload.SaveManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesWrapperTest {

    private TheLastInvader activity;
    private SaveManager save;
    private PlayServicesWrapper wrapper;
    /**
     * Every score handed to onScoreChanged, in order; the first test compares the whole list, so
     * an extra or missing notification fails it.
     */
    private final List<Long> scores = new ArrayList<>();

    @Before
    public void setUp() {
        // Only built, not set up, so no lifecycle callbacks run; activities it starts are still
        // recorded for shadowOf.
        activity = Robolectric.buildActivity(TheLastInvader.class).get();
        AlertDialogHelper.setActivity(activity);
        save = new SaveManager(null, activity);
        // The wrapper shares this SaveManager, so the test reads back the high score and unlock
        // lists the wrapper writes into it.
        wrapper = new PlayServicesWrapper(null, activity, save);
        wrapper.addListener(new SignInListener() {
            public void onSignInChanged(boolean signedIn) {}
            public void onScoreChanged(long score) { scores.add(score); }
        });
    }

    @Test
    public void signInReplaysWhatWasKeptOfflineOpensTheScreenAskedForAndOutlivesAFailedRequest() {
        AchievementEntry offline = AchievementTable.achievements[0];
        AchievementEntry online = AchievementTable.achievements[5];
        wrapper.unlockAchievement(offline); // not signed in yet: kept in save data
        save.setHighScore(4200);
        wrapper.showAchievements(); // not signed in yet: waits for the sign-in

        wrapper.connect();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlayServicesWrapper.SIGN_IN_REQUEST_CODE, signIn.requestCode);
        // RESULT_OK with an empty Intent completes the sign-in, which releases everything held
        // before it.
        wrapper.onActivityResult(signIn.requestCode, Activity.RESULT_OK, new Intent());
        assertEquals(List.of(4200L), scores); // the saved high score was sent and read back
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(900006, screen.requestCode);
        // Only the unlock made before sign-in is listed, since the second unlock happens after
        // this screen is opened.
        assertArrayEquals(new String[] {offline.googleId}, screen.intent.getStringArrayExtra("unlocked"));
        wrapper.onActivityResult(screen.requestCode, Activity.RESULT_OK, null);

        wrapper.unlockAchievement(online);
        wrapper.submitScore(5000);
        wrapper.refreshState(); // tells the listeners again and loads the player's score
        assertEquals(List.of(4200L, 5000L), scores);
        assertEquals(List.of(offline, online), save.getUnlockedAchievements(0)); // both unlocks were sent
        assertEquals(List.of(), save.getUnlockedAchievements(1)); // nothing is left waiting to be sent

        // a leaderboard request that fails (say, no network) does not block the next one
        wrapper.pendingAction = PendingAction.SHOW_LEADER_BOARD;
        // The pending action is set by hand first, as it would be while a leaderboard request is
        // outstanding.
        new LeaderboardErrorHandler(wrapper).a(new Exception("network error"));
        wrapper.showLeaderBoard();
        assertEquals(900005, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void cancelledSignInTurnsAutoSignInOff() {
        wrapper.onActivityResult(PlayServicesWrapper.SIGN_IN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertFalse(wrapper.isSignInEnabled());
        assertFalse(save.isAutoSignIn());
    }
}
