package com.lanravo.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Logging facade: each call is formatted once and handed to every planted {@link Tree}. With no
 * tree planted, nothing is logged.
 */
public final class Timber {

    private static final List<Tree> TREES = new ArrayList<Tree>();

    private Timber() {
    }

    public static void v(String message, Object... args) {
        log(Log.VERBOSE, null, message, args);
    }

    public static void d(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    public static void i(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    public static void w(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    public static void w(Throwable t, String message, Object... args) {
        log(Log.WARN, t, message, args);
    }

    public static void e(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    public static void e(Throwable t, String message, Object... args) {
        log(Log.ERROR, t, message, args);
    }

    public static void plant(Tree tree) {
        if (tree == null) {
            throw new NullPointerException("tree == null");
        }
        synchronized (TREES) {
            TREES.add(tree);
        }
    }

    public static void uprootAll() {
        synchronized (TREES) {
            TREES.clear();
        }
    }

    private static void log(int priority, Throwable t, String message, Object... args) {
        Tree[] trees;
        synchronized (TREES) {
            if (TREES.isEmpty()) {
                return;
            }
            trees = TREES.toArray(new Tree[TREES.size()]);
        }
        // Arguments are only applied when given, so a message holding a literal '%' logs as is.
        if (message != null && args != null && args.length > 0) {
            message = String.format(message, args);
        }
        if (message == null) {
            message = "";
        }
        if (t != null) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            message = message + "\n" + sw.toString();
        }
        String tag = callerTag();
        for (Tree tree : trees) {
            tree.log(priority, tag, message, t);
        }
    }

    /**
     * Simple name of the class that called Timber, without any inner class suffix.
     */
    private static String callerTag() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (StackTraceElement element : stack) {
            String className = element.getClassName();
            if (!className.startsWith(Timber.class.getName())) {
                String tag = className.substring(className.lastIndexOf('.') + 1);
                int inner = tag.indexOf('$');
                if (inner > 0) {
                    tag = tag.substring(0, inner);
                }
                return tag;
            }
        }
        return "Timber";
    }

    /**
     * A destination for log lines.
     */
    public abstract static class Tree {
        protected abstract void log(int priority, String tag, String message, Throwable t);
    }

    /**
     * Writes every line to {@link Log} under the calling class's name.
     */
    public static class DebugTree extends Tree {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            Log.println(priority, tag, message);
        }
    }
}
