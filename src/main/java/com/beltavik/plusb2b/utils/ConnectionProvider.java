/*
 * Reads driver, url, user and password from the class-path resource connection.properties on every
 * call, loads the driver class by name and opens a JDBC connection with DriverManager. Any failure
 * along the way ends in null rather than an exception, so callers must check the result.
 */
package com.beltavik.plusb2b.utils;

import android.util.Log;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * Opens the connection to the app's SQL Server with the driver, url, user and password of the
 * class-path file connection.properties.
 */
public class ConnectionProvider {

    // Returns null (logged) when the connection cannot be opened
    public Connection connect(String s) {
        // A missing resource gives a null stream, which Properties.load rejects. That case also
        // ends in the catch and returns null.
        try (InputStream in = getClass().getResourceAsStream("/connection.properties")) {
            Properties settings = new Properties();
            settings.load(in);
            // Loading the class by name registers the driver with DriverManager before
            // getConnection looks for one that accepts the url.
            Class.forName(settings.getProperty("driver"));
            return DriverManager.getConnection(settings.getProperty("url"), settings.getProperty("user"), settings.getProperty("password"));
        } catch (Exception e) {
            Log.e("ConnectionProvider", "connect: " + e);
            return null;
        }
    }
}
