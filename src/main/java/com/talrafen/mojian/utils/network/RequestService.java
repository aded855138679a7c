/*
 * Declares the app server's POST endpoints for Retrofit; the manager builds the implementation for
 * its base URL. Every endpoint except upLoadZhengj sends a form of string fields. Each returns an
 * Observable of Result, and the type of data varies: a string, a user, VIP or pay config, prepay
 * info, or a list. upLoadZhengj is multipart and sends the image, user id and background as
 * separate parts. Callers pass the Observable to doRequest, which splits the reply by its status.
 */
package com.talrafen.mojian.utils.network;

import com.talrafen.mojian.bean.PayBean;
import com.talrafen.mojian.bean.UserBean;
import com.talrafen.mojian.bean.VipBean;
import com.talrafen.mojian.bean.ZhengJBean;
import com.talrafen.mojian.wxpay.PrepayIdInfo;
import com.talrafen.mojian.wxpay.WeiXinConfig;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The app server's endpoints, relative to the base URL set on the manager.
 */
public interface RequestService {

    /**
     * The reply every endpoint sends: {"status": ..., "message": ..., "data": ...}.
     */
    class Result<T> {
        /**
         * Gson fills these fields from the reply's JSON keys; doRequest counts status "1001" with
         * non-null data as success.
         */
        String status;
        String message;
        T data;
    }

    @FormUrlEncoded
    @POST("toJihuo")
    Observable<Result<String>> toJihuo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("wxLogin")
    Observable<Result<UserBean>> wxLogin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("isVip")
    Observable<Result<VipBean>> isVip(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getWxConfig")
    Observable<Result<WeiXinConfig>> getWxConfig(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("toPrePay")
    Observable<Result<PrepayIdInfo>> toPrePay(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getPayGuiGe")
    Observable<Result<List<PayBean>>> getPayGuiGe(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("buy_member_ai")
    Observable<Result<String>> buy_member_ai(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("upLoadShig")
    Observable<Result<String>> upLoadShig(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("upLoadSex")
    Observable<Result<String>> upLoadSex(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("upLoadManHua")
    Observable<Result<String>> upLoadManHua(@FieldMap Map<String, String> params);

    @Multipart
    @POST("upLoadZhengj")
    Observable<Result<List<ZhengJBean>>> upLoadZhengj(@Part MultipartBody.Part img, @Part("id_user") String idUser, @Part("background") String background);

    @FormUrlEncoded
    @POST("upLoadHeiBai")
    Observable<Result<String>> upLoadHeiBai(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("upLoadFace")
    Observable<Result<String>> upLoadFace(@FieldMap Map<String, String> params);
}
