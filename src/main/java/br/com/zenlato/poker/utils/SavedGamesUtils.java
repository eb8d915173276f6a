package br.com.zenlato.poker.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;

import br.com.zenlato.poker.Global;
import br.com.zenlato.poker.R;
import br.com.zenlato.poker.pojo.MyPlayer;
import br.com.zenlato.poker.pojo.SaveGame;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * A process-wide holder for a single snapshot name. It keeps the progress dialogs and the most
 * recent load task, so only the latest load can be stopped.
 */
public class SavedGamesUtils {
    private static final String TAG = SavedGamesUtils.class.getSimpleName();

    /**
     * Name of the saved game snapshot.
     */
    private static final String SNAPSHOT_CURRENT = "pokerSaveGame";

    /**
     * Maximum number of attempts to resolve snapshot conflicts.
     */
    private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 5;
    private static SavedGamesUtils instance;
    private Dialog mSaveDialog;
    private Dialog mLoadDialog;
    private LoadSavedGameAsync mLoadAsync;

    /**
     * Creation is lazy and unsynchronized, so call this from one thread.
     */
    public static SavedGamesUtils getInstance() {
        if (instance == null) {
            instance = new SavedGamesUtils();
        }
        return instance;
    }

    /**
     * Returns without a dialog or a callback when the client is null or disconnected, or when
     * online play is off in preferences.
     */
    public void loadGameData(Activity activity, GameLoadCallback loadGameCallback, GoogleApiClient mGoogleApiClient) {
        if (mGoogleApiClient == null) {
            return;
        }
        if (!mGoogleApiClient.isConnected()) {
            return;
        }

        boolean playOnline = SharedPrefUtils.getInstance(activity).getBoolean(MyPlayer.KEY_PLAY_ONLINE, false);
        if (!playOnline) {
            return;
        }
        mLoadDialog = Global.getProgressDialog(activity, false, true, activity.getString(R.string.save_game_loading));
        mLoadDialog.show();

        mLoadAsync = new LoadSavedGameAsync(mGoogleApiClient, loadGameCallback);
        mLoadAsync.execute();
    }

    /**
     * A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the load dialog is
     * dismissed here and the load callback does not happen.
     */
    public void stopLoadGameData () {
        if (mLoadAsync != null) {
            mLoadAsync.cancel(true);
        }
        if (mLoadDialog != null && mLoadDialog.isShowing()) {
            mLoadDialog.dismiss();
            mLoadDialog = null;
        }
    }

    public void saveGameData(Activity activity, GameSaveCallback saveGameCallback, GoogleApiClient mGoogleApiClient) {
        if (mGoogleApiClient == null) {
            return;
        }
        if (!mGoogleApiClient.isConnected()) {
            return;
        }
        boolean playOnline = SharedPrefUtils.getInstance(activity).getBoolean(MyPlayer.KEY_PLAY_ONLINE, false);
        if (!playOnline) {
            return;
        }
        mSaveDialog = Global.getProgressDialog(activity, false, true, activity.getString(R.string.save_game_saving));
        mSaveDialog.show();

        try {
            // get() makes this call wait until doInBackground returns. Dismissing the dialog and
            // calling the callback happen afterwards, in onPostExecute.
            new SaveGameAsync(mGoogleApiClient, saveGameCallback).execute().get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Conflict resolution for when Snapshots are opened.
     *
     * @param result        The open snapshot result to resolve on open.
     * @param retryCount    The number of retries for this snapshot.
     * @param mGoogleApiClient The client used to resolve conflicts.
     * @return The open snapshot result on success; otherwise, returns null.
     */
    Snapshots.OpenSnapshotResult processSnapshotOpenResult(Snapshots.OpenSnapshotResult result, int retryCount, GoogleApiClient mGoogleApiClient) {
        // Returns the result for OK and for contents-unavailable. Returns null when the snapshot
        // is not found, for any other status, and when conflicts remain after the last retry.
        int status = result.getStatus().getStatusCode();

        Log.i(TAG, "Save Result status: " + status);

        if (status == GamesStatusCodes.STATUS_OK) {
            return result;
        } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND) {
            return null;
        } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
            return result;
        } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
            Snapshot snapshot = result.getSnapshot();
            Snapshot conflictSnapshot = result.getConflictingSnapshot();

            Snapshot mResolvedSnapshot;

            // Resolve between conflicts by selecting the newest of the conflicting snapshots.
            mResolvedSnapshot = snapshot;

            // The newer snapshot wins. When the timestamps are equal, the snapshot from the open
            // result is kept.
            if (snapshot.getMetadata().getLastModifiedTimestamp() < conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
                mResolvedSnapshot = conflictSnapshot;
            }

            // await() blocks, so this must not run on the main thread.
            Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(
                    mGoogleApiClient, result.getConflictId(), mResolvedSnapshot).await();

            // retryCount starts at 0, so resolveConflict is called at most 5 times (counts 0 to
            // 4). The result of the fifth call is still kept unless it conflicts again.
            if (retryCount + 1 < MAX_SNAPSHOT_RESOLVE_RETRIES
                    || resolveResult.getStatus().getStatusCode() != GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
                // Recursively attempt again
                return processSnapshotOpenResult(resolveResult, retryCount + 1, mGoogleApiClient);
            } else {
                Log.e(TAG, "Could not resolve snapshot conflicts");
            }
        }

        // Fail, return null.
        return null;
    }

    private class SaveGameAsync extends AsyncTask<Void, Void, Boolean>  {

        private GoogleApiClient mGoogleApiClient;
        private GameSaveCallback mGameSaveCallback;

        private SaveGameAsync(GoogleApiClient googleApiClient, GameSaveCallback saveGameCallback) {
            this.mGoogleApiClient = googleApiClient;
            this.mGameSaveCallback = saveGameCallback;
        }

        @Override
        protected Boolean doInBackground(Void... args) {

            if (mGoogleApiClient == null
                    || !mGoogleApiClient.isConnected()) {
                return false;
            }
            // Open the saved game using its name.
            Snapshots.OpenSnapshotResult result = Games.Snapshots.open(mGoogleApiClient, SNAPSHOT_CURRENT, true).await();

            // Check the result of the open operation
            if (result.getStatus().isSuccess()) {
                Snapshot mSnapshot = result.getSnapshot();

                // Only the bank gold is stored. The load path unmarshalls the same SaveGame
                // layout.
                byte[] gameData = ParcelableUtil.marshall(new SaveGame(MyPlayer.getInstance()
                        .getBankGold()));
                // Write the game data
                mSnapshot.getSnapshotContents().writeBytes(gameData);

                // Save the snapshot.
                SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                        .build();

                // This is not awaited, so the log line below runs before the commit is confirmed.
                Games.Snapshots.commitAndClose(mGoogleApiClient, mSnapshot, metadataChange);
                Log.i("debug", "Game saved " + MyPlayer.getInstance().getBankGold());
                return true;
            } else {
                Log.e(TAG, "Error while saving: " + result.getStatus().getStatusCode());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            if (mSaveDialog != null) {
                mSaveDialog.dismiss();
                mSaveDialog = null;
            }

            // Only a written save is reported.
            if (saved && mGameSaveCallback != null) {
                mGameSaveCallback.onGameSaved();
            }
        }
    }

    private class LoadSavedGameAsync extends AsyncTask<Void, Void, SaveGame> {

        private GoogleApiClient mGoogleApiClient;
        private GameLoadCallback mGameLoadCallback;

        private LoadSavedGameAsync(GoogleApiClient googleApiClient, GameLoadCallback gameLoadCallback) {
            this.mGoogleApiClient = googleApiClient;
            this.mGameLoadCallback = gameLoadCallback;
        }

        @Override
        protected SaveGame doInBackground(Void... args) {

            // There is no null check here. loadGameData only starts this task with a non-null
            // client.
            if (!mGoogleApiClient.isConnected()) {
                return null;
            }

            // Open the saved game using its name.
            Snapshots.OpenSnapshotResult result = Games.Snapshots.open(mGoogleApiClient, SNAPSHOT_CURRENT, true).await();

            // Check the result of the open operation
            if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
                // If there was a conflict, and there are conflicting snapshots,
                // resolve the conflict using the resolver above and read the snapshot it keeps.
                result = processSnapshotOpenResult(result, 0,  mGoogleApiClient);
            }
            if (result == null) {
                Log.e(TAG, "Error while loading: conflict not resolved");
            } else if (result.getStatus().isSuccess()) {
                Snapshot mSnapshot = result.getSnapshot();
                try {
                    byte[] saveGameData = mSnapshot.getSnapshotContents().readFully();
                    // The bytes must have been written by ParcelableUtil.marshall of a SaveGame,
                    // as in SaveGameAsync.
                    return  ParcelableUtil.unmarshall(saveGameData, SaveGame.CREATOR);
                } catch (IOException e) {
                    Log.e(TAG, "Error while reading Snapshot.", e);
                } finally {
                    // Only read, so closed without a commit.
                    Games.Snapshots.discardAndClose(mGoogleApiClient, mSnapshot);
                }
            } else {
                Log.e(TAG, "Error while loading: " + result.getStatus().getStatusMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(SaveGame saveGame) {
            if (mLoadDialog != null && mLoadDialog.isShowing()) {
                mLoadDialog.dismiss();
                mLoadDialog = null;
            }

             // Player state is only replaced when a callback was supplied.
             if (saveGame != null) {
                 if (mGameLoadCallback != null) {
                     MyPlayer.getInstance().loadSaveGameInfo(saveGame);
                     mGameLoadCallback.onGameLoaded();
                 }
            }
        }
    }

    public interface GameSaveCallback {
        void onGameSaved();
    }

    public interface GameLoadCallback {
        void onGameLoaded();
    }
}
