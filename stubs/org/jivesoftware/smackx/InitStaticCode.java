package org.jivesoftware.smackx;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Android Smack build's InitStaticCode, absent from the served Smack 3.2.1 (not
 * the real one). On Android, Smack's META-INF/smack-config.xml is not read, so its start-up
 * classes are never initialised; this initialises them, the list of Smack 3.2.1's
 * smack-config.xml, through the context's class loader. Without ServiceDiscoveryManager among
 * them a second connection in the process fails. Connection comes first: initialised from
 * ServiceDiscoveryManager's own start-up, it would register XHTMLManager's connection listener
 * before ServiceDiscoveryManager's, and every connect would fail on a NullPointerException.
 * Initialising twice does nothing more.
 */
public class InitStaticCode {

    private static final String TAG = "InitStaticCode";

    private static final String[] STARTUP_CLASSES = {
            "org.jivesoftware.smack.Connection",
            "org.jivesoftware.smackx.ServiceDiscoveryManager",
            "org.jivesoftware.smack.PrivacyListManager",
            "org.jivesoftware.smackx.XHTMLManager",
            "org.jivesoftware.smackx.muc.MultiUserChat",
            "org.jivesoftware.smackx.bytestreams.ibb.InBandBytestreamManager",
            "org.jivesoftware.smackx.bytestreams.socks5.Socks5BytestreamManager",
            "org.jivesoftware.smackx.filetransfer.FileTransferManager",
            "org.jivesoftware.smackx.LastActivityManager",
            "org.jivesoftware.smack.ReconnectionManager",
            "org.jivesoftware.smackx.commands.AdHocCommandManager",
    };

    public static void initStaticCode(Context context) {
        ClassLoader loader = context.getClassLoader();
        for (String className : STARTUP_CLASSES) {
            try {
                Class.forName(className, true, loader);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "Smack start-up class not found: " + className, e);
            }
        }
    }
}
