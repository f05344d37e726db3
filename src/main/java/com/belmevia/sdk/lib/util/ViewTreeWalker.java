/*
 * Visits every descendant of a ViewGroup depth first, each parent before its children, then
 * signals the end once.
 */
package com.belmevia.sdk.lib.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewTreeWalker {
    public interface ViewVisitor {
        void process(View v);
        void onFinish();
    }

    private final ViewVisitor visitor;

    private ViewTreeWalker(ViewVisitor visitor){
        this.visitor = visitor;
    }

    public static ViewTreeWalker create(ViewVisitor visitor){
        return new ViewTreeWalker(visitor);
    }

    /**
     * The root itself is not passed to process; onFinish runs once after the whole tree.
     */
    public void walk(ViewGroup root){
        walkChildren(root);
        visitor.onFinish();
    }

    /**
     * Calling this directly walks the tree without calling onFinish.
     */
    public void walkChildren(ViewGroup root){
        int count = root.getChildCount();
        View child = null;

        for(int i = 0; i < count; ++i ){
            child = root.getChildAt(i);
            visitor.process(child);
            if(child instanceof ViewGroup){
                walkChildren(((ViewGroup) child));
            }
        }
    }
}
