/*
 * Clickable text span that, when tapped, passes the widget and the text given to its constructor
 * to a listener, and draws the text without an underline.
 */
package com.uu.microblog.cellViews;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class MyClickableSpan extends ClickableSpan {
     ClickListener mListener; 
     String text;
     public MyClickableSpan(String s , ClickListener listener) { 
        mListener = listener; 
        text = s;
     } 
     @Override 
     public void onClick(View widget) {
        // With a null listener a tap does nothing.
        if (mListener != null) { 
           mListener.onClick(widget,text); 
        } 
     } 


     //改变选中文字的样式 
     @Override 
     public void updateDrawState(TextPaint ds) { 
         // Because super is not called, the span also skips ClickableSpan's default link colour,
         // so the text keeps its normal paint colour.
         ds.setUnderlineText(false); 
     } 

     public static interface ClickListener { 
        public void onClick(View v,String text); 
     } 
}
