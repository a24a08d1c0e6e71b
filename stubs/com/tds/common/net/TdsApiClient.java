// Stand-in for the outside common library's REST client (not served by any registry): real HTTP, each call an rx.Observable run on subscription.
package com.tds.common.net;

import com.tds.common.net.json.JsonUtil;
import com.tds.common.net.json.TypeRef;
import com.tds.common.net.util.HttpUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import rx.Observable;

public class TdsApiClient {
    private final String baseUrl;
    private final TdsHttp.Client client;

    private TdsApiClient(String baseUrl, TdsHttp.Client client) {
        this.baseUrl = baseUrl;
        this.client = client != null ? client : TdsHttp.newClientBuilder().build();
    }

    public <T> Observable<T> postAsync(final TypeRef<T> typeRef, String path, Map<String, String> query, Map<String, String> headers, JSONObject body) {
        return typed(typeRef, postAsync(path, query, headers, body));
    }

    public Observable<String> postAsync(String path, Map<String, String> query, Map<String, String> headers, JSONObject body) {
        return call("POST", path, query, headers, body == null ? "{}" : body.toString());
    }

    public <T> Observable<T> getAsync(final TypeRef<T> typeRef, String path, Map<String, String> query, Map<String, String> headers) {
        return typed(typeRef, getAsync(path, query, headers));
    }

    public Observable<String> getAsync(String path, Map<String, String> query, Map<String, String> headers) {
        return call("GET", path, query, headers, null);
    }

    private Observable<String> call(final String method, final String path, final Map<String, String> query, final Map<String, String> headers, final String body) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return client.execute(method, HttpUtil.buildUrl(baseUrl + path, query), headers, body);
            }
        });
    }

    private <T> Observable<T> typed(final TypeRef<T> typeRef, final Observable<String> raw) {
        return raw.flatMap(new rx.functions.Func1<String, Observable<T>>() {
            @Override
            @SuppressWarnings("unchecked")
            public Observable<T> call(String body) {
                try {
                    return Observable.just((T) convert(typeRef.getType(), new JSONObject(body)));
                } catch (InvocationTargetException e) {
                    return Observable.error(e.getCause());
                } catch (Exception e) {
                    return Observable.error(e);
                }
            }
        });
    }

    /** ResponseBean<T> takes "data" as T; a generic T<E> goes through its (JSONObject, Class) constructor; a plain T through (JSONObject). */
    private static Object convert(Type type, JSONObject json) throws Exception {
        if (!(type instanceof ParameterizedType)) return JsonUtil.parse(json, (Class<?>) type);
        ParameterizedType pt = (ParameterizedType) type;
        Class<?> raw = (Class<?>) pt.getRawType();
        Type arg = pt.getActualTypeArguments()[0];
        if (raw == ResponseBean.class) {
            JSONObject data = json.optJSONObject("data");
            return new ResponseBean<>(data == null ? null : convert(arg, data));
        }
        Constructor<?> c = raw.getDeclaredConstructor(JSONObject.class, Class.class);
        c.setAccessible(true);
        return c.newInstance(json, arg instanceof ParameterizedType ? ((ParameterizedType) arg).getRawType() : arg);
    }

    public static class Builder {
        private String baseUrl;
        private TdsHttp.Client client;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder tdsClient(TdsHttp.Client client) {
            this.client = client;
            return this;
        }

        public TdsApiClient build() {
            return new TdsApiClient(baseUrl, client);
        }
    }
}
