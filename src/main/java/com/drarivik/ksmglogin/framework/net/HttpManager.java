/*
 * Base class for a single HTTP request. A subclass supplies the URL, body and handleData. send
 * runs the request through MoreAsyncTask and reports progress and the result to an
 * HttpNetListener. sendSyn runs it on the calling thread and returns the Response directly.
 * doInBackground builds a Request from the RequestAdapter getters, sends it through
 * HttpConnectorForApache, reads the JSON result block and stores handleData's output in the
 * Response. Each instance can be sent only once.
 */
package com.drarivik.ksmglogin.framework.net;

import com.drarivik.ksmglogin.common.log.KSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求管理器抽象类，发送HTTP请求
 */
public abstract class HttpManager extends MoreAsyncTask<Void, Void, Response> implements
		RequestAdapter {

	protected static final String TAG = "HttpManager";

	/**
	 * Request data passed to send or sendSyn, made available to subclasses through getSendData.
	 */
	private Map<String, Object> mSendData;

	/**
	 * Passed back in every listener callback so the caller can match a result to its request.
	 */
	protected int mSequenceId;

	/**
	 * Both timeouts are in milliseconds: 30000 is 30 seconds.
	 */
	protected static final int ConntectTimeOut = 30000;
	protected static final int ReadDataTimeOut = 30000;

	private HttpNetListener mDataListener;

	private boolean mSent;

	private boolean mIsStartStateChange = false; // 是否向监听器通知网络状态的变化

	/**
	 * Set only by sendSyn. It makes cancel return true without cancelling, and makes onCancelled
	 * do nothing.
	 */
	private boolean mSynSend = false; // 同步发送该请求，不通知应用层
	
	public HttpManager() {
	}

	public HttpManager(int SequenceId) {
		this.mSequenceId = SequenceId;
		mSynSend = false;
	}

	/**
	 * 发送网络请求
	 * 
	 * @param dataListener
	 *            ,请求监听器
	 * @param sequenceId
	 *            ,请求ID
	 * @param sendData
	 *            ,请求数据,用Map将key,value组装起来的数据
	 */
	public void send(HttpNetListener dataListener, boolean isStartStateChange, int sequenceId,
			HashMap<String, Object> sendData) {
		// mSent is set before execute, so even a failed launch blocks any later send or sendSyn on
		// this instance.
		if (mSent) {
			throw new IllegalStateException("Cannot be sent: the send() "
					+ "method has already been executed (send() method can be executed only once)");
		}
		mSynSend = false;
		mDataListener = dataListener;
		mIsStartStateChange = isStartStateChange;
		mSequenceId = sequenceId;
		mSendData = sendData;
		mSent = true;

		try {
			// Stream requests pass 1 to execute and all others pass 0.
			if(ContentType.STREAM!= getContentType()){
				execute(0, new Void[] {});
			}else{
				execute(1, new Void[] {});
			}
		} catch (Exception e) {
			KSLog.error(TAG, new StringBuilder("httpmanager execute()").append(e.getMessage()).toString());
		}
	}

	/**
	 * 同步发起网络请求 注意：该请求会阻塞当前线程，完成网络请求
	 * 
	 * @param sequenceId
	 *            ,请求ID
	 * @param sendData
	 *            ,请求数据,用Map将key,value组装起来的数据
	 */
	public Response sendSyn(boolean isStartStateChange, int sequenceId, HashMap<String, Object> sendData) {
		if (mSent) {
			throw new IllegalStateException("Cannot be sent: the send() "
					+ "method has already been executed (send() method can be executed only once)");
		}
		mSynSend = true;
		mDataListener = null;
		mIsStartStateChange = isStartStateChange;
		mSequenceId = sequenceId;
		mSendData = sendData;
		mSent = true;
		return doInBackground();
	}

	public boolean cancel() {
		if (mSynSend) {
			return true;
		}
		return super.cancel(false);
	}

	/**
	 * 填写请求URL
	 * 
	 * @return String 请求的URL
	 */
	@Override
	public String getUrl() {
		return "";
	}

	/**
	 * 填写请求方式
	 * 
	 * @return int 请求的方式 GET,POST,可以参考RequestMethod类
	 */
	@Override
	public int getRequestMethod() {
		return RequestMethod.POST;
	}

	/**
	 * 填写请求数据类型
	 * 
	 * @return int 请求数据类型 XML,JSON,可以参考ContentType类 XML = 0; JSON = 1;
	 */
	@Override
	public int getContentType() {
		return ContentType.JSON;
	}

	/**
	 * 填写请求需要追加到请求中的头信息
	 * 
	 * @return List<NameValuePair> 请求需要追加到请求中的头信息
	 */
	@Override
	public List<NameValuePair> getRequestProperties() {
		List<NameValuePair> requestProperties = new ArrayList<NameValuePair>();
		requestProperties.add(new BasicNameValuePair("Accept-Character", "utf-8"));
		requestProperties.add(new BasicNameValuePair("Accept", "*/*"));
		return requestProperties;
	}

	/**
	 * 设置是否以byte[]的形式返回数据，默认值为false。 Response返回值，如果为true， 则返回Response的data
	 * 没有作处理，直接返回Response.dataBytes. 如果为false，返回Response的对象，Response的dataBytes为
	 * null。因特殊情况需要以byte[] 形式返回，则则实现该方法，返回true即可
	 * 
	 * @return boolean ,如果为true， 则返回Response的data 没有作处理，直接返回
	 *         Response.dataBytes.如果为false， 返回Response的对象，Response的dataBytes为null
	 */
	@Override
	public boolean isNeedByte() {
		return false;
	}

	// ////////////////////////////////////////////////////////////////////////////////
	//
	// 以下为抽象或共有接口
	//
	// ///////////////////////////////////////////////////////////////////////////////
	/**
	 * 请求回来数据处理,子类需要根据具体的请求数据类型，实现该方法
	 * 
	 * @param data
	 *            ,Response 数据
	 * @param flag
	 *            ,请求是否成功
	 * @return 返回给应用层的数据对象
	 */
	public abstract Object handleData(Response data, boolean flag);

	/**
	 * 将请求结果回调给应用层
	 *
	 * @param response
	 *            ,返回给应用层的Response
	 */
	protected void callback(Response response) {
		// A null response or a missing listener means no callback is made.
		if (mDataListener != null && response != null) {
			mDataListener.onResult(mSequenceId, response);
		}
	}

	private void requestSart() {
		if (mDataListener != null && mIsStartStateChange) {
			mDataListener.onStateChange(HttpNetListener.STATE_START, mSequenceId, 0, 0);
		}
	}

	/**
	 * A type of 0 reports send progress and any other value reports receive progress. Reports are
	 * made only when a listener exists and state changes were requested.
	 */
	public void requestDataStateChange(int type, long inPregressData, long total) {
		if (mDataListener != null && mIsStartStateChange) {
			if (type == 0) {
				mDataListener.onStateChange(
						HttpNetListener.STATE_SEND_IN_PROGRESS, mSequenceId, inPregressData, total);
			} else {
				mDataListener.onStateChange(
						HttpNetListener.STATE_RECV_IN_PROGRESS, mSequenceId, inPregressData, total);
			}
		}
	}

	private void requestFinish() {
		if (mDataListener != null && mIsStartStateChange) {
			mDataListener.onStateChange(HttpNetListener.STATE_FINISH, mSequenceId, 0, 0);
		}
	}

	@Override
	protected Response doInBackground(Void ...params) {
		System.currentTimeMillis();
		requestSart();

		Request request = buildRequest();
		Response response = HttpConnectorForApache.sendHttpRequest(request, this);
		// The codes listed here go through result parsing first. Any other code goes straight to
		// handleData with false.
		if (response.getResponseCode() != Response.ResponseCode.Succeed
				&& response.getResponseCode() != Response.ResponseCode.BadRequest
				&& response.getResponseCode() != Response.ResponseCode.UnAuthorized
				&& response.getResponseCode() != Response.ResponseCode.Forbidden
				&& response.getResponseCode() != Response.ResponseCode.NotFound
				&& response.getResponseCode() != Response.ResponseCode.Conflict
				&& response.getResponseCode() != Response.ResponseCode.InternalError) {
			KSLog.error(TAG, "reponse code is not 200!");
			response.setObj(handleData(response, false));
		} else {
			parserResult(response);
			KSLog.debug(TAG, new StringBuilder("doInBackground response.result code[")
					.append(response.getResultCode()).append("] result desc[")
					.append(response.getResultDesc()).append("]").toString());
			// This check sees the code after parserResult, which may have downgraded Succeed to
			// ParseError. For example, a 200 whose body is {"result":{"code":3,"msg":"x"}} becomes
			// ParseError, so handleData gets false.
			if (response.getResponseCode() == Response.ResponseCode.Succeed) {
				KSLog.info(TAG, "doInBackground start handledata!");
				response.setObj(handleData(response, true));
			} else {
				KSLog.error(TAG, "reponse code is not 200!");
				response.setObj(handleData(response, false));
			}
		}

		getIsReportData();
		return response;
		
	}

	@Override
	protected void onPostExecute(Response response) {
		super.onPostExecute(response);
		requestFinish();
		callback(response);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mSynSend) {
			return;
		}
		requestFinish();
		Response response = new Response();
		response.setResponseCode(Response.ResponseCode.Canced);
		callback(response);
	}

	protected int getSequenceId() {
		return mSequenceId;
	}

	protected Map<String, Object> getSendData() {
		return mSendData;
	}

	protected HttpNetListener getHttpDataListener() {
		return mDataListener;
	}

	/*
	 * 构建请求request
	 */
	private Request buildRequest() {
		Request request = new Request();
		request.setUrl(getUrl());
		KSLog.debug(TAG, new StringBuilder("buildRequest geturl:").append(request.getUrl()).toString());
		request.setBody(getBody());
		request.setRequestMethod(getRequestMethod());
		request.setContentType(getContentType());
		request.setRequestProperties(getRequestProperties());
		request.setNeedByte(isNeedByte());
		request.setIsStartStateChange(mIsStartStateChange);
		request.setIsUseCache(getIsUseCache());
		return request;
	}

	/*
	 * 解析服务器回传的状态码,json格式回来的,有result={code,msg}
	 */
	private void parserResult(Response response) {
		String responseData = response.getData();
		if (responseData == null || responseData.trim().length() < 1
				|| getContentType() != ContentType.JSON || isNeedByte()) {
			return;
		}

		try {
			JSONObject rootJsonObj = new JSONObject(responseData);
			// A body with no result key keeps its response code. A result with no code or msg
			// throws JSONException and ends as ParseError.
			if (rootJsonObj.has("result")) {
				JSONObject resultObj = rootJsonObj.getJSONObject("result");
				int resultCode = resultObj.getInt("code");
				String resultDesc = resultObj.getString("msg");
				response.setResultCode(resultCode);
				response.setResultDesc(resultDesc);
				if (0 != resultCode) {
					response.setResponseCode(Response.ResponseCode.ParseError);
				}
			}
		} catch (JSONException json) {
			KSLog.error(TAG, json.getMessage() + "json is:" + response.getData());
			response.setResponseCode(Response.ResponseCode.ParseError);
		}

	}
}
