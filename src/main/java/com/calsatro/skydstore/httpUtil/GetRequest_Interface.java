/*
 * Declares the Retrofit endpoints the app calls, each returning a Call<String> so replies arrive
 * as raw text. Form posts send a string map as url-encoded fields. The two multipart uploads send
 * no and an id as text parts beside image parts. Methods taking @Url get their address per call,
 * and the variants with four headers also send epId, appKey, version and accessToken.
 */
package com.calsatro.skydstore.httpUtil;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

public interface GetRequest_Interface {

    @POST()
    @FormUrlEncoded
    Call<String> post(@Url String url, @FieldMap Map<String, String> params);

    /**
     * This is an absolute address, but the client's interceptor still swaps its scheme, host and
     * port for the configured server and keeps the path.
     */
    @GET("http://version.store.example/version-control/app/version")
    @Headers("appType:android")
    Call<String> versionUpdate(@Header("version") String version);

    @Headers({"appType:android"})
    @FormUrlEncoded
    @POST("http://version.store.example/version-control/app/report")
    Call<String> reprot(@Header("version") String vision, @FieldMap Map<String, String> params);

    //exh
    @POST
    @FormUrlEncoded
    Call<String> post(@Header("epId") String epId,@Header("appKey") String appKey,@Header("version") String version,@Header("accessToken") String accessToken,@Url String url, @FieldMap Map<String, String> params);

    /**
     * Each PartMap key is written into the part's Content-Disposition name, so callers can fold a
     * filename into the key.
     */
    @Multipart
    @POST
    Call<String> uploadFileWithPartMap(
            @Header("epId") String epId,
            @Header("appKey") String appKey,
            @Header("version") String version,
            @Header("accessToken") String accessToken,
            @Url String url,
            @Part("no") String no,@Part("productId") String productId,
            @PartMap Map<String, RequestBody> files);

    @Multipart
    @POST
    Call<String> uploadShopHead(
            @Header("epId") String epId,
            @Header("appKey") String appKey,
            @Header("version") String version,
            @Header("accessToken") String accessToken,
            @Url String url,
            @Part("no") String no,@Part("shopId") String shopId,
            @Part MultipartBody.Part file);
}
