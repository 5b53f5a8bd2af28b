/*
 * Serialises one WeatherDataJson with Gson into a UTF-8 file in the app's private files directory
 * and reads it back; I/O errors go to the caller.
 */
package com.quamevia.alding2.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.quamevia.alding2.entity.WeatherDataJson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

// Keeps the last weather record as JSON in an app-private file.
public class WeatherCache {

    public static WeatherDataJson readWeather(String fileName, Context context) throws IOException {
        File file = context.getFileStreamPath(fileName);
        if (!file.exists()) {
            // No file yet means no cached weather; an empty file also yields null from Gson.
            return null;
        }
        Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            return new Gson().fromJson(reader, WeatherDataJson.class);
        } finally {
            reader.close();
        }
    }

    public static void saveWeather(String fileName, WeatherDataJson weather, Context context) throws IOException {
        // MODE_PRIVATE replaces the file's previous contents; closing the writer flushes it and
        // closes the underlying stream.
        FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        Writer writer = new OutputStreamWriter(out, "UTF-8");
        try {
            new Gson().toJson(weather, writer);
        } finally {
            writer.close();
        }
    }
}
