/*
 * Reads the bundled properties once, during class initialization, and serves the API URL plus an
 * InfoStreamConfig filled from the three infostream keys.
 */
package com.iflytek.corebusiness.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings shipped with the app, read from bizmvring.properties.
 */
public class GlobalConfigCenter {
    private static final GlobalConfigCenter sInstance = new GlobalConfigCenter();
    private final Properties mSettings = new Properties();
    private final InfoStreamConfig mInfoStreamConfig = new InfoStreamConfig();

    private GlobalConfigCenter() {
        try (InputStream in = GlobalConfigCenter.class.getResourceAsStream("/bizmvring.properties")) {
            mSettings.load(in);
        } catch (IOException e) {
            // A read failure becomes an unchecked exception thrown from class initialization, so
            // getInstance never hands out a half-loaded instance.
            throw new IllegalStateException(e);
        }
        // parseBoolean gives false for a missing key or for any value other than "true" in any
        // case; a missing dlurl stays null.
        mInfoStreamConfig.dlOn = Boolean.parseBoolean(mSettings.getProperty("infostream.dlOn"));
        mInfoStreamConfig.showdlg = Boolean.parseBoolean(mSettings.getProperty("infostream.showdlg"));
        mInfoStreamConfig.dlurl = mSettings.getProperty("infostream.dlurl");
    }

    public static GlobalConfigCenter getInstance() {
        return sInstance;
    }

    public String getApiUrl() {
        return mSettings.getProperty("api.url");
    }

    public InfoStreamConfig getInfoStreamConfig() {
        return mInfoStreamConfig;
    }
}
