/*
 * Stand-in for the Pgyer feedback SDK's debug switch (not served by any registry).
 */
package com.pgyersdk.utils;

public class DebugConfig {
    public static boolean debug;
}
