/*
 * Chat row for an image message: it sizes the image box from the message's stored width and
 * height, loads the image into it, and on tap opens a full-screen pager over all chat images
 * starting at this one. The size limits are set in the constructor after the base constructor has
 * already inflated the layout. This works because bindContent only runs later, from setData.
 */
package com.wj.activity.message.chatview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.wj.activity.post.ImagePagerActivity;
import com.wj.adapter.ChatAdapter;
import com.wj.bean.ChatBean;
import com.bramerel.util.ConfigUtil;
import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.ImageSizeListener;

import java.util.ArrayList;

import res.R;

/**
 * 聊天的图片消息
 * 
 */
public class ChatImageView extends BaseChatView
{
    private String imageUrl;

    private ImageView imageView;

    private DisplayImageOptions options;

    /** 图片最大边长 */
    private int maxSize;

    /** 图片最小边长 */
    private int minSize;

    public ChatImageView(Context context, ChatBean bean, int position, ChatAdapter adapter)
    {
        super(context, bean, position, adapter);
        // Limits of 144 dp and 48 dp are converted to pixels for the current screen density.
        maxSize = ConfigUtil.dip2px(context, 144.0F);
        minSize = ConfigUtil.dip2px(context, 48.0F);
    }

    private DisplayImageOptions getOptions()
    {
        if (options == null)
            return ImageOptionsUtil.getImageOptions(context);

        return options;
    }

    @Override
    protected void inflateView()
    {
        inflater.inflate(isSelf() ? R.layout.chat_image_left : R.layout.chat_image_right, this);
    }

    @Override
    protected void findViews()
    {
        imageView = (ImageView) findViewById(R.id.chat_image);
    }

    @Override
    protected void bindContent()
    {
        imageUrl = bean.getSrc();
        int width = bean.getWidth();
        int height = bean.getHeight();
        // Every branch below assigns both values, so these starting values are always replaced.
        int imageWidth = 48, imageHeight = 48;
        // The longer side is capped at maxSize with the aspect ratio kept, and the shorter side is
        // then raised to at least minSize; images whose longer side already fits are shown at raw
        // size. Example with maxSize 288 and minSize 96: 100 by 1000 becomes height 288 and width
        // 28, which is raised to 96.
        if (height >= width)
        {
            if (height > maxSize)
            {
                imageHeight = maxSize;
                imageWidth = (int) ((float) width / height * imageHeight);
                if (imageWidth < minSize)
                    imageWidth = minSize;
            }
            else
            {
                imageHeight = height;
                imageWidth = width;
            }
        }
        else
        {
            if (width > maxSize)
            {
                imageWidth = maxSize;
                imageHeight = (int) ((float) height / width * imageWidth);
                if (imageHeight < minSize)
                    imageHeight = minSize;
            }
            else
            {
                imageWidth = width;
                imageHeight = height;
            }
        }

        LayoutParams params = new LayoutParams(imageWidth, imageHeight);
        imageView.setLayoutParams(params);

        imageLoader.displayImage(imageUrl, imageView, getOptions(), new ImageSizeListener(context, imageWidth, imageHeight));
    }

    @Override
    protected void setListeners()
    {
        imageView.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(context, ImagePagerActivity.class);
                ArrayList<String> picList = adapter.getPicList();
                intent.putExtra("image_urls", picList);
                // If the URL is not in the adapter's list, no index extra is added.
                for (int i = 0; i < picList.size(); i++ )
                {
                    if (imageUrl.equals(picList.get(i)))
                    {
                        intent.putExtra("image_index", i);
                        break;
                    }
                }
                context.startActivity(intent);
            }
        });
    }
}
