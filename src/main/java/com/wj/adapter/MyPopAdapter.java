/*
 * Hands the choices to SelectAdapter, which does all the listing; copying them into a new
 * ArrayList widens PostChoiceBean to ChoiceBean.
 */
package com.wj.adapter;

import android.content.Context;

import com.wj.bean.ChoiceBean;
import com.wj.bean.PostChoiceBean;

import java.util.ArrayList;

/**
 * The choices of one level of a posting option, by name.
 */
public class MyPopAdapter extends SelectAdapter {

    public MyPopAdapter(Context context, ArrayList<PostChoiceBean> options) {
        super(context, new ArrayList<ChoiceBean>(options));
    }
}
