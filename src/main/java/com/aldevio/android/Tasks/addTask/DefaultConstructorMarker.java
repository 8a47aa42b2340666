/*
 * A class whose only constructor is private, so no outside code can create one.
 */
package com.aldevio.android.Tasks.addTask;

public class DefaultConstructorMarker {
    private DefaultConstructorMarker() {
    }
}
