/*
 * Shows a dialog anchored to the bottom of the screen that loads one prescription's details by id,
 * previews patient, diagnosis, drug list and doctor signature, and lets the user submit it. The id
 * travels through the fragment arguments: the constructor stores it and onCreateView reads it
 * back. onViewCreated then requests the details from GuidSuggestionRepository, and when data
 * arrives refreshRxDetail fills the views looked up in onCreateView, so that lookup must come
 * first. The confirm button submits the same id; a true result dismisses the dialog, notifies the
 * registered OnButtonClickListener and finishes the host activity.
 */
package com.jd.dh.chatting_shougang.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.adapter.DrugItemAdapter;
import com.jd.dh.chatting_shougang.bean.ComprehensiveItemDTO;
import com.jd.dh.chatting_shougang.bean.RxDetailBean;
import com.jd.dh.chatting_shougang.guid_suggestion.GuidSuggestionRepository;
import com.jd.dh.common.helper.BaseInfoHelper;
import com.jd.dh.common.tools.image.ImageLoader;
import com.jd.dh.common.tools.network.ColorAction;
import com.jd.dh.common.tools.network.ColorResponse;
import com.jd.dh.common.utils.CommonUtil;
import com.jd.dh.common.utils.JfsImgUtil;
import com.jd.dh.common.utils.ScreenUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import rx.functions.Action1;

/**
 * description 确认预览信息dialog
 */
public class BottomOpenRxDetailFragment extends DialogFragment {

    /**
     * Prescription id used for both the detail request and submission; it is overwritten from the
     * arguments in onCreateView.
     */
    private long mComprehensiveRxId;
    private View cancel;
    private View backChange;
    private View confirm;
    private TextView singleTitle;
    private String mTitle;
    private OnButtonClickListener onSelectListener;
    //最上面的编号
    private TextView numberTv;
    private TextView nameTv;
    private TextView sexTv;
    private TextView ageTv;
    private TextView weightTv;
    private TextView petIdTv;
    private TextView illDescTv;
    private LinearLayout illDescLl;
    private TextView symptomTv;
    private LinearLayout symptomLl;
    private TextView suggestionTv;
    private LinearLayout suggestionLl;
    private RecyclerView detailRpRv;
    private TextView doctorTv;
    private ImageView doctorNameIv;
    private TextView doctorTimeTv;

    //网络请求数据相关
    private final GuidSuggestionRepository repository;

    private MutableLiveData<RxDetailBean> rxDetailResult = new MutableLiveData<>();
    /**
     * Set after any successful detail response, even one with no data; it stays false if the
     * request fails.
     */
    private boolean hasInit = false;

    public BottomOpenRxDetailFragment() {
        this(0);
    }

    /**
     * The id is also written to a fresh arguments bundle, which onCreateView treats as the source
     * of the id; the no-argument constructor stores 0 this way.
     */
    public BottomOpenRxDetailFragment(long rxId) {
        this.mComprehensiveRxId = rxId;
        this.repository = new GuidSuggestionRepository();
        setArguments(new Bundle());
        getArguments().putLong("rxId", rxId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Window setup runs before inflation: no title bar, dismiss on outside touch, and the
        // window pinned to the bottom edge.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        mComprehensiveRxId = getArguments().getLong("rxId");
        View mView = inflater.inflate(R.layout.chatting_dialog_bottom_rx_confirm, container, false);
        initButton(mView);

        numberTv = mView.findViewById(R.id.bottom_dialog_rx_detail_number_tv);
        // The number line stays hidden even though refreshRxDetail later sets its text.
        numberTv.setVisibility(View.GONE);
        nameTv = mView.findViewById(R.id.bottom_dialog_rx_detail_name_tv);
        sexTv = mView.findViewById(R.id.bottom_dialog_rx_detail_sex_tv);
        ageTv = mView.findViewById(R.id.bottom_dialog_rx_detail_age_tv);
        weightTv = mView.findViewById(R.id.bottom_dialog_rx_detail_weight_tv);
        petIdTv = mView.findViewById(R.id.bottom_dialog_rx_detail_pet_id_tv);
        illDescTv = mView.findViewById(R.id.bottom_dialog_rx_detail_ill_desc_tv);
        illDescLl = mView.findViewById(R.id.bottom_dialog_rx_detail_ill_desc_ll);
        symptomTv = mView.findViewById(R.id.bottom_dialog_rx_detail_ill_symptom_tv);
        symptomLl = mView.findViewById(R.id.bottom_dialog_rx_detail_ill_symptom_ll);
        suggestionTv = mView.findViewById(R.id.bottom_dialog_rx_detail_ill_suggestion_tv);
        suggestionLl = mView.findViewById(R.id.bottom_dialog_rx_detail_ill_suggestion_ll);
        detailRpRv = mView.findViewById(R.id.bottom_dialog_rx_detail_rp_rv);
        doctorTv = mView.findViewById(R.id.bottom_dialog_rx_detail_doctor_tv);
        doctorNameIv = mView.findViewById(R.id.bottom_dialog_rx_detail_doctor_iv);
        doctorTimeTv = mView.findViewById(R.id.bottom_dialog_rx_detail_doctor_time_tv);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Failures go to ColorAction, and a response with null data leaves the views as inflated;
        // the views used in the callback were found in onCreateView, which runs before this
        // method.
        repository.getRxDetail(mComprehensiveRxId).subscribe(new Action1<ColorResponse<RxDetailBean>>() {
            @Override
            public void call(ColorResponse<RxDetailBean> response) {
                if (null != response.getData()) {
                    refreshRxDetail(response.getData());
                }
                hasInit = true;
            }
        }, new ColorAction());
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onStart, so this full-width, four-fifths-height size replaces the 350dp
        // height set there; on a screen 2000px tall the dialog becomes 1600px high.
        getDialog().getWindow().setLayout(BaseInfoHelper.getScreenWidth(), BaseInfoHelper.getScreenHeight() * 4 / 5);
    }

    //刷新处方详情内容
    @SuppressLint("SetTextI18n")
    private void refreshRxDetail(RxDetailBean data) {
        numberTv.setText("No." + data.getRxId());
        nameTv.setText(data.getPatientName() + " " + data.getKindName());


        // Sex code 1 shows male and 2 shows female; any other value shows unknown.
        if (data.getPatientSex() == 1) {
            sexTv.setText("性别：雄性");
        } else if (data.getPatientSex() == 2) {
            sexTv.setText("性别：雌性");
        } else {
            sexTv.setText("性别：性别未知");
        }
        ageTv.setText("年龄：" + data.getPatientAge());

        // The unit is stripped and re-added so it appears once: "5kg" and "5" both display as 5kg.
        // An empty weight leaves the text view as laid out.
        String weight = data.getPatientWeight();
        if (!TextUtils.isEmpty(weight)) {
            if (weight.contains("kg")) {
                weight = weight.replace("kg", "");
            }
            weightTv.setText("体重：" + weight + "kg");
        }

        petIdTv.setText("宠物主ID：" + data.getUserPin());

        // Each optional section (diagnosis, syndrome, notice) hides its whole row when its text is
        // null or empty.
        if (TextUtils.isEmpty(data.getDiagResult())) {
            illDescLl.setVisibility(View.GONE);
        } else {
            illDescLl.setVisibility(View.VISIBLE);
            illDescTv.setText(data.getDiagResult());
        }

        if (TextUtils.isEmpty(data.getSyndromeIdentifying())) {
            symptomLl.setVisibility(View.GONE);
        } else {
            symptomLl.setVisibility(View.VISIBLE);
            symptomTv.setText(data.getSyndromeIdentifying());
        }

        if (TextUtils.isEmpty(data.getNoticeInfo())) {
            suggestionLl.setVisibility(View.GONE);
        } else {
            suggestionLl.setVisibility(View.VISIBLE);
            suggestionTv.setText(data.getNoticeInfo());
        }

        detailRpRv.setLayoutManager(new LinearLayoutManager(getContext()));
        List<ComprehensiveItemDTO> lists = data.getPomDrugVOList();
        //详情中隐藏编辑和删除入口
        if (lists != null) {
            for (ComprehensiveItemDTO list : lists) {
                list.setShowEditAndDelete(false);
                list.setDisplayDrugDelete(true);
            }
        }
        DrugItemAdapter adapter = new DrugItemAdapter(detailRpRv, 0, data.getPomDrugVOList());
        detailRpRv.setAdapter(adapter);

        // The signature image is loaded only when a path is present; otherwise the image view
        // keeps its layout default.
        if (!TextUtils.isEmpty(data.getHandWrittenSignature())) {
            String skuPic = JfsImgUtil.getHttpUrl(data.getHandWrittenSignature());
            ImageLoader.getInstance().displayImage(doctorNameIv, skuPic);
        }

        // The date shown is the device's current date at render time, formatted as year, month and
        // day with Chinese unit characters.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        Date current = new Date(System.currentTimeMillis());
        doctorTimeTv.setText(simpleDateFormat.format(current));
    }

    /**
     * 设置按钮动作
     */
    private void initButton(View view) {

        // Both the close icon and the back-to-edit text only dismiss the dialog; neither calls the
        // listener.
        cancel = view.findViewById(R.id.bottom_dialog_rx_detail_close_iv);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        backChange = view.findViewById(R.id.bottom_dialog_rx_detail_bottom_back_change_tv);
        backChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirm = view.findViewById(R.id.bottom_dialog_rx_detail_bottom_open_rx_tv);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isSlowFastDoubleClick returns true, the tap returns before any request, so
                // no submit call is sent for it.
                if (CommonUtil.isSlowFastDoubleClick()) {
                    return;
                }

                repository.submitRx(mComprehensiveRxId).subscribe(new Action1<ColorResponse<Boolean>>() {
                    @Override
                    public void call(ColorResponse<Boolean> response) {
                        // Only a non-null true result counts as success. On success the dialog is
                        // dismissed, the listener is told, and then the host activity, if still
                        // attached, is finished.
                        // A false or null result keeps the dialog open.
                        if (null != response.getData() && response.getData()) {
                            dismiss();
                            if (onSelectListener != null) {
                                onSelectListener.submitSuccess();
                            }
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }
                }, new ColorAction());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Sets full width and a 350dp height; the transparent background replaces the default
            // dialog window background so only the inflated layout's own background shows.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) ScreenUtil.dpToPx(getActivity(), 350));
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * 设置标题
     */
    public void setShowTitle(String title) {
        this.mTitle = title;
    }

    /**
     * 设置按钮监听
     */
    public void setSelectListener(OnButtonClickListener onSelectListener) {
        // Optional; submit success is reported only when a listener has been set.
        this.onSelectListener = onSelectListener;
    }

    public interface OnButtonClickListener {
        void onBackChange();

        void onClose();

        void onConfirm();

        /**
         * Called once the server returns true for submitRx, after dismiss and before the host
         * activity is finished.
         */
        void submitSuccess();
    }


}
