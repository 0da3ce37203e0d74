/* Stand-in for the AIHelp customer-support SDK (net.aihelp): the push service a push token belongs to. */
package net.aihelp.config.enums;

/**
 * AIHelp also lists other push services; this stub keeps only FIREBASE.
 */
public enum PushPlatform {
    FIREBASE
}
