/*
 * Groups the callback interfaces that an HTTP layer uses to report the outcome of each request.
 * The outer interface declares no methods of its own and only acts as a namespace, so callers
 * write names such as HttpResultListener.HttpLoginListener. Every nested listener has fail(String
 * msg) for errors beside one or more success methods. Data arrives as bean lists, a single bean,
 * arrays or maps. Two listeners also declare emptyData(), and one has three separate success
 * methods.
 */
package com.jaltato.sijixing.http.interfaces;

import com.jaltato.sijixing.bean.BoundDevice;
import com.jaltato.sijixing.bean.CarPosition;
import com.jaltato.sijixing.bean.DeviceStatus;
import com.jaltato.sijixing.bean.FenceDetails;
import com.jaltato.sijixing.bean.TripTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface HttpResultListener {

    /**
     * 用户登录接口返回
     */
    interface HttpLoginListener {
        void success();
        void fail(String msg);
    }

    /**
     * 密码修改接口返回
     */
    interface HttpModifyPasswordListener {
        void success();
        void fail(String msg);
    }

    /**
     * 注册接口返回
     */
    interface HttpRegisterListener {
        void success();
        void fail(String msg);
    }
    /**
     * 绑定设备接口返回
     */
    interface HttpBindingDeviceListener {
        void success();
        void fail(String msg);
    }
    /**
     * 解绑设备接口返回
     */
    interface HttpUnBindingDeviceListener {
        void success();
        void fail(String msg);
    }
    /**
     * 查询绑定设备
     */
    interface HttpSearchDeviceListener {
        void success(List<BoundDevice> list);
        void fail(String msg);
    }
    /**
     * 获取车辆位置信息-车辆
     */
    interface HttpQueryVehicleTrackListener {
        /**
         * The position list comes with a separate int total.
         */
        void success(List<CarPosition> list, int total);
        void fail(String msg);
    }
    /**
     * 获取车辆位置信息-车机
     */
    interface HttpQueryCarLastPosition {
        void success(List<CarPosition> list);
        void fail(String msg);
    }
    /**
     * 获取设备状态
     */
    interface HttpGetDeviceStatus {
        void success(List<DeviceStatus> list);
        void fail(String msg);
    }
    /**
     * 远程指令
     */
    interface HttpRemoteControlListener {
        void success();
        void fail(String msg);
    }
    /**
     * 删除电子围栏信息
     */
    interface HttpDeleteFenceListener {
        void success();
        void fail(String msg);
    }
    /**
     * 查询行程信息-围栏列表
     */
    interface HttpSearchFenceListener {
        /**
         * Fence data comes as three arrays of ids, types and names rather than a list of beans.
         * emptyData() is a third outcome beside success and fail.
         */
        void success(int[] carfenceids, int[] carfencetypes, String[] carfencenames);
        void fail(String msg);
        void emptyData();
    }
    /**
     * 添加电子围栏
     */
    interface HttpAddFenceListener {
        void success();
        void fail(String msg);
    }
    /**
     * 查看电子围栏信息
     */
    interface HttpgetFenceDetailsListener {
        void success(FenceDetails fenceDetails);
        void fail(String msg);
    }
    /**
     * 查询行程信息-轨迹列表
     */
    interface HttpSearchTripTrackListener {
        void success(List<TripTrack> list);
        void fail(String msg);
        /**
         * Here too, emptyData() is a third outcome, apart from both success and fail.
         */
        void emptyData();
    }

    /**
     * 查询绑定设备运营信息
     */
    interface HttpSimInfoListener {
        /**
         * There are three distinct success callbacks: a URL string, a list of maps, or a single
         * map. The maps hold untyped Object values under String keys.
         */
        void success_url(String url);
        void success(ArrayList<HashMap<String, Object>> list);
        void success_Siminfo(HashMap<String, Object> hashMap);
        void fail(String msg);
    }
}
