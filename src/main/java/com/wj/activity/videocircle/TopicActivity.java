/*
 * Activity whose BaseActivity setup hooks are all empty, so it adds no views, data or listeners.
 */
package com.wj.activity.videocircle;

import com.wj.activity.base.BaseActivity;

public class TopicActivity extends BaseActivity
{

    @Override
    protected void initPage()
    {

    }

    @Override
    public void initViews()
    {

    }

    @Override
    public void initData()
    {

    }

    @Override
    public void setListeners()
    {

    }
}
