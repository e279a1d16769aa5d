/*
 * Holds the pin API's base address, read once when the class is first loaded.
 */
package com.privalix.helper;

public class Config {
    /** The pin API's base address, ending in '/'; the system property pinapi.url points it elsewhere. */
    public static final String URL_AWS = System.getProperty("pinapi.url", "http://localhost:8091/");
}
