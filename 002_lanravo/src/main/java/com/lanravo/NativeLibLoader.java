package com.lanravo;

import android.content.Context;
import android.util.Log;

import com.lanravo.android.client.Analytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Manages the loading of native libraries.
 */
public class NativeLibLoader {

    /** Directory where we copy native libs to. */
    private static String libDir;

    /** List of lib names */
    private static final String[] LIB_NAMES = { "nat.so" };

    /**
     * Entry point to load NDK libraries.
     *
     * @param lanravoContext
     *            The lanravo context to pull context and resources.
     */
    public static final void loadNativeLibs(LanravoContext lanravoContext) {
        // The path is rebuilt on every call and kept in a static field so installNativeLib writes
        // to the same directory that System.load reads from.
        libDir = lanravoContext.getContext().getFilesDir().getAbsolutePath() + "/com.lanravo/libs/";
        for(String libName: NativeLibLoader.LIB_NAMES) {
            try {
                // System.load needs an absolute path, so the library is loaded from app-private
                // storage rather than found by name on the library path.
                System.load(libDir + libName);
            }
            // Couldn't load it, so install it.
            catch(UnsatisfiedLinkError err) {
                // Any UnsatisfiedLinkError counts as "not installed", so a file that exists but
                // fails to link is copied over again and loaded a second time.
                installNativeLib(lanravoContext, libName);
            }
        }
    }

    /**
     * Installs a lib from the raw folder and stores it in the {@link #libDir}.
     *
     * @param lanravoContext
     *            The Lanravo context needed to resolve resource IDs
     * @param libName
     *            String name of the lib
     */
    private static final void installNativeLib(LanravoContext lanravoContext, String libName) {
        Analytics.logDebug("LANRAVO", "Installing lib " + libName);
        Context context = lanravoContext.getContext();
        try {
            String filename = libName;
            // Only the part before the first dot names the raw resource, so "nat.so" is looked up
            // as "nat".
            filename = filename.split("\\.")[0];
            int[] resId = lanravoContext.resolveResourceIds(filename, LanravoContext.ResourceType.RAW);
            // resolveResourceIds returns { 0 } when the resource is not found, so only a positive
            // id is treated as present.
            if (resId[0] > 0) {
                InputStream in = context.getResources().openRawResource(resId[0]);
                // Copy the raw resource into the lib directory.
                new File(libDir).mkdirs();
                File outFile = new File(libDir + libName);
                // FileOutputStream truncates any earlier copy, so a reinstall replaces the whole
                // file.
                FileOutputStream out = new FileOutputStream(outFile);
                byte buf[] = new byte[1024];
                int len;
                // The 1024-byte buffer bounds memory use; read returns -1 only at end of stream,
                // and a short read is written with its real length.
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.flush();
                out.close();
                // Load it.
                System.load(libDir + libName);
            } else {
                // The empty exception sends a missing resource down the same log-and-report path
                // as an I/O or link failure.
                throw new Exception();
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            // Failures are logged and reported but never rethrown, so the caller keeps running
            // without the library.
            Log.e("LANRAVO", "Could not install NDK lib " + libName);
            AnalyticsRegistry.getProvider(ErrorCategory.analyticsTarget)
                    .logError("InstallError", "Could not install NKD lib", NativeLibLoader.class.getSimpleName(), true);
        }
    }
}
