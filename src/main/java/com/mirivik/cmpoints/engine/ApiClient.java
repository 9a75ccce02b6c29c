/*
 * Static helpers that send the app's HTTP requests through the HttpConfig builder and return
 * parsed results through ResultCallback. Each request method builds a GET or POST with a tag and a
 * cache policy, then execute runs it with a StringCallback. The response body is parsed with Gson
 * into an entity or a list, and both a transport failure and a parse exception end in
 * callback.onError. Callers pass the same tag to cancelRequests to drop their pending calls. The
 * two factory methods at the bottom supply the CacheControl values that the request methods
 * attach.
 */
package com.mirivik.cmpoints.engine;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirivik.cmpoints.entity.IndexEntity;
import com.mirivik.cmpoints.entity.ProductDetailEntity;
import com.mirivik.cmpoints.entity.ProductListItemEntity;
import com.mirivik.cmpoints.entity.SMSHomeEntity;
import com.mirivik.cmpoints.entity.User;
import com.mirivik.cmpoints.net.http.HttpConfig;
import com.mirivik.cmpoints.net.http.callback.StringCallback;
import com.mirivik.cmpoints.net.http.request.RequestCall;

import okhttp3.CacheControl;
import okhttp3.Call;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ApiClient {

    /**
     * Posts the product ID to the sales endpoint, bypassing cached responses;
     * ExchangeManager.onSuccess calls it once an exchange finishes. No result reaches the caller.
     */
    public static void requestSales(String productID) {
        RequestCall call = HttpConfig.post()
                .url("http://139.224.71.49/CMPoints/index.php/Home/Sales/Sales")
                .cacheControl(createNoCacheControl())
                .addParams("productID", productID)
                .build();
        // Exceptions thrown while executing are printed and not rethrown, so a failed report does
        // not propagate into the exchange flow that called it.
        try {
            call.execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                }

                @Override
                public void onResponse(String response, int id) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the home data for a points count, sent as the points query parameter. The string is
     * appended as is, so it must already be safe to put in a URL.
     */
    public static void requestHome(String count, Object tag, final ResultCallback<SMSHomeEntity> callback) {
        String url = "http://139.224.71.49/CMPoints/index.php/Home/Home/home?points=" + count;
        HttpConfig
                .get()
                .tag(tag)
                .url(url)
                .cacheControl(createMaxStaleControl())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onError(e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Parsing runs inside try, so malformed JSON reaches callback.onError
                        // instead of being thrown out of onResponse.
                        try {
                            SMSHomeEntity smsHomeEntity = new Gson().fromJson(response, SMSHomeEntity.class);
                            callback.onSuccess(smsHomeEntity);
                        } catch (Exception e) {
                            callback.onError(e);
                        }
                    }
                });
    }

    /**
     * Fetches one product's detail, keyed by productID in the query string, with the same
     * max-stale cache policy as requestHome.
     */
    public static void requestProductDetail(String productID, Object tag, final ResultCallback<ProductDetailEntity> callback) {
        String url = "http://139.224.71.49/CMPoints/index.php/Home/Goods/goodsList?productID=" + productID;
        HttpConfig
                .get()
                .tag(tag)
                .url(url)
                .cacheControl(createMaxStaleControl())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onError(e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            ProductDetailEntity productDetailEntity = new Gson().fromJson(response, ProductDetailEntity.class);
                            callback.onSuccess(productDetailEntity);
                        } catch (Exception e) {
                            callback.onError(e);
                        }
                    }
                });
    }

    /**
     * productType picks the list endpoint: 0 sorts by points and also sends the user's points
     * count, 1 sorts by sales, and 2 gives recommendations. The page number goes out as the p
     * parameter, so page 2 of type 1 ends in "?p=2". Other type values match no case.
     */
    public static void requestProductList(int productType, int page, Object tag, boolean noCache, final ResultCallback<List<ProductListItemEntity>> callback) {
        String url = "";
        switch (productType) {
            case 0:   //按积分
                // Reads the points count from User.getInstance() at call time, so the user's
                // points entity must be loaded before type 0 is requested.
                url = "http://139.224.71.49/CMPoints/index.php/Home/List/goodsPointsList?points=" +
                        User.getInstance().getPointsEntity().getPointsCount() + "&p=" + page;
                break;
            case 1:   //按销量
                url = "http://139.224.71.49/CMPoints/index.php/Home/List/goodsSalesList?p=" + page;
                break;
            case 2:   //推荐
                url = "http://139.224.71.49/CMPoints/index.php/Home/List/goodsRecommendList?p=" + page;
                break;
        }

        CacheControl cacheControl;
        // noCache uses the constant CacheControl.FORCE_NETWORK in place of the value built by createMaxStaleControl().
        if (noCache) {
            cacheControl = CacheControl.FORCE_NETWORK;
        } else {
            cacheControl = createMaxStaleControl();
        }

        HttpConfig
                .get()
                .tag(tag)
                .url(url)
                .cacheControl(cacheControl)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onError(e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // The anonymous TypeToken subclass carries the generic
                            // List<ProductListItemEntity> type to Gson, which expects a JSON array
                            // at the top level of the response.
                            List<ProductListItemEntity> productListItemEntities = new Gson().fromJson(response, new TypeToken<List<ProductListItemEntity>>() {
                            }.getType());
                            callback.onSuccess(productListItemEntities);
                        } catch (Exception e) {
                            callback.onError(e);
                        }
                    }
                });
    }

    /**
     * Sets no cache policy, unlike the other GET requests in this class.
     */
    public static void requestIndex(Object tag, final ResultCallback<IndexEntity> callback) {
        HttpConfig
                .get()
                .tag(tag)
                .url("http://139.224.71.49/CMPoints/index.php/Home/Lead/lead")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onError(e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            IndexEntity indexEntity = new Gson().fromJson(response, IndexEntity.class);
                            callback.onSuccess(indexEntity);
                        } catch (Exception e) {
                            callback.onError(e);
                        }
                    }
                });
    }

    /**
     * Cancels the calls started with this tag. Any exception from the cancel is caught and
     * dropped.
     */
    public static void cancelRequests(Object tag) {
        try {
            HttpConfig.getInstance().cancelTag(tag);
        } catch (Exception e) {

        }
    }

    /**
     * onSuccess receives the parsed entity; onError receives either the transport exception or the
     * parse exception. Because onSuccess is called inside the same try block, an exception it
     * throws is passed to onError as well.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onError(Exception e);
    }

    /**
     * noCache makes OkHttp check with the server instead of serving a stored response directly;
     * only requestSales uses this policy.
     */
    public static CacheControl createNoCacheControl() {
        return new CacheControl.Builder().noCache().build();
    }

    public static CacheControl createMaxStaleControl() {
        // Same builder as createNoCacheControl(), but with 5 and TimeUnit.DAYS passed to maxStale(). The cached
        // GET requests use it.
        return new CacheControl.Builder().maxStale(5, TimeUnit.DAYS).build();
    }
}
