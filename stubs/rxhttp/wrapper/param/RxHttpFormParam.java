// Stand-in for RxHttp 2.x's generated RxHttpFormParam (rxhttp.wrapper.param, not served): collects form fields and
// gives an Observable that, when subscribed, POSTs them with OkHttp on the io scheduler and parses the JSON reply
// with Gson (an HTTP error status or a failed call ends it with onError).
package rxhttp.wrapper.param;

import com.google.gson.Gson;

import java.io.IOException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public final class RxHttpFormParam {
    private static final Gson GSON = new Gson();
    private final String url;
    private final FormBody.Builder form = new FormBody.Builder();

    RxHttpFormParam(String url) {
        this.url = url;
    }

    /** Adds a form field; a null value is left out. */
    public RxHttpFormParam add(String key, Object value) {
        if (value != null) form.add(key, String.valueOf(value));
        return this;
    }

    public <T> Observable<T> asClass(Class<T> type) {
        Request request = new Request.Builder().url(url).post(form.build()).build();
        return Observable.<T>create(emitter -> {
            Call call = RxHttp.CLIENT.newCall(request);
            emitter.setCancellable(call::cancel);
            try (Response response = call.execute()) {
                // An error status ends the stream with this IOException, where RxHttp signals an
                // HttpStatusCodeException.
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " from " + url);
                emitter.onNext(GSON.fromJson(response.body().string(), type));
                emitter.onComplete();
            } catch (IOException | RuntimeException e) { // after a dispose (call cancelled) nobody listens
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io());
    }
}
