package com.github.http;

import java.util.Map;

/**
 * Settings of one request: b is the timeout in seconds (connect, read and write), d the request
 * headers, which may stay null.
 */
public class Configuration {
    public int b = 15;
    public Map<String, String> d;
}
