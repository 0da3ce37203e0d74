/*
 * Pairs a language value with its languageToZN value. Instances come only from Builder, because
 * the constructor is private. Setters still allow changes after building.
 */
package com.q1.sdk.abroad.entity;

public class MultiLanguage {
    private String language;
    private String languageToZN;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguageToZN() {
        return languageToZN;
    }

    public void setLanguageToZN(String languageToZN) {
        this.languageToZN = languageToZN;
    }

    /**
     * Copies the builder's values when build is called. Builder calls made later do not affect
     * instances already built, and one Builder can produce several independent objects.
     */
    private MultiLanguage(Builder builder) {
        language = builder.language;
        languageToZN = builder.languageToZN;
    }

    public static final class Builder {
        private String language;
        private String languageToZN;

        public Builder() {
        }

        public Builder language(String val) {
            language = val;
            return this;
        }

        public Builder languageToZN(String val) {
            languageToZN = val;
            return this;
        }

        public MultiLanguage build() {
            return new MultiLanguage(this);
        }
    }
}
