/*
 * Shows the splash layout while a 3 second timer and a remote check of the terms and privacy
 * versions run side by side. After the timer, onSplashFinished fires if the fragment is still
 * attached. A worker thread fetches both versions, waiting up to 2 seconds each, and sends them in
 * a Message bundle to a handler. The handler stores them as remote versions in default
 * SharedPreferences and compares them with the local ones, calling onDisclaimerChanged when the
 * versions differ, are missing or were not agreed to. A listener has to be set before the view is
 * created, since both callbacks use it without a check.
 */
package br.com.zenlato.poker.activities.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.zenlato.poker.R;
import br.ufc.great.termsandconditionslib.utils.WebServiceUtil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SplashFragment extends Fragment {

    /**
     * Delay in milliseconds for postDelayed. The two version requests can together wait about 4
     * seconds, so onDisclaimerChanged may arrive before or after onSplashFinished.
     */
    private static final int SPLASH_TIME_OUT = 3000;
    private static final int DEF_VALUE = -1;
    private Listener mListener = null;

    public interface Listener {
        void onSplashFinished();
        void onDisclaimerChanged();
    }


    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public SplashFragment() {
    }

    /**
     * Each view creation starts a new check and a new timer, so a recreated view runs both again.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.splash_fragment, container, false);
        startTimeout();
        return v;
    }

    public void startTimeout() {
        // Started before the timer so the network wait overlaps the splash time.
        checkDisclaimerFromServer(getActivity());
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Avisa o fim do tempo de splash
                if (isAdded()) {
                    mListener.onSplashFinished();
                }
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Verifica versão do disclamer/politica remoto
     **/
    public void checkDisclaimerFromServer(FragmentActivity activity) {
        Log.e("SplashFragment", "Checando versao do Disclaimer!");
        // Shared by the thread and the handler. The thread shuts it down on its failure and
        // detached paths, and the handler does so on the rest.
        final WebServiceUtil webServiceUtil = new WebServiceUtil(activity);
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Trabalha resposta do servidor
        final Handler versionHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Detached meanwhile: its resources and listener are gone.
                if (!isAdded()) {
                    webServiceUtil.shutDown();
                    return;
                }
                float termsLocalVersion = sharedPrefs.getFloat(getString(R.string.terms_version), DEF_VALUE);
                float privacyLocalVersion = sharedPrefs.getFloat(getString(R.string.privacy_version), DEF_VALUE);
                boolean userAgreed = sharedPrefs.getBoolean(getString(R.string.user_agreed), false);
                Bundle b = msg.getData();

                try {
                    // Se versao local for diferente da remota, obtem novos termos/politica
                    float termsVersion = Float.valueOf(b.getString(getString(R.string.terms_version)));
                    float privacyVersion = Float.valueOf(b.getString(getString(R.string.privacy_version)));
                    // Remote versions go under their own keys, on a first start too, so agreeing
                    // stores them as the local ones; the local version keys are not written here.
                    sharedPrefs.edit()
                            .putFloat(getString(R.string.terms_version_remote), termsVersion)
                            .putFloat(getString(R.string.privacy_version_remote), privacyVersion)
                            .apply();
                    if (termsLocalVersion != DEF_VALUE && privacyLocalVersion != DEF_VALUE) {
                        // Exact float comparison: remote "1.0" and "1.00" both parse to 1.0f and
                        // match a local 1.0f. An unset agreement flag also sends the user back to
                        // the disclaimer.
                        if (termsLocalVersion == termsVersion && privacyLocalVersion == privacyVersion && userAgreed) {
                            Log.d("SplashActivity", "Versoes iguais");
                        } else {
                            Log.d("SplashActivity", "Versoes diferentes, faz download dos textos e mostra tela de disclaimer");
                            // The agreement was to other versions, so onSplashFinished shows the
                            // disclaimer again.
                            sharedPrefs.edit().putBoolean(getString(R.string.user_agreed), false).apply();

                            mListener.onDisclaimerChanged();
                        }
                    } else {
                        // At least one local version is missing, so the disclaimer is shown.
                        mListener.onDisclaimerChanged();
                    }
                } catch (NullPointerException | NumberFormatException e) {
                    // The failure is only logged; the splash still ends through the timer.
                    e.printStackTrace();
                } finally {
                    // Shut down here once a message came; the thread does it when none is sent
                    webServiceUtil.shutDown();
                }
            }
        };
        // Instancia Thread que faz operações remotas
        Thread getRemoteVersionsThread = new Thread(new Runnable() {
            public void run() {
                String termsVersion;
                String privacyVersion;
                try {
                    // Acessa versões do servidor remoto via WS
                    termsVersion = webServiceUtil.getTermsVersion().get(2, TimeUnit.SECONDS);
                    privacyVersion = webServiceUtil.getPrivacyVersion().get(2, TimeUnit.SECONDS);
                    Log.d("SplashFragment", "Terms Version: " + termsVersion);
                    Log.d("SplashFragment", "Privacy Version: " + privacyVersion);

                    // Checked on the worker thread before getString, which needs the fragment
                    // attached.
                    if (isAdded()) {
                        // Armazena versões em Handler Message Object
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putString(getString(R.string.terms_version), termsVersion);
                        b.putString(getString(R.string.privacy_version), privacyVersion);
                        msg.setData(b);
                        // Envia pra Handler Principal
                        versionHandler.sendMessage(msg);
                    } else {
                        webServiceUtil.shutDown();
                    }
                } catch (InterruptedException | ExecutionException | TimeoutException e1) {
                    e1.printStackTrace();
                    webServiceUtil.shutDown();
                }
            }
        });
        // Inicia Thread
        getRemoteVersionsThread.start();
    }
}
