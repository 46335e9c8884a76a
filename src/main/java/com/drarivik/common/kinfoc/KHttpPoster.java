/*
 * Sends each log payload to a URL as an HTTP POST on a worker from the supplied executor and
 * reports the outcome through a listener. post only wraps the request in a runnable and submits
 * it; the runnable builds a fresh client with its own single-connection manager, posts the raw
 * bytes, reads the body back as CRLF-separated lines and hands them to PostResult. onSuccess gets
 * the server time only when the body parses and its result line is 1. A non-200 status, an
 * exception or any other result ends in onFail. Each run then holds its worker thread for about a
 * second.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.ksmglogin.common.NetWorkConnectUtil;
import com.drarivik.ksmglogin.common.log.KSLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class KHttpPoster implements IHttpPoster {
	
	private static final String TAG = "KHttpPoster";
	
	/**
	 * 线程
	 */
	private ExecutorService executor = null;
	
	private Context mcontext = null;
	
	/**
	 * 构造函数
	 * @param executor
	 * @param context
	 */
	public KHttpPoster(ExecutorService executor, Context context)
	{
		this.executor = executor;
		mcontext = context;
	}

	/**
	 * 设置线程
	 */ 
	public void setExecutorService(ExecutorService executor)
	{
		// Affects only later posts; runnables already submitted stay on the old executor.
		this.executor = executor; 
	}

	@Override
	public void post(KHttpData data, String strUrl, OnResultListener onResult) {
		
		HttpPostConnectionRunnable realRunnable = new HttpPostConnectionRunnable(data, strUrl, onResult);
		
		// With no executor nothing is sent and the listener is never called.
		if(executor != null)
		{
			executor.submit(realRunnable);
		}
	}
	
	/**
	 * 服务器返回结构
	 *
	 */
	public static class PostResult
	{
		/**
		 * Both fields stay 0 when their line cannot be parsed.
		 */
		public long nServeTime = 0;
		public int nResult = 0;
		
		/**
		 * 装载服务器响应字符串，并解析
		 * @param strResult
		 * @return
		 */
		static PostResult parserString(String strResult)
		{
			// Null or empty text gives null, which the caller treats as failure.
			if(TextUtils.isEmpty(strResult))
			{
				return null;
			}
			
			final String divisionString = "\r\n";
			
			// Expected body, for example "[common]\r\nresult=1\r\ntime=12345\r\n", which gives
			// nResult 1 and nServeTime 12345.
			String []listsString = strResult.split(divisionString);
			
			PostResult result = new PostResult();
			
			// With fewer than three lines a result with both fields 0 is returned instead of null;
			// since nResult is not 1 the post still counts as failed.
			if (listsString == null || listsString.length < 3) {
				// invalid response
			}
			else
			{
				String strSignFlag = "[common]";
				// The first line must match exactly, with no surrounding spaces, or the whole body
				// is rejected.
				if (!listsString[0].equals(strSignFlag)) {
					// invalid response
					return null;
				}			
				
				String strResultFlag = "result=";
				if (!listsString[1].startsWith(strResultFlag)) {
					return null;
				}
				String strRes = listsString[1].substring(strResultFlag.length()).trim();
				// A bad number is logged and leaves the field at 0 while parsing goes on; for
				// example "result=abc" keeps nResult 0, which means failure.
				try {
					// 获取结果
					result.nResult = Integer.parseInt(strRes);
				} catch (NumberFormatException e) {
					KSLog.printStackTrace(TAG, e);
				}
				
				String strTimeFlag = "time=";
				if (!listsString[2].startsWith(strTimeFlag)) {
					return null;
				}
				strRes = listsString[2].substring(strTimeFlag.length()).trim();
				try {
					// 获取时间
					result.nServeTime = Long.parseLong(strRes);
				} catch (NumberFormatException e) {
					KSLog.printStackTrace(TAG, e);
				}
			}
			
			return result;
		}
	}
	
	/**
	 * 线程
	 */
	private class HttpPostConnectionRunnable implements Runnable
	{
		private final String mUrl;
		
		private final KHttpData mData;
		
		private final OnResultListener mOnResult;
		
		/**
		 * 构造函数
		 * @param data
		 * @param strUrl
		 * @param onResult
		 */
		private HttpPostConnectionRunnable(KHttpData data, String strUrl, OnResultListener onResult)
		{
			mUrl = strUrl;
			mData = data;
			mOnResult = onResult;
		}
		
		@Override
		public void run() {
			// Waits up to 30 s for a connection from the manager, 15 s to connect and 15 s for
			// each read.
			HttpParams HttpParams = new BasicHttpParams();
            ConnManagerParams.setTimeout(HttpParams, 30*1000);
            HttpConnectionParams.setConnectionTimeout(HttpParams, 15*1000);
            HttpConnectionParams.setSoTimeout(HttpParams, 15*1000);
			
			// A new client per post, so no connection is shared between runs; its manager is shut
			// down at the end of run.
			HttpClient httpclient = new DefaultHttpClient(createClientConnectionManager(HttpParams), HttpParams);
	        HttpPost httppost = new HttpPost(mUrl);
	        
	        String result = null;
	        PostResult postRes = null;
	        boolean bresult = false;
	        NetWorkConnectUtil.setHttpProxy(httpclient, mcontext);
	        
	        KSLog.debug("KInfoc", "Kinfoc post Length-->"+System.currentTimeMillis());
	        
			boolean isSuccess = false;
			BufferedReader br = null;
			try {
				httppost.setEntity(new ByteArrayEntity(mData.getData()));
				KSLog.debug("KInfoc", "Kinfoc post Length-->"+mData.getData().length);
				HttpResponse response = httpclient.execute(httppost);
				if (response == null) {
					throw new IOException();
				}		
				int repose;
				// Only a 200 response has its body read; any other status leaves isSuccess false
				// and ends in onFail.
				if (200 == response.getStatusLine().getStatusCode()) {
					HttpEntity httpEntity = response.getEntity();
					InputStream inputStream = httpEntity.getContent();
					br = new BufferedReader(new InputStreamReader(inputStream));
					
					StringBuilder sb = new StringBuilder();
					String line = "";
					// readLine strips line endings, and each line gets CRLF back, so parserString
					// splits the same lines whether the server ended them with LF or CRLF.
					while((line = br.readLine()) != null)
					{
					    sb.append(line);
					    sb.append("\r\n");
					}
					result = sb.toString();
					
					postRes = PostResult.parserString(result);
					if(postRes != null && postRes.nResult == 1)
					{
						bresult = true;
					}
					// Marks a finished 200 exchange whatever the result line said; it only decides
					// whether the request is aborted below, while bresult decides the callback.
					isSuccess = true;
				} else {
					repose =response.getStatusLine().getStatusCode();
					repose = 1;					
				}
			} catch (Exception e) {
				KSLog.printStackTrace(TAG, e);
			} finally{
				try {
					if (null != br)
					{
                        br.close();
                    }
				} catch (IOException e) {
					KSLog.printStackTrace(TAG, e);
				}
			}
			KSLog.debug("KInfoc", "Kinfoc post Length-->"+System.currentTimeMillis());
			
			if(!isSuccess)
			{
				// Aborts the request when the exchange did not finish, for example after an
				// exception or a non-200 status.
				httppost.abort();
			}
			
			ClientConnectionManager conn = httpclient.getConnectionManager();
			if (conn != null)
			{
				conn.shutdown();
			}

            // callback
            if (null != mOnResult)
            {
                // bresult is only set when postRes is non-null, so reading nServeTime here cannot
                // hit null.
                if (bresult)
                {
                	mOnResult.onSuccess(postRes.nServeTime, mData);
                }
                else
                {
                	mOnResult.onFail(mData);
                }
            }
            
			try {
				// Holds the worker for one second after every post, so on an executor with one
				// thread posts start at most about once per second plus request time.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				KSLog.printStackTrace(TAG, e);
			}
		}
		
		private ClientConnectionManager createClientConnectionManager(HttpParams params) {
	        SchemeRegistry registry = new SchemeRegistry();
	        // Plain http on port 80; https on 443 is added by the next call.
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        this.workAroundReverseDnsBugInHoneycombAndEarlier(registry);
	        // Holds a single connection, which suits one request per client.
	        ClientConnectionManager connManager = new SingleClientConnManager(params, registry);
	        return connManager;
	    }
	    
	    private void workAroundReverseDnsBugInHoneycombAndEarlier(SchemeRegistry registry) {
	        // Passes every call to the default SSL socket factory; the one difference is in
	        // layering TLS over an existing socket.
	        LayeredSocketFactory socketFactory = new LayeredSocketFactory() {
	            SSLSocketFactory delegate = SSLSocketFactory.getSocketFactory();

	            public Socket createSocket() throws IOException {
	                return delegate.createSocket();
	            }

	            public Socket connectSocket(Socket sock, String host, int port,
					InetAddress localAddress, int localPort, HttpParams params)
					throws IOException {
				return delegate.connectSocket(sock, host, port, localAddress, localPort, params);
			}

			public boolean isSecure(Socket sock) throws IllegalArgumentException {
				return delegate.isSecure(sock);
			}
	            
	            public Socket createSocket(Socket socket, String host, int port,
	                    boolean autoClose) throws IOException {
	                // Before the TLS layer is created, the host name given by the caller is
	                // written into the socket's InetAddress through reflection; any failure is
	                // ignored and layering still goes ahead.
	                injectHostname(socket, host);
	                return delegate.createSocket(socket, host, port, autoClose);
	            }

	            private void injectHostname(Socket socket, String host) {
	                try {
	                    Field field = InetAddress.class.getDeclaredField("hostName");
	                    field.setAccessible(true);
	                    field.set(socket.getInetAddress(), host);
	                } catch (Exception ignored) {
	                }
	            }
	        };
	        registry.register(new Scheme("https", socketFactory, 443));
	    }
	  }
	}
