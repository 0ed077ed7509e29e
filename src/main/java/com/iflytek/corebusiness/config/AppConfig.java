package com.iflytek.corebusiness.config;

public class AppConfig {
    /** The app's own package. */
    public static final String PACKAGE_NAME = "com.iflytek.kuyin.bizmvring";
}
