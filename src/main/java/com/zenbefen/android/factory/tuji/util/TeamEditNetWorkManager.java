/*
 * Turns millisecond timestamp strings into calendar fields and localized weekday names, paints
 * status badges onto a pair of TextViews, and sends delete, update and detail requests through
 * DataRequestUtil. The constructor stores a Context and a listener that may be null. Request
 * methods report through that listener and through toasts. Every delete and detail outcome is
 * shown only when the listener is non-null, while the update request's failure toast appears
 * regardless. The static weekday and badge helpers need no instance, so they work without a
 * listener.
 */
package com.zenbefen.android.factory.tuji.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.zenbefen.android.factory.modeditbase.R;
import com.zenbefen.android.factory.tuji.bean.BaseModuleBean;
import com.zenbefen.android.factory.tuji.constant.EditConstants;
import com.zenbefen.android.factory.tuji.interfaces.TeamEditNetWorkInterfaces;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.util.ui.ShapeUtil;
import com.zenbefen.android.util.ConvertUtils;
import com.zenbefen.android.util.CustomToast;
import com.zenbefen.android.util.HGLNet;
import com.zenbefen.android.util.LogUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *日期工具--稿件状态显示、删除、更新标题摘要及获取详情请求
 */
public class TeamEditNetWorkManager {
	/**
	 * Receiver of every request result. It may be null, so each callback checks it before use, and
	 * most toasts sit inside the same check.
	 */
	private TeamEditNetWorkInterfaces mTeamEditNetWorkInterfaces;
	/**
	 * Used to resolve strings and to show toasts, so it must stay valid until the asynchronous
	 * callbacks fire.
	 */
	private Context mContext;

	public TeamEditNetWorkManager(Context mContext, TeamEditNetWorkInterfaces mTeamEditNetWorkInterfaces) {
		this.mContext = mContext;
		this.mTeamEditNetWorkInterfaces = mTeamEditNetWorkInterfaces;
	}

	/**
	 * The string must hold epoch milliseconds, or Long.parseLong throws NumberFormatException
	 * (null input included). Fields are read in the default time zone and locale of
	 * Calendar.getInstance().
	 */
	private static Calendar getCalendar(String time){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(Long.parseLong(time));
		return cal;
	}

	public int year(String time){
		return getCalendar(time).get(Calendar.YEAR);
	}

	@SuppressLint("WrongConstant")
	public int month(String time){
		// Calendar.MONTH is zero-based, so adding 1 makes January 1 and December 12.
		return getCalendar(time).get(Calendar.MONTH)+1;
	}

	public int day(String time){
		return getCalendar(time).get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 根据时间戳获取星期几
	 */
	public static int weekday(String time){
		// Calendar numbers the days Sunday=1 through Saturday=7, and praseWeekdayName expects
		// exactly that range.
		return getCalendar(time).get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 获取星期几名字
	 */
	public String weekdayName(String time){
		return praseWeekdayName(weekday(time));
	}

	/**
	 * 根据数值获取星期几名字
	 */
	public static String praseWeekdayName(int weekday){
		String weekdayName=null;

		// The Calendar order is shifted onto the resource names, so 1 (Sunday) reads Weekday_07
		// and 2 (Monday) reads Weekday_01. Any value outside 1..7 leaves the result null.
		switch (weekday) {
			case 1:
				weekdayName = Util.getString(R.string.Weekday_07);
				break;
			case 2:
				weekdayName = Util.getString(R.string.Weekday_01);
				break;
			case 3:
				weekdayName = Util.getString(R.string.Weekday_02);
				break;
			case 4:
				weekdayName = Util.getString(R.string.Weekday_03);
				break;
			case 5:
				weekdayName = Util.getString(R.string.Weekday_04);
				break;
			case 6:
				weekdayName = Util.getString(R.string.Weekday_05);
				break;
			case 7:
				weekdayName = Util.getString(R.string.Weekday_06);
				break;
			default:
				break;
		}
		return weekdayName;
	}

	private static Drawable getDrawable(Context mContext, int color) {
		// Hands ShapeUtil 4dp converted to pixels and the color resolved from its resource id.
		// Each badge helper below calls this to build its background.
		return ShapeUtil.getDrawable(Util.dip2px(4.0F), mContext.getResources().getColor(color));
	}

	/*
	 * 删除状态
	 * */
	private String getDeleteStateText(int state) {
		// Prefix for the delete toast: 0 gives draft_delete, 1 gives file_delete, and any other
		// value falls back to the generic delete text.
		String str = "";
		switch (state) {
		case 0:
			str = mContext.getString(R.string.draft_delete);
			break;
		case 1:
			str = mContext.getString(R.string.file_delete);
			break;
		default:
			str = mContext.getString(R.string.delete);
			break;
		}

		return str;
	}

	public static String callBackUrl(String rid, String workstruct) {
		StringBuilder callBackUrl = new StringBuilder();
		// The rid is written twice, as the leading segment and as the rid parameter. The token
		// constant is appended with no separator. For example, rid "12" and workstruct "3" give
		// "12?rid=12&workcall_status=3" followed by the token.
		callBackUrl.append(rid).append("?rid=").append(rid).append("&workcall_status=").append(workstruct).append(EditConstants.token);
		return callBackUrl.toString();
	}

	/**
	 * 根据传递实体bean类转换为删除需要的格式
	 */
	public String toDeleteStringArray(BaseModuleBean baseModuleBean, String bundle_id, String module_id) {
		// A null bean yields an empty string instead of a JSON array.
		if (baseModuleBean == null) {
			return "";
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("bundle_id", bundle_id);
			params.put("title", baseModuleBean.getTitle());
			params.put("content_fromid", baseModuleBean.getId());
			params.put("main_column", baseModuleBean.getMain_column_id());
			params.put("relation_id", baseModuleBean.getRid());
			params.put("struct_id", baseModuleBean.getStruct_id());
			params.put("module_id", module_id);

			// The seven fields go into one object, which is wrapped in a single-element array,
			// giving [{"bundle_id":...,"module_id":...}].
			JSONObject json = new JSONObject(params);
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(json);
			return jsonArray.toString();
		}
	}

	private void showToast(String text) {
		CustomToast.showToast(mContext, text);
	}

	/**
	 * 删除当前稿件操作
	 */
	public void ondDeleteState(BaseModuleBean baseModuleBean, String bundle_id, String module_id, final int state, String requestUrl) {
		String body = toDeleteStringArray(baseModuleBean, bundle_id, module_id);
		// 删除
		StringBuilder builder = new StringBuilder();
		// The JSON array from above is percent-encoded into the query as content, and the relation
		// id is repeated as relation_ids.
		builder.append(requestUrl).append("&content=").append(Uri.encode(body)).append("&relation_ids=").append(baseModuleBean.getRid());
		// The pieces are joined with '&', so requestUrl must already carry a query string for the
		// result to parse as parameters.
		String deleteUrl = builder.toString();
		Log.i("TAG", "删除Url::" + deleteUrl);

		// Declared final so the success listener can append the success text later. For example,
		// state 0 ends up as draft_delete text followed by success text.
		final StringBuilder toastText = new StringBuilder();
		toastText.append(getDeleteStateText(state));

		showToast(Util.getString(R.string.edit_network_error));
		DataRequestUtil.getInstance(mContext).delete(deleteUrl, new HGLNet.SuccessResponseListener() {

			@Override
			public void successResponse(String result) {
				LogUtil.e("delete successResponse : " + result);
				try {
					JSONObject data = new JSONObject(result);
					// Only error_code decides the outcome, and it is compared as a string.
					String error_code = JsonUtil.parseJsonBykey(data, "error_code");
					if (mTeamEditNetWorkInterfaces != null) {
						// "0" is the only success: the combined toast is shown and then the
						// listener receives the raw response.
						if (TextUtils.equals("0", error_code)) {
							toastText.append(Util.getString(R.string.success));
							showToast(toastText.toString());
							// 删除成功后回调
							mTeamEditNetWorkInterfaces.onDeleteState(result);
						} else if (TextUtils.equals("299", error_code)) {
							showToast(Util.getString(R.string.edit_network_error_01));
						} else {
							showToast(Util.getString(R.string.edit_network_error_01));
						}
					}
				} catch (JSONException e) {
					// A response that is not a JSON object is only printed, so neither a toast nor
					// a callback happens.
					e.printStackTrace();
				}
			}

		}, new HGLNet.ErrorResponseListener() {

			@Override
			public void errorResponse(String result) {
				LogUtil.e("delete errorResponse >>> ondDeleteState : " + result);
				// Transport failures are shown only when a listener exists, and the listener
				// itself is never told.
				if (mTeamEditNetWorkInterfaces != null) {
					// 删除失败提示
					showToast(Util.getString(R.string.edit_network_error_02));
				}
			}

		});

	}

	/**
	 * 修改标题和摘要请求
	 */
	public void onUpDateTitleAndAbstract(String mUpdateTitleAndAbstrUrl, HashMap<String, Object> params) {
		// Sends the given params with a PUT request. The response is handled like a delete, except
		// that an empty body is ignored altogether.
		DataRequestUtil.getInstance(mContext).put(mUpdateTitleAndAbstrUrl, new HGLNet.SuccessResponseListener() {

			@Override
			public void successResponse(String result) {
				LogUtil.d("upload success result -> " + result);
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject responseObject = new JSONObject(result);
						String error_code = JsonUtil.parseJsonBykey(responseObject, "error_code");
						JsonUtil.parseJsonBykey(responseObject, "error_message");

						Log.i("TAG", "CUO WU" + error_code);
						if (mTeamEditNetWorkInterfaces != null) {
							// As with delete, only error_code "0" triggers the success toast and
							// onUpdateTitleAndAbstractState with the raw JSON.
							if (TextUtils.equals("0", error_code)) {
								showToast(mContext.getString(R.string.update_success));
								// 请求更新标题摘要成功后回调
								mTeamEditNetWorkInterfaces.onUpdateTitleAndAbstractState(result);
							} else {
								showToast(mContext.getString(R.string.edit_network_error_01));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new HGLNet.ErrorResponseListener() {

			@Override
			public void errorResponse(String result) {
				Log.i("TAG", "CUO WU" + result);
				LogUtil.d("upload error result -> " + result);
				// This toast sits outside the listener check, so it shows even when no listener
				// was supplied.
				showToast(mContext.getString(R.string.edit_network_error_02));
			}
		}, params);

	}

	/**
	 * 获取detail内容，并回调给接口
	 */
	public void getContentDetail(String mGetContentDetailUrl) {
		DataRequestUtil.getInstance(mContext).request(mGetContentDetailUrl, new HGLNet.SuccessResponseListener() {

			@Override
			public void successResponse(String result) {
				if (mTeamEditNetWorkInterfaces != null) {
					// The raw response string is passed through unparsed, so the listener does all
					// decoding.
					mTeamEditNetWorkInterfaces.getContentInfo(result);
				}

			}
		}, new HGLNet.ErrorResponseListener() {
			@Override
			public void errorResponse(String result) {
				if (mTeamEditNetWorkInterfaces != null) {
					showToast(mContext.getString(R.string.edit_network_error_03));
					// The error toast is shown first, and then the listener receives the error
					// string through ErrorContentInfo.
					mTeamEditNetWorkInterfaces.ErrorContentInfo(result);
				}
			}
		});
	}

	// 传入的状态文字为空时使用默认状态文字
	public static void setState(Context mContext, TextView state_tv_tip, TextView state_tv, String stateCode, String stateName) {
		Drawable state_bg = null;
		// The code string is converted with ConvertUtils.toInt, passing 1 as the second argument.
		int state_code = ConvertUtils.toInt(stateCode, 1);
		// Each code selects a background color and a default label. A caller-supplied non-empty
		// stateName overrides only the label, never the color.
		switch (state_code) {
			case -1:
				state_bg = getDrawable(mContext, R.color.status_2);
				if (TextUtils.isEmpty(stateName)) {
					stateName = mContext.getResources().getString(R.string.text_status_2);
				}
				break;
			case 0:
				state_bg = getDrawable(mContext, R.color.status_3);
				if (TextUtils.isEmpty(stateName)) {
					stateName = mContext.getResources().getString(R.string.text_status_3);
				}
				break;
			case 1:
				state_bg = getDrawable(mContext, R.color.status_5);
				if (TextUtils.isEmpty(stateName)) {
					stateName = mContext.getResources().getString(R.string.text_status_5);
				}
				break;
			case 2:
				state_bg = getDrawable(mContext, R.color.status_4);
				if (TextUtils.isEmpty(stateName)) {
					stateName = mContext.getResources().getString(R.string.text_status_4);
				}
				break;
			case 5:
				state_bg = getDrawable(mContext, R.color.status_6);
				if (TextUtils.isEmpty(stateName)) {
					stateName = mContext.getResources().getString(R.string.text_status_6);
				}
				break;
			case 6:
				state_bg = getDrawable(mContext, R.color.status_7);
				if (TextUtils.isEmpty(stateName)) {
					stateName = mContext.getResources().getString(R.string.text_status_7);
				}
				break;
			// Codes 3, 4 and any code not listed above fall here, to status_1.
			default:
				state_bg = getDrawable(mContext, R.color.status_1);
				if (TextUtils.isEmpty(stateName)) {
					stateName = mContext.getResources().getString(R.string.text_status_1);
				}
				break;

		}
		// The label goes on state_tv and the colored background on state_tv_tip, so both views
		// must be non-null.
		state_tv.setText(stateName);
		state_tv_tip.setBackgroundDrawable(state_bg);

	}

	/**
	 * The list variant of the badge uses a separate code table from setState.
	 */
	public static void setStateList(Context mContext, TextView state_tv_tip, TextView state_tv, String stateCode, String stateName) {
		Drawable state_bg = null;
		int state_code = ConvertUtils.toInt(stateCode, 1);
		switch (state_code) {
			case -1:
				state_bg = getDrawable(mContext, R.color.status_2);
				if (TextUtils.isEmpty(stateName)) {
					stateName = mContext.getResources().getString(R.string.text_status_2);
				}
				break;
			case 0:
				state_bg = getDrawable(mContext, R.color.status_3);
				if (TextUtils.isEmpty(stateName)) {
					stateName = mContext.getResources().getString(R.string.text_status_3);
				}
				break;
			// Codes 1 and 4 share status_8, and codes 2 and 3 share status_4.
			case 1:
			case 4:
				state_bg = getDrawable(mContext, R.color.status_8);
				if (TextUtils.isEmpty(stateName)) {
					stateName = mContext.getResources().getString(R.string.text_status_8);
				}
				break;
			case 2:
			case 3:
				state_bg = getDrawable(mContext, R.color.status_4);
				if (TextUtils.isEmpty(stateName)) {
					stateName = mContext.getResources().getString(R.string.text_status_4);
				}
				break;
			// Unknown codes reuse the status_2 color of -1 but take the label text_status_9. A
			// code of -1 with an empty name therefore shows text_status_2, while 7 shows
			// text_status_9 on the same color.
			default:
				state_bg = getDrawable(mContext, R.color.status_2);
				if (TextUtils.isEmpty(stateName)) {
					stateName = mContext.getResources().getString(R.string.text_status_9);
				}
				break;

		}
		state_tv.setText(stateName);
		state_tv_tip.setBackgroundDrawable(state_bg);

	}

	/**
	 * The detail variant shifts the table up by one compared with setState: 1 here matches -1
	 * there (status_2), 2 matches 0 (status_3), and 3 gives status_4.
	 */
	public static void setStateDetail(Context mContext, TextView state_tv_tip, TextView state_tv, String stateCode, String stateName) {
		Drawable state_bg = null;
		int state_code = ConvertUtils.toInt(stateCode, 1);
		switch (state_code) {
			case 1:
				state_bg = getDrawable(mContext, R.color.status_2);
				if (TextUtils.isEmpty(stateName)) {
					stateName = mContext.getResources().getString(R.string.text_status_2);
				}
				break;
			case 2:
				state_bg = getDrawable(mContext, R.color.status_3);
				if (TextUtils.isEmpty(stateName)) {
					stateName = mContext.getResources().getString(R.string.text_status_3);
				}
				break;
			case 3:
				state_bg = getDrawable(mContext, R.color.status_4);
				if (TextUtils.isEmpty(stateName)) {
					stateName = mContext.getResources().getString(R.string.text_status_4);
				}
				break;
			case 4:
				state_bg = getDrawable(mContext, R.color.status_8);
				if (TextUtils.isEmpty(stateName)) {
					stateName = mContext.getResources().getString(R.string.text_status_8);
				}
				break;
			// As in setStateList, every unlisted code, including 0 and -1, shows the status_2
			// color with the text_status_9 label.
			default:
				state_bg = getDrawable(mContext, R.color.status_2);
				if (TextUtils.isEmpty(stateName)) {
					stateName = mContext.getResources().getString(R.string.text_status_9);
				}
				break;
		}
		state_tv.setText(stateName);
		state_tv_tip.setBackgroundDrawable(state_bg);

	}


}
