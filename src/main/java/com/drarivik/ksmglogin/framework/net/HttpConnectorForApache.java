/*
 * Sends one HTTP GET or POST per call through a newly built Apache HttpClient and turns the
 * outcome into a Response holding a ResponseCode, text and optional bytes. sendHttpRequest fills
 * connection params from HttpManager timeouts and builds a client on a single-connection manager
 * whose https scheme goes through a delegating layered socket factory. It then picks proxy
 * settings from the network state: Wi-Fi clears them, otherwise the preferred APN row (below API
 * 17) or the active network's extra info decides. Headers follow the request's content-type and
 * method codes, and POST bodies are written in chunks by ChunkByteArrayEntity, which reports
 * upload progress to HttpManager. Response bodies are read in chunks with download progress,
 * gunzipped when the entity says gzip, and rejected when they start like HTML or XML; exceptions
 * map to ResponseCode values and the connection manager is shut down at the end of every call that
 * reaches the request phase.
 */
package com.drarivik.ksmglogin.framework.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.drarivik.ksmglogin.broadcast.ConnectionChangedReceiver;
import com.drarivik.ksmglogin.common.log.KSLog;
import com.drarivik.ksmglogin.framework.compression.CompressMgr;
import com.drarivik.ksmglogin.framework.net.Response.ResponseCode;
import com.drarivik.ksmglogin.manager.KSGameSdkManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpConnectorForApache
{
    /**
     * APN names matched case-insensitively against NetworkInfo.getExtraInfo() in setHttpProxy on
     * API 17 and later; the first three select one fixed proxy host and CTWAP selects another.
     */
    private static final String CMWAP = "cmwap";
    private static final String THREEGWap = "3gwap";
    private static final String UNIWAP = "uniwap";
    private static final String CTWAP = "ctwap";
    /**
     * Preferred APN row queried by getContentValue, used only on devices below API 17
     * (JELLY_BEAN_MR1).
     */
    private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    
    private static final String TAG = "HttpConnectorForApache";
    /**
     * Milliseconds the client waits to obtain a connection from the connection manager (30000 = 30
     * s); connect and read timeouts come from HttpManager instead.
     */
    private static final int ConntectTimeOut = 30000;
    
    /**
     * Must run before createClientConnectionManager and the DefaultHttpClient constructor in
     * sendHttpRequest, because both read these params when they are built.
     */
    private static void setHttpConnectionParams(HttpParams params,
            HttpManager httpManager)
    {
        // One connection per client matches SingleClientConnManager, which holds a single
        // connection, and the one-request-per-client use in sendHttpRequest.
        final int MAX_TOTAL_CONNECTIONS = 1;
        ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
        ConnManagerParams.setTimeout(params, ConntectTimeOut);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // With expect-continue off, POST bodies are sent right after the headers instead of
        // waiting for an interim 100 Continue reply.
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpConnectionParams.setStaleCheckingEnabled(params, true);
        // Per-call timeouts from HttpManager; an expired read timeout surfaces as
        // SocketTimeoutException and an expired connect timeout as ConnectTimeoutException, both
        // mapped to Timeout in sendHttpRequest.
        HttpConnectionParams.setConnectionTimeout(params,
                httpManager.getConnectTimeoutTime());
        HttpConnectionParams.setSoTimeout(params,
                httpManager.getReadDataTimeoutTime());
        // Defines the size of the internal buffer used to buffer content
        HttpConnectionParams.setSocketBufferSize(params, 4096);
    }
    
    /**
     * Copies the first row of the preferred APN table into a ContentValues, each column stored as
     * a string under its column name. A null cursor or an empty table yields an empty
     * ContentValues, not null. Exceptions from the query are not caught and reach the caller,
     * while the finally block still closes any cursor. The method is static synchronized, so
     * concurrent callers take turns on the class lock.
     */
    private static synchronized ContentValues getContentValue()
    {
        Cursor c = null;
        boolean flag = false;
        ContentValues values = new ContentValues();
        try
        {
            c = KSGameSdkManager.getInstance().getInitContext()
                    .getContentResolver()
                    .query(PREFERRED_APN_URI, null, null, null, null);
            if (c != null)
            {
                int colCount = c.getColumnCount();
                flag = c.moveToFirst();
                if (flag)
                {
                    // Column names become keys, so the later lookups of "proxy", "port", "user"
                    // and "password" depend on the provider's column names.
                    for (int j = 0; j < colCount; j++)
                    {
                        values.put(c.getColumnName(j), c.getString(j));
                    }
                    // Returning here still runs the finally block, so the cursor is closed on this
                    // path too.
                    return values;
                }
            }
        } finally
        {
            // Closes only a cursor that was opened and is still open.
            if (!(c == null || c.isClosed()))
            {
                c.close();
                c = null;
            }
        }
        return values;
    }
    
    /**
     * With isSet false, it clears the JVM proxy properties, the client's credentials and
     * DEFAULT_PROXY. With isSet true below API 17, a non-blank APN proxy sets credentials scoped
     * to that host and port and routes through it, and a blank one clears everything. On API 17
     * and later, the active network's extra info picks a fixed proxy or none. The casts to
     * AbstractHttpClient mean callers must pass such a client on the branches that touch
     * credentials; DefaultHttpClient qualifies.
     */
    private static void setHttpProxy(boolean isSet, HttpClient httpConnection)
    {
        if (isSet)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                ContentValues values = getContentValue();
                String proxyHost = null;
                if (values != null && values.get("proxy") != null)
                {
                    proxyHost = (String) values.get("proxy");
                }
                // A blank or whitespace-only proxy column counts as no proxy; for example "  "
                // trims to "" and takes the clearing branch.
                if (proxyHost != null && !"".equals(proxyHost.trim()))
                {
                    // Missing user or password columns become empty strings, so credentials are
                    // still registered with empty values.
                    String username = values.get("user") == null ? ""
                            : (String) values.get("user");
                    String password = values.get("password") == null ? ""
                            : (String) values.get("password");
                    // getAsInteger returns null when the port column is absent or not convertible
                    // to an integer, for example an empty string, and the port then defaults to
                    // 80.
                    Integer port = values.getAsInteger("port");
                    if (port == null)
                    {
                        port = 80;
                    }
                    ((AbstractHttpClient) httpConnection)
                            .getCredentialsProvider()
                            .setCredentials(
                                    new AuthScope(proxyHost, port),
                                    new UsernamePasswordCredentials(username,
                                            password));
                    // DEFAULT_PROXY makes every request of this client route through this host and
                    // port.
                    HttpHost proxy = new HttpHost(proxyHost, port);
                    httpConnection.getParams().setParameter(
                            ConnRoutePNames.DEFAULT_PROXY, proxy);
                }
                else
                {
                    // clearProxy edits JVM-wide system properties, so the change reaches any other
                    // code in the process that reads them.
                    clearProxy();
                    ((AbstractHttpClient) httpConnection)
                            .getCredentialsProvider().clear();
                    httpConnection.getParams().removeParameter(
                            ConnRoutePNames.DEFAULT_PROXY);
                }
            }
            else
            {
                // On API 17 and later the APN table is not read; only the active network's extra
                // info string is compared.
                ConnectivityManager manager = (ConnectivityManager)KSGameSdkManager.getInstance().getInitContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();
                HttpHost proxy = null;
                // No active network means no proxy is set.
                if(activeNetInfo != null)
                {
                    String proxyHost = activeNetInfo.getExtraInfo();
                    
                    if(proxyHost != null)
                    {
                        // The comparison ignores case, so an extra info of "CMWAP" also selects
                        // this proxy.
                        if (proxyHost.equalsIgnoreCase(CMWAP)
                                || proxyHost.equalsIgnoreCase(THREEGWap)
                                || proxyHost.equalsIgnoreCase(UNIWAP))
                        {
                            // Fixed proxy on port 80; no credentials are set or cleared on this
                            // branch, and the client from sendHttpRequest starts with none.
                            proxy = new HttpHost("10.0.0.172", 80);
                            httpConnection.getParams().setParameter(
                                    ConnRoutePNames.DEFAULT_PROXY, proxy);
                        }
                        else if (proxyHost.equalsIgnoreCase(CTWAP))
                        {
                            proxy = new HttpHost("10.0.0.200", 80);
                            httpConnection.getParams().setParameter(
                                    ConnRoutePNames.DEFAULT_PROXY, proxy);
                        }
                        else
                        {
                            // Any other extra info string means no proxy.
                            clearProxy();
                            httpConnection.getParams().removeParameter(
                                    ConnRoutePNames.DEFAULT_PROXY);
                        }
                    }
                    else
                    {
                        clearProxy();
                        httpConnection.getParams().removeParameter(
                                ConnRoutePNames.DEFAULT_PROXY);
                    }
                    
                }
                else
                {
                    clearProxy();
                    httpConnection.getParams().removeParameter(
                            ConnRoutePNames.DEFAULT_PROXY);
                }
            }
        }
        else
        {
            clearProxy();
            ((AbstractHttpClient) httpConnection).getCredentialsProvider()
                    .clear();
            httpConnection.getParams().removeParameter(
                    ConnRoutePNames.DEFAULT_PROXY);
        }
    }
    
    /**
     * Adds headers by the pair (content type, method), where method 0 is GET and 1 is POST, as
     * dispatched in sendHttpRequest. Type 0 with GET gives gzip plus text/xml, type 0 with POST
     * gives form-urlencoded only, type 1 with GET gives gzip plus JSON, type 1 with POST gives
     * gzip plus octet-stream, and type 2 gives octet-stream for any method. Other pairs add
     * nothing. setHttpPostBody may later replace Content-Type with setHeader.
     */
    private static void setHttpHead(Request request, HttpRequestBase httpRequest)
    {
        if (request.getContentType() == 0
                && request.getRequestMethod() == 0)
        {
            httpRequest.addHeader("Accept-Encoding", "gzip");
            httpRequest.addHeader("Content-Type", "text/xml;");
        }
        else if (request.getContentType() == 0
                && request.getRequestMethod() == 1)
        {
            httpRequest.addHeader("Content-Type",
                    "application/x-www-form-urlencoded");
        }
        else if (request.getContentType() == 1
                && request.getRequestMethod() == 0)
        {
            httpRequest.addHeader("Accept-Encoding", "gzip");
            httpRequest.addHeader("Content-Type", "application/json;");
        }
        else if (request.getContentType() == 1
                && request.getRequestMethod() == 1)
        {
            httpRequest.addHeader("Accept-Encoding", "gzip");
            httpRequest.addHeader("Content-Type", "application/octet-stream");
        }
        else if (request.getContentType() == 2)
        {
            httpRequest.addHeader("Content-Type", "application/octet-stream");
        }
        {
            // Runs for every pair, including when no branch above matched; addHeader appends, so a
            // caller property whose name matches a header set above yields two headers of that
            // name.
            if(request.getRequestProperties() != null)
            {
                for (NameValuePair nameValuePair : request.getRequestProperties())
                {
                    httpRequest.addHeader(nameValuePair.getName(),
                            nameValuePair.getValue());
                }
                return;
            }
        }
    }
    
    private static void saveHttpCache(Request request,
            byte[] responseData, HttpResponse httpResponse, boolean isNeedUnCompress)
    {
        if (responseData == null || request == null || httpResponse == null)
        {
            return;
        }
        if (request.getIsUseCache())
        {
            Header[] headers = httpResponse.getHeaders("ETag");
            if (headers == null || headers.length <= 0)
            {
                return;
            }
            String etag = "";
            for (Header header : headers)
            {
                if (header != null)
                {
                    etag = header.getValue();
                    break;
                }
            }
            if (etag.length() <= 0)
            {
                return;
            }
            String last_Modified = "";
            headers = httpResponse.getHeaders("Last-Modified");
            if (headers == null || headers.length <= 0)
            {
                return;
            }
            else
            {
                for (Header header : headers)
                {
                    if (header != null)
                    {
                        last_Modified = header.getValue();
                        break;
                    }
                }
            }
            if (last_Modified == null)
            {
                return;
            }
        }
        else
        {
            return;
        }
    }
    
    /**
     * Encodes the text as UTF-8 and compresses it with CompressMgr. A non-null result is sent as
     * the body under the Content-Type already set by setHttpHead. On null it falls back to a form
     * body "params=<url-encoded text>" and overwrites Content-Type; for example the text a b
     * becomes params=a+b.
     */
    private static void setHttpPostBody(String postData, HttpPost httpPost,
            Request request, HttpManager httpManager)
            throws UnsupportedEncodingException
    {
        byte[] data = postData.getBytes("utf-8");
        data = CompressMgr.CompressStream(data, 0, data.length);
        if (data != null)
        {
            httpPost.setEntity(new ChunkByteArrayEntity(data, request,
                    httpManager));
            
        }
        else
        {
            httpPost.setHeader("Content-Type",
                    "application/x-www-form-urlencoded");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("params", postData));
            String encodingText = URLEncodedUtils.format(params, "utf-8");
            data = encodingText.getBytes("utf-8");
            httpPost.setEntity(new ChunkByteArrayEntity(data, request,
                    httpManager));
        }
    }
    
    /**
     * String.getBytes() without a charset encodes with the platform default charset, unlike the
     * explicit UTF-8 used for content type 1; the body is sent uncompressed.
     */
    private static void setHttpPostBodyForXml(String postData,
            HttpPost httpPost, Request request, HttpManager httpManager)
            throws UnsupportedEncodingException
    {
        httpPost.setEntity(new ChunkByteArrayEntity(postData.getBytes(),
                request, httpManager));
    }
    
    // 不用设置代理服务器的情况下，要将设置的代理清除
    private static void clearProxy()
    {
        // These are JVM-wide properties, so removing them affects every connection in the process
        // that reads them, not only this client.
        Properties prop = System.getProperties();
        prop.remove("proxySet");
        prop.remove("http.proxyHost");
        prop.remove("http.proxyPort");
    }
    
    /**
     * Reads the network state through the context held by KSGameSdkManager; the client passed in
     * must be an AbstractHttpClient on the branches of setHttpProxy that cast it.
     */
    public static void setHttpProxy(HttpClient httpConnection)
    {
        final int state = ConnectionChangedReceiver.getNetworkState(KSGameSdkManager.getInstance().getInitContext());
        // Only WiFi turns proxying off. Every other state goes through proxy detection.
        if (ConnectionChangedReceiver.NETWORK_TYPE_WIFI == state)
        {
            setHttpProxy(false, httpConnection);
        }
        else
        {
            setHttpProxy(true, httpConnection);
        }
    }
    
    /**
     * Never throws a checked exception: every failure in the request phase becomes a ResponseCode
     * on the returned Response. The setup before the try (building the client and applying the
     * proxy) is not covered by these handlers. A success leaves Succeed with the text in data, and
     * a non-200 status leaves Failed with the status number as text.
     */
    public static Response sendHttpRequest(Request request,
            HttpManager httpManager)
    {
        Response response = new Response();
        // A null request or an empty URL returns ParamError before any client is built.
        if (request == null || TextUtils.isEmpty(request.getUrl()))
        {
            response.setResponseCode(ResponseCode.ParamError);
            return response;
        }
        
        // A fresh params object and client on every call; the manager is shut down at the end, so
        // connections are never reused across calls.
        HttpParams params = new BasicHttpParams();
        setHttpConnectionParams(params, httpManager);
        HttpClient httpConnection = new DefaultHttpClient(
                createClientConnectionManager(params), params);
        setHttpProxy(httpConnection);
        
        HttpResponse httpResponse = null;
        HttpGet httpGet = null;
        HttpPost httpPost = null;
        boolean bSuccess = true;
        long timeStart = System.currentTimeMillis();
        KSLog.debug(TAG, "url is_____start:" + request.getUrl());
        
        // 0 means GET and 1 means POST; any other value sends nothing, and this method sets no
        // response code for it.
        int method = request.getRequestMethod();
        
        try
        {
            if (method == 0)
            {
                httpGet = new HttpGet(request.getUrl());
                setHttpHead(request, (HttpRequestBase)httpGet); // 设置head
                httpResponse = httpConnection.execute(httpGet);
                // A null response is treated as an I/O failure and ends in the IOException handler
                // as NetworkError.
                if (httpResponse == null) throw new IOException();
            }
            else if (method == 1)
            {
                httpPost = new HttpPost(request.getUrl());
                setHttpHead(request, httpPost);
                // A body is attached only for content types 1 (compressed) and 0 (raw text); a
                // type 2 POST is sent without an entity.
                if (request.getBody() != null) // 设置post参数
                {
                    if (request.getContentType() == 1)
                    {
                        setHttpPostBody(request.getBody(), httpPost, request,
                                httpManager);
                    }
                    if (request.getContentType() == 0)
                    {
                        setHttpPostBodyForXml(request.getBody(), httpPost, request,
                                httpManager);
                    }
                }
                httpResponse = httpConnection.execute(httpPost);
                if (httpResponse == null) throw new IOException();
            }
            else
            {
                bSuccess = false;
            }
            
            if (bSuccess)
            {
                // initResponseCode maps the status, but only 200 reads the body; for other
                // statuses the mapped code is overwritten with Failed and data holds the number,
                // so a 404 gives Failed with data "404".
                int responseCode = initResponseCode(response, httpResponse);
                if (200 == responseCode)
                    // 处理请求数据
                    setResponseData(request, response, httpResponse, httpManager);
                else
                {
                    KSLog.error(TAG, "http response code:" + responseCode);
                    response.setResponseCode(ResponseCode.Failed);
                    response.setData(Integer.toString(responseCode));
                    bSuccess = false;
                }
            }
            
            KSLog.info(TAG, "url is_____end:" + request.getUrl());
            
        }
        catch (ClientProtocolException e)
        {
            // Handlers go subclass first because Java rejects catching a subclass after its
            // superclass: ConnectException before SocketException, ConnectionPoolTimeoutException
            // before ConnectTimeoutException, and all of these before IOException. A protocol
            // violation maps to ParamError.
            bSuccess = false;
            KSLog.error(TAG,
                    "error is___0:" + e.getMessage() + ", url is:"
                            + request.getUrl());
            response.setResponseCode(ResponseCode.ParamError);
        }
        catch (SocketTimeoutException e)
        {
            
            // The read stalled longer than HttpManager's read timeout.
            bSuccess = false;
            KSLog.error(TAG,
                    "error is____1:" + e.getMessage() + ", url is:"
                            + request.getUrl());
            response.setResponseCode(ResponseCode.Timeout);
        }
        catch (ConnectException e)
        {
            // Connection refused or unreachable; ConnectException is a SocketException subclass,
            // so it must come first.
            bSuccess = false;
            KSLog.error(TAG,
                    "error is____2:" + e.getMessage() + ", url is:"
                            + request.getUrl());
            response.setResponseCode(ResponseCode.NetworkError);
        }
        catch (SocketException se)
        {
            bSuccess = false;
            KSLog.error(TAG,
                    "error is____3:" + se.getMessage() + ", url is:"
                            + request.getUrl());
            response.setResponseCode(ResponseCode.NetworkError);
        }
        catch (MalformedURLException e)
        {
            bSuccess = false;
            KSLog.error(TAG,
                    "error is____4:" + e.getMessage() + ", url is:"
                            + request.getUrl());
            response.setResponseCode(ResponseCode.ParamError);
        }
        catch (ConnectionPoolTimeoutException e)
        {
            // Waiting for a connection from the manager took longer than ConntectTimeOut (30 s).
            bSuccess = false;
            KSLog.error(TAG,
                    "error is____5:" + e.getMessage() + ", url is:"
                            + request.getUrl());
            response.setResponseCode(ResponseCode.Timeout);
        }
        catch (ConnectTimeoutException e)
        {
            // The TCP connect took longer than HttpManager's connect timeout.
            bSuccess = false;
            KSLog.error(TAG,
                    "error is____6:" + e.getMessage() + ", url is:"
                            + request.getUrl());
            response.setResponseCode(ResponseCode.Timeout);
        }
        catch (NoHttpResponseException e)
        {
            bSuccess = false;
            // The server closed the connection without a reply; NeedReRequst signals that a retry
            // may help, unlike NetworkError.
            response.setResponseCode(ResponseCode.NeedReRequst);
            KSLog.error(TAG,
                    "error is____7:" + e.getMessage() + ", url is:"
                            + request.getUrl());
        }
        catch (IOException e)
        {
            // Catches the remaining I/O failures, including the explicit throws for a null
            // response and setResponseData's missing entity.
            bSuccess = false;
            KSLog.error(TAG,
                    "error is____8:" + e.getMessage() + ", url is:"
                            + request.getUrl());
            response.setResponseCode(ResponseCode.NetworkError);
        }
        catch (NullPointerException e)
        {
            bSuccess = false;
            response.setResponseCode(ResponseCode.NeedReRequst);
            KSLog.error(TAG,
                    "error is____9:" + e.getMessage() + ", url is:"
                            + request.getUrl());
        }
        catch (Exception e)
        {
            bSuccess = false;
            KSLog.error(TAG,
                    "error is____10:" + e.getMessage() + ", url is:"
                            + request.getUrl());
            response.setResponseCode(ResponseCode.NetworkError);
            
        }
        // Aborting only on failure releases a half-used connection without draining it; on success
        // the body has already been fully read and closed.
        if (!bSuccess)
        {
            if (httpGet != null)
            {
                httpGet.abort();
            }
            if (httpPost != null)
            {
                httpPost.abort();
            }
        }
        // Shutdown closes the single connection whether or not the request succeeded.
        httpConnection.getConnectionManager().shutdown();
        httpConnection = null;
        // Elapsed time covers the whole request phase, including reading and decoding the body.
        long offset = System.currentTimeMillis() - timeStart;
        KSLog.error(TAG, "request_____time:" + offset);
        return response;
    }
    
    private static void updateCacheFileTime(String url)
    {
    }
    
    /**
     * Returns the raw status so the caller can pick between reading the body and failing; the
     * mapped ResponseCode is set as a side effect.
     */
    private static int initResponseCode(Response response,
            HttpResponse httpResponse) throws IOException
    {
        int responseCode = httpResponse.getStatusLine().getStatusCode();
        KSLog.debug(TAG, "Response Code[" + responseCode + "]");
        
        switch (responseCode)
        {
        case 200:
        {
            response.setResponseCode(ResponseCode.Succeed); // 正常访问
            break;
        }
        case 401:
        {
            response.setResponseCode(ResponseCode.UnAuthorized); // 需验证
            break;
        }
        case 404:
        {
            response.setResponseCode(ResponseCode.NotFound); // 找不到页面
            break;
        }
        case 400:
        {
            response.setResponseCode(ResponseCode.BadRequest); // 错误请求
            break;
        }
        case 403:
        {
            response.setResponseCode(ResponseCode.Forbidden); // 禁止访问
            break;
        }
        case 409:
        {
            response.setResponseCode(ResponseCode.Conflict); // 发生冲突
            break;
        }
        case 500:
        {
            response.setResponseCode(ResponseCode.InternalError); // 服务器接口出错
            break;
        }
        default:
        {
            response.setResponseCode(ResponseCode.Failed);
            break;
        }
        }
        return responseCode;
    }
    
    /**
     * Reads the whole body into memory, gunzips it when the entity declares gzip, optionally keeps
     * the bytes, and stores the text unless it starts like HTML or XML. A missing entity throws
     * IOException to sendHttpRequest, which maps it to NetworkError. Failures inside the try,
     * including a null stream, are caught here and set NetworkError.
     */
    private static void setResponseData(Request request, Response response,
            HttpResponse httpResponse, HttpManager httpManager)
            throws IOException
    {
        HttpEntity responseEntity = httpResponse.getEntity();
        if (responseEntity == null)
        {
            throw new IOException();
        }
        
        InputStream is = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            byte[] bytes = null;
            is = responseEntity.getContent();
            if (is == null)
            {
                throw new IOException();
            }
            // getContentLength returns -1 for an unknown length; chunkByteReadTo reports progress
            // only when totalSize > 0, so chunked or unknown-length responses report none.
            chunkByteReadTo(is, os, httpManager, (int)responseEntity.getContentLength());
            os.flush();
            bytes = os.toByteArray();
            
            if (bytes != null)
            {
                byte[] desBytes = null;
                Header encoding = responseEntity.getContentEncoding();
                boolean isNeedUnCompress = false;
                // Only an exact "gzip" value, ignoring case, triggers decompression; values such
                // as "x-gzip" or "gzip, deflate" leave the bytes as received.
                if (encoding != null
                        && encoding.getName().compareToIgnoreCase(
                                "Content-Encoding") == 0
                        && encoding.getValue().compareToIgnoreCase("gzip") == 0)
                {
                    isNeedUnCompress = true;
                    desBytes = CompressMgr.UnCompressStream(bytes, 0,
                            bytes.length);
                }
                else
                {
                    desBytes = bytes;
                }
                
                // Only the gzip branch can produce null here; the result is GZipError with no data
                // set.
                if (desBytes == null)
                {
                    KSLog.debug(TAG, "zip response data : error!");
                    response.setResponseCode(ResponseCode.GZipError);
                    return;
                }
                
                // Bytes are stored before the markup check, so a NeedReRequst response may still
                // carry byte data.
                if (request.isNeedByte())
                {
                    response.setByteData(desBytes);
                }
                
                // Decoded as UTF-8 whatever charset the response declares.
                String temString = new String(desBytes, "UTF-8");
                String headString = temString.trim();
                
                // Keeps the first six characters of the trimmed text; for example "  <HTML><body>"
                // becomes "<HTML>", which matches "<html>" after lowercasing, while "ok" stays as
                // is and "<!DOCTYPE html>" becomes "<!DOCT" and is accepted as data.
                if (headString.length() > 5)
                {
                    headString = headString.substring(0, 6);
                }
                
                Locale locale = Locale.getDefault();
                
                if (headString.toLowerCase(locale).startsWith("<html>")
                        || headString.toLowerCase(locale).startsWith("<head>")
                        || headString.toLowerCase(locale).startsWith("<?xml"))
                {
                    // Markup bodies are marked NeedReRequst, and their text is not stored in data.
                    response.setResponseCode(ResponseCode.NeedReRequst);
                }
                else
                {
                    response.setData(temString);
                    saveHttpCache(request, bytes, httpResponse, isNeedUnCompress);
                }
                
                if (!request.isNeedByte())
                {
                    KSLog.debug(TAG,
                            "response data : " + response.getData());
                }
                else
                {
                    KSLog.debug(TAG, "response data : [ is byte data ]");
                }
            }
            else
            { // 解析错误
                response.setResponseCode(ResponseCode.ParseError);
            }
        }
        catch (Exception ex)
        {
            // A body that can't be read or decoded is a failed request, not a success without data.
            KSLog.printStackTrace(TAG, ex);
            response.setResponseCode(ResponseCode.NetworkError);
        }
        finally
        {
            if (os != null)
            {
                os.close();
            }
            if (is != null)
            {
                is.close();
            }
            
        }
    }
    
    /**
     * http uses plain sockets on port 80 and https uses the delegating layered factory on port
     * 443; SingleClientConnManager holds one connection, consistent with the limit of one set in
     * setHttpConnectionParams.
     */
    protected static ClientConnectionManager createClientConnectionManager(
            HttpParams params)
    {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        workAroundReverseDnsBugInHoneycombAndEarlier(registry); // https协议兼容性上的处理
        ClientConnectionManager connManager = new SingleClientConnManager(
                params, registry);
        return connManager;
    }
    
    /**
     * Copies the stream to out in buffers sized by
     * ConnectionChangedReceiver.getDownloadBufferSize, with a floor of 1024, so 512 becomes 1024
     * and 8192 stays. After each read it reports the running total with state 1 (download; the
     * upload entity uses 0) and sleeps 10 ms. With a 3000-byte body and full 1024-byte reads, it
     * reports 1024, 2048 and then 3000 out of 3000.
     */
    private static void chunkByteReadTo(InputStream in, OutputStream out,
            HttpManager httpManager, int totalSize) throws IOException
    {
        int chunk_Data_Size = ConnectionChangedReceiver
                .getDownloadBufferSize(KSGameSdkManager.getInstance()
                        .getInitContext());
        if (chunk_Data_Size <= 1024)
        {
            chunk_Data_Size = 1024;
        }
        byte[] bytes = null;
        try
        {
            bytes = new byte[chunk_Data_Size];
        }
        catch (OutOfMemoryError oom)
        {
            // If the configured buffer cannot be allocated, it falls back to 1024 bytes instead of
            // failing the request.
            bytes = new byte[1024];
        }
        
        int length = 0;
        int readLen = 0;
        while ((length = in.read(bytes)) != -1)
        {
            out.write(bytes, 0, length);
            readLen += length;
            if (httpManager != null && totalSize > 0)
            {
                httpManager.requestDataStateChange(1, readLen, totalSize);
            }
            try
            {
                // Adds 10 ms per read, so a body needing 100 reads takes at least a second longer;
                // an interrupt is logged and reading continues.
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                KSLog.printStackTrace(TAG, e);
            }
        }
    }
    
    /**
     * Registers an https scheme whose factory forwards everything to the default SSLSocketFactory,
     * except that layering onto an existing socket first calls injectHostname. The client layers
     * TLS this way over an already connected socket, as after a proxy tunnel.
     */
    private static void workAroundReverseDnsBugInHoneycombAndEarlier(
            SchemeRegistry registry)
    {
        LayeredSocketFactory socketFactory = new LayeredSocketFactory()
        {
            SSLSocketFactory delegate = SSLSocketFactory.getSocketFactory();
            
            public Socket createSocket() throws IOException
            {
                return delegate.createSocket();
            }
            
            public Socket connectSocket(Socket sock, String host, int port,
                    InetAddress localAddress, int localPort, HttpParams params)
                    throws IOException
            {
                return delegate.connectSocket(sock, host, port, localAddress,
                        localPort, params);
            }
            
            public boolean isSecure(Socket sock)
                    throws IllegalArgumentException
            {
                return delegate.isSecure(sock);
            }
            
            public Socket createSocket(Socket socket, String host, int port,
                    boolean autoClose) throws IOException
            {
                injectHostname(socket, host);
                return delegate.createSocket(socket, host, port, autoClose);
            }
            
            // Writes the requested host into the socket address's hostName field through
            // reflection, so getHostName on that address returns it without a lookup. Any failure,
            // such as a runtime without that field, is ignored and the socket is layered
            // unchanged.
            private void injectHostname(Socket socket, String host)
            {
                try
                {
                    Field field = InetAddress.class
                            .getDeclaredField("hostName");
                    field.setAccessible(true);
                    field.set(socket.getInetAddress(), host);
                }
                catch (Exception ignored)
                {
                }
            }
        };
        registry.register(new Scheme("https", socketFactory, 443));
    }
    
    /**
     * ByteArrayEntity whose writeTo sends the content in buffer-sized chunks and reports upload
     * progress (state 0) to HttpManager when the request asks for state changes and a manager is
     * present.
     */
    private static class ChunkByteArrayEntity extends ByteArrayEntity
    {
        private Request request = null;
        private HttpManager httpManager = null;
        /**
         * Bytes already reported; because reports require totalSize > byteTransfered, a second
         * writeTo of the same entity reports no progress.
         */
        private int byteTransfered = 0;
                
        public ChunkByteArrayEntity(byte[] b, Request request,
                HttpManager httpMgr)
        {
            super(b);
            this.request = request;
            this.httpManager = httpMgr;
        }
        
        @Override
        public void writeTo(OutputStream outstream) throws IOException
        {
            final int totalSize = this.content.length;
            int chunk_Data_Size = ConnectionChangedReceiver
                    .getDownloadBufferSize(KSGameSdkManager.getInstance()
                            .getInitContext());
            if (chunk_Data_Size <= 1024)
            {
                chunk_Data_Size = 1024;
            }
            
            // A small body is written in one go with a single report; 800 bytes with a 1024 chunk
            // reports 800 of 800, and an empty body reports nothing because 0 > 0 is false.
            if (totalSize <= chunk_Data_Size)
            {
                super.writeTo(outstream);
                if (totalSize > byteTransfered && request.getIsStartStateChange()
                        && httpManager != null)
                {
                    httpManager.requestDataStateChange(0, totalSize, totalSize);
                }
                byteTransfered = totalSize;
            }
            else
            {
                int l = 0;
                // A 2500-byte body with a 1024 chunk writes and reports 1024 and 2048 in the loop,
                // then the 452-byte tail reports 2500. For an exact multiple such as 2048, the
                // tail write is zero bytes and reports nothing, since byteTransfered already
                // equals the total.
                while (totalSize - l >= chunk_Data_Size)
                {
                    outstream.write(this.content, l, chunk_Data_Size);
                    l += chunk_Data_Size;
                    
                    if (totalSize > byteTransfered && request.getIsStartStateChange()
                            && httpManager != null)
                    {
                        httpManager.requestDataStateChange(0, l, totalSize);
                    }
                    byteTransfered = l;
                    try
                    {
                        // Each chunk adds 10 ms; an interrupt is logged and writing continues.
                        Thread.sleep(10);
                    }
                    catch (InterruptedException e)
                    {
                        KSLog.printStackTrace(TAG, e);
                    }
                }
                
                outstream.write(this.content, l, totalSize - l);
                l = totalSize;
                if (totalSize > byteTransfered && request.getIsStartStateChange()
                        && httpManager != null)
                {
                    httpManager.requestDataStateChange(0, l, totalSize);
                }
                byteTransfered = l;
                try
                {
                    Thread.sleep(10);
                }
                catch (InterruptedException e)
                {
                    KSLog.printStackTrace(TAG, e);
                }
                // Only this branch flushes explicitly; the small-body branch relies on the
                // parent's writeTo.
                outstream.flush();
            }
        }
    }
}
