/*
 * Turns emotion codes in text into inline images. Codes are registered as literal regex patterns,
 * each mapped either to a drawable resource id or to a local image file path. addImageSpans walks
 * every pattern over a Spannable and places ImageSpans, and buildSpannable wraps this for plain
 * text. Bitmaps for file-based emotions come only from bitmapCache, and a missing file starts
 * EmotionDownLoadService.
 */
package com.wj.activity.message.chatview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.wj.service.EmotionDownLoadService;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情辅助类
 * 
 */
public class EmotionHelper
{
    public static final String DELETE_EXPRESSION = "em_delete_delete_expression";
    
    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    public static HashMap<String,Bitmap> bitmapCache = new HashMap<String,Bitmap>();

    private static final Map<Pattern, Object> patterns = new HashMap<Pattern, Object>();

    public static void addPattern(String emotion, Object res)
    {
        // Pattern.quote makes the code match literally. Pattern keys compare by identity, so
        // registering the same code twice keeps two entries and getPatternCount counts both.
        patterns.put(Pattern.compile(Pattern.quote(emotion)), res);
    }

    /**
     * 将文本中的表情替换为图片
     * 
     * @return 是否有替换
     */
    public static boolean addImageSpans(Context context, Spannable spannable)
    {
        boolean hasChanges = false;
        // HashMap order is unspecified, so when two codes overlap, which one gets the image
        // depends on that order.
        for (Map.Entry<Pattern, Object> entry : patterns.entrySet())
        {
            Matcher matcher = entry.getKey().matcher(spannable);
            while (matcher.find())
            {
                boolean set = true;
                for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class))
                {
                    // Image spans lying wholly inside the match are replaced; one reaching past it
                    // leaves this match untouched.
                    if (spannable.getSpanStart(span) >= matcher.start() && spannable.getSpanEnd(span) <= matcher.end())
                        spannable.removeSpan(span);
                    else
                    {
                        set = false;
                        break;
                    }
                }
                // 已有超出匹配范围的图片，跳过本次匹配
                if (!set)
                    continue;

                Object patternObj = entry.getValue();
                // Strings not starting with http are treated as local file paths; every other
                // value is cast to a resource id.
                if (patternObj instanceof String && !((String) patternObj).startsWith("http"))
                {
                    String imgName = (String) patternObj;
                    File file = new File(imgName);
                    if(!file.exists() || file.isDirectory())
                    {
                        context.startService(new Intent(context,EmotionDownLoadService.class));
                        // Returns at once, leaving any spans already placed and skipping the
                        // remaining patterns.
                        return false;
                    }
                    
                    Bitmap mBitmap =  bitmapCache.get(file.getAbsolutePath());
                    // Without a cached bitmap no span is set, yet the match still counts as a
                    // change below.
                    if(mBitmap != null)
                        spannable.setSpan(new ImageSpan(context, mBitmap), matcher.start(), matcher.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    
                }
                else
                {
                    spannable.setSpan(new ImageSpan(context, (Integer) patternObj), matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                hasChanges = true;
            }
        }
        return hasChanges;
    }
    
    /**
     * 判断对象中是否含有表情
     * 
     * @param s
     * @return
     */
    public static boolean containsEmotion(String s)
    {
        for (Map.Entry<Pattern, Object> entry : patterns.entrySet())
        {
            Matcher matcher = entry.getKey().matcher(s);
            if (matcher.find())
            {
                return true;
            }
        }
        return false;
    }

    public static Spannable buildSpannable(Context context, CharSequence text)
    {
        Spannable spannable = spannableFactory.newSpannable(text);
        try
        {
            // An exception stops the replacement partway; the text is returned with whatever spans
            // were set by then.
            addImageSpans(context, spannable);
        }
        catch (Exception e)
        {
            // 出错时返回未替换表情的文本
        }
        return spannable;
    }

    public static int getPatternCount()
    {
        return patterns.size();
    }

    public static void addCachedEmotions(LinkedHashMap<String, String> map)
    {
        if (map != null)
        {
            for (Map.Entry<String, String> e : map.entrySet())
            {
                String value = e.getValue();
                // substring keeps the last slash and the name, so a value ending in /a/smile.png
                // yields /smile.png appended to emotionDir; a value with no slash makes
                // substring(-1) throw.
                addPattern(e.getKey(), EmotionDownLoadService.emotionDir + value.substring(value.lastIndexOf("/")));
            }
        }
    }

    public static void addEmotionsFromDirectory(LinkedHashMap<String, String> map, String path)
    {

        if (map != null)
        {
            for (Map.Entry<String, String> e : map.entrySet())
            {
                String value = e.getValue();
                // Uses the same file name extraction as addCachedEmotions, joined to the given
                // directory path instead.
                addPattern(e.getKey(), path + value.substring(value.lastIndexOf("/")));
            }
        }
    }
}
