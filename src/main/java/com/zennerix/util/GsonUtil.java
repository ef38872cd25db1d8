/*
 * Serializes and parses JSON through one Gson per thread, each built with AdaptiveJsonDateAdapter
 * for Date fields and allowed to write NaN and infinite numbers. PPGsonConverter plugs into
 * Retrofit: it reads the whole response body as text, cuts everything before the first '{', and
 * passes the rest to the stock GsonConverter as a UTF-8 JSON body.
 */
package com.zennerix.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Date;

import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;

public class GsonUtil {

    /**
     * Each calling thread gets its own Gson, built on that thread's first get() and reused by its
     * later calls.
     */
    private static final ThreadLocal<Gson> s_gsonTLS = new ThreadLocal<Gson>() {
        @Override
        protected Gson initialValue() {
            return new GsonBuilder()
                    .registerTypeAdapter(Date.class, new AdaptiveJsonDateAdapter())
                    .serializeSpecialFloatingPointValues()
                    .create();
        }
    };

    public static String toJson(Object object) {
        return s_gsonTLS.get().toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> objectClass) {
        return s_gsonTLS.get().fromJson(json, objectClass);
    }

    public static <T> T fromJson(String json, Type objectType) {
        return s_gsonTLS.get().fromJson(json, objectType);
    }

    public static class PPGsonConverter extends GsonConverter {

        public PPGsonConverter(Gson gson) {
            super(gson);
        }

        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            // The body is read line by line into one string, so line terminators are not kept;
            // after a read error, the text read up to that point is still used.
            String source = toString(body);
            // Skip anything that precedes the first JSON object in the response
            int offset = source.indexOf('{');
            // When the text has no '{', it passes through unchanged. Example: for xyz{"a":1} the
            // offset is 3, so Gson sees {"a":1}.
            if (offset >= 0) {
                source = source.substring(offset, source.length());
            }

            // The trimmed text is re-encoded as UTF-8 so the bytes match the charset that
            // JsonTypedInput declares in its mime type.
            return super.fromBody(new JsonTypedInput(source.getBytes(Charset.forName("UTF-8"))), type);
        }

        /**
         * Creates a string from an Input Stream
         *
         * @param body the body to convert
         * @return String
         */
        private String toString(TypedInput body) {
            BufferedReader reader = null;
            StringBuilder sb = new StringBuilder();
            try {
                reader = new BufferedReader(new InputStreamReader(body.in()));
                String line;
                try {
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return sb.toString();
        }

        /**
         * Serves a fixed byte array as a Retrofit body. Each in() opens a fresh stream over the
         * same bytes, and length() counts bytes, not characters.
         */
        class JsonTypedInput implements TypedInput {
            private final byte[] mStringBytes;

            JsonTypedInput(byte[] text) {
                mStringBytes = text;
            }

            public long length() {
                return mStringBytes.length;
            }
            public InputStream in() throws IOException {
                return new ByteArrayInputStream(mStringBytes);
            }
            public String mimeType() {
                return "application/json; charset=UTF-8";
            }
        }
    }
}
