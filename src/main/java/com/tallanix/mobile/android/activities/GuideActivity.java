/*
 * Runs a four-page swipeable intro guide whose pages are inflated on demand by the inner pager
 * adapter. Pages one to three each get a skip button and page four gets a continue button. Either
 * button opens RegisterAndLoginActivity and finishes this activity. The back key is overridden to
 * do nothing.
 */
package com.tallanix.mobile.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belmevia.sdk.pub.annotations.SCConnectionIndependent;
import com.tallanix.mobile.android.R;

@SCConnectionIndependent
public class GuideActivity extends FragmentActivity {
    /**
     * Built from the application context in onInitChildren and used by the adapter to inflate
     * every page.
     */
    private LayoutInflater inflate;
    /**
     * Holds only the button wired most recently, because each page's setup reassigns it.
     */
    private View _nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);
        onInitChildren();
    }

    private void onInitChildren() {
        ViewPager viewPager = findViewById(R.id.guide_viewPager);
        ViewPagerAdapter adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        // With four pages, a limit of 4 keeps every page within range of the current one, so pages
        // already built are kept rather than rebuilt when swiping back and forth.
        viewPager.setOffscreenPageLimit(4);

        inflate = LayoutInflater.from(getApplicationContext());
    }

    private void onInitSkipButton(View parentView) {
        _nextButton = parentView.findViewById(R.id.guide_skip_button);
        _nextButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Finishing right after starting the next screen removes the guide from the back
                // stack.
                startActivity(new Intent(GuideActivity.this, RegisterAndLoginActivity.class));
                finish();
            }
        });
    }

    private void onInitContinueButton(View parentView) {
        _nextButton =  parentView.findViewById(R.id.guide_continue_button);
        _nextButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this, RegisterAndLoginActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on the guide screens
    }

    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Must match the cases in instantiateItem, which handle positions 0 to 3 only.
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is returned as its own key, so identity comparison is enough.
            return view == object;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            View rootView = null;
            // Positions 0 to 2 get the skip button and position 3 gets the continue button, so the
            // final page's layout must contain guide_continue_button.
            switch(position){
                case 0:
                    rootView = inflate.inflate(R.layout.guide_layout_1,container,false);
                    onInitSkipButton(rootView);
                    break;
                case 1:
                    rootView = inflate.inflate(R.layout.guide_layout_2,container,false);
                    onInitSkipButton(rootView);
                    break;
                case 2:
                    rootView = inflate.inflate(R.layout.guide_layout_3,container,false);
                    onInitSkipButton(rootView);
                    break;
                case 3:
                    rootView = inflate.inflate(R.layout.guide_layout_4,container,false);
                    onInitContinueButton(rootView);
                    break;
            }

            // The adapter itself attaches the page to the pager, and destroyItem later detaches
            // the same view.
            container.addView(rootView);
            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
