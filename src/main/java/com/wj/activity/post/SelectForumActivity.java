/*
 * Shows the forums the user may post in and opens the posting screen for the chosen one. initViews
 * loads the locally stored PostBeans, and initPage fetches the permitted fids from the server. The
 * fetch callback keeps, in the server's order, the first local bean that matches each fid. If
 * nothing matches, a dialog explains that posting is not yet allowed and closes the screen on
 * confirm. Tapping a row starts PostForumActivity with that forum and finishes this one.
 */
package com.wj.activity.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvishew.xlog.XLog;
import com.wj.activity.base.BaseActivity;
import com.wj.adapter.SelectForumAdapter;
import com.wj.bean.PostBean;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.JsonParser2;
import com.zf.iosdialog.widget.AlertDialog;
import data.PostBeanStore;
import app.net.ApiUrls;
import res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择论坛名称
 *
 */
public class SelectForumActivity extends BaseActivity {

    private ListView forumListView;
    private SelectForumAdapter forumAdapter;
    private ArrayList<PostBean> postBeans;
    private List<String> fidList;

    @Override
    protected void initPage() {
        new UrlFetchTask(activityContext, new BeginSuccessListener() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onSuccess(String result) {
                XLog.d("发布帖子帅选的fid数据: " + result);
                ArrayList<PostBean> arrayList = new ArrayList<>();
                // postBeans must already be loaded by initViews at this point; a fid with no local
                // bean is skipped.
                fidList = JsonParser2.parseFidList(result);
                if (fidList != null && fidList.size() > 0) {
                    for (String str : fidList) {
                        // Example: fids [b, a] with beans [a, b, c] give [b, a], and a fid listed
                        // twice gives two rows.
                        for (PostBean postBean : postBeans) {
                            if (str.equals(postBean.getFid())) {
                                arrayList.add(postBean);
                                break;
                            }
                        }
                    }
                    forumAdapter.setData(arrayList);
                }

                // Also true when the fid list is null or empty, in which case the adapter keeps
                // its previous data.
                if (arrayList.size() == 0) {

                    new AlertDialog(activityContext)
                            .builder()
                            .setMsg("尚未审核通过，暂无发帖权限")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Confirming leaves the screen, since with no matching forums
                                    // there is nothing to choose.
                                    finish();
                                }
                            })
                            .show();


                }
            }
        }).execute(ApiUrls.POST_FORUM_IDS);
    }

    @Override
    public void initViews() {
        postBeans = PostBeanStore.loadPostBeans(activityContext);
    }

    @Override
    public void initData() {
        forumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PostBean postBean = forumAdapter.getItem(position);
                Intent intent = new Intent(activityContext, PostForumActivity.class);
                intent.putExtra("fid", postBean.getFid());
                intent.putExtra("fName", postBean.getSname());
                // isFromNewComm is passed as the string 'true', not as a boolean extra.
                intent.putExtra("isFromNewComm", "true");
                startActivity(intent);
                // This screen finishes after starting the posting screen, so Back from there does
                // not return here.
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitleBarSimple(true, "请选择论坛", false, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_forum);
    }

    @Override
    public void setListeners() {
        forumListView = (ListView) findViewById(R.id.forum_list);
        forumAdapter = new SelectForumAdapter(activityContext);
        forumListView.setAdapter(forumAdapter);
    }
}
