/*
 * Shows a three-question FAQ screen where each question is a checkbox that expands or collapses
 * its answer view. Tapping a question row forwards to its checkbox, and the checked-change
 * callback toggles the matching answer's visibility. Expanding question 2 or 3 while the activity
 * is resumed also sends an analytics event. The launch intent's "from" extra picks which answers
 * start expanded. Question 3's question and answer texts get an inline image in place of a
 * "[placeHolder]" token.
 */
package com.ixlefen.panel.views.tabs.gif;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.log.DebugLog;
import app.resources.PrefUtils;

import com.fenvilin.keyboard.R;
import com.app.activity.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class FaqActivity extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    // 问题 1
    private CheckBox question1Checkbox;
    // 答案 1
    private View answer1View;
    // 问题 2
    private CheckBox question2Checkbox;
    // 答案 2
    private View answer2View;
    // 问题 3
    private CheckBox question3Checkbox;
    // 答案 3
    private View answer3View;
    /**
     * True only between onResume and onPause. This lets onCheckedChanged tell user taps apart from
     * the setChecked calls made in onCreate, so those calls send no analytics events.
     */
    private boolean resumed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        answer1View = findViewById(R.id.answer1);
        answer2View = findViewById(R.id.answer2);
        answer3View = findViewById(R.id.answer3);

        TextView questionText3 = (TextView) findViewById(R.id.question3Tv);
        TextView answer3Text = (TextView) findViewById(R.id.answer3Tv);

        // Both texts draw the icon at a 9 by 11 size. The question draws it fully opaque (alpha
        // 255) and the answer at alpha 120, roughly half.
        setPlaceholderText(questionText3, getString(R.string.faq_question_3), 9, 11, 255);
        setPlaceholderText(answer3Text, getString(R.string.faq_answer_3_1), 9, 11, 120);

        question1Checkbox = (CheckBox) findViewById(R.id.question_1);
        question2Checkbox = (CheckBox) findViewById(R.id.question_2);
        question3Checkbox = (CheckBox) findViewById(R.id.question_3);
        // Listeners are attached before the setChecked calls below, so those calls run
        // onCheckedChanged and bring the answer views in line with the boxes.
        question1Checkbox.setOnCheckedChangeListener(this);
        question2Checkbox.setOnCheckedChangeListener(this);
        question3Checkbox.setOnCheckedChangeListener(this);

        View question1View = findViewById(R.id.question_1_vg);
        View question2View = findViewById(R.id.question_2_vg);
        View question3View = findViewById(R.id.question_3_vg);
        question1View.setOnClickListener(this);
        question2View.setOnClickListener(this);
        question3View.setOnClickListener(this);


        // A missing extra reads as 0, which expands only question 1; any other value expands all
        // three.
        int from = getIntent().getIntExtra("from", 0);

        if (from == 0) {
            question1Checkbox.setChecked(true);
            question2Checkbox.setChecked(false);
            question3Checkbox.setChecked(false);

        } else {
            question1Checkbox.setChecked(true);
            question2Checkbox.setChecked(true);
            question3Checkbox.setChecked(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    // 用图片替换文本中的 [placeHolder]
    private void setPlaceholderText(TextView textView, String text,final int width, final int height
            , final int alpha) {

        // Without the token the method returns before setText, so the view keeps whatever text it
        // already had.
        if (!text.contains("[placeHolder]")) {
            return;
        }

        // Only the first occurrence of the token is replaced; any later ones stay as literal text.
        int index = text.indexOf("[placeHolder]");

        SpannableString span = new SpannableString(text);

        DynamicDrawableSpan dsp = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {

            @Override
            public android.graphics.drawable.Drawable getDrawable() {
                android.graphics.drawable.Drawable drawableLeft
                        = ContextCompat.getDrawable(FaqActivity.this, R.drawable.faq_messy);
                // mutate gives this drawable its own state, so the setAlpha below does not change
                // other drawables loaded from the same resource.
                drawableLeft = drawableLeft.mutate();
                // Width and height arrive as the values passed in (9 and 11 here) and go through
                // PrefUtils.dpToPx before becoming the drawable's bounds.
                drawableLeft.setBounds(0, 0, PrefUtils.dpToPx(FaqActivity.this, width),
                        PrefUtils.dpToPx(FaqActivity.this, height));
                drawableLeft.setAlpha(alpha);
                return drawableLeft;
            }
        };

        // The span covers all 13 characters of the token, and the image is drawn in their place;
        // for example, a token at index 9 is covered from 9 to 22.
        span.setSpan(dsp, index, index + "[placeHolder]".length()
                , Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        textView.setText(span);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each branch checks the current visibility before setting it, so an event that repeats
        // the current state changes nothing.
        switch (buttonView.getId()) {
            case R.id.question_1:
                if (isChecked) {
                    if (answer1View.getVisibility() != View.VISIBLE) {
                        answer1View.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (answer1View.getVisibility() != View.GONE) {
                        answer1View.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.question_2:
                if (isChecked) {
                    // Only expansion is counted, and only while the activity is resumed;
                    // collapsing never sends an event.
                    if (resumed) {
                        DebugLog.warn("统计，展开问题2");
                        MobclickAgent.onEvent(this, "click_question_2_open_in_faq");
                    }
                    if (answer2View.getVisibility() != View.VISIBLE) {
                        answer2View.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (answer2View.getVisibility() != View.GONE) {
                        answer2View.setVisibility(View.GONE);
                    }
                }

                break;
            case R.id.question_3:
                if (isChecked) {
                    if (resumed) {
                        DebugLog.warn("统计，展开问题3");
                        MobclickAgent.onEvent(this, "click_question_3_open_in_faq");
                    }
                    if (answer3View.getVisibility() != View.VISIBLE) {
                        answer3View.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (answer3View.getVisibility() != View.GONE) {
                        answer3View.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home finishes the activity but still passes the item to the superclass, and the
        // superclass result is what gets returned.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Each row forwards to performClick, which toggles its checkbox and so reaches
        // onCheckedChanged just like a direct tap on the box.
        switch (v.getId()) {
            case R.id.question_1_vg:
                question1Checkbox.performClick();
                break;
            case R.id.question_2_vg:
                question2Checkbox.performClick();
                break;
            case R.id.question_3_vg:
                question3Checkbox.performClick();
                break;
        }
    }
}
