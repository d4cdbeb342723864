/*
 * Base for all request bodies, offering three views of a subclass's data: a Gson JSON string, a
 * sorted name-to-value map used for signing, and a set of HTTP headers. toMap walks the declared
 * fields of the concrete class and its ancestors. buildRequestPropertyHeaders turns such a map
 * into a sign header, a version header and an encrypted device and app metadata blob. Subclasses
 * only declare fields and fill them in their constructors, and nothing here depends on call order.
 */
package com.quatatec.enter.http.request;

import crypto.CryptoHelper;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.reyun.tracking.common.a_2;
import com.quatatec.enter.Utils.MD5Utils;
import com.quatatec.enter.Utils.MyUtil;
import com.quatatec.enter.Utils.DeviceInfoUtil;
import com.quatatec.enter.XNSDK;
import com.quatatec.enter.bean.XNConstant;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class BaseRequestModel implements Serializable {

    /**
     * 对象转json串
     *
     * @return
     */
    public String requestToJSONStr() {
        // If Gson throws, the empty string is returned instead of an exception.
        String result = "";
        try {
            Gson gson = new GsonBuilder().create();
            result = gson.toJson(this);
            return result;
        } catch (Exception e) {
            return result;
        }
    }


    /**
     * 把当前实体类转成TreeMap
     *
     * @param
     * @return
     */
    public TreeMap<String, String> toMap() {
        // TreeMap keeps the keys sorted by field name, so the signature always sees the same
        // order, for example appId, then sessionId, then timeStamp.
        TreeMap<String, String> params = new TreeMap<String, String>();
        List<Field> fields = getAllFields(this.getClass());
        Iterator it = fields.iterator();
        while (it.hasNext()) {
            Field field = (Field) it.next();
            String paramName = field.getName();
            try {
                field.setAccessible(true);
                // Only String and Integer or int fields are included, and null values are dropped.
                // Other types, such as TreeMap or boolean fields, are skipped without notice, and
                // access failures are swallowed field by field.
                if (field.getType().getName().equals(String.class.getName())) {
                    String paramValue = (String) field.get(this);
                    if (paramValue != null) {
                        params.put(paramName, paramValue);
                    }
                } else if (field.getType().getName().equals(Integer.class.getName()) || field.getType().getName().equals("int")) {
                    if (null != field.get(this)) {
                        params.put(paramName, field.get(this).toString());
                    }
                }
            } catch (Exception e) {

            }
        }
        return params;
    }

    /**
     * 拟构请求头
     *
     * @param context
     * @param params  签名参数集合
     * @return
     */
    public TreeMap<String, String> buildRequestPropertyHeaders(Context context, TreeMap<String, String> params) {
        // headers is a TreeMap, so the headers come out in alphabetical order whatever the
        // insertion order.
        TreeMap<String, String> headers = new TreeMap<>();
        headers.put("sign", MD5Utils.sign(params));
        headers.put("version", XNSDK.getInstance().getSDKVersion());
        // The metadata map is serialized to JSON and encrypted with CryptoHelper, and the
        // resulting bytes are decoded as UTF-8 into the buriedStr header.
        TreeMap<String, String> buriedParams = new TreeMap<>();
        buriedParams.put("device_id", MyUtil.getUniqueId(context));
        buriedParams.put("reyun_id", a_2.b(context));
        buriedParams.put("device_type", Build.MODEL);
        buriedParams.put("sys_version", "" + Build.VERSION.SDK_INT);
        buriedParams.put("os_platform", "ANDROID");
        buriedParams.put("market", XNSDK.getInstance().getChannel(context));
        buriedParams.put("from_share", "");
        buriedParams.put("app_id", XNConstant.sAppId);
        buriedParams.put("app_name", XNConstant.sAppName);
        buriedParams.put("app_version", XNConstant.sGameVersion);
        buriedParams.put("sdk_version", XNSDK.getInstance().getSDKVersion());
        buriedParams.put("ip", DeviceInfoUtil.getIpAddress(context));
        buriedParams.put("app_type", "SDK");
        buriedParams.put("requestFlag", XNSDK.getInstance().isRelease() ? "product" : "onlineTest");
        buriedParams.put("network_type", DeviceInfoUtil.getNetworkType(context));
        JSONObject jsonObject = new JSONObject(buriedParams);
        try {
            // If encryption or decoding throws, the error is only logged and buriedStr is left
            // out; sign and version are still returned.
            String buriedStr = new String(CryptoHelper.getInstance().encrypt(jsonObject.toString().getBytes()), "UTF-8");
            headers.put("buriedStr", buriedStr);
        } catch (Exception e) {
            Log.e("777", e.getMessage() + "");
        }
        return headers;
    }

    /**
     * 反射获取属性Field
     *
     * @param clazz
     * @return
     */
    private static List<Field> getAllFields(Class<?> clazz) {
        // The class's own fields come first, then each ancestor's in turn; for LoginRequest that
        // means its own fields, then BaseRequestModel's.
        List<Field> fields = new ArrayList<>();
        Collections.addAll(fields, clazz.getDeclaredFields());
        fillSuperFields(fields, clazz);
        return fields;
    }

    /**
     * 反射获取属性Field
     *
     * @param fields
     * @param clazz
     */
    private static void fillSuperFields(List<Field> fields, Class<?> clazz) {
        // Recursion stops at the first ancestor with no declared fields or at the root. For a
        // direct subclass it stops at BaseRequestModel, which declares none, so Object is never
        // reached.
        Class<?> superClazz = clazz.getSuperclass();
        if (null != superClazz) {
            Field[] superFields = superClazz.getDeclaredFields();
            if (superFields.length > 0) {
                Collections.addAll(fields, superFields);
                fillSuperFields(fields, superClazz);
            }
        }
    }
}
