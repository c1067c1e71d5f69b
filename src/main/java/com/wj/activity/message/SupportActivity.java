/*
 * Shows a list of support entries loaded from the network and opens a web detail page for a tapped
 * entry. initPage starts a SupportLoadTask with this activity as its listener. The result comes
 * back through onSupportsLoaded, which stores the list, hands it to the adapter and closes the
 * wait dialog. Views are looked up in setListeners and their handlers are attached in initData, so
 * setListeners must run first. A canClick flag blocks repeated taps until the activity resumes.
 */
package com.wj.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.activity.base.BaseActivity;
import com.wj.activity.web.WebDetailActivity;
import com.wj.adapter.SupportAdapter;
import com.wj.bean.Support;
import com.wj.interfac.SupportLoadListener;
import com.wj.taskload.SupportLoadTask;
import com.bramerel.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import app.net.ApiUrls;
import res.R;

/**
 * 支持页面Activity
 */
public class SupportActivity extends BaseActivity implements SupportLoadListener, View.OnClickListener
{
    /***返回键*/
    private ImageButton backButton;

    private ListView listView;

    private SupportAdapter adapter;

    /**
     * Replaced wholesale by the loaded list; item clicks index into it by list position, so it
     * must match what the adapter shows.
     */
    private List<Support> supports;

    /****ImageLoader框架对象*/
    private ImageLoader imageLoader;

    /**是否可以进行点击的标志  用于防止多次点击开启多次Activity引发的bug*/
    private boolean canClick = true;

    @Override
    protected void initPage( )
    {
        // The wait dialog is shown only when a request is actually started; offline, only a toast
        // appears and there is no dialog to dismiss.
        if (NetworkUtil.isNetworkAvailable(activityContext))
        {
            showWaitDialog();
            new SupportLoadTask(this, this).execute(ApiUrls.supportUrl);
        }
        else
        {
            Toast.makeText(this, "网络不好", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void initViews( )
    {
        adapter = new SupportAdapter( );
        imageLoader = ImageLoader.getInstance( );
        supports = new ArrayList<Support>( );
    }

    @Override
    public void initData( )
    {
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView< ? > parent, View view, int position, long id)
            {
                // The first tap clears the flag so further taps start nothing; onResume sets it
                // back when the user returns.
                if (canClick)
                {
                    canClick = false;
                    Intent intent = new Intent(SupportActivity.this, WebDetailActivity.class);
                    intent.putExtra("tid", supports.get(position).getTitle());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void setListeners( )
    {
        listView = (ListView) findViewById(R.id.support_list);
        backButton = (ImageButton) findViewById(R.id.support_back);
    }

    @Override
    public void onSupportsLoaded(List<Support> supports)
    {
        // Keeps the same list the adapter receives, so positions from item clicks resolve to the
        // entry that is displayed.
        this.supports = supports;
        adapter.setData(supports, this, imageLoader);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged( );
        dismissWaitDialog( );
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId( ) == R.id.support_back)
        {
            finish( );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
    }

    @Override
    protected void onResume( )
    {
        canClick = true;
        super.onResume( );
    }
}
