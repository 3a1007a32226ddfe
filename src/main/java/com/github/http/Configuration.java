package com.github.http;

import java.util.Map;

/**
 * Settings of one request: timeout is in seconds (connect, read and write), headers are the
 * request headers, which may stay null.
 */
public class Configuration {
    public int timeout = 15;
    public Map<String, String> headers;
}
