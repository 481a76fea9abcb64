package com.games.snsutils;

/**
 * SNSPluginInterface defines the public interface of SNS platform
 */

public interface SNSPluginInterface {
    /**
     * Calls a method of the implementation by name with the given arguments.
     */
    Object callObjectMethod(String methodName, Object... args);
}
