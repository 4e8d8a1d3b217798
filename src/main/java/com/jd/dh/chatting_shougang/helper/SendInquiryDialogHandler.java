/*
 * Loads the configuration for a set of follow-up question packages and shows it in a bottom dialog
 * as a three-column grid, where the user picks one package and sends it. show() takes the data
 * from the static CACHE_DATA when it is present; otherwise loadServerData fetches it, fills an
 * empty item list from a bundled asset, restores the last choice from preferences and then opens
 * the dialog. Opening the dialog inflates a fresh view, binds the fields in initView, then fills
 * the texts and the grid. The confirm button saves the chosen val to preferences and calls
 * sendInquiryPackage, which needs a SendInquiryParamsCallback to supply the request. CACHE_DATA is
 * shared by every instance and is cleared in onDestroy.
 */
package com.jd.dh.chatting_shougang.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.dh.R;
import com.jd.dh.chatting_shougang.bean.InquiryCountItemBean;
import com.jd.dh.chatting_shougang.bean.QueryInquiryCountConfigBean;
import com.jd.dh.chatting_shougang.bean.QueryInquiryCountConfigTextBean;
import com.jd.dh.chatting_shougang.bean.RequestSendInquiryCount;
import com.jd.dh.chatting_shougang.net.ChattingRequestManager;
import com.jd.dh.common.utils.PreferencesUtils;
import com.jd.dh.common.utils.ToastUtils;
import com.jd.dh.common.utils.UserUtils;
import com.jd.framework.json.JDJSONArray;
import com.jd.hdhealth.hdnetwork.HdJsonCommonResponseListener;
import com.jd.hdhealth.hdnetwork.NetErrorException;
import com.jd.health.laputa.platform.adapter.base.BaseQuickAdapter;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.DpiUtil;
import com.weltetia.common.ui.JDBottomDialog;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 赠送追问
 */
public class SendInquiryDialogHandler extends BaseDialogRequestHandler {
    /**
     * 常量
     */
    private static final String TAG = SendInquiryDialogHandler.class.getSimpleName();
    /**
     * Number of grid columns; it is also the initial capacity of the empty item list made when the
     * server sends none.
     */
    private static final int COUNT_SPAN = 3;

    /**
     * 文本默认值
     */
    private static final String DEF_TITLE = "选择追问包";
    private static final String DEF_SUB_TITLE = "免费增加患者追问次数";
    private static final String DEF_CONTENT_TITLE = "追问包说明";
    private static final String DEF_CONTENT_INFO = "问诊结束，将自动开启免费追问，可向每个患者发送追问。";
    private static final String DEF_BUTTON = "确定赠送";
    private static final String DEF_MSG_SEND_SUCCESS = "发送成功";
    private static final String DEF_MSG_SEND_FAILED = "发送失败";

    /**
     * 标签默认值
     */
    private static final String DEF_LABEL_BACKGROUND_IMG = "http://images.example/assets/label-bg.png";
    private static final String DEF_LABEL_ICON = "http://images.example/assets/label-icon.png";
    private static final String DEF_LABEL_TEXT_COLOR = "#FFDBB76B";

    /**
     * 缓存
     */
    private static QueryInquiryCountConfigBean CACHE_DATA;
    /**
     * isSelect is a string flag: VALUE_TRUE marks the selected item and VALUE_FALSE marks the
     * others.
     */
    private static final String VALUE_TRUE = "1";
    private static final String VALUE_FALSE = "0";

    /**
     * 控件
     */
    private JDBottomDialog dialog;
    private SimpleDraweeView ivClose;
    private SimpleDraweeView ivLabel;
    private SimpleDraweeView ivLabelBg;
    private RecyclerView rvCount;
    private TextView tvDesc;
    private TextView tvDescTitle;
    private TextView tvLabel;
    private TextView tvSure;
    private TextView tvTitle;
    private GridAdapter gridAdapter;

    /**
     * When set, it takes the place of the inherited loading dialog during loading: onStart runs
     * before the request and onComplete runs once after it.
     */
    private OnDataLoadingListener listener;//数据回调监听
    /**
     * Must be set before the confirm button is used; without it sendInquiryPackage returns before
     * any request is made.
     */
    private SendInquiryParamsCallback callback;//参数回调

    /**
     * The context goes into the inherited field that every callback checks. The listener may be
     * null, and then the built-in loading dialog is used.
     */
    public SendInquiryDialogHandler(Context context, OnDataLoadingListener listener){
        super.context = context;
        this.listener = listener;
    }

    public SendInquiryDialogHandler(Context context) {
        this(context, null);
    }

    /**
     * The dialog appears at once when cached data exists, or later, from the network callback.
     */
    public void show(){
        loadData();
    }



    /**
     * 显示赠送追问选择弹窗
     */
    public void showSelectTimesDialog(QueryInquiryCountConfigBean data) {
        // Does nothing if there is no data or if onDestroy has already cleared the context.
        if (data != null && context != null) {
            // Each call inflates a new view and builds a new dialog. initView must run first
            // because setupTextViews and initRv use the fields it binds.
            View view = LayoutInflater.from(context).inflate(R.layout.chatting_dialog_send_inquiry_count, null, false);
            initView(view);//初始化控件
            dialog = new JDBottomDialog(context);
            dialog.addContent(view, "");
            dialog.show();

            setupTextViews(data);
            initRv(data);
        }
    }

    /**
     * 初始化文本
     */
    private void setupTextViews(QueryInquiryCountConfigBean data) {
        // A missing text block is replaced by an empty bean, so every text and image below falls
        // back to its default.
        QueryInquiryCountConfigTextBean temp = data.floors;
        if (temp == null) {
            temp = new QueryInquiryCountConfigTextBean();
        }

        setText(tvTitle, temp.title, DEF_TITLE);
        setText(tvLabel, temp.subtitle, DEF_SUB_TITLE);
        setText(tvDescTitle, temp.contentTitle, DEF_CONTENT_TITLE);
        setText(tvDesc, temp.contentInfo, DEF_CONTENT_INFO);
        setText(tvSure, temp.button, DEF_BUTTON);

        //标签背景图
        String backgroundImgUrl = temp.subtitleBackgroudImg;
        // A null or empty URL falls back to the default label background; the label icon below
        // follows the same rule.
        backgroundImgUrl = TextUtils.isEmpty(backgroundImgUrl) ? DEF_LABEL_BACKGROUND_IMG : backgroundImgUrl;
        JDImageUtils.displayImage(backgroundImgUrl, ivLabelBg);

        //标签小图标
        String labelIconUrl = temp.subtitleIcon;
        labelIconUrl = TextUtils.isEmpty(labelIconUrl) ? DEF_LABEL_ICON : labelIconUrl;
        JDImageUtils.displayImage(labelIconUrl, ivLabel);

        //标签文字颜色
        try {
            int labelTextColor = Color.parseColor(temp.subtitleColor);
            tvLabel.setTextColor(labelTextColor);
        } catch (Exception e) {
            tvLabel.setTextColor(Color.parseColor(DEF_LABEL_TEXT_COLOR));
            e.printStackTrace();
        }

    }

    /**
     * A null view is skipped. Text that is null, or the word "null" in any letter case (for
     * example "NULL"), is replaced by the default. An empty string is shown as it is.
     */
    private void setText(TextView textView, String text, String defaultText) {
        if(textView != null){
            //兼容string字符串null
            text = (text == null || text.toLowerCase().equals("null") ? defaultText : text);
            textView.setText(text);
        }
    }

    private void initRv(final QueryInquiryCountConfigBean data) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, COUNT_SPAN);

        rvCount.setLayoutManager(gridLayoutManager);

        //设置分隔线
        rvCount.addItemDecoration(new RecyclerView.ItemDecoration() {

            // Computed once for each decoration. With 7.5dp on each side, two neighbouring items
            // end up 15dp apart.
            int dividerWidth = DpiUtil.dip2px(context, 7.5f);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Only the left and right offsets are set; the vertical spacing comes from the
                // layout itself.
                outRect.left = outRect.right = dividerWidth;
            }
        });

        // The adapter gets the bean's item list; the null list case is handled in onSuccessData
        // before the dialog opens.
        gridAdapter = new GridAdapter(data.infoDtoList);
        rvCount.setAdapter(gridAdapter);
        // A change duration of zero means rebinding after a selection swaps the images without a
        // fade.
        rvCount.getItemAnimator().setChangeDuration(0);

    }


    /**
     * 加载追问图标数据
     */
    private void loadData() {
        // The cache path shows the dialog directly. It makes no listener calls, shows no loading
        // dialog and does not rerun the selection restore from preferences.
        if (CACHE_DATA != null) {
            showSelectTimesDialog(CACHE_DATA);//存在缓存，无需请求
        } else {
            loadServerData();
        }
    }


    private void loadServerData(){
        // A null context means onDestroy has already run, so no request is sent.
        if (context == null) {
            return;
        }

        // Either the listener or the loading dialog reports progress, never both; every callback
        // below makes the same choice.
        if(listener != null){
            listener.onStart();
        } else {
            showLoadingDialog(context);
        }

        ChattingRequestManager.queryInquiryCount(new HdJsonCommonResponseListener<QueryInquiryCountConfigBean>() {
            @Override
            public void onFailed(NetErrorException e) {
                // A response that arrives after onDestroy is ignored.
                if (context == null) {
                    return;
                }
                // Failure shows a retry toast, and a listener gets onComplete(false) with the same
                // message. The dialog does not open.
                ToastUtils.show(context, "请稍后再试！");
                if(listener != null){
                    listener.onComplete(false, "请稍后再试！");
                } else {
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onNoData() {
                if (context == null) {
                    return;
                }
                ToastUtils.show(context, "请稍后再试！");
                if(listener != null){
                    listener.onComplete(false, "请稍后再试！");
                } else {
                    dismissLoadingDialog();
                }
            }

            @Override
            protected void onSuccessData(QueryInquiryCountConfigBean queryInquiryCountConfigBean) {
                if (context == null) {
                    return;
                }
                // The bean is cached before it is changed below; since it is the same object, the
                // list fill and the selection flags also end up in the cache.
                CACHE_DATA = queryInquiryCountConfigBean;

                // A null list is replaced so the fallback below can add to it.
                if(queryInquiryCountConfigBean.infoDtoList == null){
                    queryInquiryCountConfigBean.infoDtoList = new ArrayList<>(COUNT_SPAN);
                }

                //本地兜底
                if(queryInquiryCountConfigBean.infoDtoList.size() == 0){
                    List<InquiryCountItemBean> defaultList = loadDefaultList(context);
                    if(defaultList != null && defaultList.size() > 0){
                        queryInquiryCountConfigBean.infoDtoList.addAll(defaultList);
                    }
                }

                //非点击，获取数据流时。需要重新更新选中（默认选中会替换成选中状态）
                String selectStatus = getSelectStatus(context);
                // Items are keyed by val. When several items share a val, only the last is in the
                // map, so the earlier ones keep their server flag.
                Map<String, InquiryCountItemBean> uiMap = new HashMap<>(queryInquiryCountConfigBean.infoDtoList.size());
                for(InquiryCountItemBean temp: queryInquiryCountConfigBean.infoDtoList){
                    uiMap.put(temp.val, temp);
                }
                if(uiMap.containsKey(selectStatus)){
                    uiMap.get(selectStatus).isSelect = VALUE_TRUE;
                    Set<Map.Entry<String, InquiryCountItemBean>> entrySet = uiMap.entrySet();
                    for(Map.Entry<String, InquiryCountItemBean> entry: entrySet){
                        if(!TextUtils.equals(entry.getKey(), selectStatus)){
                            entry.getValue().isSelect = VALUE_FALSE;
                        }
                    }
                }

                // Loading is reported as finished before the dialog opens.
                if(listener != null){
                    listener.onComplete(true, "");
                } else {
                    dismissLoadingDialog();
                }

                showSelectTimesDialog(queryInquiryCountConfigBean);
            }

            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
            }
        });
    }

    /**
     * 发送追问包
     */
    private void sendInquiryPackage() {
        // Without an adapter, a selected item or a callback, this returns before any loading
        // dialog is shown.
        if (gridAdapter == null || gridAdapter.getCurrSelectItemBean() == null || callback == null) {
            return;
        }

        // The loading dialog is already showing when the callback is asked for parameters, so the
        // null-parameter path below has to dismiss it.
        showLoadingDialog(context);

        //传入当前选中赠送次数
        String val = gridAdapter.getCurrSelectItemBean().val;

        // The callback builds the request, and only rights is overwritten with the selected
        // package's val.
        RequestSendInquiryCount param = callback.onParams();
        if(param == null){
            dismissLoadingDialog();
            return;
        }
        param.rights = val;
        ChattingRequestManager.sendInquiryPackage(param, new HdJsonCommonResponseListener<Boolean>() {
            @Override
            public void onFailed(NetErrorException e) {
                // A network failure takes the same path as empty data: a retry toast and the
                // loading dialog dismissed.
                onNoData();
            }

            @Override
            public void onNoData() {
                if (context == null) {
                    return;
                }
                ToastUtils.show(context, "请稍后再试！");
                dismissLoadingDialog();
            }

            @Override
            protected void onSuccessData(Boolean aBoolean) {
                if (context == null) {
                    return;
                }

                // The loading dialog is dismissed before the result is checked. A null result then
                // goes to onNoData, which dismisses it again.
                dismissLoadingDialog();

                // A false result shows the failure toast and leaves the package dialog open so the
                // user can retry; only true closes it.
                if (aBoolean == null) {
                    onNoData();
                } else if (!aBoolean) {
                    ToastUtils.show(context, DEF_MSG_SEND_FAILED);
                } else {
                    ToastUtils.show(context, DEF_MSG_SEND_SUCCESS);
                    if (dialog != null && dialog.isShowing()) {
                        if (context != null) {
                            dialog.dismiss();
                        }
                    }
                }
            }

            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
            }
        });
    }

    /**
     * Runs for each newly inflated view, so the fields always point at the views of the current
     * dialog.
     */
    private void initView(View itemView) {
        tvTitle = itemView.findViewById(R.id.tv_title);
        ivClose = itemView.findViewById(R.id.iv_close);
        tvLabel = itemView.findViewById(R.id.tv_label);
        rvCount = itemView.findViewById(R.id.rv_count);
        tvDescTitle = itemView.findViewById(R.id.tv_desc_title);
        tvDesc = itemView.findViewById(R.id.tv_desc);
        tvSure = itemView.findViewById(R.id.tv_sure);
        ivLabel = itemView.findViewById(R.id.iv_label);
        ivLabelBg = itemView.findViewById(R.id.iv_label_bg);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    if (context != null) {
                        dialog.dismiss();
                    }
                }
            }
        });

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is saved before the request is sent, so the next server load
                // preselects it even if sending fails.
                if (gridAdapter != null && context != null && gridAdapter.getCurrSelectItemBean() != null) {
                    InquiryCountItemBean currSelectItem = gridAdapter.getCurrSelectItemBean();
                    PreferencesUtils.putString(UserUtils.KEY_SEND_INQUIRY_COUNT, currSelectItem.val);
                }
                // Called even when nothing is selected; sendInquiryPackage then returns at its
                // first check.
                sendInquiryPackage();
            }
        });

    }

    /**
     * Replacing the listener affects only loads that start afterwards.
     */
    public void setOnDataLoadingListener(OnDataLoadingListener listener){
        this.listener = listener;
    }

    public void setSendInquiryParamsCallback(SendInquiryParamsCallback callback){
        this.callback = callback;
    }


    /**
     * 生命周期回调
     */

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Override
    public void onDestroy() {
        // Nulling the context makes any pending network callbacks return early. Clearing the
        // static cache makes the next handler fetch fresh data.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        context = null;
        CACHE_DATA = null;
    }

    /**
     * 重置选中状态
     * @param context
     */
    public static void resetSelectStatus(Context context){
        // Overwrites the stored selection that getSelectStatus reads.
        PreferencesUtils.putString(UserUtils.KEY_SEND_INQUIRY_COUNT, "");
    }

    /**
     * 选中状态
     * @see com.jd.dh.common.utils.UserUtils#KEY_SEND_INQUIRY_COUNT
     */
    public static String getSelectStatus(Context context){
        // Returns the val saved by the confirm button, or the default when nothing has been saved.
        return PreferencesUtils.getString(UserUtils.KEY_SEND_INQUIRY_COUNT, "");
    }

    /**
     * 获取本地默认数据，用于兜底
     * @return item数据集
     */
    private List<InquiryCountItemBean> loadDefaultList(Context context){
        // With no context there is nothing to read, so the server's empty list stays empty.
        if(context == null){
            return new ArrayList<>();
        }

        AssetManager am = context.getAssets();
        StringBuilder builder = new StringBuilder();
        // Lines are joined without their breaks, which leaves the JSON content intact. An
        // IOException is only logged, and whatever text was read is still parsed. The
        // try-with-resources block closes the reader on both paths.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(am.open("send_inquiry_count_dialog.json")))) {
            String temp;
            while ((temp = reader.readLine()) != null){
                builder.append(temp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Parses a JSON array of item beans; onSuccessData checks the result for null or empty
        // before using it.
        return JDJSONArray.parseArray(builder.toString(), InquiryCountItemBean.class);
    }


    /**
     * viewHolder
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivItem;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            ivItem = itemView.findViewById(R.id.iv_item);
        }
    }

    /**
     * rv适配器，继承自BaseQuickAdapter
     */
    private class GridAdapter extends BaseQuickAdapter<InquiryCountItemBean, MyViewHolder> {

        /**
         * Set while binding an item whose flag is VALUE_TRUE, not directly by the click handler;
         * the rebind after a tap updates it. It stays null if no bound item is selected.
         */
        private InquiryCountItemBean currSelectItemBean;

        public InquiryCountItemBean getCurrSelectItemBean() {
            return currSelectItemBean;
        }

        public GridAdapter(List<InquiryCountItemBean> data) {
            super(R.layout.chatting_item_send_inquiry_count_dialog, data);
        }

        @Override
        protected MyViewHolder createBaseViewHolder(View view) {
            return new MyViewHolder(view);
        }

        @Override
        protected void convert(MyViewHolder holder, final InquiryCountItemBean itemBean) {
            // The position is found by looking the bean up in the data, so beans that are equal to
            // each other all get the first matching position.
            int index = mData.indexOf(itemBean);

            String url;
            // The local drawable depends on position and selection. It is shown first and is also
            // the fallback when the remote image fails to load.
            int resId = getResId(index, itemBean.isSelect);

            // A selected item uses its true-state image URL and becomes the current selection read
            // by the confirm button.
            if (TextUtils.equals(itemBean.isSelect, VALUE_TRUE)) {
                url = itemBean.backgroundImgTrue;
                currSelectItemBean = itemBean;
            } else {
                url = itemBean.backgroundImgFalse;
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the item that is already selected does nothing. Any other tap clears
                    // every flag, marks this item and rebinds all items, which updates the images
                    // and currSelectItemBean.
                    if(VALUE_TRUE.equals(itemBean.isSelect)){//已选中
                        return;
                    }
                    for (int i = 0; i < mData.size(); i++) {
                        mData.get(i).isSelect = VALUE_FALSE;
                    }
                    itemBean.isSelect = VALUE_TRUE;
                    notifyDataSetChanged();
                }
            });

            holder.ivItem.setImageResource(resId);
            JDImageUtils.displayImage(url, holder.ivItem, JDDisplayImageOptions
                    .createSimple()
                    .showImageOnFail(resId)
            );
        }

        /**
         * Maps positions 0, 1 and 2 to the drawables for 1, 3 and 5 times, each in an enabled or
         * not-enabled form chosen by status; for example, index 1 with VALUE_TRUE gives the
         * 3-times enabled drawable. Any other index returns 0.
         */
        private int getResId(int index, String status) {
            int res = 0;
            if (index == 0) {
                res = TextUtils.equals(status, VALUE_TRUE) ?
                        R.drawable.ic_item_send_inquiry_count_1_times_enable
                        :
                        R.drawable.ic_item_send_inquiry_count_1_times_not_enable;
            } else if (index == 1) {
                res = TextUtils.equals(status, VALUE_TRUE) ?
                        R.drawable.ic_item_send_inquiry_count_3_times_enable
                        :
                        R.drawable.ic_item_send_inquiry_count_3_times_not_enable;
            }
            if (index == 2) {
                res = TextUtils.equals(status, VALUE_TRUE) ?
                        R.drawable.ic_item_send_inquiry_count_5_times_enable
                        :
                        R.drawable.ic_item_send_inquiry_count_5_times_not_enable;
            }
            return res;
        }
    }


    /**
     * 数据加载回调接口
     */
    public interface OnDataLoadingListener {
        /**
         * 数据尚需加载，将插入加载动画
         */
        void onStart();

        /**
         * 数据加载结束后回调
         * @param isSuccess 是否加载成功
         */
        void onComplete(boolean isSuccess, String msg);
    }

    /**
     * 数据回调，用于获取发送追问调用时所需传递的数据
     */
    public interface SendInquiryParamsCallback{
        /**
         * 回调需要的参数
         * @return 参数集
         */
        RequestSendInquiryCount onParams();
    }
}
