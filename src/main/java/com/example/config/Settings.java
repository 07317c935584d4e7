/*
 * Holds a fixed group of display strings and string arrays that are gathered through a fluent
 * Builder and frozen into final fields by build(). Each setter stores one value and returns the
 * same builder so calls can chain. build() passes the builder to the private constructor, which
 * reads each field through Builder's static accessors. Fields never set stay null.
 */
package com.example.config;

public class Settings {
    private final String[] items;
    private final String[] keys;
    private final String title;
    private final String message;
    private final String footer;
    private final String detail;
    private final String tag;

    /**
     * Builder values are read only here, so setter calls made after build() do not reach this
     * instance.
     */
    private Settings(Builder builder) {
        this.title = Builder.getTitle(builder);
        this.items = Builder.getItems(builder);
        this.keys = Builder.getKeys(builder);
        this.message = Builder.getMessage(builder);
        this.detail = Builder.getDetail(builder);
        this.footer = Builder.getFooter(builder);
        this.tag = Builder.getTag(builder);
    }
    public String getTitle() {
        return this.title;
    }
    /**
     * Returns the very array given to setItems, so changes made through either reference are seen
     * by both.
     */
    public String[] getItems() {
        return this.items;
    }
    public String getMessage() {
        return this.message;
    }
    public String getDetail() {
        return this.detail;
    }
    /**
     * Values may be set in any order, and calling a setter again keeps only the last value.
     */
    public static class Builder {
        private String title;
        private String message;
        private String[] items;
        private String detail;
        private String[] keys;
        private String footer;
        private String tag;

        /**
         * These static readers let the outer constructor reach the builder's private state. Each
         * returns null for a field that was never set.
         */
        public static String[] getKeys(Builder builder) {
            return builder.keys;
        }

        public static String[] getItems(Builder builder) {
            return builder.items;
        }

        public static String getTitle(Builder builder) {
            return builder.title;
        }

        public static String getMessage(Builder builder) {
            return builder.message;
        }

        public static String getFooter(Builder builder) {
            return builder.footer;
        }

        public static String getDetail(Builder builder) {
            return builder.detail;
        }

        public static String getTag(Builder builder) {
            return builder.tag;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setItems(String[] items) {
            this.items = items;
            return this;
        }

        public Builder setKeys(String[] keys) {
            this.keys = keys;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setDetail(String detail) {
            this.detail = detail;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Each call creates a new Settings from the current values, so one builder can produce
         * several instances.
         */
        public Settings build() {
            return new Settings(this);
        }
    }

    /**
     * The result for a given type comes entirely from SettingsFactory.
     */
    public static Settings create(int type) {
        return SettingsFactory.create(type);
    }
}
