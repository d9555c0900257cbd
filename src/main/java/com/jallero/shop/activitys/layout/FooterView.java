/*
 * Footer row for lists that inflates look_more_data into itself and records a status code. It
 * starts hidden; setStatus(LOADING) shows it together with its inner loading layout, HIDE hides
 * it, and any other code is only recorded, so getStatus returns it while visibility stays as it
 * was.
 */
package com.jallero.shop.activitys.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jallero.jinnong.R;

public class FooterView extends LinearLayout {

    private Context mContext;
    private int curStatus;
    public static final int HIDE = 0;
    public static final int MORE = 1;
    public static final int LOADING = 2;//加载 加载更多
    public static final int BADNETWORK = 3;//无网络 需要重试
    private LinearLayout loadMoreData;

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public FooterView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        // Inflation must come before findViewById, or the loading layout lookup would find
        // nothing.
        LayoutInflater.from(mContext).inflate(R.layout.look_more_data, this, true);
        loadMoreData= (LinearLayout) findViewById(R.id.loading_layout);
        loadMoreData.setVisibility(VISIBLE);
        setStatus(HIDE);
    }

    public void setStatus(int status) {
        this.curStatus =status;
        switch (status) {
            case HIDE:
                setVisibility(GONE);
                break;
            case LOADING:
                loadMoreData.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
                break;
            // MORE, BADNETWORK and unknown codes change no visibility.
            default:
                break;
        }
    }

    public int getStatus() {
        return curStatus;
    }

}
