/*
 * One static factory that builds a Settings through Settings.Builder.
 */
package com.example.config;

/**
 * Makes the Settings of a type. Nothing names the types or their contents, so a Settings made here
 * carries only its type, as the tag.
 */
public final class SettingsFactory {
    private SettingsFactory() {
    }

    public static Settings create(int type) {
        // String.valueOf gives the decimal text, so type 42 becomes tag "42" and -1 becomes "-1".
        return new Settings.Builder().setTag(String.valueOf(type)).build();
    }
}
