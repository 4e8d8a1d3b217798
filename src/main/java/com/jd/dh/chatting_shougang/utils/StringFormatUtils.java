/*
 * Builds display strings for the chat screens: gender labels from string resources, pet titles
 * from JSON fields, a whitespace check and a cleanup of voice file URLs.
 */
package com.jd.dh.chatting_shougang.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jd.dh.R;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 字符串格式化工具类
 */
public class StringFormatUtils {
    /**
     * Codes 1 and 2 map to male and female; any other value, 0 included, gets the privacy label.
     */
    public static String getGenderString(@NonNull Context context, int gender) {
        if (gender == 1) {
            return context.getString(R.string.chatting_gender_male);
        } else if (gender == 2) {
            return context.getString(R.string.chatting_gender_female);
        } else {
            return context.getString(R.string.chatting_gender_privacy);
        }
    }

    /**
     * Finds any newline, tab or non-whitespace character, so a string of only spaces gives false
     * and a lone newline gives true.
     */
    public static boolean hasNonBlankChar(String patternStr) throws PatternSyntaxException {
        String regEx = "\\n|\\t|[^\\s]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(patternStr);
        return matcher.find();
    }

    /** Pet card title: [nickName ]petKind(sex petAge), sex 1 弟弟, 2 妹妹. */
    public static String handleKindAndSex(JSONObject pet, boolean withName) {
        // Missing fields come out as empty strings through optString; {nickName:Bo, petKind:cat,
        // petSex:1, petAge:2} with withName true gives "Bo cat(弟弟 2)".
        if (pet == null) {
            return "";
        }
        return petName(pet, withName) + pet.optString("petKind") + "(" + petSex(pet) + " " + pet.optString("petAge") + ")";
    }

    /** Pet archive line: [nickName ]petKind sex petAge. */
    public static String handleKindInfo(JSONObject pet, boolean withName) {
        return petName(pet, withName) + pet.optString("petKind") + " " + petSex(pet) + " " + pet.optString("petAge");
    }

    private static String petName(JSONObject pet, boolean withName) {
        // The name and its trailing space are added only when withName is set and the name is
        // non-empty.
        String name = pet.optString("nickName");
        return withName && !TextUtils.isEmpty(name) ? name + " " : "";
    }

    private static String petSex(JSONObject pet) {
        // A missing petSex reads as 0 and falls through to 性别未知.
        int sex = pet.optInt("petSex");
        return sex == 1 ? "弟弟" : sex == 2 ? "妹妹" : "性别未知";
    }

    public static String handleVoiceFileUrl(String voice) {
        if(TextUtils.isEmpty(voice)) {
            return null;
        }

        // Strips leftover entity text, so both "&amp;" and "&#x26;" end up as "&". Empty input
        // returns null.
        voice = voice.replaceAll("amp;", "");
        voice = voice.replaceAll("#x26;", "");
        return voice;
    }
}
