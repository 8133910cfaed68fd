/*
 * Hosts the three-page vertical welcome tour and passes pager events on to the page fragments. The
 * adapter stamps each fragment with its pageIndex, which getFragmentAt uses to map both positions
 * and page views back to live fragments. When a page is selected, the current page gets
 * onPageShown, which locks paging until the page unlocks it, and the others get onPageHidden. When
 * scrolling settles, the next-button group fades in after the page's animation duration.
 * DepthPageTransformer offsets each page, blends the status bar color between neighboring pages
 * and gives each fragment its scroll progress. The buttons either advance one page or leave for
 * WelcomeEnableKeyboard.
 */
package com.pelvitix.setting.tour;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilin.keyboard.R;
import app.resources.PrefUtils;
import com.ixlefen.common.WindowUtils;
import com.ixlefen.thirdpartly.verticalviewpager.VerticalViewPager;
import com.app.splash.WelcomeEnableKeyboard;
import com.lantavel.anims.DrawingView;
import com.lantavel.anims.ImageElement;

import java.util.List;

public class WelcomeActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	DrawingView gameView;
	WelcomePagerAdapter pagerAdapter;
    VerticalViewPager viewPager;

    /**
     * Matches by pageIndex among the fragments the manager holds. Returns null for a position at
     * or past the adapter count, or when no held fragment has that index.
     */
    final WelcomeBaseFragment getFragmentAt(int position) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (viewPager != null && fragments != null && position < viewPager.getAdapter().getCount()) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof WelcomeBaseFragment) {
                    if (position == ((WelcomeBaseFragment) fragment).pageIndex)
                        return (WelcomeBaseFragment) fragment;
                }
            }
        }
        return null;
    }

    /**
     * Matches each fragment's root view by identity, since the transformer receives only the page
     * View.
     */
    final WelcomeBaseFragment getFragmentAt(View page) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (viewPager != null && fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof WelcomeBaseFragment && page == fragment.getView()) {
                    return (WelcomeBaseFragment) fragment;
                }
            }
        }
        return null;
    }

    public final int getCurrentItem() {
        // Returns -1 before onCreate has assigned the pager.
        return viewPager == null ? -1 : viewPager.getCurrentItem();
    }

    private TextView tipsText;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.welcome_skip:
            case R.id.ok:
                startActivity(new Intent(this, WelcomeEnableKeyboard.class));
                finish();
                break;
            case R.id.welcome_more:
                // FINISH_TYPE 1 makes WelcomeEnableKeyboard launch the settings screen with the
                // settings action and package extra once the keyboard is selected.
                startActivity(new Intent(this, WelcomeEnableKeyboard.class).putExtra("FINISH_TYPE", 1));
                finish();
                break;
            case R.id.welcome_next:
                // Does nothing on the last page.
                if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    // Clears the next group shortly after the move starts;
                    // onPageScrollStateChanged fades it back in when scrolling settles.
                    nextGroup.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nextGroup.setAlpha(0);
                        }
                    }, 100);

                }
                break;
        }
    }

    final class WelcomePagerAdapter extends FragmentStatePagerAdapter {
        public WelcomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // getItem maps 1 to the theme page, 2 to the style page, and 0 or any other position
            // to the logo page.
            return 3;
        }

        @Override
        public final Fragment getItem(int position) {
            WelcomeBaseFragment fragment;
            switch (position) {
                case 1:
                    fragment = new WelcomeThemeFragment();
                    break;
                case 2:
                    fragment = new StyleFragment();
                    break;
                default:
                    fragment = new LogoFragment();
                    break;
            }
            // getFragmentAt depends on this index; instantiateItem also sets it on restored fragments.
            fragment.pageIndex = position;
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            ((WelcomeBaseFragment) item).pageIndex = position;
            return item;
        }
    }

    ImageElement moonSprite = null;
    View nextGroup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_welcome);

        nextGroup = findViewById(R.id.welcome_next_group);
        tipsText = (TextView)findViewById(R.id.welcome_tips);
         findViewById(R.id.welcome_next).setOnClickListener(this);
        findViewById(R.id.welcome_more).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.welcome_skip).setOnClickListener(this);
        pagerAdapter = new WelcomePagerAdapter(getSupportFragmentManager());
        viewPager = (VerticalViewPager) findViewById(R.id.vertical_viewpager);
        viewPager.setAdapter(pagerAdapter);
        // With reverseDrawingOrder false, pages are drawn in index order.
        viewPager.setPageTransformer(false, new DepthPageTransformer());
        viewPager.addOnPageChangeListener(this);
        viewPager.setFadingEdgeLength(0);
        gameView = (DrawingView) findViewById(R.id.gameview);
        gameView.setAutoInvalidate(true);
        // The moon sprite goes on the activity's own drawing view, not a page's, and starts
        // hidden.
        BitmapDrawable moonDrawable = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.welcome_theme_moon);
        moonSprite = new ImageElement(this, moonDrawable.getBitmap());
        moonSprite.setAnchor(0.5f, 0.5f);
        gameView.addSprite(moonSprite);

        moonSprite.setVisible(false);
        // Paging starts locked; the first page unlocks it when its logo video finishes.
        setPagingEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gameView != null) {
            gameView.recycle();
            gameView = null;
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    int pageScrollState = -1;
    int currentPage = -1;

    /**
     * Page on which the pager last settled; settling again on the same page fades the next group
     * in with no delay.
     */
    int lastPage = -1;

    @Override
    public void onPageScrollStateChanged(int state) {
        int position = getCurrentItem();
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            WelcomeBaseFragment fragment = getFragmentAt(position);
            if (fragment != null) {
                long delayTime = 0;
                // A newly reached page waits its animation duration; for example, landing on
                // StyleFragment delays the fade by 1000 ms, while bouncing back onto the same page
                // fades in at once.
                if(lastPage != position){
                    delayTime = fragment.getAnimDuration();
                }
                // Negative durations are raised to 1 ms because setStartDelay rejects negative
                // values.
                if (delayTime < 0) {
                    delayTime = 1;
                }
                nextGroup.animate().setStartDelay(delayTime).alpha(1).start();
            }
            lastPage = position;
        }
        pageScrollState = state;
    }

    @Override
    public void onPageSelected(int position) {
        // Each page the manager holds is told whether it is now current; pages not yet created are
        // skipped.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            WelcomeBaseFragment fragment = getFragmentAt(i);
            if (fragment != null) {
                if (position == i) {
                    fragment.onPageShown();
                    nextGroup.setAlpha(0);
                    tipsText.setText(fragment.getTitle());
                    // Shows only the button row whose id the page returns from getNextButtonId.
                    findViewById(R.id.welcome_last_btn).setVisibility(fragment.getNextButtonId() == R.id.welcome_last_btn ? View.VISIBLE : View.GONE);
                    findViewById(R.id.welcome_normal_btn).setVisibility(fragment.getNextButtonId() == R.id.welcome_normal_btn ? View.VISIBLE : View.GONE);
                } else {
                    fragment.onPageHidden();
                }
            }
        }
        currentPage = position;
    }


    /**
     * Has no effect before onCreate sets the pager; fragments call this to lock and unlock
     * swiping.
     */
    public final void setPagingEnabled(boolean enable) {
        if (viewPager != null) {
            viewPager.setPagingEnabled(enable);
        }
    }

    public final void hideMoon() {
        moonSprite.setVisible(false);
    }

    ObjectAnimator animator = null;

    final class DepthPageTransformer implements ViewPager.PageTransformer {


        @Override
        public final void transformPage(View page, float position) {
            // trans is how much of the page is in view: position 0 gives 1, both 0.25 and -0.25
            // give 0.75, and positions at or beyond -1 or 1 give 0.
            float trans = 0;
            if (0 <= position && position <= 1) {
                trans = 1 - position;
            } else if (-1 < position && position < 0) {
                trans = 1 + position;
            }

            int thisPos = -1;
            WelcomeBaseFragment fragment = getFragmentAt(page);
            thisPos = fragment.pageIndex;
            boolean isCurrentItem = thisPos == viewPager.getCurrentItem();
            Log.d("", "isCurrentItem=" + isCurrentItem + ", thisPos=" + thisPos + ", position1=" + position + ", trans=" + trans);
            WelcomeBaseFragment nextFragment = null;
            if (fragment.pageIndex < viewPager.getAdapter().getCount()) {
                nextFragment = getFragmentAt(thisPos + 1);
            }

            // Only the page moving off the top tints the status bar. When it is not the current
            // item, the colors swap and the fraction flips, so each position gives the same blend
            // either way; -0.25 lands a quarter of the way toward the next page's color.
            if (position < 0 && position > -1) {

                int s1 = fragment.getStatusBarColor();
                // The last page has no next fragment and keeps its own color.
                int s2 = nextFragment != null ? nextFragment.getStatusBarColor() : s1;

                float p = isCurrentItem ? 1 - trans : trans;
                if (thisPos != viewPager.getCurrentItem()) {
                    int tmp = s2;
                    s2 = s1;
                    s1 = tmp;
                }
                WindowUtils.StatusBarTint.tint(getWindow(), (Integer) PrefUtils.ColorEvaluator.getInstance().evaluate(p, s1, s2));
            }

            fragment.onTransform(position, trans);

            // Shifts the page by -position widths horizontally and position heights vertically;
            // for example, position -0.5 moves it half a width right and half a height up.
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(page.getHeight() * position);
            if (position < 0 && position > -1) {
                // The next group fades out over the first half of the current page's exit:
                // position -0.25 gives alpha 0.5, and from -0.5 onward, or on a page that is not
                // current, it is 0.
                float alpha = (position < -0.5 || !isCurrentItem) ? 0f : 1 - (1 - trans) * 2;
                nextGroup.setAlpha(alpha);
            }
        }
    }


}
