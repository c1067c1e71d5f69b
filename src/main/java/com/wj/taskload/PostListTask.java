/*
 * Fetches one page of posts with the session cookie and parses it on the background thread. It
 * then passes the posts and the page position to the callback. The callback runs only when the
 * page holds at least one post, so an empty page produces no call at all.
 */
package com.wj.taskload;

import android.content.Context;

import com.wj.bean.PostsList;
import com.wj.interfac.PostsPageListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;
import com.bramerel.util.JsonParser2;

import java.util.List;

public class PostListTask extends BaseLoadTask<String, Void, String>{

    private PostsPageListener callback;
    private int position;
    private List<PostsList> posts;

    public PostListTask(PostsPageListener callback, int position, Context context) {
        super(context);
        this.callback = callback;
        this.position = position;
    }

    @Override
    protected String doInBackground(String... strings) {
        String string = HttpUtil.getWithCookie(strings[0], context);
        posts = JsonParser2.parsePosts(string);
        return string;
    }
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (posts.size() > 0) {
            callback.onPostsPage(posts, position);
        }
    }
}
