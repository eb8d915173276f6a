package org.jivesoftware.smackx;

import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DelayInfoProvider;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;

/**
 * Stand-in for the Android Smack build's ConfigureProviderManager, absent from the served Smack
 * 3.2.1 (not the real one). On Android, Smack's META-INF/smack.providers is not read, so the
 * providers are registered in code: here the ones the app's multi-user chat relies on (service
 * discovery, MUC user, admin and owner, data forms for room configuration, delayed delivery of
 * room history). Registering again replaces the same providers, so it can run before every
 * connection.
 */
public class ConfigureProviderManager {

    public static void configureProviderManager() {
        ProviderManager pm = ProviderManager.getInstance();

        // Service discovery
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#items", new DiscoverItemsProvider());
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#info", new DiscoverInfoProvider());

        // Multi-user chat
        pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new MUCUserProvider());
        pm.addIQProvider("query", "http://jabber.org/protocol/muc#admin", new MUCAdminProvider());
        pm.addIQProvider("query", "http://jabber.org/protocol/muc#owner", new MUCOwnerProvider());

        // Data forms (room configuration)
        pm.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());

        // Delayed delivery (room history)
        pm.addExtensionProvider("x", "jabber:x:delay", new DelayInformationProvider());
        pm.addExtensionProvider("delay", "urn:xmpp:delay", new DelayInfoProvider());
    }
}
