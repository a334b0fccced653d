/*
 * Issues the network requests behind the product detail screens and writes each result back into
 * the calling activity. Every method builds a RequestLoadTask, starts it at once and returns it.
 * The listeners cast the passed Context to DetailActivity or DetailPutCartActivity, so callers
 * must pass the matching activity. The option flow runs optionData for the first step and
 * optionNextData for later steps, then optionCheck, which either opens payment or calls putCart.
 * The static DetailActivity.cart_count is shared by cartCount, putCart and requestCartCount, and
 * most failures go to showErrorMessage or are only printed.
 */
package net.mivonor.styledo.glb.detail;

import GalteMex.SH_Dialog;
import GalteMex.Slog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import net.mivonor.components.ComponentView;
import net.mivonor.components.util.ContentsMatcher;
import net.mivonor.components.util.DataLoadTask.RequestListener;
import net.mivonor.components.util.DataLoadTask.RequestType;
import net.mivonor.components.util.RequestLoadTask;
import net.mivonor.net.ErrorCode;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.browser.BrowserCustomActivity;
import net.mivonor.styledo.glb.define.Define;
import net.mivonor.styledo.glb.pay.PayActivity;
import net.mivonor.styledo.glb.url.URL;
import net.mivonor.util.DataUtil;

public class DetailRequest
{
	/**
	 * Casts without a check, so a context that is not a DetailPutCartActivity throws
	 * ClassCastException; inside the listeners that exception is caught by their try blocks and
	 * printed.
	 */
	public static DetailPutCartActivity getOptionActivity(Context context)
	{
		return (DetailPutCartActivity)context;
	}
	
	public static DetailActivity getDetailActivity(Context context)
	{
		return (DetailActivity)context;
	}
	
	/**
	 * Fetches the cart count and pushes it into the given component under the key cart_cnt; on
	 * error or cancellation both the static count and the component are left as they were.
	 */
	public static RequestLoadTask cartCount(final Context context, final ComponentView component)
	{	
		RequestLoadTask task = new RequestLoadTask(context, URL.PUT_CART_COUNT, null, 
				new RequestListener() {
					@Override
					public void onSuccessLoadRequest(Object caller, RequestType requestType, String url, HashMap option, Object response) 
					{
						try
						{
							DetailActivity.cart_count = DataUtil.getString((HashMap)response, "cart_cnt");
							// A missing or empty value is stored as "0" so that putCart can later
							// parse it as an integer.
							if(DetailActivity.cart_count == null || DetailActivity.cart_count.equals(""))
							{
								DetailActivity.cart_count = "0";
							};
							
							// A fresh map carries only cart_cnt, so updateContents receives just
							// that one key.
							HashMap object = new HashMap();
							object.put("cart_cnt", DetailActivity.cart_count);
							component.updateContents(object);
						}
						catch(Throwable e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorLoadRequest(Object caller, ErrorCode errorCode, String errorUrl, RequestType requestType, String url, HashMap option, Object response) 
					{

					}

					@Override
					public void onCancelledLoadData(Object caller, RequestType requestType, String url, HashMap option)
					{

					}
		} );
		
		task.execute();
		return task;
	}
	
	/**
	 * Loads the first option step. The response holds either a single opt_info map or an opt_list
	 * whose first element is used, and the branches below fill the option activity's fields from
	 * that map.
	 */
	public static RequestLoadTask optionData(final Context context, final HashMap data, String product_id)
	{
		String url = RequestLoadTask.getRequestURL(context, product_id, data);
		
		RequestLoadTask task = new RequestLoadTask(context, url, null, 
				new RequestListener() {
					@Override
					public void onSuccessLoadRequest(Object caller, RequestType requestType, String url, HashMap option, Object response) 
					{
						HashMap object;
						try 
						{
							if(((HashMap)response).containsKey("opt_info"))
								object = (HashMap)((HashMap)response).get("opt_info");
							else
							{
								object = (HashMap)((ArrayList)(((HashMap)response)).get("opt_list")).get(0);
							}
							
							// opt_cnt and is_mixed_opt decide which of the three branches below
							// builds buttons.
							getOptionActivity(context).opt_cnt = DataUtil.getInt(object, "opt_cnt");
							getOptionActivity(context).is_mixed_opt = DataUtil.getBoolean(object, "is_mixed_opt");
							
							LinearLayout buttonList = new LinearLayout(context);
							buttonList.setOrientation(LinearLayout.VERTICAL);
							
							// With no mixed options and zero option groups there is a single
							// stock, so only stckNo is recorded and buttonList stays empty.
							if(getOptionActivity(context).is_mixed_opt == false && getOptionActivity(context).opt_cnt == 0)
							{
								if(object.containsKey("stck_no"))
									getOptionActivity(context).stckNo = DataUtil.getString(object, "stck_no");
							}
							else if(getOptionActivity(context).is_mixed_opt == false && getOptionActivity(context).opt_cnt > 0)
							{
								// Each group in opt_list adds its buttons to the same vertical
								// buttonList and bumps midStepCnt; for example three groups raise
								// midStepCnt to 3 until it is reset below.
								if(object.containsKey("stck_no"))
								{
									getOptionActivity(context).stckNo = DataUtil.getString(object, "stck_no");
									getOptionActivity(context).first_stck = (HashMap)object.get("first_stck");
									
									ArrayList arrOptionList = (ArrayList)object.get("opt_list");
									int size = arrOptionList.size();
									
									for(int i = 0; i < size; i++)
									{
										HashMap map = (HashMap)arrOptionList.get(i);
										ArrayList optDtlList = (ArrayList)map.get("optDtlList");
										getOptionActivity(context).optionButtonSetting(optDtlList, buttonList);
										getOptionActivity(context).midStepCnt++;
									}
								}
							}
							else
							{
								// Mixed options: show only the first option group
								HashMap map = (HashMap)((ArrayList)object.get("opt_list")).get(0);
								ArrayList optDtlList = (ArrayList)map.get("optDtlList");
								getOptionActivity(context).optionButtonSetting(optDtlList, buttonList);
								getOptionActivity(context).midStepCnt++;
							}
							
							// stepCnt counts finished option steps; midStepCnt is reset so the
							// next step counts its own groups from zero.
							getOptionActivity(context).stepCnt++;
							getOptionActivity(context).midStepCnt = 0;
							
							// Index 0 puts this first step above any views already in the
							// container.
							getOptionActivity(context).layout_optionContents.addView(buttonList, 0 ); 
							// The current per-step list is stored before a new one replaces it;
							// the add keeps a reference to the old list, so swapping these two
							// lines would store the empty new list instead.
							getOptionActivity(context).arr_option_btn.add(getOptionActivity(context).arr_option_mid_btn);
							getOptionActivity(context).arr_option_mid_btn = new ArrayList<>();
						}
						catch (Throwable e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorLoadRequest(Object caller, ErrorCode errorCode, String errorUrl, RequestType requestType, String url, HashMap option, Object response)
					{
						showErrorMessage(context, errorCode, errorUrl, requestType, url, option, response);
					}

					@Override
					public void onCancelledLoadData(Object caller, RequestType requestType, String url,HashMap option)
					{

					}
		} );
		
		task.execute();
		return task;		
	}
	
	/**
	 * Loads a later option step after a selection. Buttons are built only while opt_cnt exceeds
	 * stepCnt; for example, with opt_cnt 2 and stepCnt 1 the list is built and stepCnt becomes 2,
	 * after which further calls add an empty layout.
	 */
	public static RequestLoadTask optionNextData(final Context context, final HashMap data, String productId)
	{
		String url = RequestLoadTask.getRequestURL(context, productId, data);
		
		RequestLoadTask task = new RequestLoadTask(context, url, null, 
				new RequestListener() {
					@Override
					public void onSuccessLoadRequest(Object caller, RequestType requestType, String url, HashMap option, Object response)
					{
						try 
						{
							LinearLayout buttonList = new LinearLayout(context);
							buttonList.setOrientation(LinearLayout.VERTICAL);

							// Later steps read opt_list from the response root, not from an
							// opt_info map.
							ArrayList arrOptionList = (ArrayList)((HashMap)response).get("opt_list");

							if(getOptionActivity(context).opt_cnt > getOptionActivity(context).stepCnt)
							{
								getOptionActivity(context).optionButtonSetting(arrOptionList, buttonList);
							}
							
							// Insert before the last child view
							getOptionActivity(context).layout_optionContents.addView(buttonList, getOptionActivity(context).layout_optionContents.getChildCount()-1 ); 
							getOptionActivity(context).arr_option_btn.add(getOptionActivity(context).arr_option_mid_btn);
							getOptionActivity(context).stepCnt++;
							getOptionActivity(context).midStepCnt = 0;
							getOptionActivity(context).arr_option_mid_btn = new ArrayList<>();
							// selectButtonsyncronized is set to true on success, error and
							// cancellation alike, so it is released however the request ends.
							getOptionActivity(context).selectButtonsyncronized = true;
						}
						catch (Throwable e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorLoadRequest(Object caller, ErrorCode errorCode, String errorUrl, RequestType requestType, String url, HashMap option, Object response) 
					{
						getOptionActivity(context).selectButtonsyncronized = true;
						showErrorMessage(context, errorCode, errorUrl, requestType, url, option, response);
					}

					@Override
					public void onCancelledLoadData(Object caller, RequestType requestType, String url, HashMap option) 
					{
						getOptionActivity(context).selectButtonsyncronized = true;
					}
			} );
		
		task.execute();
		return task;
	}
	
	/**
	 * Adds the selected item to the cart. A true SUCCESS raises the static cart count by one
	 * locally instead of fetching it again, sets cart_animation_state and closes the calling
	 * activity; any other SUCCESS value does nothing.
	 */
	public static RequestLoadTask putCart(final Context context, HashMap data, String productId)
	{
		String url = RequestLoadTask.getRequestURL(context, productId, data);
		
		RequestLoadTask task = new RequestLoadTask(context, url, null, 
				new RequestListener() {
					@Override
					public void onSuccessLoadRequest(Object caller, RequestType requestType, String url, HashMap option, Object response)
					{
						try 
						{
							String success = DataUtil.getString((HashMap)response, "SUCCESS");
							if(ContentsMatcher.isTrue(success)) // added to cart
							{
								if(DetailActivity.cart_count == null)
									DetailActivity.cart_count = "0";
								// For example, "4" becomes "5". A count that is not numeric makes
								// parseInt throw, and the catch only prints it, so the activity
								// stays open.
								int count = Integer.parseInt(DetailActivity.cart_count);
								DetailActivity.cart_count = String.valueOf(count+1);
								
								DetailActivity.cart_animation_state = true;
								
								((Activity)context).finish();
							}
						}
						catch (Throwable e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorLoadRequest(Object caller, ErrorCode errorCode, String errorUrl, RequestType requestType, String url, HashMap option, Object response) 
					{
						showErrorMessage(context, errorCode, errorUrl, requestType, url, option, response);		
					}

					@Override
					public void onCancelledLoadData(Object caller, RequestType requestType, String url, HashMap option) 
					{

					}
		});

		task.execute();
		return task;
	}
	
	/**
	 * Checks the chosen option against URL.OPTION_CHECK first; productId and data are used again
	 * only after a true SUCCESS, to build the payment URL when type is "buy" or to call putCart
	 * otherwise. Any other result shows the server's message in an alert.
	 */
	public static RequestLoadTask optionCheck(final Context context, final HashMap data, final String productId)
	{
		String url = RequestLoadTask.getRequestURL(context, URL.OPTION_CHECK, data);
		
		RequestLoadTask task = new RequestLoadTask(context, url, null,
				new RequestListener() {
					@Override
					public void onSuccessLoadRequest(Object caller, RequestType requestType, String url, HashMap option, Object response)
					{
						try 
						{
							HashMap stdObject = (HashMap)response;
							String success = DataUtil.getString((HashMap)response, "SUCCESS");
							if(ContentsMatcher.isTrue(success))
							{
								if(getOptionActivity(context).type.equals("buy"))
								{
									String payUrl = RequestLoadTask.getRequestURL(context, productId, data);
									// A payViewType of "native" opens the in-app PayActivity; null
									// or any other value opens the browser activity with the
									// payment URL.
									if(PayActivity.payViewType == null)
										getOptionActivity(context).startActivity(new Intent(context, BrowserCustomActivity.class).putExtra("webViewUrl", payUrl).putExtra("type", "buy"));
									else if(PayActivity.payViewType.equals("native"))
										getOptionActivity(context).startActivity(new Intent(context, PayActivity.class));
									else
										getOptionActivity(context).startActivity(new Intent(context, BrowserCustomActivity.class).putExtra("webViewUrl", payUrl).putExtra("type", "buy"));
										
									// The option screen closes right after the payment screen is
									// started.
									getOptionActivity(context).finish();
								}
								else
								{
									putCart(context, data, productId);
								}
							}
							else
							{
								SH_Dialog.SimpleDialog(context, context.getResources().getString(R.string.alert), DataUtil.getString(stdObject, Define.RESULT_MESSAGE));
							}
						}
						catch (Throwable e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorLoadRequest(Object caller, ErrorCode errorCode, String errorUrl, RequestType requestType, String url, HashMap option, Object response)
					{
						showErrorMessage(context, errorCode, errorUrl, requestType, url, option, response);
					}

					@Override
					public void onCancelledLoadData(Object caller, RequestType requestType, String url, HashMap option)
					{

					}
		});

		task.execute();
		return task;
	}
	
	/**
	 * Fetches product data and hands it, along with the caller's object and stckNo, to
	 * setDetailOnlyData on the option activity; errors and cancellation are ignored.
	 */
	public static RequestLoadTask productRequest(final Context context, final HashMap data, String productId, final HashMap object, final String stckNo)
	{
		String url = RequestLoadTask.getRequestURL(context, productId, data);
		
		RequestLoadTask task = new RequestLoadTask(context, url, null,
				new RequestListener() {
					@Override
					public void onSuccessLoadRequest(Object caller, RequestType requestType, String url, HashMap option, Object response)
					{
						try 
						{
							getOptionActivity(context).setDetailOnlyData(context, (HashMap)response, object, stckNo);
						}
						catch (Throwable e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorLoadRequest(Object caller, ErrorCode errorCode, String errorUrl, RequestType requestType, String url, HashMap option, Object response)
					{

					}

					@Override
					public void onCancelledLoadData(Object caller, RequestType requestType, String url, HashMap option)
					{

					}
		});

		task.execute();
		return task;
	}
	
	/**
	 * Loads the product shown at one position of DetailActivity's adapter. The task is stored in
	 * taskPool under that position, replacing any earlier entry for the same position.
	 */
	public static RequestLoadTask requestDetailData(final Context context, final HashMap data, String productId, final HashMap<Integer, RequestLoadTask> taskPool, final int position)
	{
		String url = RequestLoadTask.getRequestURL(context, productId, data);
		
		RequestLoadTask task = new RequestLoadTask(context, url, null,
				new RequestListener() {
					@Override
					public void onSuccessLoadRequest(Object caller, RequestType requestType, String url, HashMap option, Object response)
					{
						try
						{
							HashMap contents = (HashMap)response;
							DetailAdapter adapter = ((DetailActivity)context).adapter;
							
							HashMap addContents = (HashMap)contents.get("product");
							
							// With 3 items, position 2 overwrites that slot through setItem, while
							// position 3 builds a new DetailData and passes it to addItem.
							if(adapter.getCount() > position)
							{
								adapter.setItem(context, addContents, position);
							}
							else
							{
								adapter.addItem(new DetailAdapter.DetailData(context, addContents));
							}
							
							((DetailActivity)context).updateDetailData(context, position);
						}
						catch (Throwable e)
						{
							e.printStackTrace();	
						}
					}

					@Override
					public void onErrorLoadRequest(Object caller, ErrorCode errorCode, String errorUrl, RequestType requestType, String url, HashMap option, Object response) 
					{
						Slog.e("onErrorLoadRequest response = " + errorUrl);	
					}

					@Override
					public void onCancelledLoadData(Object caller, RequestType requestType, String url, HashMap option)
					{
						Slog.e("onCancelledLoadData RequestType = " + requestType);	
						Slog.e("onCancelledLoadData uri = " + url);	
						Slog.e("onCancelledLoadData option = " + option);	
					}
		});

		task.execute();
		taskPool.put(position, task);
		return task;
	}
	
	/**
	 * Handles the count the same way as cartCount, but sends the result to DetailActivity's top
	 * bar component.
	 */
	public static RequestLoadTask requestCartCount(final Context context, HashMap data, String productId)
	{
		String url = RequestLoadTask.getRequestURL(context, productId, data);
		
		RequestLoadTask task = new RequestLoadTask(context, url, null,
				new RequestListener() {
					@Override
					public void onSuccessLoadRequest(Object caller, RequestType requestType, String url, HashMap option, Object response)
					{
						try
						{
							
							DetailActivity.cart_count = DataUtil.getString((HashMap)response, "cart_cnt");
							if(DetailActivity.cart_count == null || DetailActivity.cart_count.equals(""))
							{
								DetailActivity.cart_count = "0";
							}

							HashMap object = new HashMap();
							object.put("cart_cnt", DetailActivity.cart_count);
							getDetailActivity(context).topBarComponent.updateContents(object);
						}
						catch(Throwable e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorLoadRequest(Object caller, ErrorCode errorCode, String errorUrl, RequestType requestType, String url, HashMap option, Object response)
					{
						try
						{
							
							// On error the count is forced to "0", and the top bar gets the
							// adapter's contents for curr_position rather than a map holding only
							// cart_cnt.
							DetailActivity.cart_count = "0";
	
							HashMap contents = ((DetailActivity)context).adapter.updateContents(((DetailActivity)context).curr_position);
							getDetailActivity(context).topBarComponent.updateContents(contents);
						}
						catch(Throwable e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onCancelledLoadData(Object caller, RequestType requestType, String url, HashMap option)
					{

					}
				});
				
		task.execute();
		
		return task;
	}
	
	/**
	 * Shows the server's result message when the response map contains one, and otherwise a system
	 * dialog built from errorUrl. A response that is not a HashMap, including null, shows nothing.
	 */
	public static void showErrorMessage(final Context context, ErrorCode errorCode, final String errorUrl, RequestType requestType, String url, HashMap option, Object response)
	{
		try
		{
			
			if(response instanceof HashMap)
			{
				HashMap joData = (HashMap)response;
				if(joData.containsKey(net.mivonor.styledo.glb.define.Define.RESULT_MESSAGE))
				{
					SH_Dialog.SimpleDialog(context, DataUtil.getString(joData, net.mivonor.styledo.glb.define.Define.RESULT_MESSAGE));
				}
				else
				{
					SH_Dialog.SystemDialog(context, errorUrl);
				}
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	
}
