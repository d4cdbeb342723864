/*
 * Makes a span of text look like an underlined link and, when it is tapped inside a TextView,
 * hands the stored text to the callback.
 */
package com.quatatec.enter.viewmodel.others;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.quatatec.enter.im.ITextCallBackListener;

public class ClickableTextSpan extends ClickableSpan {

    private String text;
    private ITextCallBackListener callback;

    public ClickableTextSpan(String text, ITextCallBackListener callback){
        super();
        this.text = text;
        this.callback = callback;
    }
    @Override
    public void onClick(View view) {
        if(view instanceof TextView){
            TextView tv = (TextView) view;

            callback.onResult(text);

            // A fully transparent highlight keeps the tapped span from staying tinted after the
            // click.
            tv.setHighlightColor(Color.parseColor("#00000000"));
        }
    }
    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // super applies the default link colour and underline first; the lines after it override
        // the colour and remove any shadow.
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#F5A623"));
        ds.setUnderlineText(true);
        ds.clearShadowLayer();
    }
}
