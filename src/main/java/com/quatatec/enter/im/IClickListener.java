/*
 * Two no-argument callbacks, one for the OK button and one for cancel.
 */
package com.quatatec.enter.im;

public interface IClickListener {
    void clickOKBtn();

    void cancelBtn();
}
