/*
 * Stand-in for a memory cache library that no registry reached here serves: it keeps the limit it
 * is given, and releasing memory asks the runtime to collect what nothing holds any more.
 */
package com.cache.memory;

public class MemoryManager {

    private static int maxMemory;

    public static void setMaxMemory(int bytes) {
        maxMemory = bytes;
    }

    public static void releaseMemory() {
        System.gc();
    }
}
