/*
 * Binds an Android view tree to a controller object by reflection. bind() fetches the controller
 * class's annotated fields and methods from a process-wide cache, building them on first use, and
 * stores them in _data. Each bindX method walks one list from _data. It finds the view by resource
 * id, or by resource name for the dynamic variants, under the given root. It then either injects
 * the view or animation into the field, or attaches a listener that calls the annotated method
 * through SCViewBinderUtil.invoke. A view that cannot be found is logged as a warning and skipped,
 * so binding continues with the other entries.
 */
package com.belmevia.sdk.pub.viewbinder;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.ResourceUtils;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.util.Validate;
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

public class SCViewBinder {

    /**
     * Set by bind() and read by every bindX method, so those methods only work after bind() has
     * assigned it; each bind() call replaces it.
     */
    private SCViewBinderStruct _data;

    /**
     * Loads each annotated animation from its resource id using the root view's context and writes
     * it into the controller field; setAccessible lets private fields be set.
     */
    private void bindAnimation(final View view, final Object controller) {
        for(final SCItemAndAnnotation<Field> cur : _data.animations){
            final SCBindAnim annotation = (SCBindAnim) cur.annotation;
            final int resId = annotation.value();
            final Animation animation = AnimationUtils.loadAnimation(view.getContext(), resId);
            if(animation==null){
                Ln.w("c2app","* * * Warning: SCViewBindler.bindAnimation() - No animation found with id: %s, controller: %s", getResourceName(resId), controller);
                continue;
            }
            try{
                cur.item.setAccessible(true);
                cur.item.set(controller, animation);
            }
            catch(IllegalAccessException e){
                e.printStackTrace();
            }
        }
    }

    private void bindOnCheckChange(final View view, final Object controller) {
        for(final SCItemAndAnnotation<Method> cur : _data.onCheckedChangeMethods){
            final SCBindOnCheckedChange annotation = (SCBindOnCheckedChange) cur.annotation;
            final int resId = annotation.value();
            // The cast throws ClassCastException if the id names a view that is not a
            // CompoundButton.
            final CompoundButton button = (CompoundButton) view.findViewById(resId);
            if(button==null){
                Ln.w("c2app","* * * Warning: SCViewBindler.bindOnCheckChange() - No item found with id: %s, controller: %s", C2CallSdk.context().getResources().getResourceName(resId), controller);
                continue;
            }
            // The listener passes the button and its new checked state to the annotated method on
            // each change.
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    SCViewBinderUtil.invoke(cur.item, controller, buttonView, isChecked);
                }
            });
        }
    }

    /**
     * setOnClickListener replaces any click listener already on the view, so an annotated method
     * overrides one set earlier in code.
     */
    private void bindOnClick(final View view, final Object controller) {
        for(final SCItemAndAnnotation<Method> cur : _data.onClickMethods){
            final SCBindOnClick annotation = (SCBindOnClick) cur.annotation;
            final int resId = annotation.value();
            final View b = view.findViewById(resId);
            if(b==null){
                Ln.w("c2app","* * * Warning: SCViewBindler.bindOnClick() - No item found with id: %s, controller: %s", getResourceName(resId), controller);
                continue;
            }

            b.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SCViewBinderUtil.invoke(cur.item,controller, view);
                }
            });
        }
    }

    private void bindOnClickDynamic(final View view, final Object controller) {
        for(final SCItemAndAnnotation<Method> cur : _data.onClickDynamicMethods){
            final SCBindOnClickDynamic annotation = (SCBindOnClickDynamic) cur.annotation;
            final String resName = annotation.value();
            // Resolves the id from the annotation's resource name at bind time, which is why the
            // warning logs the name rather than an id.
            final int resId = ResourceUtils.getResourceId(resName);
            final View b = view.findViewById(resId);
            if(b==null){
                Ln.w("c2app","* * * Warning: SCViewBindler.bindOnClick() - No item found with id: %s, controller: %s", resName, controller);
                continue;
            }

            b.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SCViewBinderUtil.invoke(cur.item,controller, view);
                }
            });
        }
    }

    private void bindOnLongClick(final View view, final Object controller) {
        for(final SCItemAndAnnotation<Method> cur : _data.onLongClickMethods){
            final SCBindOnLongClick annotation = (SCBindOnLongClick) cur.annotation;
            final int resId = annotation.value();
            final View b = view.findViewById(resId);
            if(b==null){
                Ln.w("c2app","* * * Warning: SCViewBindler.bindOnLongClick() - No item found with id: %s, controller: %s", C2CallSdk.context().getResources().getResourceName(resId), controller);
                continue;
            }

            b.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    final Object ret = SCViewBinderUtil.invoke(cur.item, controller, view);
                    // A Boolean result is returned as given. Any other result, including null,
                    // counts as true, which tells Android that the long click was consumed.
                    return ret instanceof Boolean ? (boolean)ret : true;
                }
            });
        }
    }


    private void bindOnTouch(final View view, final Object controller) {
        for(final SCItemAndAnnotation<Method> cur : _data.onTouchMethods){
            final SCBindOnTouch annotation = (SCBindOnTouch) cur.annotation;
            final int resId = annotation.value();
            final View b = view.findViewById(resId);
            if(b==null){
                Ln.w("c2app","* * * Warning: SCViewBindler.bindOnTouch() - No item found with id: %s, controller: %s", C2CallSdk.context().getResources().getResourceName(resId), controller);
                continue;
            }

            b.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    // The method receives the view and the MotionEvent. As with long clicks, a
                    // non-Boolean result becomes true, so the view's own touch handling does not
                    // see the event.
                    final Object ret = SCViewBinderUtil.invoke(cur.item, controller, view, event);
                    return ret instanceof Boolean ? (boolean)ret : true;
                }
            });
        }
    }



    /**
     * Keeps a controller String field equal to the current text of a TextView. The field type is
     * checked through ensureFieldType before the view is looked up. A view that is not a TextView
     * is reported through Validate.isTrue with its class name.
     */
    private void bindTextWatcherFields(final View view, final Object controller) {
        for(final SCItemAndAnnotation<Field> cur : _data.textWatcherFields){
            SCViewBinderUtil.ensureFieldType(cur.item, String.class);
            final SCBindTextWatcher annotation = (SCBindTextWatcher) cur.annotation;
            final int resId = annotation.value();
            final View b = view.findViewById(resId);
            if(b==null){
                Ln.w("c2app","* * * Warning: SCViewBindler.bindTextWatcherFields() - No item found with id: %s, controller: %s", getResourceName(resId), controller);
                continue;
            }

            if(!(b instanceof TextView)){
                Validate.isTrue(false, String.format("Bound view %s must be of type TextView, but is %s", getResourceName(resId), b.getClass().getName()));
            }

            TextView tv = (TextView)b;
            tv.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int before, int after) {

                }

                // Runs after every edit and writes the full text, not just the change, into the
                // field; reflection errors are only printed.
                @Override
                public void afterTextChanged(Editable s) {
                    try{
                        cur.item.setAccessible(true);
                        cur.item.set(controller, s.toString());
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same lookup and TextView check as the field variant, but afterTextChanged calls the
     * annotated method with the whole current text.
     */
    private void bindTextWatcherMethods(final View view,
            final Object controller) {
        for(final SCItemAndAnnotation<Method> cur : _data.textWatcherMethods){
            final SCBindTextWatcher annotation = (SCBindTextWatcher) cur.annotation;
            final int resId = annotation.value();
            final View b = view.findViewById(resId);
            if(b==null){
                Ln.w("c2app","* * * Warning: SCViewBindler.bindTextWatcherMethods() - No item found with id: %s, controller: %s", getResourceName(resId), controller);
                continue;
            }
            if(!(b instanceof TextView)){
                Validate.isTrue(false, String.format("Bound view %s must be of type TextView, but is %s", getResourceName(resId), b.getClass().getName()));
            }

            TextView tv = (TextView)b;
            tv.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int before, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    SCViewBinderUtil.invoke(cur.item, controller, s.toString());
                }
            });
        }
    }



    /**
     * Injects each view found by its annotated id into the matching controller field, replacing
     * whatever the field held.
     */
    private void bindView(final View view, final Object controller) {
        for(final SCItemAndAnnotation<Field> cur : _data.views){
            final SCBindView viewAnnotaion = (SCBindView) cur.annotation;
            final int resId = viewAnnotaion.value();
            final View v = view.findViewById(resId);
            if(v==null){
                Ln.w("c2app","* * * Warning: SCViewBindler.bindView() - No item found with id: %s, controller: %s", getResourceName(resId), controller);
                continue;
            }
            try{
                cur.item.setAccessible(true);
                cur.item.set(controller, v);
            }
            catch(IllegalAccessException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Like bindView, but the id comes from the annotation's resource name; the warning logs the
     * resolved numeric id.
     */
    private void bindViewDynamic(final View view, final Object controller) {
        for(final SCItemAndAnnotation<Field> cur : _data.viewsDynamic){
            final SCBindViewDynamic viewAnnotaion = (SCBindViewDynamic) cur.annotation;
            final int resId = ResourceUtils.getResourceId(viewAnnotaion.value());
            final View v = view.findViewById(resId);
            if(v==null){
                Ln.w("c2app","* * * Warning: SCViewBindler.bindView() - No item found with id: %s, controller: %s",resId, controller);
                continue;
            }
            try{
                cur.item.setAccessible(true);
                cur.item.set(controller, v);
            }
            catch(IllegalAccessException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up names through the SDK's global context resources rather than the bound view's
     * context; used only to make warning and validation messages readable.
     */
    private static String getResourceName(int resId) {
        return C2CallSdk.context().getResources().getResourceName(resId);
    }


    public SCViewBinder() {
    }

    /**
     * Uses the activity's content root (android.R.id.content) as the view tree and the activity
     * itself as the controller.
     */
    public void bind(Activity activity){
        bind(activity.findViewById(android.R.id.content), activity);
    }

    /**
     * The reflection scan is cached per runtime class, so a subclass gets its own entry, and the
     * second and later binds of the same class skip the scan. Both arguments are checked with
     * Validate.notNull before any lookup.
     */
    public void bind(final View view, final Object controller){
        Validate.notNull(view, "view must not be null");
        Validate.notNull(controller, "controller must not be null!");
        final Class<?> clz = controller.getClass();
        _data = SCViewBinderCache.instance().get(clz);
        if(_data==null){
            // Two threads binding the same new class may both build a struct; the later put
            // replaces the earlier one, and both hold the same scan results.
            _data = new SCViewBinderStruct(view, controller);
            SCViewBinderCache.instance().put(clz, _data);
        }


        // Field injection runs first, then listeners are attached, and text watchers are added
        // last.
        bindView(view, controller);
        bindViewDynamic(view, controller);
        bindAnimation(view, controller);
        bindOnClick(view, controller);
        bindOnClickDynamic(view, controller);
        bindOnLongClick(view, controller);
        bindOnTouch(view, controller);
        bindOnCheckChange(view, controller);

        bindTextWatcherFields(view, controller);
        bindTextWatcherMethods(view, controller);
        Ln.d("c2app", "SCViewBindler.bind() - controller: %s, data: %s", controller, _data);
    }


}
