package com.lorvolia.thelastinvader.f;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lorvolia.thelastinvader.ToastDuration;
import com.lorvolia.thelastinvader.ToastHelper;
import com.lorvolia.thelastinvader.GameSurfaceView;
import com.lorvolia.thelastinvader.TheLastInvader;
import com.lorvolia.thelastinvader.mapload.SaveManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.q;
import com.google.android.gms.common.api.y;
import com.google.android.gms.games.n;

import java.util.ArrayList;

/**
 * Holds sign-in state and the Play Games clients. The clients are null until onSignedIn runs, so
 * every call through them sits behind isConnected().
 */
public class PlayServicesWrapper implements Runnable, y
{

    public static int SIGN_IN_REQUEST_CODE = 9001;
    GoogleSignInAccount account;
    private com.google.android.gms.auth.api.signin.e signInClient;


    com.google.android.gms.games.i playerClient;
    n leaderboardsClient;
    com.google.android.gms.games.a_2 achievementsClient;

    boolean connected = false;
    private boolean resolvingError = false;
    private boolean signInEnabled;

    private boolean signingIn = false;

    ArrayList listeners = new ArrayList();

    GameSurfaceView gameView;

    /** Set to the pending action that should be performed after connection succeeds. */
    PendingAction pendingAction = PendingAction.NONE;

    TheLastInvader activity;
    private final SaveManager saveData;


    /** Construct a PlayServicesWrapper.
     *  To connect, call the {@link #connect} method.
     *
     */
    public PlayServicesWrapper(GameSurfaceView gameView, TheLastInvader activity, SaveManager saveData) {
        this.gameView = gameView;
        this.activity = activity;
        this.saveData = saveData;
        // Seeded from save data, so the auto sign-in choice survives restarts.
        this.signInEnabled = saveData.isAutoSignIn();
    }

    void notifyScore(long score)
    {
        for(int i=0; i < listeners.size(); i++)
        {
            ((SignInListener)listeners.get(i)).onScoreChanged(score);
        }
    }




    /**
     * On a caught q or a null account the attempt ends as failed: the queued request is dropped
     * and listeners are told.
     */
    private void onSignInResult(b.a.a.a.e.e<GoogleSignInAccount> task)
    {
        try {
            account = task.a(q.class);
            if(account == null) {
                Log.e("CpPlayServicesWrapper: ", "Can't get Google account: account==null");
                onSignInAttemptFinished();
            }
            else
                onSignedIn();
        }
        catch (q apiException) {
            Log.e("CpPlayServicesWrapper: ", "signInResult:failed code=" + apiException.a());
            onSignInAttemptFinished();
        }

    }


    /**
     * Initiates a connection to the PlayServices api
     *
     */
    private void signIn(boolean allowUi)
    {
        createSignInClient();
        account = com.google.android.gms.auth.api.signin.a_2.a(activity);
        // The silent path needs both UI disallowed and an existing account. Otherwise the sign-in
        // screen is launched, even when allowUi is false.
        if(!allowUi && account != null)
        {
            onSignedIn();
        }
        else
        {
            startSignInIntent();
        }

    }

    /**
     * Replays unlocked achievements and the saved high score. Each call checks isConnected() itself, so
     * while disconnected achievements are stored with stat 1 and the score calls return early.
     */
    private void notifyListeners(boolean loginSuccessful) {

        ArrayList unlockedAchievements = saveData.getUnlockedAchievements(1);
        for(int i=0; i < unlockedAchievements.size(); i++)
        {
            unlockAchievement((AchievementEntry) unlockedAchievements.get(i));
        }
        submitScore(saveData.getHighScore());
        loadPlayerScore();

        // Listeners are told only after the replay above has been issued.
        for(int i=0; i < listeners.size(); i++)
        {
            ((SignInListener)listeners.get(i)).onSignInChanged(loginSuccessful);
        }
    }

    /**
     * Enables or disables GPS sign in and saves the status in save data
     */
    private void setSignInEnabled(boolean enabled) {
        // Save data and the field are kept in step; isSignInEnabled reads the field.
        saveData.setAutoSignIn(enabled);
        signInEnabled = enabled;
    }

    private void createSignInClient() {
        GoogleSignInOptions signInOptions =
                new com.google.android.gms.auth.api.signin.f(GoogleSignInOptions.g)
                        .a();
        signInClient = com.google.android.gms.auth.api.signin.a_2.a(activity, signInOptions);
    }

    private void onSignInAttemptFinished() {
        // Drops any queued UI request, then reports failure to listeners.
        pendingAction = PendingAction.NONE;
        notifyListeners(false);
    }

    private void loadPlayerScore() {
        if(!isConnected())
            return;
        // Must use the same leaderboard id as submitScore and showLeaderBoard.
        b.a.a.a.e.e scoreTask = leaderboardsClient.a("CgkItKjUgOkaEAIQAQ", 2, 0);
        scoreTask.a(activity, new ScoreLoadHandler(this));
    }


    private void startSignInIntent() {
        Intent intent = signInClient.i();
        // The result returns through the SIGN_IN_REQUEST_CODE branch of onActivityResult.
        activity.startActivityForResult(intent, SIGN_IN_REQUEST_CODE);
    }


    public void onSignedIn()
    {
        // The clients are rebuilt for the current account on every sign-in.
        achievementsClient = com.google.android.gms.games.h.a(activity, account);
        leaderboardsClient = com.google.android.gms.games.h.c(activity, account);
        playerClient = com.google.android.gms.games.h.b(activity, account);
        // Connected before the replay and the queued show call below, which both need it.
        connected = true;

        playerClient.a(gameView);
        notifyListeners(true);

        // Mark as enabled in savedata
        setSignInEnabled(true);

        // pendingAction is reset before each show call, because those methods refuse to run unless
        // it is NONE.
        if (pendingAction == PendingAction.SHOW_ACHIEVEMENTS) {
            pendingAction = PendingAction.NONE;
            showAchievements();
        } else if (pendingAction == PendingAction.SHOW_LEADER_BOARD) {
            pendingAction = PendingAction.NONE;
            showLeaderBoard();
        } else {
            // No pending actions, just connected state.
            pendingAction = PendingAction.NONE;
        }
    }

    /**
     * Submits a high-score if a user is connected to play services
     */
    public void submitScore(int score)
    {
        // A dropped score is not lost for good: notifyListeners calls this again with the saved
        // high score.
        if(!isConnected())
            return;
        leaderboardsClient.a("CgkItKjUgOkaEAIQAQ", score);
    }

    /**
     * Unlocks an achievement if a user is connected, otherwise stores this fact in SaveGame
     * so that the achievement can be submitted when the user is connected
     *
     * @param level the achievement to unlock
     */
    public void unlockAchievement(
            AchievementEntry level) {
        // Stat 0 is saved after sending and stat 1 while disconnected, so the unlock is kept in
        // save data on both paths.
        if (isConnected()) {
            achievementsClient.a(level.googleId);

            saveData.saveStat(level, 0);
        }
        else
        {
            saveData.saveStat(level, 1);
            ToastHelper.show("Achievement stored", ToastDuration.SHORT);
        }
    }

    public void addListener(SignInListener signInListener) {
        listeners.add(signInListener);
    }

    @Override
    public void a(ConnectionResult connectionResult) {

        // resolvingError blocks repeated handling until a SIGN_IN_REQUEST_CODE result clears it.
        if (resolvingError) {
            return;
        }

        setSignInEnabled(false);

        // Attempt at resolving error failed
        signingIn = false;
        resolvingError = true;
        connectionResult.rb();
        notifyListeners(false);
    }

    /**
     * Must be called by the outer classes activity result as this object can't access that
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked before the request code, so 10001 from any request ends the attempt.
        if (resultCode == 10001) {
            // We've been told to give up trying to connect.
            setSignInEnabled(false);
            onSignInAttemptFinished();
            return true;
        }
        // Both UI branches return true even on a mismatch, so the caller treats the result as
        // consumed.
        if (requestCode == 900005) {
            // Expected result code from the leaderboard UI.
            if (pendingAction == PendingAction.SHOW_LEADER_BOARD) {
                pendingAction = PendingAction.NONE;
            } else {
                Log.e("CpPlayServicesWrapper: ", "Wrong request: requestCode=" + requestCode + ", " + pendingAction);
            }
            return true;
        }
        if (requestCode == 900006) {
            // Expected result code from the achievements UI.
            if (pendingAction == PendingAction.SHOW_ACHIEVEMENTS) {
                pendingAction = PendingAction.NONE;
            } else {
                Log.e("CpPlayServicesWrapper: ", "Wrong request: requestCode=" + requestCode + ", " + pendingAction);
            }
            return true;
        }
        if (requestCode == SIGN_IN_REQUEST_CODE) {

            signingIn = false;
            resolvingError = false;
            if (resultCode == Activity.RESULT_OK) {
                // All ok, so connect the play services clients
                b.a.a.a.e.e<GoogleSignInAccount> task =
                        com.google.android.gms.auth.api.signin.a_2.a(data);
                onSignInResult(task);
            } else {
                // Didn't connect to play services, so abort
                pendingAction = PendingAction.NONE;
                Log.e("CpPlayServicesWrapper: ", "Error signing into google play: " + resultCode
                );
                Log.e("CpPlayServicesWrapper: ", "Account= "  + account);
                // Only resultCode 0 (RESULT_CANCELED) turns auto sign-in off; other failures leave
                // the saved flag as it is.
                if(resultCode == Activity.RESULT_CANCELED)
                {
                    // User cancelled
                    Log.i("CpPlayServicesWrapper: ", "User cancelled sign in");
                    setSignInEnabled(false);
                }

            }
            return true;
        }
        // false tells the activity that the result belongs to another request.
        return false;
    }

    /**
     * @return whether sign in is enabled
     */
    public boolean isSignInEnabled()
    {
        return signInEnabled;
    }

    /** Triggers a connect request in the PlayServices API.
     */
    @Override
    public void run() {
        connect();
    }

    public void connect()
    {
        // allowUi is false: an existing account signs in silently, and without one the sign-in
        // screen still appears.
        signIn(false);
    }

    /**
     * Returns true if we are connected to play services and google play store, otherwise false.
     *
     * @return true if connected to play services and google play store, otherwise false.
     */
    public boolean isConnected() {
        // Both the connected flag and a non-null account lookup are required.
        return connected && (com.google.android.gms.auth.api.signin.a_2.a(activity) != null);
    }

    /** Load the play services achievements activity.
     *
     */
    public void showAchievements()  {


        try {
            // Setting the action first blocks reentry. It is cleared by the 900006 result, by the
            // error handler or by onSignInAttemptFinished.
            if(pendingAction == PendingAction.NONE) {
                pendingAction = PendingAction.SHOW_ACHIEVEMENTS;
                if (isConnected()) {
                    // The launcher opens the UI with request code 900006; the error handler
                    // logs and clears the action.
                    b.a.a.a.e.e<Intent> achIntent = achievementsClient.i();
                    achIntent.a(new AchievementsLauncher(this));
                    achIntent.a(new AchievementsErrorHandler(this));
                } else {
                    Log.e("CpPlayServicesWrapper: ",  "showAchievements: connect required first");
                }
            }
            else {
                Log.w("CpPlayServicesWrapper: ",  "showAchievements called, but " + pendingAction + " in progress");
            }
        } catch (Exception e) {
            // Exceptions are logged here and never reach the caller.
            Log.e("CpPlayServicesWrapper: ", "Error: " + e);
        }
    }

    /** Load the play services leaderboard activity.
     *
     */
    public void showLeaderBoard() {
        try {
            if(pendingAction == PendingAction.NONE) {
                pendingAction = PendingAction.SHOW_LEADER_BOARD;
                if (isConnected()) {
                    // The launcher opens the UI with request code 900005; the error handler
                    // logs and clears the action.
                    b.a.a.a.e.e<Intent>  leaderboardIntent = leaderboardsClient.a( "CgkItKjUgOkaEAIQAQ");
                    leaderboardIntent.a(new LeaderboardLauncher(this));
                    leaderboardIntent.a(new LeaderboardErrorHandler(this));
                }
            } else
            Log.w("CpPlayServicesWrapper: ", "showLeaderBoard called, but " + pendingAction + ", in progress");
        } catch (Exception e) {
            Log.e("CpPlayServicesWrapper: ", "Error: " + e);
        }
    }

    public void refreshState()
    {
        if(connected)
            notifyListeners(true);
    }

}
