/*
 * One class fills several unrelated roles, chosen by constructor: kind records the role, and
 * target holds the object that role works on. As a provider, it builds a cache from two clocks, a
 * shared registry and a store. As a cursor mapper, it groups rows by id into a map. As a delegate,
 * it forwards interception. toJsonRequest turns an image list into a JSON request body.
 * sendRequest posts a gzip-compressed JSON payload over HTTP and returns the status, the redirect
 * target and the wait time.
 */
package app.transport;

import time.Clock;

import chains.Chain;

import errors.ApiErrorCode;

import errors.FaceApiException;

import core.Config;
import core.Delegate;

import storage.Cache;
import storage.Registry;
import storage.Singletons;
import storage.Store;

import payload.Payload;
import payload.Reader;

import request.ImageList;

import attachments.Attachment;

import queue.Pending;

import backend.Transport;

import inject.Backend;
import inject.Provider;

import function.Function2;

import text.Formatter;

import json.JsonWriter;
import json.WriterSettings;

import app.flow.Flow;

import runtime.Logger;

import facedetection.mlkit.MlKitClock;

import interceptors.Interception;

import encoding.EncodingException;

import messaging.Channel;
import messaging.Codec;

import engine.Messenger;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TransportBackendHelper implements Cache.Mapper, Backend, Delegate {
    public final int kind;
    /**
     * Each method casts target to the type it needs, so calling a method meant for a different
     * role fails with ClassCastException.
     */
    public final Object target;

    public TransportBackendHelper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object get() {
        // Both clocks are new on each call, while the registry comes from a process-wide singleton
        // and the store from the wrapped provider; each call therefore returns a new cache.
        Clock clock = new Clock();
        MlKitClock uptimeClock = new MlKitClock();
        Object registry = Singletons.Holder.INSTANCE.get();
        Object store = ((Provider) this.target).get();
        return new Cache(clock, uptimeClock, (Registry) registry, (Store) store);
    }

    @Override
    public Object apply(Object input) {
        // Column 0 is read as the id and columns 1 and 2 as the entry's strings. Rows that share
        // an id go into one set, created on first sight. The cursor is left at its end.
        Cursor cursor = (Cursor) input;
        Pending pending = Cache.pending;
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            HashMap entriesById = (HashMap) this.target;
            Set entries = (Set) entriesById.get(Long.valueOf(id));
            if (entries == null) {
                entries = new HashSet();
                entriesById.put(Long.valueOf(id), entries);
            }

            entries.add(new Cache.Entry(cursor.getString(1), cursor.getString(2)));
        }

        // The grouped result lives in the map the helper was built with; the return value carries
        // nothing.
        return null;
    }

    @Override
    public Object intercept(Function2 function, Chain chain) {
        // The function is wrapped with a null second argument before the target delegate sees it.
        return ((Delegate) this.target).intercept(new Interception(function, null), chain);
    }

    @Override
    public Flow getExtras() {
        return ((Delegate) this.target).getExtras();
    }

    public static String toJsonRequest(ImageList imageList) throws FaceApiException {
        // The helper only serves to read the thumbnails flag back from the same image list.
        TransportBackendHelper helper = new TransportBackendHelper(4, imageList);
        String json = null;
        // Any failure while building the body leaves json null and is reported as a failed call.
        try {
            JSONObject body = new JSONObject();
            JSONArray images = new JSONArray();
            ArrayList attachments = imageList.attachments;
            JSONObject metadata = imageList.metadata;
            Iterator iterator = attachments.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                Attachment attachment = (Attachment) iterator.next();
                // Null attachments are skipped without using an index, so indexes stay consecutive
                // over the images actually sent.
                if (attachment == null) {
                    continue;
                }

                Object age = null;
                if (metadata != null) {
                    age = metadata.opt("age");
                }

                Object ageAtIssue = null;
                if (metadata != null) {
                    ageAtIssue = metadata.opt("ageAtIssue");
                }

                int type = attachment.type;
                // For types 1 and 2, the age at issue replaces age even when it is absent. For
                // example, metadata {age: 30, ageAtIssue: 25} gives 25 for type 1 and 30 for type
                // 3.
                if ((type == 2) || (type == 1)) {
                    age = ageAtIssue;
                }

                JSONObject image = new JSONObject();
                try {
                    image.put("format", ".JPG");
                    int typeCode;
                    if (type == 1) {
                        typeCode = 1;
                    } else if (type == 2) {
                        typeCode = 2;
                    } else if (type == 3) {
                        typeCode = 3;
                    } else if (type == 4) {
                        typeCode = 4;
                    } else if (type == 5) {
                        typeCode = 5;
                    } else {
                        throw new NullPointerException();
                    }

                    image.put("type", typeCode);
                    image.put("detectAll", attachment.detectAll);
                    Bitmap bitmap = attachment.bitmap;
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    // NO_WRAP: the string has no line breaks.
                    image.put("data", Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP));
                } catch (Exception e) {
                    image = null;
                }

                // Indexes count from 0 in the order the attachments appear.
                image.put("index", index);
                index++;
                if (age != null) {
                    image.put("age", age);
                }

                images.put(image);
            }

            body.put("images", images);
            if (((ImageList) helper.target).thumbnails) {
                body.put("thumbnails", true);
            }

            // The threshold is fixed at 0.75 for every request.
            body.put("similarityThreshold", 0.75f);
            if (metadata != null) {
                // The whole metadata object is sent in addition to the per-image age values taken
                // from it.
                body.put("metadata", metadata);
            }

            json = body.toString();
        } catch (Exception e) {
            json = null;
        }

        // Callers get FaceApiException, never a null body.
        if (json == null) {
            throw new FaceApiException(ApiErrorCode.API_CALL_FAILED);
        }
        return json;
    }

    public TransportBackendHelper(Context context) {
        this.kind = 0;
        this.target = new FaceDetectionLogger(context);
    }

    public TransportBackendHelper(String className) {
        this.kind = 7;
        Class visionClass;
        try {
            visionClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is reported as a NullPointerException carrying a message, not as
            // ClassNotFoundException.
            throw new NullPointerException("Huawei Vision is absent. You should include Huawei Vision to your project.");
        }

        Object instance = null;
        try {
            instance = visionClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            // The target stays null when the class cannot be instantiated.
        }
        this.target = instance;
    }

    public TransportBackendHelper(Messenger messenger) {
        this.kind = 8;
        this.target = new Channel<>(messenger, "flutter/system", Codec.INSTANCE, null);
    }

    public Transport.Response sendRequest(Object input) throws IOException {
        Transport.Request request = (Transport.Request) input;
        // The target must be the transport, which supplies the read timeout and the JSON writer
        // settings.
        Transport backend = (Transport) this.target;
        Logger.debug("CctTransportBackend", "Making request to: %s", request.url);
        HttpURLConnection connection = (HttpURLConnection) request.url.openConnection();
        // The connect timeout is fixed at 30 seconds, while the read timeout comes from the
        // transport.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(backend.readTimeout);
        connection.setDoOutput(true);
        // Redirects are not followed here; a 301, 302 or 307 goes back to the caller with its
        // Location URL.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", "datatransport/2.3.3 android/");
        // The body goes out gzip-compressed, and the server may compress its reply, which is
        // unwrapped further down.
        connection.setRequestProperty("Content-Encoding", "gzip");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = request.apiKey;
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }

        try (OutputStream outputStream = connection.getOutputStream();
             OutputStream stream = new GZIPOutputStream(outputStream)) {
            Config config = backend.config;
            Payload payload = request.payload;
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));
            WriterSettings settings = (WriterSettings) config.settings;
            JsonWriter jsonWriter = new JsonWriter(writer, settings.indent, settings.lineSeparator, settings.keySeparator, settings.valueSeparator);
            jsonWriter.value(payload);
            jsonWriter.finish();
            // This flush pushes buffered text into the gzip stream before the resources close.
            // Closing the gzip stream writes its trailer, so any text still held in the writer
            // would be lost.
            jsonWriter.writer.flush();
        } catch (ConnectException | UnknownHostException e) {
            Log.e("TransportRuntime." + "CctTransportBackend", "Couldn't open connection, returning with 500", e);
            // A failed connection becomes status 500 and an encoding or write failure becomes 400,
            // so in these cases callers get a response rather than an exception.
            return new Transport.Response(500, null, 0);
        } catch (EncodingException | IOException e) {
            Log.e("TransportRuntime." + "CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new Transport.Response(400, null, 0);
        }

        // Reading the status sends the request and waits for the reply.
        int responseCode = connection.getResponseCode();
        String message = Formatter.join("Status Code: ", responseCode);
        Log.i("TransportRuntime." + "CctTransportBackend", message);
        message = "Content-Type: " + connection.getHeaderField("Content-Type");
        Log.i("TransportRuntime." + "CctTransportBackend", message);
        message = "Content-Encoding: " + connection.getHeaderField("Content-Encoding");
        Log.i("TransportRuntime." + "CctTransportBackend", message);
        if ((responseCode != 302) && (responseCode != 301) && (responseCode != 307)) {
            // Any other status besides 200 is returned without reading the body.
            if (responseCode != 200) {
                return new Transport.Response(responseCode, null, 0);
            }

            try (InputStream inputStream = connection.getInputStream();
                 InputStream stream = "gzip".equals(connection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream) {
                // The parsed value becomes the next-request wait in milliseconds, while redirects
                // and errors carry 0 there.
                long nextRequestMillis = Reader.read(new BufferedReader(new InputStreamReader(stream))).value;
                return new Transport.Response(responseCode, null, nextRequestMillis);
            }
        } else {
            String location = connection.getHeaderField("Location");
            // A missing Location header makes the URL constructor throw, and that exception
            // propagates as an IOException.
            return new Transport.Response(responseCode, new URL(location), 0);
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            case 5:
                // Only kind 5 has its own text, the target string in angle brackets, so a target
                // "a" prints as <a>; every other kind uses Object.toString.
                return "<" + (String) target + ">";
            default:
                return super.toString();
        }
    }
}
