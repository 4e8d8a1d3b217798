/*
 * Supplies tag and button entries for a chat session and decides which of them, and which badges,
 * to show. The singleton loads both lists once, preferring server config values and falling back
 * per list to a bundled JSON asset. getShowList keeps the entries whose rule script evaluates to
 * true; the script runs in a shared JavaScript engine with session fields read by reflection.
 * formatBadge fills badge text from a session field and hides badges past their click or day
 * limit. It uses preference counters that saveButtonClickTimes and saveButtonShowTime record under
 * keys built from a prefix, the inquiry id and the flag.
 */
package com.jd.dh.chatting_shougang.manager;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.dh.chatting_shougang.bean.BadgeEntry;
import com.jd.dh.chatting_shougang.bean.ChattingButtons;
import com.jd.dh.chatting_shougang.bean.InquiryDetailEntity;
import com.jd.dh.chatting_shougang.bean.RuleEntry;
import com.jd.dh.common.AppParam;
import com.jd.dh.common.utils.PreferencesUtils;
import com.jd.health.berlinlib.tool.serverconfig.BerlinServerConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class ChattingButtonManager {
    /**
     * Type values accepted by getShowList; any other value yields an empty list.
     */
    public static final int KEY_SHOW_TYPE_TAG=1;
    public static final int KEY_SHOW_TYPE_BUTTON=2;

    /**
     * Created once in the private constructor; the js engine is shared by every rule evaluation.
     */
    ScriptEngineManager scriptEngineManager;
    ScriptEngine engine;

    /**
     * Key prefixes are followed by the inquiry id and the flag, so inquiry "123" with flag 4 gives
     * "show_count_1234".
     */
    public static final String KEY_PREFERENCE_SHOW_COUNT = "show_count_";
    public static final String KEY_PREFERENCE_SHOW_DATA = "show_data_";

    /**
     * Null until loaded; getShowList treats null as no entries.
     */
    private List<ChattingButtons> chattingTags;
    private List<ChattingButtons> chattingButtons;


    private static final String TAG = "ChattingButtonManager";

    /**
     * Reads an asset line by line and joins the lines without separators, which is harmless for
     * JSON. A missing asset or a read error is printed and returns whatever was read so far,
     * possibly an empty string.
     */
    public String getJson(String fileName, Context context) {
        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        try {
            //获取assets资源管理器
            AssetManager assetManager = context.getAssets();
            //通过管理器打开文件并读取
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
    private static ChattingButtonManager manager;
    /**
     * Private so instances come only from getInstance.
     */
    private ChattingButtonManager(){
        try {
            scriptEngineManager = new ScriptEngineManager();
            engine = scriptEngineManager.getEngineByExtension("js");

            // Server values win; each list falls back to the asset value on its own when its
            // server value is empty.
            String tags= BerlinServerConfig.getInstance().fetchServerStringConfig("chatConfig", "funcItemsConfig", "tags");
            String buttons= BerlinServerConfig.getInstance().fetchServerStringConfig("chatConfig", "funcItemsConfig", "buttons");
            //获取本地的
            String json= getJson("JDHIMFuncItemsConfig.json", AppParam.application);
            if(!TextUtils.isEmpty(json)){
                JSONObject jsonObject = JSONObject.parseObject(json);
                if(TextUtils.isEmpty(tags)){
                    tags=jsonObject.getString("tags");
                }
                if(TextUtils.isEmpty(buttons)){
                    buttons=jsonObject.getString("buttons");
                }
            }
            if(!TextUtils.isEmpty(tags)){
                // A list is assigned only when its parse succeeds; an exception is printed and
                // leaves any list not yet assigned null.
                List<ChattingButtons> tmpTags = JSONObject.parseArray(tags, ChattingButtons.class);
                this.chattingTags=tmpTags;
            }
            if(!TextUtils.isEmpty(buttons)){
                List<ChattingButtons> tmpButtons = JSONObject.parseArray(buttons, ChattingButtons.class);
                this.chattingButtons=tmpButtons;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the instance on the first call, and that is the only time the config is read.
     */
    public static ChattingButtonManager getInstance(){
        if(manager==null){
            manager=new ChattingButtonManager();
        }
        return manager;
    }


    /**
     * Keeps the configured order and returns a new list, so callers can change it without altering
     * the stored lists.
     */
    public List<ChattingButtons> getShowList(int type, InquiryDetailEntity sessionItem){
        List<ChattingButtons> tmpTags=new ArrayList<>();
        if(type ==KEY_SHOW_TYPE_TAG&&chattingTags!=null){
            for(ChattingButtons tagsEntry:chattingTags){
                if(canshow(tagsEntry.rules,sessionItem)){
                    tmpTags.add(tagsEntry);
                }
            }
        }else if(type==KEY_SHOW_TYPE_BUTTON&&chattingButtons!=null){
            for(ChattingButtons buttonsEntry:chattingButtons){
                if(canshow(buttonsEntry.rules,sessionItem)){
                    tmpTags.add(buttonsEntry);
                }
            }
        }
        return tmpTags;
    }

    /**
     * Returns null when the badge should be hidden, otherwise the same entry. For styleType 1 it
     * overwrites the passed entry's text.
     */
    public BadgeEntry formatBadge(String inquiryId, BadgeEntry badgeEntry, InquiryDetailEntity sessionItem) {
        if(badgeEntry==null ){
            return null;
        }
        if(!badgeEntry.isShow){
            return null;
        }
        if(badgeEntry.styleType==0&&TextUtils.isEmpty(badgeEntry.text)){
            return null;
        }

        if(badgeEntry.styleType==1){
            if(TextUtils.isEmpty(badgeEntry.showField)){
                return null;
            }
            Object investigateDescription = getField(badgeEntry.showField, sessionItem);
            if(investigateDescription==null){
                return null;
            }
            // Field.get boxes primitive int fields, so they match Integer here.
            if(investigateDescription instanceof Integer){
                int count=(int)investigateDescription;
                if(count<=0){
                    return null;
                }
                // Counts above 99 are capped: 5 shows "5" and 120 shows "99+"; zero or less hides
                // the badge.
                badgeEntry.text=count>99?"99+":(count+"");
            }else if(investigateDescription instanceof String){
                badgeEntry.text=investigateDescription.toString();
            }else {
                return null;
            }
        }
        // A maxTimes of zero or less means no limit. showType 0 limits by click count and showType
        // 1 by whole days since the first show; any other showType hides the badge.
        if(badgeEntry.maxTimes>0){
            if(badgeEntry.showType==0){
                int count = PreferencesUtils.getInt(KEY_PREFERENCE_SHOW_COUNT+inquiryId+badgeEntry.flag, 0);
                if(count>=badgeEntry.maxTimes){
                    return null;
                }
            }else if(badgeEntry.showType==1){
                //使用天数
               long savedtime = PreferencesUtils.getLong(KEY_PREFERENCE_SHOW_DATA+inquiryId+badgeEntry.flag, 0);
               // With no saved time differentDays returns 0, so a badge not yet shown passes.
               // Example: maxTimes 3 and a first show 4 days ago gives 4 >= 3, so it is hidden.
               long differentDays = differentDays(savedtime);
                if(differentDays>=badgeEntry.maxTimes){
                    return null;
                }
            }else {
                return null;
            }
        }
        return badgeEntry;
    }

    /**
     * 保存badge首次的展示时间
     * @param inquiryId
     * @param flag
     */
    public void saveButtonShowTime(String inquiryId,int flag){
        // Empty ids are ignored, so no key is built from a blank inquiry here.
        if(TextUtils.isEmpty(inquiryId)){
            return;
        }
        long showTime = PreferencesUtils.getLong(KEY_PREFERENCE_SHOW_DATA + inquiryId + flag, 0);
        // Keeps the first show time only, so the day count in formatBadge runs from the first
        // display.
        if(showTime>0){
            return;
        }
        PreferencesUtils.putLong(KEY_PREFERENCE_SHOW_DATA + inquiryId + flag, System.currentTimeMillis());
    }

    /**
     * 保存badge被点击次数
     * @param inquiryId
     * @param flag
     */
    public void saveButtonClickTimes(String inquiryId,int flag){
        if(TextUtils.isEmpty(inquiryId)){
            return;
        }
        // Read, increment and write of the count that formatBadge compares with maxTimes when
        // showType is 0.
        int times = PreferencesUtils.getInt(KEY_PREFERENCE_SHOW_COUNT + inquiryId + flag, 0);
        PreferencesUtils.putInt(KEY_PREFERENCE_SHOW_COUNT + inquiryId + flag,times+1);
    }


    /**
     * Unlike the save methods, this has no empty-id check; an unset key reads as 0.
     */
    public int getButtonClickTimes(String inquiryId, int flag) {
        return PreferencesUtils.getInt(KEY_PREFERENCE_SHOW_COUNT + inquiryId + flag, 0);
    }

    /**
     * Hides the entry when it has no rules, when any listed param does not resolve to a non-null
     * session field, or when the script throws ScriptException. Each param is a field name, and
     * its value is bound in the engine under that name so the rule text can refer to it. The
     * script's result must be a Boolean.
     */
    private boolean canshow(RuleEntry rules, InquiryDetailEntity inquiryDetailEntity){
        if(rules==null){
            return false;
        }
        try {
            if(rules.params!=null&&rules.params.size()>0){
                for (String key : rules.params) {
                    Object field=getField(key,inquiryDetailEntity);
                    if(field!=null){
                        engine.put(key, field);
                    }else{
                        return false;
                    }
                }
            }
            return  (boolean)engine.eval(rules.rule);
        } catch (ScriptException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Finds only fields declared on the entity's own runtime class, not inherited ones;
     * setAccessible lets private fields be read. A missing field yields null.
     */
    private Object getField(String key, InquiryDetailEntity inquiryDetailEntity) {
        try {
            Field field = inquiryDetailEntity.getClass().getDeclaredField(key);
            field.setAccessible(true);
            return field.get(inquiryDetailEntity);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    public long differentDays(long beginTime) {
        // 0 marks a time that was never saved and counts as zero days.
        if(beginTime==0){
            return 0;
        }
        long diff = System.currentTimeMillis()- beginTime;
        // Whole days, truncated at 86,400,000 ms per day, so 1.5 days gives 1; the constant fits
        // in an int.
        long days = diff / (1000 * 60 * 60 * 24);
        return days;
    }

}
