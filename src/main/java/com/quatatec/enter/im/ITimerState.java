/*
 * No-argument callback invoked when a timer runs out.
 */
package com.quatatec.enter.im;

public interface ITimerState {

    void timeOver();
}
