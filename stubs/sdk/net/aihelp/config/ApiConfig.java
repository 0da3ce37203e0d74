/* Stand-in for the AIHelp customer-support SDK (net.aihelp): which support entrance show(ApiConfig) opens, with its welcome message. */
package net.aihelp.config;

public class ApiConfig {

    private String entranceId;
    private String welcomeMessage;

    public String getEntranceId() {
        return entranceId;
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public static class Builder {
        private final ApiConfig config = new ApiConfig();

        public Builder setEntranceId(String entranceId) {
            config.entranceId = entranceId;
            return this;
        }

        public Builder setWelcomeMessage(String welcomeMessage) {
            config.welcomeMessage = welcomeMessage;
            return this;
        }

        public ApiConfig build() {
            return config;
        }
    }
}
