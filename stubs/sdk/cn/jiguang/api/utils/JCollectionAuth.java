// Stand-in for the JiGuang core SDK (cn.jiguang.api.utils.JCollectionAuth): the privacy consent;
// once it is given the push SDK registers (JPushInterface keeps the registration id).
package cn.jiguang.api.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class JCollectionAuth {

    public static void setAuth(Context context, boolean auth) {
        if (auth) {
            JPushInterface.init(context);
        }
    }
}
