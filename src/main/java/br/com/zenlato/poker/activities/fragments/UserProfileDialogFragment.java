/*
 * Shows a profile dialog with the player's photo, name and gold from the MyPlayer singleton. When
 * it is marked signed in, it asynchronously loads the player's all-time rank on one leaderboard,
 * for the public and social collections. Otherwise it offers a sign-in button. getReferences binds
 * views and click handlers and fills them. It runs on view creation, and again after an
 * orientation change once the layout is reinflated into the same root. updateUserProfilePhoto
 * switches to the signed-in look, reloads saved game data (onGameLoaded refreshes the gold) and
 * downloads the profile photo in an AsyncTask. A reconnect-required result from the leaderboard
 * screen disconnects the shared client and dismisses the dialog.
 */
package br.com.zenlato.poker.activities.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.zenlato.poker.R;
import br.com.zenlato.poker.activities.MainMenuActivity;
import br.com.zenlato.poker.application.MainApplication;
import br.com.zenlato.poker.flurry.FlurryMessage;
import br.com.zenlato.poker.pojo.MyPlayer;
import br.com.zenlato.poker.utils.SavedGamesUtils;
import br.com.zenlato.poker.utils.SharedPrefUtils;
import br.com.zenlato.poker.view.TheBoldFontTextView;
import br.com.zenlato.widget.CircleImageView;

import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.io.InputStream;
import java.net.URL;

public class UserProfileDialogFragment extends DialogFragment implements SavedGamesUtils.GameLoadCallback {

    /**
     * Request code for the leaderboard screen, matched in onActivityResult.
     */
    public static final int RC_LEADERBOARD = 5001;

    private SignInButton mSignIn;

    private ImageButton mCloseButton;
    /**
     * Set only when a photo download succeeds.
     */
    private BitmapDrawable mUserPhoto;
    private Context mContext;

    private LinearLayout mRanking;
    private LinearLayout mMoreApps;
    private LinearLayout mInviteFriends;

    private ProgressBar mUserPhotoProgress;

    /**
     * Read only inside getReferences, so setSignedIn affects the view only when getReferences runs
     * afterwards.
     */
    private boolean mIsSignedIn;

    /**
     * Used by onGameLoaded and onPostExecute for their view lookups. It is replaced on orientation
     * change.
     */
    private View rootView;

    public interface Listener {
        /**
         * Chama evento de disconnect chamado no Profile do usuário
         **/
        void onUserProfileDisconnect();

        /**
         * Chamado ao fechar o Profile do usuário
         **/
        void onCloseUserProfile();

        /**
         * Chama evento de click do botão de Sign In
         **/
        void onSignInButtonClickedFromUserProfile();
    }

    /**
     * Used without a null check by the sign-in click, onDismiss and onActivityResult, so it must
     * be set before those run.
     */
    Listener mListener = null;

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.user_profile_dialog, container);
        // A window feature must be requested before content is set, which the dialog does after
        // onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Transparent, so only the layout's own background shows.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getReferences();
        return rootView;
    }

    /**
     * Infla View se ocorrer mudança da orientação do device
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ((ViewGroup) getView()).removeAllViewsInLayout();

        // The old children are cleared and the layout for the new configuration is inflated into
        // the same root view the dialog already holds.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // inflate with a root attaches to it and returns that root, so rootView becomes the
        // dialog's existing view.
        rootView = inflater.inflate(R.layout.user_profile_dialog, (ViewGroup) getView());

        // Rebinds every view and listener, and requests the ranks again when signed in.
        getReferences();

        super.onConfigurationChanged(newConfig);
    }

    private void getReferences() {
        mMoreApps = (LinearLayout) rootView.findViewById(R.id.user_profile_more_apps);
        mRanking = (LinearLayout) rootView.findViewById(R.id.user_profile_ranking);
        mCloseButton = (ImageButton) rootView.findViewById(R.id.user_profile_close_button);
        mSignIn = (SignInButton) rootView.findViewById(R.id.btn_sign_in);
        mInviteFriends = (LinearLayout) rootView.findViewById(R.id.user_profile_invite_friends);
        mUserPhotoProgress = (ProgressBar) rootView.findViewById(R.id.user_profile_progress);

        // Seta estilo do botão de signIn Google
        mSignIn.setStyle(SignInButton.SIZE_STANDARD, SignInButton.COLOR_LIGHT);
        // setStyle rebuilds the button's content, so the custom text is set after it.
        setGooglePlusButtonText(mSignIn, getString(R.string.login_sign_in_google));

        // Começa escondendo a bar de download da foto do usuário
        mUserPhotoProgress.setVisibility(View.INVISIBLE);

        // Coloca foto do usuário
        CircleImageView userPhoto = (CircleImageView) rootView.findViewById(R.id.user_profile_photo);
        // May be a photo stored by an earlier successful download.
        userPhoto.setImage(MyPlayer.getInstance().photo);
        userPhoto.invalidate();

        // Exibe nome
        final TheBoldFontTextView userName = (TheBoldFontTextView) rootView.findViewById(R.id.user_profile_name);
        userName.setText(MyPlayer.getInstance().name);

        // Exibe placar
        final TheBoldFontTextView userScore = (TheBoldFontTextView) rootView.findViewById(R.id.user_profile_score);
        // Concatenation with "" turns the gold value into text.
        userScore.setText(MyPlayer.getInstance().getBankGold() + "");

        // Exibe posicoes no Ranking do Mundo/Amigos
        final TheBoldFontTextView worldRanking = (TheBoldFontTextView) rootView.findViewById(R.id.user_profile_world_ranking);
        final TheBoldFontTextView socialRanking = (TheBoldFontTextView) rootView.findViewById(R.id.user_profile_friends_ranking);

        // Se o usuario está loggado
        if (mIsSignedIn) {
            mRanking.setVisibility(View.VISIBLE);
            mSignIn.setVisibility(View.GONE);

            // Pega a posicao do usuario no Leaderboard - Ranking do Mundo
            PendingResult<Leaderboards.LoadPlayerScoreResult> worldScoreResult = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(
                    MainMenuActivity.mGoogleApiClient,
                    getString(R.string.leaderboard_poker_ranking),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                    LeaderboardVariant.COLLECTION_PUBLIC);
            // The result arrives later, possibly after the dialog is gone, hence the isAdded
            // guard. A rank of 12 shows as "12º", and a player with no score shows "-".
            worldScoreResult.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                @Override
                public void onResult(Leaderboards.LoadPlayerScoreResult scoreResult) {
                    if (isAdded()) {
                        LeaderboardScore score = scoreResult.getScore();
                        if (score != null) {
                            worldRanking.setText(score.getRank() + "º");
                        } else {
                            worldRanking.setText("-");
                        }
                    }
                }
            });

            // Pega a posicao do usuario no Leaderboard - Ranking de Amigos
            PendingResult<Leaderboards.LoadPlayerScoreResult> socialScoreResult = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(
                    MainMenuActivity.mGoogleApiClient,
                    getString(R.string.leaderboard_poker_ranking),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                    LeaderboardVariant.COLLECTION_SOCIAL);
            // Same request as the world rank except for the social collection.
            socialScoreResult.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                @Override
                public void onResult(Leaderboards.LoadPlayerScoreResult scoreResult) {
                    if (isAdded()) {
                        LeaderboardScore score = scoreResult.getScore();
                        if (score != null) {
                            socialRanking.setText(score.getRank() + "º");
                        } else {
                            socialRanking.setText("-");
                        }
                    }
                }
            });
        } else {
            // INVISIBLE keeps the ranking's space in the layout, while the signed-in branch uses
            // GONE for the button.
            mRanking.setVisibility(View.INVISIBLE);
            mSignIn.setVisibility(View.VISIBLE);
        }

        mMoreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Abre um link na Google Play no app MAIS APPS
                try {
                    // The store link is tried first, and the alternate link is used when no
                    // activity can handle it. The analytics event is sent only when the first link
                    // opens and the setting is enabled.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_link))));

                    if (SharedPrefUtils.getInstance(UserProfileDialogFragment.this.getActivity())
                            .getBoolean(getString(R.string.flurry_enabled))) {
                        // Envia evento click pro Flurry - Google Play
                        FlurryMessage flurryMessage = new FlurryMessage();
                        flurryMessage.setMessageValue("MoreApp");
                        flurryMessage.setMessageKey("MoreApp_id");
                        flurryMessage.setMessageEvent("MoreApp_click");
                        MainApplication.sendClickToFlurry(getActivity(), flurryMessage);
                    }
                } catch (ActivityNotFoundException exception) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.lg_play_link)))
                    );
                }
            }
        });

        mRanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reconnect-required answer from this screen is handled in onActivityResult.
                startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
                        MainMenuActivity.mGoogleApiClient,
                        getString(R.string.leaderboard_poker_ranking)),
                        RC_LEADERBOARD);
            }
        });

        // Quando clicar no botão de Sign in chama evento de signIn no user profile
        mSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSignInButtonClickedFromUserProfile();
            }
        });

        mInviteFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cria ação de envio
                Intent inviteFriendsIntent = new Intent(android.content.Intent.ACTION_SEND);
                // Envia como texto
                inviteFriendsIntent.setType("text/plain");
                inviteFriendsIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.try_smart_poker_for_android));
                // The invite text has the link appended directly after it.
                inviteFriendsIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.message_invite_friends) + "https://goo.gl/MCt31M");

                // Envia por meio escolhido pelo usuário
                Intent chooser = Intent.createChooser(inviteFriendsIntent, getString(R.string.invite_friends));
                // Needed when starting the chooser from a context that is not an activity.
                chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(chooser);

                // Sent once the chooser opens, whatever the user then picks.
                if (SharedPrefUtils.getInstance(UserProfileDialogFragment.this.getActivity())
                        .getBoolean(getString(R.string.flurry_enabled))) {
                    // Envia evento click pro Flurry
                    FlurryMessage flurryMessage = new FlurryMessage();
                    flurryMessage.setMessageValue("InviteFriends");
                    flurryMessage.setMessageKey("InviteFriends_id");
                    flurryMessage.setMessageEvent("InviteFriends_click");
                    MainApplication.sendClickToFlurry(getActivity(), flurryMessage);
                }

            }
        });

        // Quando clicar no botão de fechar, sai do Popup
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing leads to onDismiss, which notifies the listener.
                dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every dismissal, including the close button and the reconnect-required path.
        mListener.onCloseUserProfile();
    }

    @Override
    public void onGameLoaded() {
        // Callback from loadGameData, started in updateUserProfilePhoto. It rereads the gold after
        // the saved game loads.
        final TheBoldFontTextView userScore = (TheBoldFontTextView) rootView.findViewById(R.id.user_profile_score);
        userScore.setText(MyPlayer.getInstance().getBankGold() + "");
    }

    /**
     * Diz se usuario está logado
     *
     * @param isSignedIn - Flag de confirmação se usuário está logado
     */
    public void setSignedIn(boolean isSignedIn) {
        this.mIsSignedIn = isSignedIn;
    }

    /**
     * Atualiza foto de Perfil do usuário
     */
    public void updateUserProfilePhoto() {
        // Needs the views already bound by getReferences. The flag makes later rebinds show the
        // ranking, but no rank request is made here.
        this.mIsSignedIn = true;
        mRanking.setVisibility(View.VISIBLE);
        mSignIn.setVisibility(View.GONE);

        // Mostra ProgressBar e começa download da imagem de User Profile do Google Plus
        mUserPhotoProgress.setVisibility(View.VISIBLE);

        // Exibe nome
        final TheBoldFontTextView userName = (TheBoldFontTextView) rootView.findViewById(R.id.user_profile_name);
        userName.setText(MyPlayer.getInstance().name);
        // Passing this makes onGameLoaded refresh the score when loading finishes.
        SavedGamesUtils.getInstance().loadGameData(getActivity(), this, MainMenuActivity.mGoogleApiClient);

        new LoadProfileImage().execute(MyPlayer.getInstance().photoUrl);
    }

    protected void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {
        // Find the TextView that is inside of the SignInButton and set its text
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView mTextView = (TextView) v;
                mTextView.setText(buttonText);
                return;
            }
        }
    }

    /**
     * Trabalha download da foto do Google Plus do usuario
     */
    private class LoadProfileImage extends AsyncTask<String, Void, Bitmap> {
        public LoadProfileImage() {
        }

        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is used.
            String urldisplay = urls[0];
            Bitmap icon = null;
            try {
                InputStream inputStream = new URL(urldisplay).openStream();
                try {
                    // decodeStream gives null for data it cannot decode. Any exception also leaves
                    // null, and the finally block closes the stream once it opened.
                    icon = BitmapFactory.decodeStream(inputStream);
                } finally {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return icon;
        }

        protected void onPostExecute(Bitmap result) {
            Log.e("UserProfileDialogFragment", ">> Photo downloaded!!");
            // The dialog may have been closed meanwhile, and its views and resources are gone.
            if (!isAdded()) {
                return;
            }
            // Seta foto recebida do usuário; a failed download keeps the player's photo
            if (result != null) {
                // Wraps the bitmap with the fragment's resources so it is scaled for the screen
                // density.
                mUserPhoto = new BitmapDrawable(getResources(), result);
            }

            // Esconde barra de progresso da carga da foto do usuário
            mUserPhotoProgress.setVisibility(View.GONE);
            if (result != null) {
                MyPlayer.getInstance().photo = mUserPhoto;
            }

            // Exibe nome do Usuário
            TheBoldFontTextView userName = (TheBoldFontTextView) rootView.findViewById(R.id.user_profile_name);
            userName.setText(MyPlayer.getInstance().name);

            CircleImageView userPhoto = (CircleImageView) rootView.findViewById(R.id.user_profile_photo);
            userPhoto.setImage(MyPlayer.getInstance().photo);
            FrameLayout parent = (FrameLayout) userPhoto.getParent();
            // Reapplying its own layout params makes the parent lay out the photo again with the
            // new image.
            parent.updateViewLayout(userPhoto, userPhoto.getLayoutParams());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Only this request and result code pair is handled; other results are ignored.
        if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED && requestCode == RC_LEADERBOARD) {
            // Disconnects the shared static client that all ranking calls use.
            MainMenuActivity.mGoogleApiClient.disconnect();

            // Deu logout, então fecha o Popup
            dismiss();
            mListener.onUserProfileDisconnect();
        }
    }
}
