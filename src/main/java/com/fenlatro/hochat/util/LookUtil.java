/*
 * Maps chat text tokens such as "[/Hi]" to the drawable resource IDs of the sticker images that
 * stand for them. The static block fills ExpressionMap with token-to-image pairs and fills
 * ExpressionList with the same 21 tokens in a fixed order, which the HashMap itself does not keep.
 * getResourcesID and isHaveKey look tokens up in the map.
 */
package com.fenlatro.hochat.util;

import com.fenlatro.hochat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情转换
 */
public class LookUtil {

    private static String TAG = "LookUtil";
    //表情：键值用于生成文本，value是对应的表情图片
    public static Map<String, Integer> ExpressionMap = new HashMap<String, Integer>();

    //表情：存储全部表情的名字，和ExpressionMap结合使用
    public static List<String> ExpressionList = new ArrayList<String>();

    //静态块，初始化部分信息
    static {
        // face common
        ExpressionMap.put("[/Hi]", R.drawable.classic_1);
        ExpressionMap.put("[/Please Add Me]", R.drawable.classic_2);
        ExpressionMap.put("[/I miss u]", R.drawable.classic_3);
        ExpressionMap.put("[/I'm in love]", R.drawable.classic_4);
        ExpressionMap.put("[/Kiss Kiss]", R.drawable.classic_5);
        ExpressionMap.put("[/Thanks]", R.drawable.classic_6);
        ExpressionMap.put("[/So Cute]", R.drawable.classic_7);
        ExpressionMap.put("[/So Beautiful]", R.drawable.classic_8);
        ExpressionMap.put("[/BYEEE]", R.drawable.classic_9);
        ExpressionMap.put("[/Hug me]", R.drawable.classic_10);
        ExpressionMap.put("[/I like your voice]", R.drawable.classic_11);
        ExpressionMap.put("[/Let's text chat]", R.drawable.classic_12);
        ExpressionMap.put("[/See u again]", R.drawable.classic_13);
        ExpressionMap.put("[/Nice to meet u]", R.drawable.classic_14);
        ExpressionMap.put("[/I have to go now]", R.drawable.classic_15);
        ExpressionMap.put("[/Don't do that]", R.drawable.classic_16);
        ExpressionMap.put("[/What?!]", R.drawable.classic_17);
        ExpressionMap.put("[/Can't see your face]", R.drawable.classic_18);
        ExpressionMap.put("[/Don't know your language]", R.drawable.classic_19);
        ExpressionMap.put("[/Don't Leave Please ~]", R.drawable.classic_20);
        ExpressionMap.put("[/Can't Hear u]", R.drawable.classic_21);

        // The list must hold exactly the map's keys. A token added only here would make
        // getResourcesID fail for it.
        ExpressionList.add("[/Hi]");
        ExpressionList.add("[/Please Add Me]");
        ExpressionList.add("[/I miss u]");
        ExpressionList.add("[/I'm in love]");
        ExpressionList.add("[/Kiss Kiss]");
        ExpressionList.add("[/Thanks]");
        ExpressionList.add("[/So Cute]");
        ExpressionList.add("[/So Beautiful]");
        ExpressionList.add("[/BYEEE]");
        ExpressionList.add("[/Hug me]");
        ExpressionList.add("[/I like your voice]");
        ExpressionList.add("[/Let's text chat]");
        ExpressionList.add("[/See u again]");
        ExpressionList.add("[/Nice to meet u]");
        ExpressionList.add("[/I have to go now]");
        ExpressionList.add("[/Don't do that]");
        ExpressionList.add("[/What?!]");
        ExpressionList.add("[/Can't see your face]");
        ExpressionList.add("[/Don't know your language]");
        ExpressionList.add("[/Don't Leave Please ~]");
        ExpressionList.add("[/Can't Hear u]");

    }

    //根据文本的ID获取资源ID
    public static int getResourcesID(String key) {
        // Unboxes the map value, so a key missing from the map gives null and throws
        // NullPointerException; check with isHaveKey first. Keys must match exactly, including
        // brackets, slash, case and spaces, so "[/hi]" is not found.
        return ExpressionMap.get(key);
    }

    //查看Map里面是否存在这个key
    public static boolean isHaveKey(String http){
        // Exact, case-sensitive match against the full token text.
        return ExpressionMap.containsKey(http);
    }

}
