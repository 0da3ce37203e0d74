/* Stand-in for the AIHelp customer-support SDK (net.aihelp): the user's details handed to updateUserInfo. */
package net.aihelp.config;

/**
 * AIHelp's UserConfig carries the user's id, name, tags and custom data through a Builder; this
 * stub has no fields.
 */
public class UserConfig {
}
