/*
 * Empty public class with only a no-argument constructor, and no fields or methods.
 */
package com.tordevio.app;

public class DataBindingInfo {
    public DataBindingInfo() {
    }
}
