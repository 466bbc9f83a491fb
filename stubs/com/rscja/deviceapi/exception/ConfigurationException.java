package com.rscja.deviceapi.exception;

/**
 * STAND-IN for a handheld maker's device API exception.
 */
public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }
}
