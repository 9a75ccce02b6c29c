/* Stand-in for the Instabug feedback SDK, which no registry serves (to be written). */
package com.instabug.library;

public class Instabug {
    public static void invoke() {
    }
}
