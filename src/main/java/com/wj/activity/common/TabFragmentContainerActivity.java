/*
 * Hosts one list fragment under a simple title bar. The fragment is chosen from the launching
 * intent's "type" extra, and an optional "fid" extra is passed on to it as a fragment argument.
 * The title comes from the "title" extra.
 */
package com.wj.activity.common;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.wj.activity.base.BaseActivity;
import com.exam.fragment.ForumPostsFragment;
import com.exam.fragment.LatestFragment;
import com.exam.fragment.OtherPlateFragment;
import cn.dorvalio.app.util.FragmentUtils;

public class TabFragmentContainerActivity extends BaseActivity {

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void setListeners() {

    }

    @Override
    protected boolean isNotchPaddingEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so the title bar can be configured first. With no
        // intent or missing extras, type stays null and title stays empty.
        Bundle args = new Bundle();
        Intent intent = getIntent();
        String type = null;
        String title = "";
        if (intent != null) {
            if (intent.hasExtra("title")) {
                title = intent.getStringExtra("title");
            }
            if (intent.hasExtra("type")) {
                type = intent.getStringExtra("type");
            }
            if (intent.hasExtra("fid")) {
                args.putString("fid", intent.getStringExtra("fid"));
            }
        }
        setTitleBarSimple(true, title, false, false);
        super.onCreate(savedInstanceState);
        setContentView(res.R.layout.activity_tab_fragment_container);
        Fragment fragment;
        // Only "digest" and "latest" select special fragments. Any other value, including null,
        // falls back to the forum posts list, and calling equals on the literal avoids
        // dereferencing a null type.
        if ("digest".equals(type)) {
            fragment = new OtherPlateFragment();
        } else if ("latest".equals(type)) {
            fragment = new LatestFragment();
        } else {
            fragment = new ForumPostsFragment();
        }

        // The bundle is empty when no fid extra was passed.
        fragment.setArguments(args);

        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, res.R.id.fragment_container);
    }

    @Override
    protected void initPage() {

    }
}
