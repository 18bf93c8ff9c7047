/*
 * Wraps the Retrofit interface in static helpers that build each request, send it, and hand the
 * reply text to an HttpResult callback; the two Sync methods return the text instead. One client,
 * built once at class load, routes every call through an interceptor that points it at the
 * configured server. The first group turns a JSON payload into data and sign fields through
 * SingatureUtil and posts them to a host plus action= address. The exh group posts form maps or
 * image files to EXH_HOST_JAVA plus a path, and most of its helpers add epId, appKey and version
 * headers. Async helpers deliver through enqueue callbacks, while the Sync ones block on execute.
 */
package com.calsatro.skydstore.httpUtil;

import android.util.Base64;
import android.util.Log;

import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.exh.util.EPhotoUtil;
import com.calsatro.skydstore.exh.util.EUtil;
import com.calsatro.skydstore.httpUtil.httpinterface.HttpResult;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class HttpUtilRetrofit {
    /**
     * The rewrite interceptor is added to this shared builder first and the logging interceptor
     * only when the client is built, so OkHttp runs them in that order and the logger sees the
     * rewritten address. All three timeouts are 30 seconds.
     */
    private static OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            // Every request, the absolute version-control addresses too, goes to the back end the
            // setting names (Constants.getServer()).
            .addInterceptor(chain -> {
                HttpUrl server = HttpUrl.get(Constants.getServer());
                return chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder()
                        .scheme(server.scheme()).host(server.host()).port(server.port()).build()).build());
            });

    private static Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(Constants.getServer() + "/")
            .addConverterFactory(ScalarsConverterFactory.create())//设置使用字符串作为解析器
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())    //设置adapter_rxjava
            .client(httpBuilder.addInterceptor(getLoggerInterceptor()).build())
            .build();
    private static GetRequest_Interface getRequest_interface = retrofit.create(GetRequest_Interface.class);

    private static HttpLoggingInterceptor getLoggerInterceptor() {
        // At HEADERS level the interceptor passes request lines, status lines and headers to the
        // logger, never bodies, and the logger's log method writes nothing.
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.HEADERS;
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                //不输出日志
            }
        });
        httpLoggingInterceptor.setLevel(level);

        return httpLoggingInterceptor;
    }


    //版本升级
    public static void versionUpdate(final HttpResult httpResult,String version){
        Call<String> call = getRequest_interface.versionUpdate(version);
        // The call is enqueued, so the method returns at once; on Android, Retrofit runs these
        // callbacks on the main thread.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A non-2xx reply has a null body, and Log.e rejects a null message, so such
                // replies end in the catch and report failure instead of passing null to
                // onSuccess.
                try {
                    Log.e("info",response.body());
                    httpResult.onSuccess(response.body());
                }catch (Exception e){
                    httpResult.onFailed("请求失败");
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Any transport error reports this same text, not only a timeout.
                httpResult.onFailed("请求超时");
            }
        });

    }

    //上报
    public static void reprot(final HttpResult httpResult,String version,Map<String, String> map){
        Call<String> call = getRequest_interface.reprot( version,map);
        // This logs the declared address, but the interceptor sends the request to the configured
        // server's host.
        Log.v("info","URI-->>>>" +"http://version.store.example/version-control/app/report");
        Log.v("info","params=" +map.toString());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    Log.e("info",response.body());
                    httpResult.onSuccess(response.body());
                }catch (Exception e){
                    httpResult.onFailed("请求失败");
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                httpResult.onFailed("请求失败");
            }
        });
    }

    //发送JSON_Data数据通过url=接口地址
    public static void post (final HttpResult httpResult, JSONObject jsonobject, String url){
        // Android's org.json writes every '/' as '\/', so a value a/b is serialised as a\/b; the
        // replace turns it back before getData sees it. The returned array supplies the data and
        // sign fields, and null means there is nothing to send.
        String[] strings = SingatureUtil.getData(jsonobject.toString().replace("\\/","/"),1);
        if(strings==null){
            Log.e("info","The data is empty!!");
            // This failure is reported synchronously on the caller's thread, and no network call
            // is made.
            httpResult.onFailed("请求失败");
        }else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("data", strings[0]);
            map.put("sign", strings[1]);
            // url is appended unencoded after action=, so 'login' yields HOST_NEW_JAVA followed by
            // action=login.
            String uri= Constants.HOST_NEW_JAVA+"action="+url;
            Log.v("info","URI-->>>>" +uri);
            Log.v("info","params=" +map.toString());
            Call<String> call = getRequest_interface.post(uri, map);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        Log.e("info",response.body());
                        httpResult.onSuccess(response.body());
                    }catch (Exception e){
                        httpResult.onFailed("请求失败");
                    }
                }
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    httpResult.onFailed("请求失败");
                }
            });
        }
    }

    //发送JSON_Data数据通过url=接口地址    返回字符串
    public static String SyncPost (JSONObject jsonobject, String url)throws IOException {
         // body stays null when getData yields null or the reply is non-2xx, so callers must check
         // for null.
         String body =null;
        String[] strings = SingatureUtil.getData(jsonobject.toString().replace("\\/","/"),1);
        if(strings==null){
            Log.e("info","The data is empty!!");
        }else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("data", strings[0]);
            map.put("sign", strings[1]);
            String uri= Constants.HOST_NEW_JAVA+"action="+url;
            Log.v("info","URI-->>>>" +uri);
            Log.v("info","params=" +map.toString());
            Call<String> call = getRequest_interface.post(uri, map);
            // execute blocks until the reply arrives, so this must run off Android's main thread;
            // network errors surface as the declared IOException.
            Response<String> response = call.execute();
            body = response.body();
            // String.valueOf logs 'null' for a missing body instead of letting Log.e throw.
            Log.e("info",String.valueOf(body));
        }
        return body;
    }
////////////////////////////////////////////////////exhibition////////////////////////////////////////////////////////////////////////////////

    //发送表单数据通过url=接口地址
    public static void exhPost (final HttpResult httpResult, Map<String, String> map, String url){
         {
            // Unlike post, url here is a path joined directly to EXH_HOST_JAVA, with no action=
            // prefix.
            String uri= Constants.EXH_HOST_JAVA+url;
            Log.v("info","URI-->>>>" +uri);
            Log.v("info","params=" +map.toString()
                    +"===header:appKey=android_man;"+"+version="+ EUtil.getAppVersionName(MyApplication.getContext())+";accessToken="+ ";epid="+EUtil.EPID);
            String sign=SingatureUtil.getSignJson();
            // This writes sign into the caller's own map, so the caller sees it afterwards and
            // each later call on the same map overwrites it. Flag 0 is Base64.DEFAULT.
            map.put("sign", Base64.encodeToString(sign.getBytes(),0));
            // The headers, in order, are epId from EUtil.EPID, appKey fixed as android_man, the
            // app's version name, and an empty accessToken.
            Call<String> call = getRequest_interface.post(EUtil.EPID,"android_man",
                    EUtil.getAppVersionName(MyApplication.getContext()),"",uri, map);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String json = response.body();
                    try {
                        Log.e("info",json);
                        JSONObject jsonObject=new JSONObject(json);
                        // optInt returns 0 when code is missing or not numeric, and that case
                        // falls through to onSuccess.
                        int code = jsonObject.optInt("code",0);
                        //10005: 已在其他设备登录
                        if(code==10005){
                            // The server's msg is passed on, and the fallback text is used only
                            // when msg is absent.
                            String msg = jsonObject.optString("msg","您已在另外的设备登录");
                            httpResult.onFailed(msg);
                        }else {
                            httpResult.onSuccess(response.body());}
                    }catch (Exception e){
                        // A null or non-JSON body throws inside the try, so it reports the timeout
                        // text even though the server answered.
                        Log.e("errorinfo",e.toString());
                        httpResult.onFailed("请求超时");
                    }
                }
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    httpResult.onFailed("请求超时");
                }
            });
        }
    }

    //发送表单数据通过url=接口地址    返回字符串
    public static String exhSyncPost (Map<String, String> map, String url)throws IOException {
         String body =null;
       {
            String uri= Constants.EXH_HOST_JAVA+url;
            Log.v("info","URI-->>>>" +uri);
            Log.v("info","params=" +map.toString());
            // This uses the post without headers, so only the caller's map is sent: no epId,
            // appKey, version or sign.
            Call<String> call = getRequest_interface.post(uri, map);
            // Like SyncPost, this blocks the calling thread, and a non-2xx reply returns null.
            Response<String> response = call.execute();
            body = response.body();
            Log.e("info",String.valueOf(body));
        }
        return body;
    }


    //发送图片
    public static void upImg(final HttpResult httpResult, Map<String, String> map, List<String> path, String url){
         {
            String uri= Constants.EXH_HOST_JAVA+url;
            Log.v("info","URI-->>>>" +uri);
            Log.v("info","params=" +map.toString()
                    +"===header:appKey=android_man;"+"+version="+ EUtil.getAppVersionName(MyApplication.getContext())+";accessToken="+ ";epid="+EUtil.EPID);
            // The files uploaded are the paths compressImage returns, not the paths passed in.
            List<String> stringList = EPhotoUtil.compressImage(path);
            Log.v("info",stringList.toString());
            // Only no and productId go out as text parts; other map entries are logged but not
            // sent. Retrofit leaves out a part whose value is null.
            String no = map.get("no");String id=map.get("productId");
            Map<String, RequestBody> photos = new HashMap<>();
            for (int i=0;i<stringList.size();i++){
                String filePath = stringList.get(i);
                File file = new File(filePath);
                // Every file is labelled image/png whatever its real format. The file is read only
                // when the body is written, so a missing file reaches onFailure.
                RequestBody imageBody = RequestBody.create(MediaType.parse("image/png"), file);
                // @PartMap places the key inside name="...", so the key file"; filename="a.png
                // yields form-data; name="file"; filename="a.png". Two files with the same name
                // give the same key, and the later one replaces the earlier.
                photos.put("file\"; filename=\"" + file.getName(), imageBody);
            }
            Call<String> call = getRequest_interface.uploadFileWithPartMap(EUtil.EPID,"android_man",
                    EUtil.getAppVersionName(MyApplication.getContext()), "",uri,no,id,photos);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        Log.e("info",response.body());
                        httpResult.onSuccess(response.body());
                    }catch (Exception e){
                        Log.e("errorinfo",e.toString());
                        // This branch reports the exception's own text rather than a fixed
                        // message.
                        httpResult.onFailed(e.toString());
                    }
                }
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    httpResult.onFailed("请求超时");
                }
            });
        }
    }

    //发送图片
    public static void upImg(final HttpResult httpResult, Map<String, String> map, String path, String url){
        {
            String uri= Constants.EXH_HOST_JAVA+url;
            Log.v("info","URI-->>>>" +uri);
            Log.v("info","params=" +map.toString()
                    +"===header:appKey=android_man;"+"+version="+ EUtil.getAppVersionName(MyApplication.getContext())+";accessToken="+ ";epid="+EUtil.EPID);

            // shopId takes the place of productId as the second text part.
            String no = map.get("no");String id=map.get("shopId");
            File file = new File(path);
            RequestBody imageBody = RequestBody.create(MediaType.parse("image/png"), file);
            // createFormData builds the same name="file"; filename="..." disposition that the list
            // overload gets through its map key.
            MultipartBody.Part photo=MultipartBody.Part.createFormData("file",file.getName(),imageBody);
            Call<String> call = getRequest_interface.uploadShopHead(EUtil.EPID,"android_man",
                    EUtil.getAppVersionName(MyApplication.getContext()), "",uri,no,id,photo);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        Log.e("info",response.body());
                        httpResult.onSuccess(response.body());
                        // The directory is cleared only after onSuccess returns normally. Non-2xx
                        // replies, an onSuccess that throws, and transport failures all leave it
                        // in place.
                        EPhotoUtil.deleteDir(EPhotoUtil.GOODS_FILES_PATH);
                    }catch (Exception e){
                        Log.e("errorinfo",e.toString());
                        httpResult.onFailed(e.toString());
                    }
                }
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    httpResult.onFailed("请求超时");
                }
            });
        }
    }
}
