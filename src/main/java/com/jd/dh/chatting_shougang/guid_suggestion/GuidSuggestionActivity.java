/*
 * Lets a vet review a pet's consultation draft, edit diagnosis, symptoms, advice and weight,
 * manage the draft's drug lists and then save or submit a prescription. On every resume the
 * activity asks the view model to create or fetch a draft for the intent's diagId, then loads its
 * details and fills the form. Typing in the illness or symptom field runs a search on the last
 * space-separated word and shows matches in a shared suggestion list placed under the illness
 * block. Leaving the screen, pressing back or tapping the open button saves the form through
 * saveRxInfo. The flags isBackSave, isShowConfirmDialog and isSubmitSuccess decide what the save
 * and submit observers do next.
 */
package com.jd.dh.chatting_shougang.guid_suggestion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.adapter.DrugItemAdapter;
import com.jd.dh.chatting_shougang.bean.ComprehensiveItemDTO;
import com.jd.dh.chatting_shougang.bean.IllSearchResultBean;
import com.jd.dh.chatting_shougang.bean.RxDetailBean;
import com.jd.dh.chatting_shougang.bean.RxPetExtendBean;
import com.jd.dh.chatting_shougang.fragment.BottomOpenRxDetailFragment;
import com.jd.dh.chatting_shougang.utils.EditTextPointUtils;
import com.jd.dh.chatting_shougang.utils.NavigatorUtils;
import com.jd.dh.common.base.activity.BaseAppCompatActivity;
import com.jd.dh.common.dialog.CustomPromptDialog;
import com.jd.dh.common.recyclerview.adapter.BaseQuickAdapter;
import com.jd.dh.common.tools.image.ImageLoader;
import com.jd.dh.common.tools.network.ColorAction;
import com.jd.dh.common.tools.network.ColorResponse;
import com.jd.dh.common.tools.toast.JdToast;
import com.jd.dh.common.utils.JfsImgUtil;
import com.jd.dh.common.utils.KeyboardChangeListener;
import com.jd.lib.un.utils.UnKeyboardUtils;
import com.weltetia.common.DpiUtil;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import rx.functions.Action1;

public class GuidSuggestionActivity extends BaseAppCompatActivity {

    private ImageView           petAvatarIv;
    private TextView            petNameTv;
    private TextView            petSexTv;
    private TextView            petIdTv;
    private EditText            petWeightEt;
    private TextView            petWeightUnitTv;
    private TextView            petSterilizationTv;
    private TextView            petVaccineTv;
    private EditText            illEt;

    private LinearLayout        drugLl;
    private LinearLayout        drugRxLl;
    private TextView            drugRxTv;
    private RecyclerView        drugRxRv;
    private LinearLayout        drugCommonLl;
    private TextView            drugCommonTv;
    private RecyclerView        drugCommonRv;
    private LinearLayout        addDrugLl;

    private LinearLayout        illLl;
    private RecyclerView        illRv;
    private EditText            symptomEt;
    private EditText            suggestionEt;
    private TextView            openRx;
    private TextView            petAgeTv;
    private View drugLine;



    private GuidSuggestionActivityVM guidSuggestionVM;

    private boolean isBackSave = false;
    private boolean isShowConfirmDialog = false;
    private boolean isSubmitSuccess = false;

    private String tempSearchKey = "";
    private boolean isSelectSet = false;
    private boolean isDrugRvHide = false;

    private PopIllAdapter popIllAdapter;
    private int nestedScrollViewTop = 0;
    private NestedScrollView nestedScrollView;

    private RxDetailBean mRxDetailBean;
    private ConstraintLayout patientInfoCl;
    private LinearLayout     drugMainLl;
    private long             mComprehensiveRxId;
    private long             mDiagId            = 0;
    private boolean          firstIll           = true;
    private boolean          firstSym           = true;
    private int              maxInputLength     = 200;//最长字符限制
    
    /**
     * Opens this screen for one consultation; initData reads the diagId extra back with a default
     * of 0 when it is absent.
     */
    public static void start(Context context, long diagId) {
        Intent intent = new Intent(context, GuidSuggestionActivity.class);
        intent.putExtra("diagId", diagId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A white status bar with the light-status-bar flag makes the system icons dark so
            // they stay visible. Both calls need API 23.
            getWindow().setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.chatting_activity_guid_suggestion);
        // The view model is scoped to this activity, so its LiveData results survive configuration
        // changes. observerVm must run after initView because the observers read fields that
        // initView binds.
        guidSuggestionVM = ViewModelProviders.of(this).get(GuidSuggestionActivityVM.class);

        initView();
        observerVm();

        getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
                    @Override
                    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                        // Fires only when focus moves from one view to a different one, so the
                        // suggestion list closes when the user leaves the field it belongs to.
                        if(oldFocus!=null&&newFocus!=null&& oldFocus.getId()!=newFocus.getId() ){
                            hideIllRv();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads the draft, so the confirm-dialog flag is cleared and both
        // first-change guards are re-armed. The refreshRxInfo call that follows sets the texts
        // programmatically, and those first text changes must not start a search.
        isShowConfirmDialog = false;
        firstIll = true ;
        firstSym = true ;
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideIllRv();
        // Autosaves the form when the screen goes to the background. This is skipped when back
        // already started a save, or when the prescription was submitted, so neither case is saved
        // twice.
        if (!isBackSave && !isSubmitSuccess) {
            tempSaveRx(false);
        }
    }

    private void initData() {
        // Reads diagId again on every resume; createRxDraft then reports a draft id through
        // getCreateDraftResult.
        mDiagId = getIntent().getLongExtra("diagId", 0);
        showLoading("请求中");
        guidSuggestionVM.createRxDraft(mDiagId);
    }


    private void observerVm() {
        guidSuggestionVM.getCreateDraftResult().observe(this, new Observer<Long>() {
            @Override
            public void onChanged(Long comprehensiveRxId) {
                // An id of 0 means no draft was created, so the loading indicator is dismissed
                // here. Otherwise the loading indicator stays up until the detail observer
                // dismisses it.
                if (comprehensiveRxId != 0) {
                    mComprehensiveRxId = comprehensiveRxId;
                    guidSuggestionVM.getRxDetail(comprehensiveRxId);
                }else{
                dismissLoading();}
            }
        });

        guidSuggestionVM.getRxDetailResult().observe(this, new Observer<RxDetailBean>() {
            @Override
            public void onChanged(RxDetailBean rxDetailBean) {
                dismissLoading();
                if (rxDetailBean != null) {
                    // Stores the bean for later checks in hasPomDrug, the open button, and the
                    // recount after a delete.
                    mRxDetailBean = rxDetailBean;
                    refreshRxInfo(rxDetailBean);
                }
            }
        });
        guidSuggestionVM.getSaveRxResult().observe(this, aBoolean -> {
            dismissLoading();
            // On a back-triggered save the screen closes whether the save succeeded or failed. On
            // a successful save from the open button with prescription drugs, the prescription
            // detail sheet opens so the user can confirm and submit.
            if (aBoolean) {
                if(isBackSave){
                    finish();
                }else
                if (isShowConfirmDialog && hasPomDrug(mRxDetailBean)) {
                    showRxDetailDialog();
                }
            }else{
                if(isBackSave){
                    finish();
                }
            }
        });
        guidSuggestionVM.getSubmitRxResult().observe(this, aBoolean -> {
            // Records the submit outcome so onPause does not save again while the screen finishes.
            isSubmitSuccess = aBoolean;
            if (aBoolean) {
                finish();
            } else {
                JdToast.toast("提交处方失败");
            }
        });

        guidSuggestionVM.getSearchIllResult().observe(this, illSearchResultBeans -> {
            // A result is shown only if the illness field still holds text. A late response for
            // text the user has already cleared just hides the list.
            if (illSearchResultBeans != null&&!TextUtils.isEmpty(illEt.getText())) {
                showIllPopWindow((ArrayList<IllSearchResultBean>) illSearchResultBeans,illEt);
            } else {
                hideIllRv();
            }
        });
        // Symptom matches use the same list and adapter path as illness matches, and are cast to
        // the same bean type.
        guidSuggestionVM.getSearchSymptomsResult().observe(this, symptomsBeans -> {
            if (symptomsBeans != null&&!TextUtils.isEmpty(symptomEt.getText())) {
                showIllPopWindow((ArrayList<IllSearchResultBean>) symptomsBeans,symptomEt);
            } else {
                hideIllRv();
            }
        });
    }


    private void showRxDetailDialog() {
        // The bottom sheet works with the current draft id. Only submitSuccess has an effect here:
        // it sets isSubmitSuccess so the next onPause skips the autosave.
        BottomOpenRxDetailFragment bottomOpenRxDetailFragment = new BottomOpenRxDetailFragment(mComprehensiveRxId);
        bottomOpenRxDetailFragment.setSelectListener(new BottomOpenRxDetailFragment.OnButtonClickListener() {
            @Override
            public void onClose() {
            }

            @Override
            public void onConfirm() {
            }

            @Override
            public void onBackChange() {
            }

            @Override
            public void submitSuccess() {
                isSubmitSuccess = true;
            }
        });
        bottomOpenRxDetailFragment.show(getSupportFragmentManager(), "");
    }

    @SuppressLint("SetTextI18n")
    private void refreshRxInfo(RxDetailBean rxDetailBean) {
        // The add-drug entry is hidden here while the draft does not allow adding drugs.
        if (rxDetailBean.isAddDrug()) {
            addDrugLl.setVisibility(View.GONE);
        }
        // The avatar is loaded only when the draft has a picture path. That path is first
        // converted to a full HTTP address.
        if (!TextUtils.isEmpty(rxDetailBean.getPatientPic())) {
            String httpUrl = JfsImgUtil.getHttpUrl(rxDetailBean.getPatientPic());
            ImageLoader.getInstance().displayHeadImage(this, petAvatarIv, httpUrl, R.drawable.avatar_pet_im);
        }
        petNameTv.setText(rxDetailBean.getPatientName()+" "+ rxDetailBean.getKindName());
        // Sex code 1 and code 2 each map to a fixed label. Any other value, including 0, shows the
        // unknown label.
        if (rxDetailBean.getPatientSex()==1) {
            petSexTv.setText("雄性");
        }else if(rxDetailBean.getPatientSex()==2) {
            petSexTv.setText("雌性");
        }else {
            petSexTv.setText("性别未知");
        }
        petAgeTv.setText(rxDetailBean.getPatientAge());
        if (TextUtils.isEmpty(rxDetailBean.getPetSterilization())) {
            petSterilizationTv.setVisibility(View.GONE);
        } else {
            petSterilizationTv.setVisibility(View.VISIBLE);
            petSterilizationTv.setText(rxDetailBean.getPetSterilization());
        }
        if (TextUtils.isEmpty(rxDetailBean.getHasPetVaccines())) {
            petVaccineTv.setVisibility(View.GONE);
        } else {
            petVaccineTv.setVisibility(View.VISIBLE);
            petVaccineTv.setText(rxDetailBean.getHasPetVaccines());
        }
        petIdTv.setText("宠物主ID："+rxDetailBean.getUserPin());

        symptomEt.setText(rxDetailBean.getSyndromeIdentifying());
        suggestionEt.setText(rxDetailBean.getNoticeInfo());
        // The stored weight can carry a "kg" suffix. It is stripped here because the edit text
        // holds only the number and the save paths append "kg" again. For example, "4.5kg" is
        // shown as "4.5" and saved as "4.5kg".
        if (!TextUtils.isEmpty(rxDetailBean.getPatientWeight())) {
            String weight = rxDetailBean.getPatientWeight();
            if (weight.contains("kg")) {
                weight = weight.replace("kg", "");
            }
            petWeightEt.setText(weight);
        }

        // Setting text here triggers the illness and symptom watchers; the first-change flags
        // swallow those events.
        illEt.setText(rxDetailBean.getDiagResult());
        List<ComprehensiveItemDTO> commonDrug = rxDetailBean.getOtcDrugVOList();
        List<ComprehensiveItemDTO> pomDrug = rxDetailBean.getPomDrugVOList();

        // The whole drug block is hidden only when both lists are null. Empty lists still show the
        // block, and handleDrugSize then hides each empty section.
        if (commonDrug == null && pomDrug == null) {
            drugLl.setVisibility(View.GONE);
        } else {
            drugLl.setVisibility(View.VISIBLE);

            if (commonDrug != null && commonDrug.size() > 0) {
                enableOpenButton(true);
                drugCommonLl.setVisibility(View.VISIBLE);
                drugCommonRv.setVisibility(View.VISIBLE);
                // The adapter receives this list instance, and the delete dialog later removes
                // items from the same instance so the list and the adapter stay in step.
                DrugItemAdapter drugCommonAdapter = new DrugItemAdapter(drugCommonRv, 0, commonDrug);
                drugCommonAdapter.setDrugAdapterListener(new DrugItemAdapter.DrugAdapterListener() {
                    @Override
                    public void onEdit(int position) {

                    }

                    @Override
                    public void itemClick(int position) {
                        // Tapping an OTC drug opens its product page by skuId. The edit action
                        // does nothing for this list.
                        ComprehensiveItemDTO comprehensiveItemDTO = commonDrug.get(position);
                        toJdMall(comprehensiveItemDTO.getSkuId());
                    }

                    @Override
                    public void onDelete(int position) {
                        showDeleteDrugDialog(drugCommonAdapter, commonDrug, position);
                    }
                });


                drugCommonRv.setLayoutManager(new LinearLayoutManager(GuidSuggestionActivity.this));
                drugCommonRv.setAdapter(drugCommonAdapter);
            } else {
                drugCommonLl.setVisibility(View.GONE);
                drugCommonRv.setVisibility(View.GONE);
            }

            if (pomDrug != null && pomDrug.size() > 0) {
                enableOpenButton(true);
                drugRxLl.setVisibility(View.VISIBLE);
                drugRxRv.setVisibility(View.VISIBLE);

                DrugItemAdapter drugItemAdapter = new DrugItemAdapter(drugRxRv, 0, pomDrug);
                drugItemAdapter.setDrugAdapterListener(new DrugItemAdapter.DrugAdapterListener() {
                    @Override
                    public void onEdit(int position) {
                        // The bounds check stops a stale position from a list that has just
                        // shrunk. The web page edits the dosage of one prescription drug, named by
                        // the draft id and the drug's business id.
                        if(pomDrug.size()>position) {
                            ComprehensiveItemDTO comprehensiveItemDTO = pomDrug.get(position);
                            String drugUrl = "https://app.example/petdoctor/doctocreate/usageDosage" + "?comprehensiveRxId=" +
                                    mComprehensiveRxId + "&rxDrugId=" + comprehensiveItemDTO.getDrugBusinessId();
                            NavigatorUtils.toWebView(GuidSuggestionActivity.this, drugUrl);
                        }
                    }

                    @Override
                    public void itemClick(int position) {
                        ComprehensiveItemDTO comprehensiveItemDTO = pomDrug.get(position);
                        toJdMall(comprehensiveItemDTO.getSkuId());
                    }

                    @Override
                    public void onDelete(int position) {
                        showDeleteDrugDialog(drugItemAdapter, pomDrug, position);
                    }
                });


                drugRxRv.setLayoutManager(new LinearLayoutManager(GuidSuggestionActivity.this));
                drugRxRv.setAdapter(drugItemAdapter);
            } else {
                drugRxLl.setVisibility(View.GONE);
                drugRxRv.setVisibility(View.GONE);
            }

            // handleDrugSize sets the final state of the sections, the divider, the add-drug entry
            // and the open button. It overrides the enableOpenButton(true) calls made above.
            handleDrugSize(rxDetailBean);
        }

    }

    /**
     * 去到京东商品详情
     */
    private void toJdMall(long skuId) {
        // Puts the skuId into a URL template from string resources and opens it in the in-app web
        // view.
        String url = getString(R.string.chatting_send_product_url, String.valueOf(skuId));

        NavigatorUtils.toWebView(this, url);
    }

    /**
     * 处理药品数量
     * size<10时展示添加药品，否则隐藏
     */
    private void handleDrugSize(RxDetailBean rxDetailBean) {
        // Counts the drugs in both lists. A null or empty list adds nothing and hides its own
        // section.
        int size = 0;

        List<ComprehensiveItemDTO> otcDrugList = rxDetailBean.getOtcDrugVOList();
        if (null != otcDrugList && otcDrugList.size() > 0) {
            size = size + otcDrugList.size();
        } else {
            drugCommonLl.setVisibility(View.GONE);
            drugCommonRv.setVisibility(View.GONE);
        }//常备药品

        List<ComprehensiveItemDTO> prescriptionDrugList = rxDetailBean.getPomDrugVOList();
        if (null != prescriptionDrugList && prescriptionDrugList.size() > 0) {
            size = size + prescriptionDrugList.size();
        } else {
            drugRxLl.setVisibility(View.GONE);
            drugRxRv.setVisibility(View.GONE);
        }//处方药品

        //分割线处理
        if(size==0){
            // The divider shows only when at least one drug exists.
            drugLine.setVisibility(View.GONE);
        }else{
            drugLine.setVisibility(View.VISIBLE);
        }
        //添加药品入口显隐
        if (!rxDetailBean.isAddDrug()) {
            // When the draft allows it, the add-drug entry shows only while fewer than 10 drugs
            // are listed. For example, 4 OTC plus 6 prescription drugs give 10, so the entry is
            // hidden.
            addDrugLl.setVisibility(size < 10 ? View.VISIBLE : View.GONE);
        }
        // The open button works only when the draft has at least one drug of either kind.
        enableOpenButton(size != 0);
    }

    private void initView() {
        initTitle();
        initPetInfo();
        initDrug();
        initIllInfo();
        initWeightInfo();
        initOpenButton();

        // Hides the suggestion list when the keyboard closes, except when the close came from the
        // user dragging that list. The scroll listener sets isDrugRvHide for that case, and the
        // flag is cleared after each keyboard change.
        new KeyboardChangeListener(this).setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                if (!isShow && !isDrugRvHide) {
                    hideIllRv();
                }
                isDrugRvHide = false;
            }
        });
    }


    private void showDeleteDrugDialog(BaseQuickAdapter adapter, List<ComprehensiveItemDTO> data, int position) {
        new CustomPromptDialog.Builder(this)
                .setMessage("确认删除该商品？")
                .setTitleShow(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Checks the position again when the user confirms, since the list may
                        // have changed while the dialog was open. The item is removed locally only
                        // after the server reports true. Errors go to ColorAction.
                        if (data.size() > position) {
                            ComprehensiveItemDTO comprehensiveItemDTO = data.get(position);
                            guidSuggestionVM.deleteDrug(mComprehensiveRxId, comprehensiveItemDTO.getDrugBusinessId())
                                    .subscribe(new Action1<ColorResponse<Boolean>>() {
                                        @Override
                                        public void call(ColorResponse<Boolean> response) {
                                            if (response != null && response.getData() != null && response.getData()) {
                                                data.remove(position);
                                                // After the local remove the section is redrawn, and
                                                // the counts, divider, add-drug entry and open
                                                // button are recomputed.
                                                adapter.notifyDataSetChanged();
                                                handleDrugSize(mRxDetailBean);
                                            } else {
                                                JdToast.toast("删除失败");
                                            }
                                        }
                                    }, new ColorAction());
                        }
                    }
                }).show();
    }


    private void initWeightInfo() {
        petWeightEt = findViewById(R.id.activity_guid_suggestion_pet_weight_et);
        petWeightEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Limits the digits allowed around the decimal point before the range check reads
                // the text.
                EditTextPointUtils.setPoint(s, petWeightEt, 3, 2);
                String temp = s.toString().trim();
                try {
                if (!TextUtils.isEmpty(temp)) {
                        float weight = Float.parseFloat(temp);
                        // Values over 200 are rejected by dropping the last typed character. For
                        // example, "2001" becomes "200". The setText call fires this watcher again
                        // on the shorter text.
                        if (weight > 200) {
                            JdToast.toast("请输入正确体重，范围为0-200kg");
                            petWeightEt.setText(temp.substring(0, temp.length() - 1));
                            petWeightEt.setSelection(temp.length() - 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    JdToast.toast("数据格式不正确");
                    // Text that is not a number also loses its last character. For example, a lone
                    // "." cannot be parsed and becomes "".
                    petWeightEt.setText(temp.substring(0, temp.length() - 1));
                    petWeightEt.setSelection(temp.length() - 1);
                }
            }
        });

        petWeightUnitTv = findViewById(R.id.activity_guid_suggestion_pet_weight_unit_tv);
    }


    private void initPetInfo() {
        petAvatarIv = findViewById(R.id.activity_guid_suggestion_avatar);
        petNameTv = findViewById(R.id.activity_guid_suggestion_name);
        petSexTv = findViewById(R.id.activity_guid_suggestion_sex);
        petAgeTv=findViewById(R.id.activity_guid_suggestion_age);
        petSterilizationTv = findViewById(R.id.activity_guid_suggestion_sterilization);
        petVaccineTv = findViewById(R.id.activity_guid_suggestion_vaccine);
        petIdTv=findViewById(R.id.activity_guid_suggestion_pet_id);
    }


    private void initDrug() {
        drugLl = findViewById(R.id.activity_guid_suggestion_pet_drug_ll);
        drugLine=findViewById(R.id.chatting_ic_pet_rx_drug_drug_line);

        drugRxLl = findViewById(R.id.chatting_ic_pet_rx_drug_ll);
        drugRxTv = findViewById(R.id.activity_guid_suggestion_pet_rx_tv);
        drugRxRv = findViewById(R.id.activity_guid_suggestion_pet_rx_rv);

        drugCommonLl = findViewById(R.id.chatting_ic_rx_common_drug_ll);
        drugCommonTv = findViewById(R.id.activity_guid_suggestion_pet_common_tv);
        drugCommonRv = findViewById(R.id.activity_guid_suggestion_pet_common_rv);

        addDrugLl = findViewById(R.id.activity_guid_suggestion_add_drug_ll);

        addDrugLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the confirm flag so the save made in onPause, when the web view opens,
                // cannot open the prescription sheet. Nothing happens until a draft id exists.
                isShowConfirmDialog = false;
                if (mComprehensiveRxId != 0) {
                    String url = "https://app.example/petdoctor/doctocreate/commodityList?" +
                            "sence=" + 2 + "&comprehensiveRxId=" + mComprehensiveRxId + "&diagId=" + mDiagId;
                    NavigatorUtils.toWebView(GuidSuggestionActivity.this, url);
                }
            }
        });
    }


    private void initIllInfo() {
        illEt = findViewById(R.id.activity_guid_suggestion_pet_ill_et);
        illLl = findViewById(R.id.activity_guid_suggestion_pet_ill_ll);
        patientInfoCl = findViewById(R.id.chatting_activity_patient_info_cl);
        drugMainLl = findViewById(R.id.chatting_activity_drug_ll);
        illRv = findViewById(R.id.activity_guid_suggestion_association_rv);

        nestedScrollView = findViewById(R.id.activity_guid_suggestion_nsl);

        // A drag on the suggestion list hides the keyboard. isDrugRvHide marks that close so the
        // keyboard listener leaves the list open.
        illRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isDrugRvHide = true;
                    UnKeyboardUtils.hideSoftInput(GuidSuggestionActivity.this);
                }
            }
        });

        // Both free-text diagnosis fields, and the advice field, are capped at maxInputLength
        // characters.
        illEt.setFilters(createLengthInputFilter(maxInputLength));
        illEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips the first change after each resume, which comes from refreshRxInfo filling
                // the field, so loading the draft does not start a search.
                if(firstIll){
                    firstIll=false;
                    return ;
                }
                String searchKey = getSearchKey(s);
                if(!TextUtils.isEmpty(searchKey)){
                    // Remembers the word being searched so a picked suggestion can replace exactly
                    // those trailing characters. The illness and symptom fields share this value.
                    tempSearchKey = searchKey ;
                    guidSuggestionVM.queryPetIll(mComprehensiveRxId,searchKey);
                }else{
                    hideIllRv();
                }
            }
        });

        symptomEt = findViewById(R.id.activity_guid_suggestion_pet_symptom_et);
        symptomEt.setFilters(createLengthInputFilter(maxInputLength));
        symptomEt.clearFocus();
        symptomEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(firstSym){
                    firstSym=false;
                    return ;
                }
                String searchKey = getSearchKey(s);
                if(!TextUtils.isEmpty(searchKey)){
                    tempSearchKey = searchKey ;
                    guidSuggestionVM.queryPetSymptoms(mComprehensiveRxId,searchKey);
                }else{
                    hideIllRv();
                }
            }
        });

        suggestionEt = findViewById(R.id.activity_guid_suggestion_pet_suggestion_et);
        suggestionEt.clearFocus();
        suggestionEt.setFilters(createLengthInputFilter(maxInputLength));

    }

    private void scrollUpView() {
        if (nestedScrollView != null) {
            // The list is shown before the posted step so that, by the time it runs, the layout
            // has placed illLl and the screen positions are current.
            illRv.setVisibility(View.VISIBLE);
            illRv.post(new Runnable() {
                @Override
                public void run() {

                    int []xy_old = new int[2];
                    illLl.getLocationOnScreen(xy_old);
                    // The scroll view's screen top is measured once and cached, since it is not
                    // expected to move.
                    if(nestedScrollViewTop==0) {
                        int[] xy = new int[2];
                        nestedScrollView.getLocationOnScreen(xy);
                        nestedScrollViewTop = xy[1];
                    }
                    // Scrolls so the illness block sits 10dp below the top of the scroll view. For
                    // example, with illLl at y=900, a top of 200 and 10dp = 30px, the view scrolls
                    // by 670px.
                    int deltaY = xy_old[1]- nestedScrollViewTop -
                            DpiUtil.dip2px(GuidSuggestionActivity.this,10);
                    nestedScrollView.fling(deltaY);
                    nestedScrollView.smoothScrollBy(0, deltaY);
                }
            });
        }
    }



    private String getSearchKey(Editable s) {
        // Returns empty while a suggestion is being inserted, so the programmatic setText does not
        // start a new search.
        if (isSelectSet)
            return "";
        String temp = s.toString();
        // Text that ends with a space has no word in progress. Empty text also returns here,
        // because -1 equals length - 1 for "".
        if (temp.lastIndexOf(" ") == temp.length() - 1) {
            illRv.setVisibility(View.GONE);
            return "";
        }
        // The key is the last space-separated word. For example, "cough fe" gives "fe", and a last
        // word that is only a newline gives no search.
        String[] array = temp.split(" ");
        String key = array[array.length - 1];
        if ("\n".equals(key)) {
            return "";
        }
        return key;
    }

    private void showIllPopWindow(ArrayList<IllSearchResultBean> illSearchResultBeans, EditText editText) {
        // An empty result closes the list, so no empty popup is shown.
        if (illSearchResultBeans.size() <= 0) {
            hideIllRv();
            return;
        }
        scrollUpView();
        illRv.setVisibility(View.VISIBLE);
        illRv.setLayoutManager(new LinearLayoutManager(GuidSuggestionActivity.this));
        popIllAdapter = new PopIllAdapter(illRv,
                illSearchResultBeans, new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer index) {
                // Ignores indexes outside the result list, which can happen if the list changed
                // after it was shown.
                if (index > illSearchResultBeans.size() - 1) {
                    hideIllRv();
                    return null;
                }
                isSelectSet = true;

                IllSearchResultBean illSearchResultBean = illSearchResultBeans.get(index);
                String oldText = editText.getText().toString();
                // Replaces the trailing search word with the picked name plus a space. For
                // example, "cough fe" with key "fe" and pick "fever" becomes "cough fever ". A
                // negative start means the key is longer than the text, and the pick is then
                // dropped.
                int replaceStart = oldText.length() - tempSearchKey.length();
                if (replaceStart > oldText.length() || replaceStart < 0) {
                    hideIllRv();
                    return null;
                }
                oldText = oldText.substring(0, replaceStart) +
                        illSearchResultBean.getName() + " ";

                tempSearchKey = "";
                editText.setText(oldText);
                // The length filter can cut the new text to maxInputLength, so the cursor is
                // clamped to avoid setting a selection past the end.
                int selection = Math.min(oldText.length(), maxInputLength);
                editText.setSelection(selection);
                hideIllRv();
                // isSelectSet is true only around setText, so the watcher call that setText
                // triggers sees an empty key and closes the list.
                isSelectSet = false;
                return null;
            }
        });
        illRv.setAdapter(popIllAdapter);
    }

    private InputFilter[] createLengthInputFilter(int length){
        // setFilters replaces any filters already on the field with this single length limit.
        InputFilter[] filters = {new InputFilter.LengthFilter(length)};
        return filters;
    }

    private void enableOpenButton(boolean enable) {
        if (enable) {
            // A disabled button is dimmed to half opacity; an enabled one is fully opaque.
            openRx.setAlpha(1);
            openRx.setEnabled(true);
        } else {
            openRx.setAlpha(0.5f);
            openRx.setEnabled(false);
        }
    }

    private void hideIllRv() {
        if (illRv != null) {
            illRv.setVisibility(View.GONE);
        }
    }

    private void initOpenButton() {
        openRx = findViewById(R.id.activity_guid_suggestion_rx_tv);
        // The button starts disabled and is enabled only by the drug checks after the draft
        // details load.
        enableOpenButton(false);

        openRx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideIllRv();

                String illText = illEt.getText().toString();
                String symptomText = symptomEt.getText().toString();
                String suggestionText = suggestionEt.getText().toString();
                RxPetExtendBean rxPetExtendBean = new RxPetExtendBean();
                // Only non-empty fields go into the extension bean. The weight gets the "kg"
                // suffix that refreshRxInfo strips.
                if (!TextUtils.isEmpty(petWeightEt.getText().toString())) {
                    rxPetExtendBean.setPetWeight(petWeightEt.getText().toString() + "kg");
                }
                if (!TextUtils.isEmpty(symptomText)) {
                    rxPetExtendBean.setPetSymptoms(symptomText);
                }
                if (!TextUtils.isEmpty(suggestionText)) {
                    rxPetExtendBean.setPetSuggest(suggestionText);
                }
                if (!TextUtils.isEmpty(illText)) {
                    rxPetExtendBean.setPetIllResult(illText);
                }


                if (hasPomDrug(mRxDetailBean)) {
                    //提交处方时需判断药品用法用量信息是否填写完善，如未填写则提示补充
                    for (ComprehensiveItemDTO drug : mRxDetailBean.getPomDrugVOList()) {
                        // Every prescription drug needs a dosage. The first drug without one stops
                        // the submit with a toast.
                        if (TextUtils.isEmpty(drug.getDosage())) {
                            JdToast.toast("药品的用法用量信息不全，请点击“编辑”进行补充");
                            return;
                        }
                    }
                    // At least one of illness, symptoms or advice must be filled before a
                    // prescription is sent.
                    if (TextUtils.isEmpty(illText)
                            && TextUtils.isEmpty(symptomText)
                            && TextUtils.isEmpty(suggestionText)) {
                        JdToast.toast("请填写疑似疾病");
                        return;
                    }
                    String weight = petWeightEt.getText().toString();
                    if(TextUtils.isEmpty(weight)){
                        JdToast.toast("请完善宠物体重信息");
                        return;
                    }
                    try {
                        // "5." parses as a valid float, so a trailing decimal point is rejected
                        // first. A weight of 0, such as "0.00", is rejected as well.
                        int tempLength = weight.lastIndexOf(".");
                        if(tempLength==weight.length()-1) {
                            JdToast.toast("请输入正确体重，范围为0-200kg");
                            return;
                        }
                        float wieghtValue = Float.parseFloat(weight);
                        if(wieghtValue==0) {
                            JdToast.toast("请输入正确体重，范围为0-200kg");
                            return;
                        }
                        // Setting isShowConfirmDialog means that, after a successful save, the
                        // save observer opens the prescription sheet where submission happens. A
                        // parse failure lands in the catch and stops with only a stack trace.
                        isShowConfirmDialog = true;
                        showLoading("请求中");
                        guidSuggestionVM.sendRxJDMAInfo(mRxDetailBean);
                        guidSuggestionVM.saveRxInfo(mComprehensiveRxId, rxPetExtendBean, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    isShowConfirmDialog = false;
                    guidSuggestionVM.sendRxJDMAInfo(mRxDetailBean);
                    // Without prescription drugs no weight or text checks run. The save goes out
                    // with the last argument true, and isShowConfirmDialog is false, so the save
                    // observer opens no sheet.
                    guidSuggestionVM.saveRxInfo(mComprehensiveRxId, rxPetExtendBean, true);
                }
            }
        });
    }


    /**
     * 是否有处方药品
     */
    private boolean hasPomDrug(RxDetailBean rxDetailBean) {
        // Handles a null bean or a null list, so it works before the draft details arrive.
        if (rxDetailBean != null && rxDetailBean.getPomDrugVOList() != null
                && rxDetailBean.getPomDrugVOList().size() > 0) {
            return true;
        }
        return false;
    }


    private void initTitle() {
        ImageView backIv = findViewById(R.id.title_back);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        isBackSave = true;
        tempSaveRx(false);
    }


    private void tempSaveRx(boolean isShowConfirmDialog) {
        // Updates the field, so a save started here also decides whether the save observer may
        // open the prescription sheet. Both callers pass false.
        this.isShowConfirmDialog = isShowConfirmDialog;
        String illText = illEt.getText().toString();
        String symptomText = symptomEt.getText().toString();
        String suggestionText = suggestionEt.getText().toString();
        RxPetExtendBean rxPetExtendBean = new RxPetExtendBean();
        // Builds the same extension bean as the open button but with no checks, so partial input
        // such as a trailing "." weight is saved as typed.
        String petWeight = petWeightEt.getText().toString();
        if (!TextUtils.isEmpty(petWeight)){
            rxPetExtendBean.setPetWeight(petWeight + "kg");
        }
        if (!TextUtils.isEmpty(symptomText)) {
            rxPetExtendBean.setPetSymptoms(symptomText);
        }
        if (!TextUtils.isEmpty(suggestionText)) {
            rxPetExtendBean.setPetSuggest(suggestionText);
        }
        if (!TextUtils.isEmpty(illText)) {
            rxPetExtendBean.setPetIllResult(illText);
        }
        guidSuggestionVM.saveRxInfo(mComprehensiveRxId, rxPetExtendBean, false);

    }
}
