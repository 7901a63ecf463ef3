/*
 * A RelativeLayout overlay that shows a spinner while data loads, then a "no data" or error
 * message, and hides itself if loading runs too long. startLoading shows the spinner and posts a
 * delayed LOADING_TIMEOUT message to the pager's own UIHandler. If stopLoading or
 * removeTimtOutOrder has not removed that message within ten seconds, the handler hides the whole
 * pager and, while isShowMsg is true, shows a toast. Both error views make the message text
 * clickable, and a click calls the RetryListener if one has been set.
 */
package com.jalroto.underwear.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalroto.underwear.R;
import com.jalroto.underwear.utils.CommonUtil;
import com.jalroto.underwear.utils.ToastUtil;

/**
 * 加载中轮子
 */
public class LoadingPager extends RelativeLayout {
    private ProgressBar loading;// 加载图标
    private TextView tvCenter;// 出错提示框
    /**
     * Only ever replaced by a non-null value (see setRetryListener), so once set it cannot be
     * cleared.
     */
    private RetryListener retryListener;

    /**
     * 默认展示超时的msg
     */
    private boolean isShowMsg = true;

    /**
     * Every constructor runs initView, so the child views and the handler exist whichever way the
     * pager is built.
     */
    public LoadingPager(Context context) {
        super(context);
        initView(context);
    }

    public LoadingPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Created with Handler's no-argument constructor, which binds it to the constructing thread's
     * Looper, so the pager must be built on a thread that has one, normally the UI thread.
     */
    private UIHandler uiHandler;

    /**
     * 初始化
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as root attaches the layout's children to the pager itself, so the lookups
        // below search this pager.
        View view = inflater.inflate(R.layout.v_loading_pager, this);
        loading = view.findViewById(R.id.loading);
        tvCenter = view.findViewById(R.id.tv_msg);
        uiHandler = new UIHandler(getContext());
    }
    
    /**
     * Only controls the toast; the pager is hidden on timeout either way.
     */
    public void iShowMsgByTimeOut(boolean isShowMsg) {
        this.isShowMsg = isShowMsg;
    }

    /**
     * 开始去掉超时消息
     */
    public void removeTimtOutOrder() {
        // Cancels the pending timeout but leaves every view as it is, unlike stopLoading, which
        // also hides the pager.
        if (uiHandler.hasMessages(LOADING_TIMEOUT)) {
            uiHandler.removeMessages(LOADING_TIMEOUT);
        }
    }

    /**
     * Non-static inner class, so it can call the pager's setVisibility and read isShowMsg when the
     * message arrives.
     */
    class UIHandler extends Handler {
        private Context activity;

        public UIHandler(Context activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // activity is the pager's own context, handed in by initView.
            if (activity == null) {
                return;
            }
            /** 超时消息 */
            if (msg.what == LOADING_TIMEOUT) {
                if (isShowMsg) {
                    ToastUtil.showShortToast("服务超时，请稍后再试");
                }
                
                // Hides the whole pager, not just the spinner, so any message text goes with it.
                setVisibility(GONE);
            }

        }
    }

    /**
     * Delay in milliseconds: 10 * 1000 = 10000, i.e. ten seconds.
     */
    public static final int LOADING_TIMEOUT_MAX = 10 * 1000 ;
    public static final int LOADING_TIMEOUT = 1; 

    /**
     * 开始加载数据
     */
    public void startLoading() {
        // Clears a message left over from an earlier no-data or error state before the spinner
        // appears.
        tvCenter.setVisibility(GONE);
        
        loading.setVisibility(VISIBLE);
        // Swaps in the animated loading drawable; stopLoading puts icon_loading back.
        loading.setIndeterminateDrawable(getResources().getDrawable(R.drawable.common_loading_bg));
        loading.setProgressDrawable(getResources().getDrawable(R.drawable.common_loading_bg));
        
        setVisibility(VISIBLE);
        // A call replaces any earlier pending timeout, so the ten seconds count from the last call.
        uiHandler.removeMessages(LOADING_TIMEOUT);
        uiHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT, LOADING_TIMEOUT_MAX);
    }

    /**
     * 停止加载数据
     */
    public void stopLoading() {
        // Besides hiding the spinner, this hides the pager and drops the pending timeout, so no
        // toast follows a load that finished in time.
        loading.setVisibility(GONE);
        loading.setIndeterminateDrawable(getResources().getDrawable(R.drawable.icon_loading));
        loading.setProgressDrawable(getResources().getDrawable(R.drawable.icon_loading));
        setVisibility(GONE);
        if (uiHandler.hasMessages(LOADING_TIMEOUT)) {
            uiHandler.removeMessages(LOADING_TIMEOUT);
        }
    }


    /**
     * 显示没有数据的view
     */
    public void showNoDataView() {
        // Neither the pager's visibility nor a pending timeout is touched; a timeout still queued
        // from startLoading will later hide this message unless removeTimtOutOrder is called
        // first.
        loading.setVisibility(GONE);
        tvCenter.setText(R.string.no_data);
        // Converts 10 dp to pixels for the gap between the text and its compound drawable.
        tvCenter.setCompoundDrawablePadding(CommonUtil.dip2px(getContext(), 10));
        tvCenter.setVisibility(VISIBLE);
    }

    /**
     * 显示错误view
     */
    public void showErrorView(String message) {
        loading.setVisibility(GONE);
        tvCenter.setText(message);
        tvCenter.setCompoundDrawablePadding(CommonUtil.dip2px(getContext(), 10));
        // Each call installs a new listener; it reads retryListener at click time, so a listener
        // set later still gets the click.
        tvCenter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.retry();
                }
            }
        });
        tvCenter.setVisibility(VISIBLE);
    }

    /**
     * 显示错误view
     */
    public void showErrorView() {
        loading.setVisibility(GONE);
        // Same as the String overload, but with the default retry text from resources.
        tvCenter.setText(R.string.err_retry_msg);
        tvCenter.setCompoundDrawablePadding(CommonUtil.dip2px(getContext(), 10));
        tvCenter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.retry();
                }
            }
        });
        tvCenter.setVisibility(VISIBLE);
    }

    /**
     * 设置
     *
     * @param retryListener
     */
    public void setRetryListener(RetryListener retryListener) {
        // A null argument is ignored and keeps the earlier listener.
        if (retryListener != null) {
            this.retryListener = retryListener;
        }
    }

    /**
     * 重新加载数据监听
     */
    public interface RetryListener {
        void retry();
    }

}
