/*
 * Sells cloud service from a web page shown in a WebView, using Google Play Billing for payment
 * and a cloud back end for orders and verification. The page calls in through the JS bridge.
 * onObtainAppStorePrice connects a billing client, queries in-app product details and reports the
 * prices back, or -1 if the 10 s timeout fires first. onBuyCloudServiceByMoney creates a back-end
 * order on a worker thread, then launches the billing flow with the order number attached.
 * Purchase updates travel as handler message 2 into verifyPayment, which posts the purchase to the
 * back end, consumes it on success and notifies the page and the host handler. The price request
 * must come before a purchase, because it creates billingClient and fills productDetailsMap.
 */
package com.taltavik.athome.avs.otg.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltavik.athome.avs.otg.R;
import com.taltavik.athome.avs.otg.bean.StatusBean;
import com.taltavik.athome.avs.otg.command.JsonSerializer;
import com.taltavik.athome.avs.otg.googlepay.BuyType;
import com.taltavik.athome.avs.otg.googlepay.CreateSuborderReq;
import com.taltavik.athome.avs.otg.googlepay.CreateSuborderResp;
import com.taltavik.athome.avs.otg.googlepay.GoogleOrderInfoBean;
import com.taltavik.athome.avs.otg.googlepay.GoogleOrderInfoBeanDesc;
import com.taltavik.athome.avs.otg.googlepay.GooglePayInfoBean;
import com.taltavik.athome.avs.otg.googlepay.GooglePlayInfo;
import com.taltavik.athome.avs.otg.googlepay.GoogleVerifyInfoBean;
import com.taltavik.athome.avs.otg.googlepay.PaidOrderReq;
import com.taltavik.athome.avs.otg.googlepay.PaidOrderResp;
import com.taltavik.athome.avs.otg.googlepay.PlayInfoBean;
import com.taltavik.athome.avs.otg.googlepay.Security;
import com.taltavik.athome.avs.otg.http.HttpRequest;
import com.taltavik.athome.avs.otg.http.HttpResponse;
import com.taltavik.athome.avs.otg.utils.CommonUtil;
import com.taltavik.athome.avs.otg.utils.MD5Util;
import com.taltavik.rvs.internal.RvsInternal;
import com.torralia.viewer.http.Blowfish;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudBase implements CloudJsCallback {

	private final static String TAG = "CloudBase";
	/**
	 * Set to the cloud buy type when the page starts a purchase; passed to verification and
	 * reported back in showOrderToast.
	 */
	private int buyType;
	/**
	 * Only ever assigned the empty string, so requests carry an empty cid, and requestSuborder
	 * then leaves out the info address.
	 */
	private String mCid = "";
	private final String sessionId;
	private final String account;
	private ProgressBar pb_loading;
	private String webUrl;

	private Handler mHandler;
	private Context context;
	private WebView cloud_webview;
	/**
	 * Page-supplied id, echoed back with every price result so the page can match the reply to its
	 * request.
	 */
	private String obtainpriceUUID;
	/**
	 * Page-supplied id of the purchase request, echoed back in the success reply to the page.
	 */
	private String moneyUUID;
	private BillingClient billingClient;
	private List<GooglePlayInfo.PackageBean> googlePlayInfoList;
	private String curOrderId;
	private int pay_mode; // 3:paypal  5:google
	/**
	 * Reconnect delay starts at 1 s and doubles after each retry, up to a 15-minute cap.
	 */
	private static final long RECONNECT_TIMER_START_MILLISECONDS = 1L * 1000L;
	private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15 * 60L * 1000L;
	private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
	private RvsInternal rvsInternal;
	/**
	 * Milliseconds the page waits for prices before getPriceTimeout reports failure.
	 */
	private final int GET_PRICE_TIMEOUT = 10000;
	private final ProgressDialog loadingDialog;

	/**
	 * Set once the price timeout fires; the handler then drops late price results, so the page
	 * gets only one answer.
	 */
	private boolean isTimeout;

	/**
	 * The loading dialog can be closed with Back but not by tapping outside it; gson is kept for
	 * parsing purchase JSON on worker threads.
	 */
	public CloudBase(Context context, String webUrl, WebView cloud_webview, ProgressBar pb_loading, Handler mHandler, String sessionId, String account) {
		this.sessionId = sessionId;
		this.account = account;
		this.context = context;
		this.webUrl = webUrl;
		this.cloud_webview = cloud_webview;
		this.pb_loading = pb_loading;
		this.mHandler = mHandler;
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		gson = new Gson();
	}

	/**
	 * Armed by loadingInfo and removed by any handler message or by a successful billing setup; if
	 * it runs, the page receives -1 together with the requested package list.
	 */
	Runnable getPriceTimeout = new Runnable() {
		@Override
		public void run() {
			isTimeout = true;
			JavaCallJS.getInstance().obtainGooglePlayPrice(cloud_webview, -1, googlePlayInfoList, obtainpriceUUID);
		}
	};
	private Map<String, ProductDetails> productDetailsMap = new HashMap<String, ProductDetails>();
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that built
	 * this object; UI work from worker threads is posted here. Each message first cancels the
	 * pending price timeout.
	 */
	private Handler googlePayhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			googlePayhandler.removeCallbacks(getPriceTimeout);

			if (msg.what == 1) { // 获取价格继续
				if (!isTimeout) {
					JavaCallJS.getInstance().obtainGooglePlayPrice(cloud_webview, 1000, (List<GooglePlayInfo.PackageBean>) msg.obj, obtainpriceUUID);
				}
			} else if (msg.what == 2) { // 支付
				PaidOrderReq paidOrderReq = (PaidOrderReq) msg.obj;
				if (paidOrderReq == null) {
					return;
				} else {

					verifyPayment(paidOrderReq.getPayedid());
				}
			} else if (msg.what == 3) { // 失败
				dialogDismiss();
			} else if (msg.what == 4) {
				showLoadingDialog();
			} else if (msg.what == -1) { //获取不到价格  认为是失败

				if (!isTimeout) {
					JavaCallJS.getInstance().obtainGooglePlayPrice(cloud_webview, -1, googlePlayInfoList, obtainpriceUUID);
				}
			}
		}
	};
	private Gson gson;


	/**
	 * JavaScript and DOM storage must be on for the page's bridge calls, and registering this
	 * object with JSBridge routes those calls to the callback methods below.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView() {
		WebSettings settings = cloud_webview.getSettings();
		settings.setJavaScriptEnabled(true);



		settings.setCacheMode(WebSettings.LOAD_DEFAULT);


		//允许webview内容访问文件
		settings.setAllowContentAccess(true);

		//是否设置文件访问,默认是true
		settings.setAllowFileAccess(true);

		// 开启 DOM storage API 功能
		settings.setDomStorageEnabled(true);
		// 开启javascript功能
		settings.setJavaScriptEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		JSBridgeWebChromeClient jsBridgeWebChromeClient = new JSBridgeWebChromeClient();
		jsBridgeWebChromeClient.setTitle(null, pb_loading);
		JSBridge.registerCloudJsCallback(this);

		cloud_webview.setSaveEnabled(false);
		cloud_webview.setWebChromeClient(jsBridgeWebChromeClient);

		// The clients are set before loadUrl, so the first page load already uses them.
		cloud_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {

				Log.i(TAG, "shouldOverrideUrlLoading--url: " + url);
				// Shows the progress bar when navigation starts; returning the default lets the
				// WebView load the URL itself.
				pb_loading.setVisibility(View.VISIBLE);


				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.i(TAG, "onReceivedError: ");
			}



			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i(TAG, "onPageFinished: ");


			}



			// Both dialog buttons cancel the request, so a page with a certificate error is never
			// loaded.
			@Override
			public void onReceivedSslError(WebView view, final android.webkit.SslErrorHandler handler, SslError error) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("ssl cert invalid");
				builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//证书无效,不继续加载
						handler.cancel();
					}
				});

				builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
				builder.create().show();
			}


		});
		cloud_webview.loadUrl(webUrl);
	}

	/**
	 * Parses the page's status JSON and forwards only the status to the host handler as message
	 * 999.
	 */
	@Override
	public void otgPayResult(String jsonPayStatus) {
		Log.i(TAG, "otgPayResult: ");
		StatusBean statusBen = JsonSerializer.deSerialize(jsonPayStatus, StatusBean.class);
		Message message = mHandler.obtainMessage();
		message.what = 999;
		message.obj = statusBen.getStatus();
		mHandler.sendMessage(message);

	}

	@Override
	public void onObtainAppStorePrice(String uuid, String jsonProductId) {
		obtainpriceUUID = uuid;
		loadingInfo(jsonProductId);
	}

	/**
	 * The JSON carries the pay platform, product id, product key and region; the order request
	 * runs on a new thread because requestSuborder does a blocking HTTP call.
	 */
	@Override
	public void onBuyCloudServiceByMoney(String uuid, String jsonProductId) {

		moneyUUID = uuid;
		buyType = BuyType.BUY_TYPE_CLOUD.intValue();
		final PlayInfoBean buyInfo = JsonSerializer.deSerialize(jsonProductId, PlayInfoBean.class);
		ExecutorService executorService = Executors.newCachedThreadPool();
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				requestServiceNewOrder(buyInfo.getPay_platform(), buyInfo.getProduct_id(), buyInfo.getProduct_key(), buyInfo.getRegion_id());
			}
		});
	}



	/**
	 * 去云后台创建订单
	 */
	void requestServiceNewOrder(final int pay_platform, final String product_id, final String product_key, int region_id) {
		showLoadingDialog();
		// Cleared first so a failed request leaves orderInfo null rather than holding the previous
		// order.
		orderInfo=null;
		CreateSuborderResp orderResp = requestSuborder(String.valueOf(mCid), pay_platform, product_id, region_id);
		orderInfo = orderResp;
		if (orderResp == null) {
			showToast(R.string.create_orderid_fail);
		} else { // 创建订单成功
			// pay_mode and curOrderId are recorded before the billing flow starts, because the
			// purchase callback and showOrderToast read them.
			pay_mode = pay_platform;
			curOrderId = orderResp.getData().getTrade_no();
			// Only platform 5 launches a purchase here; for other platforms the order is created
			// and nothing more happens. The launch is posted so it runs on the handler's thread
			// with the activity.
			if (pay_platform == 5) { // google
				googlePayhandler.post(new Runnable() {
					@Override
					public void run() {
						doPayforGoogle(product_key);
					}
				});
			}
		}
	}

	/**
	 * Posted so the toast is made on the handler's thread; it always dismisses the loading dialog,
	 * and a resId of 0 shows no toast.
	 */
	public void showToast(final int resId) {
		googlePayhandler.post(new Runnable() {
			@Override
			public void run() {
				dialogDismiss();
				if (resId != 0) {
					Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
				}
			}
		});


	}

	/**
	 * The product key is the Google product id used in querySkuDetailsAsync, so it keys
	 * productDetailsMap. The first subscription offer token is used if there is one; in-app
	 * products have none, so their params carry no token. The account's MD5 hash goes in as the
	 * account id and curOrderId as the profile id, which verifyPayment later reads back to link
	 * the purchase to the order. The outcome arrives in MyPurchasesUpdatedListener.
	 */
	void doPayforGoogle(String productKey) {
		BillingResult billingResult;

		// The map stays empty until a product query returns OK with results.
		if (productDetailsMap.size() > 0) {
			ProductDetails productDetails = productDetailsMap.get(productKey);


			String offerToken = null;
			List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
			if (subscriptionOfferDetails!=null && subscriptionOfferDetails.size()>0){
				ProductDetails.SubscriptionOfferDetails subscriptionOfferDetail = productDetails.getSubscriptionOfferDetails().get(0);

				offerToken = subscriptionOfferDetail.getOfferToken();
			}else {
				offerToken = null;
			}


			BillingFlowParams.ProductDetailsParams productDetailsParams;
			if (TextUtils.isEmpty(offerToken)){
				productDetailsParams =
						BillingFlowParams.ProductDetailsParams.newBuilder()
								.setProductDetails(productDetails)

								.build();

			}else {
				productDetailsParams =
						BillingFlowParams.ProductDetailsParams.newBuilder()
								.setProductDetails(productDetails)
								.setOfferToken(offerToken)
								.build();

			}
			List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<BillingFlowParams.ProductDetailsParams>();
			productDetailsParamsList.add(productDetailsParams);
			BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
					.setProductDetailsParamsList(productDetailsParamsList)
					.setObfuscatedAccountId(MD5Util.MD5(account))
					.setObfuscatedProfileId(curOrderId) // 订单号
					.build();

			// Launch the billing flow


			billingResult =
					billingClient.launchBillingFlow((Activity) context, billingFlowParams);

			// Get the response code
			int responseCode = billingResult.getResponseCode();
			Log.i(TAG, "doPayforGoogle---responseCode: " + responseCode);
		} else {
			Log.e(TAG, "skumap is empty");

		}
	}

	private CreateSuborderResp orderInfo;

	/**
	 * 向云后台请求获取 orderid
	 */
	public CreateSuborderResp requestSuborder(String cid, int pay_type, String polId, int region_id) {
		if (TextUtils.isEmpty(sessionId)) {
			return null;
		}
		CreateSuborderReq orderreq = new CreateSuborderReq(sessionId, cid, pay_type);
		// 设置商品id
		orderreq.setPoid(polId);
		orderreq.setAppid("YOUR_APP_ID");
		orderreq.setCompanyid("YOUR_COMPANY_ID");
		orderreq.setRegion_id(region_id);
		orderreq.setCompany_key("YOUR_COMPANY_KEY");
		// The RvsInternal instance is fetched lazily on the first order and reused afterwards.
		if (rvsInternal == null) {
			rvsInternal = RvsInternal.getRvsInternalInstance();
		}
		orderreq.setUserurl(rvsInternal.getUserAddr());
		if (!TextUtils.isEmpty(cid)) {
			orderreq.setInfourl(rvsInternal.getInfoAddr());
		}
		orderreq.setLanguage(String.valueOf(CommonUtil.getLanguageValue()));
		if (pay_type == 5) {
			orderreq.setPayplatform("google"); // 支付方式
		} else if (pay_type == 3) { // 3 paypal
			orderreq.setPayplatform("paypal"); // 支付方式
		}
		CreateSuborderResp response = doHttpRequest(orderreq, CreateSuborderResp.class);

		if (response == null) {
			return null;
		}
		if (response.getCode() != 1000) {
			return null;
		}
		return response;
	}

	/**
	 * Builds a new billing client on every call, with pending purchases enabled; setup finishes
	 * asynchronously in MyBillingClientListener. The timeout is removed before it is posted again,
	 * so at most one is pending.
	 */
	public void loadingInfo(String jsonObject) {
		Type listType = new TypeToken<ArrayList<GooglePlayInfo.PackageBean>>() {
		}.getType();
		googlePlayInfoList = JsonSerializer.deSerialize(jsonObject, listType);

		billingClient = BillingClient.newBuilder(context)
				.setListener(new MyPurchasesUpdatedListener())
				.enablePendingPurchases()
				.build();
		billingClient.startConnection(new MyBillingClientListener());

		googlePayhandler.removeCallbacks(getPriceTimeout);
		googlePayhandler.postDelayed(getPriceTimeout, GET_PRICE_TIMEOUT);

	}

	/**
	 * The dismissal is posted, so worker threads can call this too; it is skipped while the
	 * activity is finishing. The context must be an Activity for the cast to work.
	 */
	public void dialogDismiss() {


		googlePayhandler.post(new Runnable() {
			@Override
			public void run() {


				boolean finishing = ((Activity) context).isFinishing();
				if (!finishing) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}

				}
			}
		});
	}



	/**
	 * With flag set, message 3 also dismisses the loading dialog.
	 */
	private void alert(String message, boolean flag) {
		boolean finishing = ((Activity) context).isFinishing();
		if (!finishing) {
			android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder(context);
			bld.setMessage(message);
			bld.setNeutralButton("OK", null);
			bld.create().show();
			if (flag) {
				googlePayhandler.sendEmptyMessage(3);
			}

		}
	}

	/**
	 * Each purchase goes to the handler as message 2, and the handler passes only the payed id
	 * (the purchase's original JSON) to verifyPayment.
	 */
	private void processPurchaseList(List<Purchase> purchases) {
		PaidOrderReq orderReq = new PaidOrderReq();
		for (int i = 0; i < purchases.size(); i++) {
			Purchase purchase = purchases.get(i);
			orderReq.setOrderid(curOrderId);
			orderReq.setPayedid(purchase.getOriginalJson()); // 订单数据
			orderReq.setPayToken(purchase.getPurchaseToken()); //  获取令牌，以便订单实体可以消耗
			googlePayhandler.sendMessage(googlePayhandler.obtainMessage(2, orderReq));

		}

	}

	/**
	 * Schedules a reconnect after the current delay, then doubles it: 1, 2, 4 … 512 s, then
	 * min(1024 s, 900 s) = 900 s from then on. A successful setup resets it to 1 s.
	 */
	private void retryBillingServiceConnectionWithExponentialBackoff() {
		googlePayhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						billingClient.startConnection(new MyBillingClientListener());
					}
				},
				reconnectMilliseconds);
		reconnectMilliseconds = Math.min(reconnectMilliseconds * 2,
				RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
	}

	/**
	 * Queries every package's product key as an in-app product. On OK with results, message 1
	 * tells the page the prices are ready and the details are stored; when an id repeats, the
	 * first entry is kept. Every other response code is only logged.
	 */
	private void querySkuDetailsAsync() {

		List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
		for (int i = 0; i < googlePlayInfoList.size(); i++) {
			String productId = googlePlayInfoList.get(i).getProduct_key();
			QueryProductDetailsParams.Product.Builder product = QueryProductDetailsParams.Product.newBuilder();
			product.setProductId(productId);
			product.setProductType(BillingClient.ProductType.INAPP);
			productList.add(product.build());
		}
		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()

						.setProductList(productList)
						.build();

		billingClient.queryProductDetailsAsync(queryProductDetailsParams,
				(billingResult, productDetailsList) -> {

					int responseCode = billingResult.getResponseCode();
					String debugMessage = billingResult.getDebugMessage();


					switch (responseCode) {
						case BillingClient.BillingResponseCode.OK:
							if (productDetailsList != null && !productDetailsList.isEmpty()) {
								googlePayhandler.sendEmptyMessage(1);
								isTimeout = false;
								for (ProductDetails details : productDetailsList
								) {
									String productId = details.getProductId();

									if (!productDetailsMap.containsKey(productId)) {
										productDetailsMap.put(productId, details);
									}
								}
							}
							break;
						case BillingClient.BillingResponseCode.USER_CANCELED:
						case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
						case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:

						case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
						case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
						case BillingClient.BillingResponseCode.ERROR:

						case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
							Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
							break;
						case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
						case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
						case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
						case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:


						default:
							Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);

					}

				}
		);
	}

	/**
	 * Runs after every successful setup. Each purchase still in the PURCHASED state is verified
	 * again; since purchases are consumed only after back-end success, an earlier failed
	 * verification is retried here. Pending purchases are skipped.
	 */
	public void refreshPurchasesAsync() {

		QueryPurchasesParams purchasesParams = QueryPurchasesParams.newBuilder()
				.setProductType(BillingClient.ProductType.INAPP)
				.build();

		billingClient.queryPurchasesAsync(
				purchasesParams,
				(billingResult, purchases) -> {
					final int responseCode = billingResult.getResponseCode();
					switch (responseCode) {
						case BillingClient.BillingResponseCode.OK:

							for (int i =0;i<purchases.size();i++){
								Purchase purchase = purchases.get(i);



								Log.i(TAG, "refreshPurchasesAsync---state: " + purchase.getPurchaseState());
								if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
									Log.i(TAG, "refreshPurchasesAsync: ");
									verifyPayment(purchase.getOriginalJson());
								}
							}



							break;
					}
				});
	}

	void verifyPayment(final String originalJson) {
		ExecutorService executorService = Executors.newCachedThreadPool();
		executorService.execute(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
                if (TextUtils.isEmpty(originalJson)) {
                    return;
                }
                GoogleOrderInfoBeanDesc googleOrderInfoBeanDesc = gson.fromJson(originalJson, GoogleOrderInfoBeanDesc.class);
                if (googleOrderInfoBeanDesc == null) {
                    return;
                }
                if (TextUtils.isEmpty(googleOrderInfoBeanDesc.getObfuscatedProfileId())) {
                    return;
                }

                boolean sucess = verifyGooglePayment(String.valueOf(mCid), account, googleOrderInfoBeanDesc.getObfuscatedProfileId(), originalJson, "google", buyType);
                if (sucess) {
                    consume(googleOrderInfoBeanDesc.getPurchaseToken());

                }
                googlePayhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showOrderToast(sucess, 0);

                    }
                });
            }

        });
	}

	/**
	 * Only success does anything: the page gets code 1000 with the purchase uuid, pay mode and
	 * order number, and the host handler gets message 1.
	 */
	void showOrderToast(boolean sucess, int error) {


		if (sucess) {
			Map<String, String> map = new HashMap<>();

			map.put("type", buyType + "");

			map.put("pay_info", account + "+" + mCid);
			map.put("success", sucess ? "true" : "false");

			JavaCallJS.getInstance().buyCloudRspJsonForPay(cloud_webview, 1000, moneyUUID, pay_mode, curOrderId, context);


			mHandler.sendEmptyMessage(1);

		}
	}

	/**
	 * Consumes only when the client exists and is ready; otherwise nothing happens and the
	 * purchase stays owned. The consume result is only logged.
	 */
	private void consume(String purchaseToken) {
		if (billingClient != null) {


			if (billingClient.isReady()) {
				ConsumeParams consumeParams =
						ConsumeParams.newBuilder()
								.setPurchaseToken(purchaseToken)
								.build();


				ConsumeResponseListener listener = (billingResult, purchaseToken1) -> {
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						// Handle the success of the consume operation.
						Log.i(TAG, "onConsumeResponse: SUCCESS");
					} else {
						Log.i(TAG, "onConsumeResponse: FAILURA");
					}
				};

				billingClient.consumeAsync(consumeParams, listener);
			}
		}
	}

	/**
	 * 发送google支付结果到云后台
	 */
	public boolean verifyGooglePayment(String mobileno, String mail, String orderno, String payid, String type,
									   int buyType) {

		// The request carries the order number, the purchase JSON, the account and the type; the
		// loading dialog is dismissed whatever the outcome, and only reply code 1000 counts as
		// success.
		PaidOrderReq verifyReq = new PaidOrderReq(orderno, payid, mail, type);

		PaidOrderResp response = doHttpRequest(verifyReq, PaidOrderResp.class);
		dialogDismiss();
		if (response == null) {

			return false;
		} else {
			if (response.getCode() == 1000) {
				return true;
			} else {
				return false;
			}
		}

	}

	// ------------------- 网络请求以及加密解密----------------
	public <T extends HttpResponse> T doHttpRequest(HttpRequest req, Class<T> clazz) {
		if (req == null) {
			return null;
		}
		try {
			if ("POST".equals(req.requestMethod())) {
				String message = null;
				if (req.requestUrl().contains("pays/google/verify")) { // 注意：获取google订单的参数
					message = sendVerifyHttp(req.requestBody(), req.requestUrl());
				} else if (req.requestUrl().contains("orders/transaction/prepay")) {
					message = sendOrderHttp(req.requestBody(), req.requestUrl());
				} else {
					message = sendhttpAndEncrypt(req.requestBody(), req.requestUrl());
				}
				if (!TextUtils.isEmpty(message)) {
					return clazz.newInstance().deSerialize(message, clazz);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	protected String sendhttpAndEncrypt(String httpmessage, String usersystemurl) throws Exception {
		Log.e("Http", "http request url : " + usersystemurl);
		int enclen, rawlen;
		byte[] encryptdata;
		String responseString = null;
		byte[] responseData = null;
		byte[] decryptdata;

		// Blowfish works on 8-byte blocks, so the body is padded with spaces to a multiple of 8.
		// Example: 13 bytes give enclen = (13 + 7) / 8 * 8 = 16, so 3 spaces are appended. A space
		// is one byte in UTF-8, so the re-encoded length equals enclen.
		Blowfish bf = new Blowfish();
		bf.setKey("YOUR_BLOWFISH_KEY");
		byte httpdata[] = httpmessage.getBytes("utf-8");
		rawlen = httpdata.length;
		// 补空格使长度为8的倍数
		if (rawlen % 8 != 0) {
			enclen = (rawlen + 7) / 8 * 8;
			int i = 0;
			int blanklen = enclen - rawlen;
			while (i < blanklen) {
				httpmessage += " ";
				i++;
			}
		} else {
			enclen = rawlen;
		}
		httpdata = httpmessage.getBytes("utf-8");
		encryptdata = new byte[enclen];
		bf.encrypt(httpdata, 0, encryptdata, 0, enclen);
		// On a non-200 status httpPost returns null, so reading its length throws and
		// doHttpRequest returns null.
		responseData = httpPost(usersystemurl, encryptdata, enclen);

		decryptdata = new byte[responseData.length];
		bf.decrypt(responseData, 0, decryptdata, 0, responseData.length);
		responseString = new String(decryptdata, "utf-8");
		Log.e("Http", "http response url : " + usersystemurl);

		return responseString;
	}

	/**
	 * Parses the order request back from its JSON body and maps it onto the back end's field names
	 * before sending plain JSON. The cid is parsed as a long only when present, and a language
	 * that is not a number throws, which doHttpRequest catches.
	 */
	protected String sendOrderHttp(String httpmessage, String usersystemurl) throws Exception {
		Gson gson = new Gson();
		CreateSuborderReq orderReq = gson.fromJson(httpmessage, CreateSuborderReq.class);
		GoogleOrderInfoBean bean = new GoogleOrderInfoBean();
		bean.setApp_id(orderReq.getAppid());
		bean.setCompany_id(orderReq.getCompanyid());
		bean.setSession_id(orderReq.getSessionid());
		if (!TextUtils.isEmpty(orderReq.getAvscid())) {
			bean.setAvs_cid(Long.parseLong(orderReq.getAvscid()));
		}
		bean.setModel_id(orderReq.getPoid());
		if (TextUtils.isEmpty(orderReq.getUserurl())) {
			bean.setUser_host("no_host");// 这个地方不能默认为""或者null
		} else {
			bean.setUser_host(orderReq.getUserurl());
		}
		bean.setInfo_host(orderReq.getInfourl());
		bean.setRegion_id(orderReq.getRegion_id());
		bean.setPayment_mode(orderReq.getPaytype());
		bean.setLanguage(Integer.parseInt(orderReq.getLanguage()));
		bean.setTrade_type("APP");
		String json = gson.toJson(bean);
		byte[] httpdata = json.getBytes("utf-8");
		byte[] responseData = httpPost(usersystemurl, httpdata, httpdata.length);
		String responseString = new String(responseData, "utf-8");
		return responseString;
	}

	/**
	 * payedid holds the purchase's original JSON; its package name, product id, token and Google
	 * order id are sent with our order number as trade_no.
	 */
	protected String sendVerifyHttp(String httpmessage, String usersystemurl) throws Exception {
		Gson gson = new Gson();
		GooglePayInfoBean bean = gson.fromJson(httpmessage, GooglePayInfoBean.class);
		String orderid = bean.getOrderid(); // 订单id

		String payedid = bean.getPayedid();
		GoogleOrderInfoBeanDesc googleOrderInfoBeanDesc = gson.fromJson(payedid, GoogleOrderInfoBeanDesc.class);
		GoogleVerifyInfoBean verifyInfoBean = new GoogleVerifyInfoBean();
		verifyInfoBean.setPackage_name(googleOrderInfoBeanDesc.getPackageName());
		verifyInfoBean.setProduct_id(googleOrderInfoBeanDesc.getProductId());
		verifyInfoBean.setPurchase_token(googleOrderInfoBeanDesc.getPurchaseToken());
		verifyInfoBean.setTrade_no(orderid);
		verifyInfoBean.setThird_transaction_no(googleOrderInfoBeanDesc.getOrderId());

		String json = gson.toJson(verifyInfoBean);

		byte[] httpdata = json.getBytes("utf-8");
		byte[] responseData = httpPost(usersystemurl, httpdata, httpdata.length);
		String responseString = new String(responseData, "utf-8");
		return responseString;
	}

	/**
	 * Uses fixed-length streaming sized by postContent.length while writing contentLen bytes, so
	 * callers pass the full array length. Connect and read time out after 20 s, a status other
	 * than 200 returns null, and the body is read in 4096-byte chunks until end of stream.
	 */
	public byte[] httpPost(String targetURL, byte[] postContent, int contentLen) throws IOException {
		HttpURLConnection urlConnection = (HttpURLConnection) (new URL(targetURL)).openConnection();
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);
		urlConnection.setRequestMethod("POST");

		urlConnection.setRequestProperty("Content-Type", "application/json");
		urlConnection.setUseCaches(false);
		urlConnection.setConnectTimeout(20000);
		urlConnection.setReadTimeout(20000);

		urlConnection.setRequestProperty("User-Agent", "AvsViewer/1.3.0 Android");
		urlConnection.setFixedLengthStreamingMode(postContent.length);

		urlConnection.setRequestProperty("Content-Length", String.valueOf(postContent.length));
		urlConnection.setRequestProperty("Connection", "close");

		DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());

		dataOutputStream.write(postContent, 0, contentLen);

		dataOutputStream.flush();
		dataOutputStream.close();

		int status = urlConnection.getResponseCode();
		if (status != 200) {
			urlConnection.disconnect();
			return null;
		}
		InputStream inputStream = urlConnection.getInputStream();
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (true) {
			int read = inputStream.read(buf);
			if (-1 == read)
				break;
			outputStream.write(buf, 0, read);
		}
		byte[] byteArray = outputStream.toByteArray();
		outputStream.close();
		inputStream.close();

		return byteArray;
	}

	// -------------回调-------
	private class MyPurchasesUpdatedListener implements PurchasesUpdatedListener {
		/**
		 * OK with purchases starts verification, a cancel shows an alert and dismisses the loading
		 * dialog, and any other code is logged and dismisses it.
		 */
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

			switch (billingResult.getResponseCode()) {
				case BillingClient.BillingResponseCode.OK:
					if (purchases != null && !purchases.isEmpty()) {
						processPurchaseList(purchases);
					} else {
						Log.d(TAG, "Null Purchase List Returned from OK response!");
					}
					break;
				case BillingClient.BillingResponseCode.USER_CANCELED:
					alert("USER_CANCELED", true);
					break;
				default:
					Log.d(TAG, "BillingResult [" + billingResult.getResponseCode() + "]: "
							+ billingResult.getDebugMessage());
					dialogDismiss();
					break;
			}
		}
	}

	private class MyBillingClientListener implements BillingClientStateListener {
		/**
		 * A successful setup cancels the price timeout, resets the backoff and then queries
		 * products and existing purchases; any other setup result does nothing.
		 */
		@Override
		public void onBillingSetupFinished(BillingResult billingResult) {
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				// The billing client is ready. You can query purchases here.
				googlePayhandler.removeCallbacks(getPriceTimeout);
				isTimeout = false;
				reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
				querySkuDetailsAsync();
				refreshPurchasesAsync();
			}
		}

		@Override
		public void onBillingServiceDisconnected() {
			// Retry the connection with exponential backoff.
			retryBillingServiceConnectionWithExponentialBackoff();
		}
	}

	private boolean isSignatureValid(Purchase purchase) {
		return Security.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature());
	}

	/**
	 * Posted, so worker threads can call it; the isShowing check stops a second show while the
	 * dialog is up.
	 */
	void showLoadingDialog() {
		googlePayhandler.post(new Runnable() {
			@Override
			public void run() {

				boolean finishing = ((Activity) context).isFinishing();
				if (!finishing && !loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			}
		});
	}
}
