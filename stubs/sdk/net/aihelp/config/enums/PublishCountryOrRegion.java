/* Stand-in for the AIHelp customer-support SDK (net.aihelp): regions that get additional support. */
package net.aihelp.config.enums;

public enum PublishCountryOrRegion {
    CN, IN
}
