/*
 * Holds, for one controller class, ten lists of annotated methods and fields, one per binding
 * kind. The constructor fills them once through SCViewBinderUtil. The struct is then cached and
 * shared by every later bind() of that class, so its lists describe the class, not one controller
 * instance. SCBindTextWatcher is collected twice: on fields it feeds textWatcherFields and on
 * methods it feeds textWatcherMethods. toString() reports only list sizes for the binder's debug
 * log.
 */
package com.belmevia.sdk.pub.viewbinder;

import android.view.View;

import com.belmevia.sdk.pub.viewbinder.annotations.SCBindAnim;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindOnCheckedChange;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindOnClick;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindOnClickDynamic;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindOnLongClick;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindOnTouch;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindTextWatcher;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindView;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindViewDynamic;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

class SCViewBinderStruct {
    /**
     * Each list pairs a member with its annotation; the Method lists become listener callbacks and
     * the Field lists are injection targets.
     */
    final public List<SCItemAndAnnotation<Method>>  onClickMethods             = new ArrayList<SCItemAndAnnotation<Method>>();
    final public List<SCItemAndAnnotation<Method>>  onClickDynamicMethods      = new ArrayList<SCItemAndAnnotation<Method>>();
    final public List<SCItemAndAnnotation<Method>>  onLongClickMethods         = new ArrayList<SCItemAndAnnotation<Method>>();
    final public List<SCItemAndAnnotation<Method>>  onTouchMethods             = new ArrayList<SCItemAndAnnotation<Method>>();
    final public List<SCItemAndAnnotation<Method>>  onCheckedChangeMethods     = new ArrayList<SCItemAndAnnotation<Method>>();
    final public List<SCItemAndAnnotation<Field>>   views                      = new ArrayList<SCItemAndAnnotation<Field>>();
    final public List<SCItemAndAnnotation<Field>>   viewsDynamic               = new ArrayList<SCItemAndAnnotation<Field>>();
    final public List<SCItemAndAnnotation<Field>>   textWatcherFields          = new ArrayList<SCItemAndAnnotation<Field>>();
    final public List<SCItemAndAnnotation<Method>>  textWatcherMethods         = new ArrayList<SCItemAndAnnotation<Method>>();
    final public List<SCItemAndAnnotation<Field>>   animations                 = new ArrayList<SCItemAndAnnotation<Field>>();


    /**
     * Scans only controller.getClass(); the view argument is not read here.
     */
    public SCViewBinderStruct(final View view, final Object controller){
        clear();

        onClickMethods.addAll(SCViewBinderUtil.getMethodsAnnotatedWith(controller.getClass(), SCBindOnClick.class, false));
        onClickDynamicMethods.addAll(SCViewBinderUtil.getMethodsAnnotatedWith(controller.getClass(), SCBindOnClickDynamic.class, false));
        onLongClickMethods.addAll(SCViewBinderUtil.getMethodsAnnotatedWith(controller.getClass(), SCBindOnLongClick.class, false));
        onTouchMethods.addAll(SCViewBinderUtil.getMethodsAnnotatedWith(controller.getClass(), SCBindOnTouch.class, false));
        onCheckedChangeMethods.addAll(SCViewBinderUtil.getMethodsAnnotatedWith(controller.getClass(), SCBindOnCheckedChange.class, false));
        views.addAll(SCViewBinderUtil.getFieldsAnnotatedWith(controller.getClass(), SCBindView.class, false));
        viewsDynamic.addAll(SCViewBinderUtil.getFieldsAnnotatedWith(controller.getClass(), SCBindViewDynamic.class, false));
        textWatcherFields.addAll(SCViewBinderUtil.getFieldsAnnotatedWith(controller.getClass(), SCBindTextWatcher.class, false));
        textWatcherMethods.addAll(SCViewBinderUtil.getMethodsAnnotatedWith(controller.getClass(), SCBindTextWatcher.class, false));
        animations.addAll(SCViewBinderUtil.getFieldsAnnotatedWith(controller.getClass(), SCBindAnim.class, false));
    }

    public void clear(){
        onClickMethods.clear();
    }

    @Override
    public String toString() {
        return "SCViewBinderStruct{" +
                "onClickMethods=" + onClickMethods.size() +
                "onClickDynamicMethods=" + onClickDynamicMethods.size() +
                ", onLongClickMethods=" + onLongClickMethods.size() +
                ", onTouchMethods=" + onTouchMethods.size() +
                ", onCheckedChangeMethods=" + onCheckedChangeMethods.size() +
                ", views=" + views.size() +
                ", viewsDynamic=" + viewsDynamic.size() +
                ", anims=" + animations.size() +
                ", textWatcherFields=" + textWatcherFields.size() +
                ", textWatcherMethods=" + textWatcherMethods.size() +
                '}';
    }
}
