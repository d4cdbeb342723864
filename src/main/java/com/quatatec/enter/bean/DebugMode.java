/*
 * Two values naming a debug mode and a release mode.
 */
package com.quatatec.enter.bean;

public enum DebugMode {
    DEBUG, RELEASE;
}
