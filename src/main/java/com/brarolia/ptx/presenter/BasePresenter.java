/*
 * Base for network calls: request shows loading on the main thread, runs execute on an IO thread,
 * and passes the parsed reply to the BaseView together with this presenter's tag. execute builds a
 * form or multipart POST to base_url plus path with a token header, reads the JSON reply and
 * converts its data node to the requested type. A code of "200" goes to onSuccess with the
 * converted data, any other code goes to onFailure with code and msg, and a thrown error becomes
 * onFailure with "-1"; hideLoading follows in every case.
 */
package com.brarolia.ptx.presenter;

import com.brarolia.ptx.R;
import com.brarolia.ptx.app.AMTApplication;
import com.brarolia.ptx.core.base.BaseView;
import com.brarolia.ptx.http.ResponseTransformer;
import com.brarolia.ptx.utils.SpUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 请求基类：POST 表单(有文件时为 multipart)到 base_url + path，
 * 回复 {code, msg, data}，code 为 200 时 data 转成调用方的类型交给 onSuccess，否则 onFailure
 */
public class BasePresenter {
    /**
     * One client shared by all presenters, so connections are pooled; it allows 15 s to connect
     * and 30 s to read each response.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    /**
     * Ignores reply fields the target bean does not declare, so extra server fields do not make
     * parsing fail.
     */
    static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    protected final String tag;
    protected final BaseView view;

    public BasePresenter(String tag, BaseView view) {
        this.tag = tag;
        this.view = view;
    }

    protected void request(String path, Map<String, String> fields, Map<String, File> files, TypeReference<?> type) {
        // scheduleDirect posts showLoading to the main thread whatever thread calls request.
        AndroidSchedulers.mainThread().scheduleDirect(() -> view.showLoading(tag));
        Observable.fromCallable(() -> execute(path, fields, files, type))
                .subscribeOn(Schedulers.io())
                .compose(new ResponseTransformer<Object[]>())
                .subscribe(reply -> {
                    // The code is compared as text: a JSON number 200 and the string "200" both
                    // read as "200", while a missing code reads as "" and counts as failure.
                    if ("200".equals(reply[0])) {
                        view.onSuccess(tag, reply[2]);
                    } else {
                        view.onFailure(tag, (String) reply[0], (String) reply[1]);
                    }
                    view.hideLoading(tag);
                }, error -> {
                    // Any exception from execute, such as a timeout, unreadable JSON or a failed
                    // conversion, maps to code "-1" with a fixed network-error message.
                    view.onFailure(tag, "-1", "网络异常，请稍后重试");
                    view.hideLoading(tag);
                });
    }

    /**
     * 在io线程执行请求，返回 {code, msg, data}
     */
    private static Object[] execute(String path, Map<String, String> fields, Map<String, File> files, TypeReference<?> type) throws Exception {
        RequestBody body;
        // A non-empty file map switches to multipart so fields and files share one body; otherwise
        // a url-encoded form is sent.
        if (files != null && !files.isEmpty()) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (fields != null) {
                for (Map.Entry<String, String> e : fields.entrySet()) {
                    // Null field values are sent as empty strings because the OkHttp builders do
                    // not accept null.
                    builder.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            for (Map.Entry<String, File> e : files.entrySet()) {
                builder.addFormDataPart(e.getKey(), e.getValue().getName(),
                        RequestBody.create(MediaType.parse("image/*"), e.getValue()));
            }
            body = builder.build();
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            if (fields != null) {
                for (Map.Entry<String, String> e : fields.entrySet()) {
                    builder.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            body = builder.build();
        }
        Request request = new Request.Builder()
                .url(AMTApplication.getInstance().getString(R.string.base_url) + path)
                .header("token", String.valueOf(SpUtils.get("KEY_TOKEN", "")))
                .post(body).build();
        // try-with-resources closes the response so the connection is released even if parsing
        // throws.
        try (Response response = CLIENT.newCall(request).execute()) {
            JsonNode root = MAPPER.readTree(response.body().string());
            JsonNode data = root.get("data");
            // data stays null when no type is given or the reply has no data or a null data; for
            // example, {"code":200,"data":null} reaches onSuccess with null.
            Object value = type == null || data == null || data.isNull() ? null : MAPPER.convertValue(data, type);
            // path() returns a missing node instead of null, so an absent code or msg becomes ""
            // rather than throwing.
            return new Object[]{root.path("code").asText(), root.path("msg").asText(), value};
        }
    }
}
