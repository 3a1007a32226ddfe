package com.github.http.converter;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Reads a JSON response body into an object of the given class with fastjson.
 */
public class JsonResponseConverter<T> implements Converter<ResponseBody, T> {
    private final Class<T> clazz;

    public JsonResponseConverter(@NonNull Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            return JSON.parseObject(value.string(), clazz);
        } finally {
            value.close();
        }
    }
}
