/*
 * Shows a ViewFlipper that cycles rows built from Marquee entries, each reading the name plus
 * "领取了", the subject, and "优惠券". Tapping a row opens a web screen for that entry. Both
 * constructors run setup, which inflates and attaches the flipper, starts it flipping, fills it
 * with one row per entry, and stops flipping when there are fewer than two rows.
 */
package com.wj.customview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.wj.activity.web.WebDetailActivity;
import com.wj.activity.web.WebOutLinkActivity;
import com.wj.bean.Marquee;

import java.util.ArrayList;
import java.util.List;

import res.R;

public class NoticView extends LinearLayout {

    private Context context;
    private View rootView;
    /**
     * The list passed to the second constructor is stored as given. Changes made to it later only
     * appear after populateFlipper runs again.
     */
    private List<Marquee> marquees;
    private ViewFlipper flipper;

    /**
     * This inflation constructor starts with an empty list, so the flipper has no rows and is
     * stopped.
     */
    public NoticView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.marquees = new ArrayList<Marquee>();
        setup();
    }

    public NoticView(Context context, List<Marquee> marquees) {
        super(context);
        this.context = context;
        this.marquees = marquees;
        setup();
    }

    /**
     * Each row gets its own listener bound to its Marquee, so a tap always opens the entry that
     * row displays.
     */
    class MarqueeClickListener implements OnClickListener {

        private Context context;
        private Marquee marquee;

        public MarqueeClickListener(Context context, Marquee marquee) {
            this.context = context;
            this.marquee = marquee;
        }

        @Override
        public void onClick(View v) {
            openMarquee(context,marquee);
        }
    }




    /**
     * initFlipper must run first, because populateFlipper and stopFlipping both use the flipper
     * field it assigns.
     */
    private void setup() {
        initFlipper();
        // With zero or one rows, flipping is stopped after starting, so a single row stays still
        // instead of animating out and back in.
        if (marquees.size() < 2) {
            populateFlipper();
            flipper.stopFlipping();
        } else {
            populateFlipper();
        }
    }

    /**
     * The three TextViews sit side by side in a LinearLayout with the default horizontal
     * orientation. For example, the name "A" with subject "B" reads "A领取了", then "B", then "优惠券".
     */
    private void addMarqueeRow(int position) {
            String nickname = marquees.get(position).getName() + "领取了";
        String marquemsg = marquees.get(position).getSubject();

        TextView nametxt = new TextView(context);
        nametxt.setTextSize(15);
        nametxt.setText(nickname);
        nametxt.setTextColor(getResources().getColor(R.color.notice_text));

        TextView msgtxt = new TextView(context);
        msgtxt.setTextSize(15);
        msgtxt.setText(marquemsg);
        msgtxt.setTextColor(getResources().getColor(R.color.notice_subject));

        TextView typetxt = new TextView(context);
        typetxt.setTextSize(15);
        typetxt.setText("优惠券");
        typetxt.setTextColor(getResources().getColor(R.color.notice_text));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.addView(nametxt);
        linearLayout.addView(msgtxt);
        linearLayout.addView(typetxt);
        // The click listener is on the whole row, so a tap anywhere on it opens the entry, not
        // only on the text.
        linearLayout.setOnClickListener(new MarqueeClickListener(context, marquees.get(position)));

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        flipper.addView(linearLayout, params);
    }

    /**
     * Each call inflates notice_view and adds it as another child of this layout.
     */
    public void initFlipper() {
        rootView = LayoutInflater.from(context).inflate(R.layout.notice_view, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(rootView, params);

        flipper = (ViewFlipper) rootView.findViewById(R.id.notice_flipper);
        flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.notice_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.notice_out));
        flipper.startFlipping();
    }

    protected void populateFlipper() {
        // Existing rows are cleared first, so calling this again rebuilds the list instead of
        // adding a second copy of every row.
        flipper.removeAllViews();
        for (int i = 0; i < marquees.size(); ++i) {
            addMarqueeRow(i);
        }
    }

    /**
     * A tid that is non-empty and not "0" opens the detail screen with the tid extra. Any other
     * tid opens the out-link screen with the url, passed as is. For example, tid "0" with url "u"
     * goes to WebOutLinkActivity with url "u".
     */
    public void openMarquee(Context context, Marquee marquee) {
        String tid = marquee.getTid();
        String url = marquee.getUrl();
        if (!TextUtils.isEmpty(tid) && !"0".equals(tid)) {
            Intent intent = new Intent(context, WebDetailActivity.class);
            intent.putExtra("tid",tid);
            context.startActivity(intent);
        } else{
            Intent intent = new Intent(context, WebOutLinkActivity.class);
            intent.putExtra("url",url);
            context.startActivity(intent);
        }
    }
}
