/*
 * Shows a page of usage rules built from server config, or from built-in defaults when the request
 * fails or returns no data. The intent supplies a count and an expiry time in onCreate, before
 * getRoleText runs, and both formatConfig and getDefaultRuleList read them. formatConfig fills the
 * "{}" placeholders and drops whichever term rule does not apply, and initViews then renders each
 * rule as HTML text in a vertical list. The close icon and the confirm button both just finish the
 * activity.
 */
package com.jd.dh.chatting_shougang.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.bean.RuleContentInfoBean;
import com.jd.dh.chatting_shougang.bean.WelfareRoleIntroConfigBean;
import com.jd.dh.chatting_shougang.bean.WelfareRoleIntroFloorsBean;
import com.jd.dh.chatting_shougang.net.ChattingRequestManager;
import com.jd.dh.common.base.activity.BaseAppCompatActivity;
import com.jd.dh.common.user.UserHelper;
import com.jd.dh.common.user.bean.DocInfoEntity;
import com.jd.hdhealth.hdnetwork.HdJsonCommonResponseListener;
import com.jd.hdhealth.hdnetwork.NetErrorException;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.utils.DateTimeUtils;

public class WelfareRoleIntroActivity extends BaseAppCompatActivity {
    private LinearLayout roleIntroListView;
    private TextView title;
    private TextView subTitle;
    private TextView button;

    /**
     * Text put in place of "{}" in the "frequency" rule; when it is null or empty, formatConfig
     * sets it from the doctor's rightsPackageNum, or to "3" when no doctor info is stored.
     */
    private String count;
    /**
     * Expiry timestamp, which is 0 when the extra is absent; 0 keeps the "termOld" rule and drops
     * "term", and any other value does the reverse.
     */
    private long expiredTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatting_activity_welfare_role_intro);
        this.roleIntroListView = (LinearLayout) findViewById(R.id.ll_intro_list);
        this.title = (TextView) findViewById(R.id.title);
        this.subTitle = (TextView) findViewById(R.id.tv_title);
        this.button = (TextView) findViewById(R.id.iv_confirm);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseViewClicked();
            }
        });
        findViewById(R.id.iv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseViewClicked();
            }
        });
        if (getIntent() != null) {
            count = getIntent().getStringExtra("count");
            expiredTime = getIntent().getLongExtra("expiredTime", 0L);
        }
        getRoleText();
    }

    @Override
    protected void onPause() {
        // Passing 0 and 0 turns off the transition animation when this screen is left.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    private void getRoleText() {
        // Each of the three result callbacks calls initViews once, so the rule list is built a
        // single time per creation.
        ChattingRequestManager.queryRuleinfoConfig(new HdJsonCommonResponseListener<WelfareRoleIntroConfigBean>() {

            @Override
            public void onReady(HttpGroup.HttpSettingParams param) {
            }

            @Override
            public void onFailed(NetErrorException exception) {
                initViews(getDefaultConfig());
            }

            @Override
            public void onNoData() {
                initViews(getDefaultConfig());
            }

            @Override
            protected void onSuccessData(WelfareRoleIntroConfigBean configBean) {
                initViews(configBean);
            }
        });
    }

    private WelfareRoleIntroConfigBean formatConfig(WelfareRoleIntroConfigBean introConfigBean) {
        DocInfoEntity docInfo = UserHelper.getDoctorInfo(this);
        // 3 is the fallback used only when no doctor info is available; it matters only if the
        // intent gave no count.
        int companyEquityNum = 3;
        if (docInfo != null) {
            companyEquityNum = docInfo.rightsPackageNum;
        }
        if (TextUtils.isEmpty(count)) {
            count = companyEquityNum + "";
        }
        // Computed even when expiredTime is 0, in which case it is not used.
        String timeStr = DateTimeUtils.formatTimeCN(expiredTime);
        List<RuleContentInfoBean> list = new ArrayList<>();
        // The beans are changed in place and collected into a new list. Example: with count "5",
        // "追问次数为<b>{}</b>" becomes "追问次数为<b>5</b>". With expiredTime 0, a "term" item is skipped.
        // Otherwise "termOld" is skipped and the "{}" in "term" becomes the formatted date.
        // String.replace substitutes every "{}" in the value, not only the first.
        for (RuleContentInfoBean contentInfoBean : introConfigBean.ruleContentInfoList) {
            if ("frequency".equalsIgnoreCase(contentInfoBean.key)) {
                contentInfoBean.val = contentInfoBean.val.replace("{}", count);
            }
            if (expiredTime == 0) {
                if ("term".equalsIgnoreCase(contentInfoBean.key) == true) {
                    continue;
                }
            } else {
                if ("termOld".equalsIgnoreCase(contentInfoBean.key) == true) {
                    continue;
                }
                if ("term".equalsIgnoreCase(contentInfoBean.key) == true) {
                    contentInfoBean.val = contentInfoBean.val.replace("{}", timeStr);
                }
            }
            list.add(contentInfoBean);
        }
        // Replacing the list drops the skipped items, so initViews renders only what passed the
        // filter.
        introConfigBean.ruleContentInfoList = list;
        return introConfigBean;
    }

    private WelfareRoleIntroConfigBean getDefaultConfig() {
        WelfareRoleIntroConfigBean defaultData = new WelfareRoleIntroConfigBean();
        defaultData.floors = new WelfareRoleIntroFloorsBean();
        // These texts are used only when the config request fails or returns no data.
        defaultData.floors.button = "我知道了";
        defaultData.floors.subTitle = "使用规则";
        defaultData.floors.title = "- 追问包 -";
        defaultData.ruleContentInfoList = getDefaultRuleList();
        return defaultData;
    }

    private void initViews(WelfareRoleIntroConfigBean introConfigBean) {
        // Formatting has to come first; otherwise raw "{}" placeholders and both term rules could
        // be shown.
        introConfigBean = formatConfig(introConfigBean);
        title.setText(introConfigBean.floors.title);
        subTitle.setText(introConfigBean.floors.subTitle);
        button.setText(introConfigBean.floors.button);
        for (RuleContentInfoBean contentInfoBean : introConfigBean.ruleContentInfoList) {
            // Inflated with attachToRoot false and then added with explicit
            // MATCH_PARENT/WRAP_CONTENT params, so each row fills the list's width.
            View view = getLayoutInflater().inflate(R.layout.chatting_dialogue_welfare_role_intro_list_item, roleIntroListView, false);
            TextView tvRoleIntroItemContent = (TextView) view.findViewById(R.id.tv_role_content);
            // From API 24 the flagged overload is used; older versions only have the
            // single-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvRoleIntroItemContent.setText(Html.fromHtml(contentInfoBean.val, Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvRoleIntroItemContent.setText(Html.fromHtml(contentInfoBean.val));
            }
            roleIntroListView.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    protected void onCloseViewClicked() {
        finish();
    }

    private List<RuleContentInfoBean> getDefaultRuleList() {
        List<RuleContentInfoBean> list = new ArrayList<>();
        list.add(new RuleContentInfoBean("追问包将在问诊结束后<b>自动开启</b>；", "introduce"));
        list.add(new RuleContentInfoBean("收到后用户可继续<b>免费</b>向医生追问；", "questioning"));
        list.add(new RuleContentInfoBean("追问次数为<b>{}</b>，且能<b>叠加</b>使用;", "frequency"));
        // Adds only the term rule that matches expiredTime, so formatConfig's filter keeps every
        // default item.
        if (expiredTime == 0) {
            list.add(new RuleContentInfoBean("有效期为<b>100</b>天。", "termOld"));
        } else {
            list.add(new RuleContentInfoBean("有效期至<b>{}</b>。", "term"));
        }
        return list;
    }
}
