/*
 * Talks to a VPN service backend over HTTP: it reads the account balance, creates and pays orders,
 * fetches the server list, downloads files into app storage and probes internet reachability. The
 * four backend calls share one pattern: a map of api_key, timestamp and the device value is signed
 * by buildAuthorization into the Authorization header and is also sent as query parameters, then
 * the request goes out asynchronously through the shared HttpClient. Responses are parsed with
 * org.json, and most outcomes are posted to the main thread through mainHandler, usually with -1
 * for unparseable bodies, -2 for transport failures and the HTTP status otherwise. Static state is
 * shared across calls: baseUrl, requestPath, VpnFileStore.rootDir and VpnSdkState's balance, token
 * and network flag.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gomo.http.Http;
import com.gomo.http.HttpCallback;
import com.gomo.http.HttpClient;
import com.gomo.http.HttpMethod;
import com.gomo.http.call.AsyncCall;
import com.gomo.http.request.Request;
import com.gomo.http.response.Response;
import com.gomo.vpnsdk.VpnSdkState;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so every call shares the handler, base URL and requestPath.
 */
public class VpnApi {

    /**
     * Read once at class initialisation; apiKey is both signed and sent as a query parameter,
     * while in this class apiSecret only reaches SignatureUtils.sign.
     */
    public static final String apiKey = AppCredentials.getApiKey();
    public static final String apiSecret = AppCredentials.getApiSecret();

    /**
     * Host for all backend calls; the static block reassigns it, and buildAuthorization receives
     * it together with each request path.
     */
    private static String baseUrl = "https://vpn.provider.example";
    /**
     * Probe endpoint for checkNetwork, which treats only a 204 reply as connectivity.
     */
    private static String probeUrl = "https://clients3.google.com/generate_204";
    /**
     * Prefix for payOrder; the order number is appended directly, so the trailing slash separates
     * them, e.g. "/v1/orders/" + "42" gives "/v1/orders/42".
     */
    private static String ordersPath = "/v1/orders/";
    /**
     * Holds the path of the latest payOrder call; each call reads it back into a local variable
     * immediately after writing it.
     */
    private static String requestPath = "";
    /**
     * Bound to the main looper so that Runnables posted through it run on the UI thread.
     */
    private static Handler mainHandler;

    static {
        // Picks the base URL by the SDK debug flag; mainHandler is created in the same block,
        // before any method can post to it.
        if (VpnSdkState.isDebug) {
            baseUrl = "https://vpn.provider.example";
        } else {
            baseUrl = "https://vpn.provider.example";
        }
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Builds the Authorization header value as appKey, a colon and a signature from
     * SignatureUtils.sign over the method, path, secret, the query string, the JSON body, appKey
     * and the fixed content type "application/json". Callers pass subId as appKey, so the header
     * reads subId:signature. The query string follows the map's iteration order, and the callers
     * here pass a HashMap, so that order is the HashMap's, not insertion order.
     */
    public static String buildAuthorization(String appKey, String baseUrl, String path,
                          Map<String, String> orderedParams, HttpMethod requestMethod, String appSecret, String jsonBody) {
        // With a null baseUrl or null map, the method returns baseUrl itself, which may be null,
        // instead of a key:signature string.
        if (null == baseUrl || null == orderedParams) {
            return baseUrl;
        }
        StringBuffer paramsStr = new StringBuffer();
        Uri.Builder uriBuilder = Uri.parse(baseUrl + (TextUtils.isEmpty(path) ? "" : path)).buildUpon();
        for (String key : orderedParams.keySet()) {
            uriBuilder.appendQueryParameter(key, orderedParams.get(key));
            // Each pair is appended with a leading ampersand and without URL encoding, e.g.
            // {api_key=k, device=d} in that iteration order gives "&api_key=k&device=d".
            paramsStr.append("&" + key + "=" + orderedParams.get(key));
        }
        // Removes only the first ampersand, the leading one, so the example becomes
        // "api_key=k&device=d"; an empty map leaves an empty string.
        String paramsStrTemp = paramsStr.toString().replaceFirst("&", "");
        // Only commas are percent-encoded, e.g. "ids=a,b" becomes "ids=a%2Cb"; every other
        // character is signed as it stands.
        paramsStrTemp = paramsStrTemp.replaceAll(",", "%2C");
        // String concatenation turns requestMethod into its toString form before signing; GET
        // callers pass an empty string as the body.
        return appKey + ":" + SignatureUtils.sign("" + requestMethod, path, appSecret, paramsStrTemp, jsonBody, appKey, "application/json");
    }

    /**
     * Requests the account at /v1/me, stores balance and connect token through VpnSdkState on
     * success, and reports the balance to balanceCallback on the main thread. balanceCallback may
     * be null: payOrder calls this with null to refresh the stored balance without a listener.
     */
    public static void fetchBalance(final Context context, String subId,
                         BalanceCallback balanceCallback) {
        // A single timestamp value is used for both the signed map and the query parameter, so the
        // signature covers exactly what is sent.
        long timeStamp = System.currentTimeMillis();
        String device = de.blinkt.openvpn.c.a(context);
        // sortParam must hold the same keys and values as the addParams calls below; a query
        // parameter added only there would leave it out of the signed string.
        Map<String, String> sortParam = new HashMap<>();
        sortParam.put("api_key", apiKey);
        sortParam.put("timestamp", String.valueOf(timeStamp));
        sortParam.put("device", device);
        String path = "/v1/me";
        // The path handed to the signer is the same "/v1/me" given to path(), so the signature
        // matches the request path.
        Request requestBalance = Http.get().url(baseUrl).path(path).addHeader("Content-Type", "application/json")
                .addHeader("Authorization", VpnApi.buildAuthorization(subId, baseUrl, path, sortParam, HttpMethod.GET, apiSecret, ""))
                .addParams("api_key", apiKey).addParams("timestamp", String.valueOf(timeStamp)).addParams("device", device).build();
        AsyncCall acBalance = new AsyncCall(requestBalance, new HttpCallback() {
            @Override
            public void onComplete(Response response) {
                // Only 200 counts as success; every other status goes to the error branch, which
                // tries to read message and error from the body.
                if (response.getCode() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getBody());
                        // optLong and optString fall back to 0 and an empty string when a field is
                        // missing, so a body without balance reports and stores 0 rather than
                        // failing.
                        final long balance = jsonObject.optLong("balance");
                        final String connect_token = jsonObject.optString("connect_token");
                        // Only the callback is posted to the main thread; the saves below run on
                        // whatever thread delivers onComplete.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != balanceCallback) {
                                    balanceCallback.onSuccess(balance);
                                }
                            }
                        });
                        // Persisting balance and connect_token here is what a null-callback call
                        // from payOrder relies on.
                        VpnSdkState.saveBalance(context, balance);
                        VpnSdkState.saveConnectToken(context, connect_token);
                        AppLogger.info("流量余额：" + balance);
                    } catch (Exception e) {
                        // Any failure in parsing or in the saves lands here and is reported as -1
                        // JSON_EXCEPTION, so a storage error looks like a parse error to the
                        // caller.
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != balanceCallback) {
                                    balanceCallback.onError(-1, "JSON_EXCEPTION", "JSON_EXCEPTION", e);
                                }
                            }
                        });
                    }


                } else {
                    try {
                        // Error bodies are read as JSON with message and error fields; the HTTP
                        // status becomes the callback code and message is wrapped in an Exception.
                        JSONObject jsonObject = new JSONObject(response.getBody());
                        final String message = jsonObject.optString("message");
                        final String error = jsonObject.optString("error");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != balanceCallback) {
                                    balanceCallback.onError(response.getCode(), error, message, new Exception(message));
                                }
                            }
                        });
                    } catch (Exception e) {
                        // If the error body is not JSON, the HTTP status is dropped and -1 is
                        // reported instead.
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != balanceCallback) {
                                    balanceCallback.onError(-1, "JSON_EXCEPTION", "JSON_EXCEPTION", e);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // Transport failures arrive here instead of onComplete and are reported as -2
                // NETWORK_ERROR.
                AppLogger.debug(String.valueOf(e));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != balanceCallback) {
                            balanceCallback.onError(-2, "NETWORK_ERROR", "NETWORK_ERROR", e);
                        }
                    }
                });
            }
        });
        // Returns at once; every result arrives later through the callback.
        HttpClient.getInstance().sendAsyncCall(acBalance);
    }

    /**
     * POSTs a JSON body of batch, sku_id and remark to /v1/orders and hands the created order,
     * mapped into OrderInfo, to orderCallback. The signed body and the sent content are the same
     * string, produced by one toString call.
     */
    public static void createOrder(final Context context, final String subId,
                         String batch, String skuId, String remark, final CreateOrderCallback orderCallback) {
        long timeStamp = System.currentTimeMillis();
        String device = de.blinkt.openvpn.c.a(context);
        Map<String, String> sortParam = new HashMap<>();
        sortParam.put("api_key", apiKey);
        sortParam.put("timestamp", String.valueOf(timeStamp));
        sortParam.put("device", device);
        String path = "/v1/orders";
        final JSONObject jsonObject = new JSONObject();
        // content stays null if building the JSON throws, and that null is then both signed and
        // sent.
        String content = null;
        try {
            jsonObject.put("batch", batch);
            jsonObject.put("sku_id", skuId);
            jsonObject.put("remark", remark);
            content = jsonObject.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Http.post carries the body through content(), and buildAuthorization receives the same
        // content string.
        Request requestOrder = Http.post().url(baseUrl).path(path).addHeader("Content-Type", "application/json")
                .addHeader("Authorization", VpnApi.buildAuthorization(subId, baseUrl, path, sortParam, HttpMethod.POST, apiSecret, content))
                .addParams("api_key", apiKey).addParams("timestamp", String.valueOf(timeStamp)).addParams("device", device).content(content).build();
        AsyncCall acOrder = new AsyncCall(requestOrder, new HttpCallback() {
            @Override
            public void onComplete(Response response) {
                if (response.getCode() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getBody());
                        // A missing id or state becomes an empty string in OrderInfo rather than
                        // an error.
                        String id = jsonObject.optString("id");
                        String state = jsonObject.optString("state");
                        long create_time = jsonObject.optLong("create_time");
                        long delta = jsonObject.optLong("delta");
                        long actual_delta = jsonObject.optLong("actual_delta");
                        // amount is read as a double, keeping fractional values; optDouble gives
                        // NaN when the field is missing.
                        double amount = jsonObject.optDouble("amount");
                        String currency = jsonObject.optString("currency");
                        // OrderInfo is final so the posted Runnable can capture it.
                        final OrderInfo orderInfo = new OrderInfo();
                        orderInfo.setId(id);
                        orderInfo.setState(state);
                        orderInfo.setCreateTime(create_time);
                        orderInfo.setDelta(delta);
                        orderInfo.setActualDelta(actual_delta);
                        orderInfo.setAmount(amount);
                        orderInfo.setCurrency(currency);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != orderCallback) {
                                    orderCallback.onSuccess(orderInfo);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Unlike the other branches, this parse error is delivered on the thread
                        // running onComplete, not posted through mainHandler.
                        if (null != orderCallback) {
                            orderCallback.onError(-1, "JSON_EXCEPTION", "JSON_EXCEPTION", e);
                        }
                    }
                    // The raw response is logged after either outcome of the 200 branch.
                    AppLogger.debug(String.valueOf(response));
                } else {
                    // Here the error body is parsed inside the posted Runnable, so parsing runs on
                    // the main thread; a non-JSON body is reported as -1.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response.getBody());
                                final String message = jsonObject.optString("message");
                                final String error = jsonObject.optString("error");
                                if (null != orderCallback) {
                                    orderCallback.onError(response.getCode(), error, message, new Exception(message));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                if (null != orderCallback) {
                                    orderCallback.onError(-1, "JSON_EXCEPTION", "JSON_EXCEPTION", e);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) {
                AppLogger.debug(String.valueOf(e));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != orderCallback) {
                            orderCallback.onError(-2, "NETWORK_ERROR", "NETWORK_ERROR", e);
                        }
                    }
                });
            }
        });
        HttpClient.getInstance().sendAsyncCall(acOrder);
    }

    /**
     * Pays order number by POSTing a payment_type value and payment_number to /v1/orders/ plus
     * number, then on success refreshes the stored balance and drops the local order record.
     * userName travels as payment_number; number only builds the path and the record key.
     */
    public static void payOrder(final Context context, final String subId,
                         final String number, final String userName,
                         final PaymentCallback paymentCallback) {

        long timeStamp = System.currentTimeMillis();
        String device = de.blinkt.openvpn.c.a(context);
        Map<String, String> sortParam = new HashMap<>();
        sortParam.put("api_key", apiKey);
        sortParam.put("timestamp", String.valueOf(timeStamp));
        sortParam.put("device", device);
        // Starts null and is set from requestPath once the order number is known.
        String path = null;
        JSONObject jsonObject = new JSONObject();
        String content = null;
        try {
            jsonObject.put("payment_type", de.blinkt.openvpn.a.OFFERWALL);
            jsonObject.put("payment_number", userName);
            content = jsonObject.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        requestPath = ordersPath + number;
        // The path is fixed before signing because buildAuthorization must see the exact request
        // path.
        path = requestPath;
        Request requestPayment = Http.post().url(baseUrl).path(path).addHeader("Content-Type", "application/json")
                .addHeader("Authorization", VpnApi.buildAuthorization(subId, baseUrl, path, sortParam, HttpMethod.POST, apiSecret, content))
                .addParams("api_key", apiKey).addParams("timestamp", String.valueOf(timeStamp)).addParams("device", device).content(content).build();
        AsyncCall acPayment = new AsyncCall(requestPayment, new HttpCallback() {
            @Override
            public void onComplete(Response response) {
                // The response is logged before branching, so every status is recorded.
                AppLogger.debug(String.valueOf(response));
                if (response.getCode() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getBody());
                        String id = jsonObject.optString("id");
                        String state = jsonObject.optString("state");
                        long create_time = jsonObject.optLong("create_time");
                        long complete_time = jsonObject.optLong("complete_time");
                        long delta = jsonObject.optLong("delta");
                        long actual_delta = jsonObject.optLong("actual_delta");
                        // amount is read as a long here, unlike createOrder which reads a double,
                        // so a value such as 1.5 becomes 1.
                        long amount = jsonObject.optLong("amount");
                        String currency = jsonObject.optString("currency");
                        final PaymentOrder paymentOrder = new PaymentOrder();
                        paymentOrder.setId(id);
                        paymentOrder.setState(state);
                        paymentOrder.setCreateTime(create_time);
                        paymentOrder.setCompleteTime(complete_time);
                        paymentOrder.setDelta(delta);
                        paymentOrder.setActualDelta(actual_delta);
                        paymentOrder.setAmount(amount);
                        paymentOrder.setCurrency(currency);
                        // Success is reported first, then fetchBalance runs with a null callback,
                        // so the new balance is only saved through VpnSdkState, not reported.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != paymentCallback) {
                                    paymentCallback.onSuccess(paymentOrder);
                                }
                                //购买成功后刷新余额
                                VpnApi.fetchBalance(context, subId, null);

                            }
                        });
                    } catch (JSONException e) {
                        // Only JSONException is caught here; after a JSON failure control still
                        // falls through to remove the order record.
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != paymentCallback) {
                                    paymentCallback.onError(-1, "JSON_EXCEPTION", "JSON_EXCEPTION", e);
                                }
                            }
                        });
                    }
                    // Removed after a 200 reply whether or not its body parsed.
                    OrderRecordStore.getInstance(context).remove(number);
                } else if (response.getCode() >= 500) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getBody());
                        final String message = jsonObject.optString("message");
                        final String error = jsonObject.optString("error");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != paymentCallback) {
                                    paymentCallback.onError(response.getCode(), error, message, new Exception(message));
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != paymentCallback) {
                                    // A non-JSON 5xx body still reports the HTTP status, not -1,
                                    // unlike the other methods.
                                    paymentCallback.onError(response.getCode(), "JSON_EXCEPTION", "JSON_EXCEPTION", e);
                                }
                            }
                        });
                    }

                } else {

                    try {
                        JSONObject jsonObject = new JSONObject(response.getBody());
                        final String message = jsonObject.optString("message");
                        final String error = jsonObject.optString("error");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != paymentCallback) {
                                    paymentCallback.onError(response.getCode(), error, message, new Exception(message));
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != paymentCallback) {
                                    paymentCallback.onError(response.getCode(), "JSON_EXCEPTION", "JSON_EXCEPTION", e);
                                }
                            }
                        });
                    }
                    // Other non-200, non-5xx replies also remove the record, so only 5xx replies
                    // and transport errors leave it stored.
                    OrderRecordStore.getInstance(context).remove(number);
                }

            }

            @Override
            public void onError(Exception e) {
                AppLogger.debug(String.valueOf(e));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != paymentCallback) {
                            // Transport failures leave the order record untouched and report -2.
                            paymentCallback.onError(-2, "NETWORK_ERROR", "NETWORK_ERROR", e);
                        }
                    }
                });
            }
        });
        HttpClient.getInstance().sendAsyncCall(acPayment);

    }

    /**
     * GETs /v1/vpns with the recommend flag, caches a reduced copy through saveVpnList, and
     * returns a list of VpnCountry objects, each carrying its LineServer entries. recommend is
     * part of both the signed map and the query, written as "true" or "false".
     */
    public static void fetchVpnList(final Context context, String subId,
                         boolean recommend, VpnListCallback vpnListCallback) {
        long timeStamp = System.currentTimeMillis();
        String device = de.blinkt.openvpn.c.a(context);
        Map<String, String> sortParam = new HashMap<>();
        sortParam.put("api_key", apiKey);
        sortParam.put("timestamp", String.valueOf(timeStamp));
        sortParam.put("device", device);
        sortParam.put("recommend", String.valueOf(recommend));
        String path = "/v1/vpns";
        // Same signing pattern as fetchBalance, with recommend added as a fourth parameter in both
        // the map and the query.
        Request requestVpnList = Http.get().url(baseUrl).path(path).addHeader("Content-Type", "application/json")
                .addHeader("Authorization", VpnApi.buildAuthorization(subId, baseUrl, path, sortParam, HttpMethod.GET, apiSecret, ""))
                .addParams("api_key", apiKey).addParams("timestamp", String.valueOf(timeStamp)).addParams("device", device).addParams("recommend", String.valueOf(recommend)).build();
        final AsyncCall asyncCallVpnList = new AsyncCall(requestVpnList, new HttpCallback() {
            @Override
            public void onComplete(Response response) {
                if (response.getCode() == 200) {
                    final List<VpnCountry> vpnCountryList = new ArrayList<>();
                    try {
                        // The cache is written before parsing, so it is updated even if building
                        // the VpnCountry list fails later; saveVpnList handles its own errors.
                        VpnApi.saveVpnList(context, response.getBody());
                        // The body must be a top-level JSON array of country objects, otherwise
                        // this throws and the callback gets -1.
                        JSONArray vpnCountryArray = new JSONArray(response.getBody());
                        for (int i = 0; i < vpnCountryArray.length(); i++) {
                            JSONObject vpnCountryJson = vpnCountryArray.optJSONObject(i);
                            String country_id = vpnCountryJson.optString("id");
                            String country_name = vpnCountryJson.optString("name");
                            String country_country = vpnCountryJson.optString("country");
                            String country_dns = vpnCountryJson.optString("dns");
                            // servers is read as a string and parsed again; optString turns a
                            // nested array into its JSON text, and a missing servers field yields
                            // "", which makes new JSONArray throw and fails the whole list with
                            // -1.
                            String vpnLineServers = vpnCountryJson.optString("servers");
                            JSONArray vpnLineServersArray = new JSONArray(vpnLineServers);
                            VpnCountry vpnCountry = new VpnCountry();
                            vpnCountry.setId(country_id);
                            vpnCountry.setName(country_name);
                            vpnCountry.setCountry(country_country);
                            vpnCountry.setDns(country_dns);
                            List<VpnCountry.LineServer> lineServerList = new ArrayList<>();
                            for (int j = 0; j < vpnLineServersArray.length(); j++) {
                                JSONObject vpnLineServerJson = vpnLineServersArray.optJSONObject(j);
                                String lineId = vpnLineServerJson.optString("id");
                                String lineName = vpnLineServerJson.optString("name");
                                String lineIp = vpnLineServerJson.optString("ip");
                                String linePort = vpnLineServerJson.optString("port");
                                String lineUrl = vpnLineServerJson.optString("url");
                                // update_time is numeric; a missing value becomes 0.
                                long lineUpdateTime = vpnLineServerJson.optLong("update_time");
                                String lineDns = vpnLineServerJson.optString("dns");
                                VpnCountry.LineServer lineServer = new VpnCountry.LineServer();
                                lineServer.setId(lineId);
                                lineServer.setName(lineName);
                                lineServer.setIp(lineIp);
                                lineServer.setPort(linePort);
                                lineServer.setUrl(lineUrl);
                                lineServer.setUpdateTime(lineUpdateTime);
                                lineServer.setDns(lineDns);
                                lineServerList.add(lineServer);
                            }
                            vpnCountry.setServers(lineServerList);
                            vpnCountryList.add(vpnCountry);
                        }

                        // The list is delivered only after every country has parsed, so there is
                        // no partial result.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != vpnListCallback) {
                                    vpnListCallback.onSuccess(vpnCountryList);
                                }
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != vpnListCallback) {
                                    vpnListCallback.onError(-1, "JSON_EXCEPTION", "JSON_EXCEPTION", e);
                                }
                            }
                        });

                    }
                } else {
                    // As in createOrder, the error body is parsed on the main thread inside the
                    // posted Runnable.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response.getBody());
                                final String message = jsonObject.optString("message");
                                final String error = jsonObject.optString("error");
                                if (null != vpnListCallback) {
                                    vpnListCallback.onError(response.getCode(), error, message, new Exception(message));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (null != vpnListCallback) {
                                    vpnListCallback.onError(-1, "JSON_EXCEPTION", "JSON_EXCEPTION", e);
                                }

                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) {
                AppLogger.debug(String.valueOf(e));
                // Network failures are reported as -2 on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != vpnListCallback) {
                            vpnListCallback.onError(-2, "NETWORK_ERROR", "NETWORK_ERROR", e);
                        }
                    }
                });
            }
        });
        HttpClient.getInstance().sendAsyncCall(asyncCallVpnList);
    }

    /**
     * Writes a reduced copy of the server list to VpnFileStore: each country keeps id, name,
     * country and icon, and each server keeps only id, name and ip, renamed lineId, lineName and
     * lineIp, with lineLossPercent and lineAvgTime added. Port, url, dns and update_time are not
     * kept, and icon is read only here, not in fetchVpnList.
     */
    private static void saveVpnList(Context context, String vpnStr) {
        try {
            // vpnStr is the raw /v1/vpns body, parsed here separately from fetchVpnList's own
            // parse.
            JSONArray oldJsonArray = new JSONArray(vpnStr);
            JSONArray newJsonArray = new JSONArray();
            for (int h = 0; h < oldJsonArray.length(); h++) {
                JSONObject oldJsonArrayJSONObject = oldJsonArray.optJSONObject(h);
                String country_id = oldJsonArrayJSONObject.optString("id");
                String country_name = oldJsonArrayJSONObject.optString("name");
                String country_country = oldJsonArrayJSONObject.optString("country");
                String icon = oldJsonArrayJSONObject.optString("icon");
                String vpnLineServers = oldJsonArrayJSONObject.optString("servers");
                // As in fetchVpnList, a missing servers field makes this throw, and the whole
                // cache write is skipped.
                JSONArray vpnLineServersArray = new JSONArray(vpnLineServers);
                JSONObject newJsonArrayJSONObject = new JSONObject();
                newJsonArrayJSONObject.put("id", country_id);
                newJsonArrayJSONObject.put("name", country_name);
                newJsonArrayJSONObject.put("country", country_country);
                newJsonArrayJSONObject.put("icon", icon);
                JSONArray lineServers = new JSONArray();
                for (int i = 0; i < vpnLineServersArray.length(); i++) {
                    JSONObject vpnLineServersJSONObject = vpnLineServersArray.optJSONObject(i);
                    JSONObject lineServerJsonObject = new JSONObject();
                    String lineId = vpnLineServersJSONObject.optString("id");
                    String lineName = vpnLineServersJSONObject.optString("name");
                    String lineIp = vpnLineServersJSONObject.optString("ip");

                    lineServerJsonObject.put("lineId", lineId);
                    lineServerJsonObject.put("lineName", lineName);
                    lineServerJsonObject.put("lineIp", lineIp);
                    // Both metrics are written as -1 in every saved entry.
                    lineServerJsonObject.put("lineLossPercent", -1);
                    lineServerJsonObject.put("lineAvgTime", -1);
                    lineServers.put(lineServerJsonObject);
                }
                newJsonArrayJSONObject.put("lineServers", lineServers);
                newJsonArray.put(newJsonArrayJSONObject);
            }
            AppLogger.info("保存vpn字符串：" + newJsonArray.toString());
            // Only the reduced array is saved, not the original body.
            VpnFileStore.saveVpnConfig(context, newJsonArray.toString());
        } catch (Exception e) {
            // Any parse or write failure is only printed, so fetchVpnList goes on with its own
            // parsing.
            e.printStackTrace();

        }
    }

    /**
     * Downloads downloadUrl into rootDir/subFolder/fileName on TaskExecutor's executor unless the
     * local copy exists, is non-empty and is tagged in prefs with the same vpnFileTime. When no
     * download is needed, downloadCallback is not called at all. Callbacks run on the executor
     * thread, not through mainHandler.
     */
    public static void downloadVpnFile(final Context context, final String subFolder, final String downloadUrl, final String fileName, final long vpnFileTime,
                         final DownloadCallback downloadCallback) {

        try {
            /*判断是否有外部SD卡*/
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // getExternalFilesDir can return null even when storage is reported mounted, hence
                // the fallback to the internal files dir; rootDir is a static field reassigned on
                // each call.
                if (context.getExternalFilesDir("vpn") != null) {
                    VpnFileStore.rootDir = context.getExternalFilesDir("vpn").getAbsolutePath();
                } else {
                    VpnFileStore.rootDir = context.getFilesDir() + File.separator + "vpn";
                }
            } else {
                VpnFileStore.rootDir = context.getFilesDir() + File.separator + "vpn";
            }
        } catch (Exception e) {
            // An exception while choosing the root ends the call without notifying
            // downloadCallback.
            AppLogger.error("创建文件异常");
            return;

        }

        PrefsHelper prefs = PrefsHelper.getInstance(context);
        // The stored time defaults to 0L, so a first call with a nonzero vpnFileTime downloads;
        // the key is "VpnFileTime" plus fileName, e.g. "VpnFileTimeus.ovpn".
        final long nowVpnFileTime = prefs.getLong("VpnFileTime" + fileName, 0L);
        // Built from the rootDir just set, e.g. rootDir + "/configs/us.ovpn".
        final File file = new File(VpnFileStore.rootDir + "/" + subFolder + "/" + fileName);
        // Downloads if the file is missing, empty, or its recorded time differs from vpnFileTime
        // in either direction, e.g. stored 100 and passed 90 still downloads.
        if (!file.exists() || file.length() == 0 || vpnFileTime != nowVpnFileTime) {
            TaskExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL u = new URL(downloadUrl);
                        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                        conn.setRequestMethod("GET");
                        // Ten-second connect timeout.
                        conn.setConnectTimeout(10 * 1000);
                        // Only 200 counts as success; any other status is reported with that code,
                        // HTTP_ERROR and the server's reason phrase.
                        if (conn.getResponseCode() == 200) {
                            InputStream is = conn.getInputStream();
                            // The response stream goes to VpnFileStore.saveFile with the same
                            // subFolder and fileName used for the existence check.
                            VpnFileStore.saveFile(context, is, subFolder, fileName);
                            if (null != downloadCallback) {
                                downloadCallback.onSuccess();
                            }
                            // The time is stored only after saveFile returns and onSuccess runs,
                            // so a failed save leaves the old time and the next call downloads
                            // again.
                            prefs.putLong("VpnFileTime" + fileName, vpnFileTime);
                        } else if (null != downloadCallback) {
                            downloadCallback.onError(conn.getResponseCode(), "HTTP_ERROR", conn.getResponseMessage(), new Exception(conn.getResponseMessage()));
                        }
                    } catch (Exception e) {
                        // URL, connection and save failures all land here and are reported as -2
                        // NETWORK_ERROR.
                        e.printStackTrace();
                        AppLogger.error("下载vpn文件异常:" + e);
                        if (null != downloadCallback) {
                            downloadCallback.onError(-2, "NETWORK_ERROR", "NETWORK_ERROR", e);
                        }
                    }

                }
            });
        }

    }

    /**
     * Probes probeUrl with a connecttime setting of 8000 and records the outcome only in
     * VpnSdkState.networkAvailable; nothing is returned or called back, so readers check the flag
     * after the request completes.
     */
    public static void checkNetwork(final Context context) {
        Request probeRequest = Http.get().url(probeUrl).connecttime(8000).build();
        AsyncCall probeCall = new AsyncCall(probeRequest, new HttpCallback() {
            @Override
            public void onComplete(Response response) {
                // Only 204 sets the flag true; any other code, including 200, sets it false.
                if (response.getCode() == 204) {
                    VpnSdkState.networkAvailable = true;
                } else {
                    VpnSdkState.networkAvailable = false;
                }
                AppLogger.debug("状态码：" + response.getCode());
            }

            @Override
            public void onError(Exception e) {
                // A transport failure also counts as offline.
                VpnSdkState.networkAvailable = false;
            }
        });
        // networkAvailable keeps its previous value until this probe completes.
        HttpClient.getInstance().sendAsyncCall(probeCall);

    }

}
