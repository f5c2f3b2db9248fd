/*
 * Shows and edits the signed-in member's profile. When the view is created, it fetches the profile
 * and the area list together, fills the form and the province and area spinners, and copies each
 * edit into memberProfileUpdateReq. defaultUserStatus keeps the loaded values, so the back-key
 * hook can compare them with the request and ask before discarding changes. A successful save
 * writes the values into the cached user JSON, updates the sidebar, posts an event and, if asked,
 * refreshes the web page. A broadcast receiver, registered in onViewCreated and removed in
 * onDestroyView, takes in a new photo URL.
 */
package cn.com.fenrovex.darwin.ui.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemSelected;
import butterknife.OnTextChanged;

import cn.com.fenrovex.darwin.ContainerActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.activity.IWJSActivity;
import cn.com.fenrovex.darwin.application.MyApplication;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.helper.SidebarControllerHelper;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableShowGalleryStorageList;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.LogoutEvent;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.UserProfileChangeEvent;
import cn.com.fenrovex.darwin.modules.service.api.request.BaseReq;
import cn.com.fenrovex.darwin.modules.service.api.request.MemberProfileUpdateReq;
import cn.com.fenrovex.darwin.modules.service.api.response.BaseResp;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.UserStatusBean;
import cn.com.fenrovex.darwin.modules.service.api.response.result.AreaResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.BaseResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.MemberProfileResult;
import cn.com.fenrovex.darwin.modules.service.api.subscriper.BaseSubscriber;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.ui.BaseFragment;
import cn.com.fenrovex.darwin.ui.widget.ErrorContainerView;
import cn.com.fenrovex.darwin.ui.widget.LoadingDialog;
import cn.com.fenrovex.darwin.utils.AppUtils;
import cn.com.fenrovex.darwin.utils.NetworkUtil;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;
import cn.com.fenrovex.darwin.utils.UiUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.socks.library.KLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class UserProfileFragment extends BaseFragment {
    /**
     * Argument key. When it is true, a successful save pushes the updated user JSON into the top
     * web page.
     */
    public static final String EXTRA_REFRESH = UserProfileFragment.class.getName() + ".EXTRA_REFRESH";
    /**
     * Argument key. When it is true, the photo chooser opens as soon as the view is created.
     */
    public static final String EXTRA_SHOW_PHOTO_CHANGE = UserProfileFragment.class.getName() + ".EXTRA_SHOW_PHOTO_CHANGE";
    /**
     * Broadcast action handled by avatorChangeReceiver, which reads the new URL from the
     * "photoUrl" extra.
     */
    public static final String ACTION_AVATOR_CHANGED = UserProfileFragment.class.getName() + ".ACTION_AVATOR_CHANGED";
    /**
     * Earliest date the birthday picker allows; it is parsed with format, so it must keep the
     * yyyy/MM/dd pattern.
     */
    private static final String BIRTHDAY_MIN_DATE = "1901/01/01";
    @InjectView(R.id.titlebar_back)
    ImageView backView;
    @InjectView(R.id.profile_sex)
    Spinner sexSpinner;
    @InjectView(R.id.profile_birthday)
    TextView birthdayView;
    @InjectView(R.id.profile_province)
    Spinner provinceSpinner;
    @InjectView(R.id.profile_area)
    Spinner areaSpinner;
    @InjectView(R.id.profile_nickname)
    EditText nicknameView;
    @InjectView(R.id.profile_description)
    EditText descriptionView;
    @InjectView(R.id.profile_email)
    EditText emailView;
    @InjectView(R.id.profile_photo)
    ImageView photoView;
    /**
     * 整个Fragment的容器view
     */
    @InjectView(R.id.container)
    View containerView;
    /**
     * Cached user JSON read from UserDAO key "user". It supplies userId and accessToken for each
     * request and is rewritten after a save. It stays null if reading or parsing fails, and
     * retrieveUserInfo then posts a LogoutEvent.
     */
    private JSONObject userInfo;
    /**
     * Areas grouped by the first two characters of their code. Key "" maps to a list holding only
     * the "--" placeholder, which matches the empty code of the province placeholder.
     */
    private Map<String, List<LinkedHashMap<String, String>>> areaMap = new HashMap<>();
    /**
     * Set to true after a successful save, so checkDataChange skips its comparison and back leaves
     * without a prompt.
     */
    private volatile boolean changeDataSaved;
    /**
     * Birthday used to preset the date picker. While it is null, the picker opens at 1 January
     * 1990.
     */
    private Date userBirthdayDate;
    private LoadingDialog loadingDialog;
    /**
     * First two characters of userArea, used to select the user's row in the province spinner.
     */
    private String userProvince;
    /**
     * Records whether the first province selection has already applied userArea to the area
     * spinner. Later province changes reset the area spinner to its placeholder.
     */
    private boolean userAreaSeted;
    private String userArea;
    private String userBirthday;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
    private List<LinkedHashMap<String, String>> provinceData;
    private UserDAO userDAO;
    /**
     * 页面在显示出现异常时, 使用的error container view
     */
    private ErrorContainerView errorContainerView;
    /**
     * Holds the form's current values. Each edit handler writes into it, checkDataChange compares
     * it with defaultUserStatus, and onSaveClicked sends it.
     */
    private MemberProfileUpdateReq memberProfileUpdateReq = new MemberProfileUpdateReq();
    /**
     * 此次页面更改保存成功后，是否需要在网页界面刷新用户信息
     */
    private boolean isNeedRefreshAfterChanged;
    /**
     * The profile as loaded from the server. It is null until a load succeeds, and while it is
     * null checkDataChange reports no change.
     */
    private UserStatusBean defaultUserStatus;
    private InputMethodManager inputMethodManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is kept so hideSoftInput can close the keyboard on each touch of the
        // container.
        inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        try {
            userDAO = new UserDAO(getActivity());
            userInfo = new JSONObject(userDAO.readKey("user"));
        } catch (Exception e) {
            // On failure userInfo stays null, which later sends retrieveUserInfo down the logout
            // path.
            KLog.e(MyApplication.TAG, e);
        }
        // Arguments are required: getArguments() is used directly here and in onViewCreated.
        isNeedRefreshAfterChanged = getArguments().getBoolean(EXTRA_REFRESH);
        // 设置返回键的listener
        ((ContainerActivity) getActivity()).setBackPressedListener(new ContainerActivity.OnBackPressedListener() {
            @Override
            public boolean onBackPressed(Activity activity) {
                // Returns true only when checkDataChange showed the discard dialog, which tells
                // ContainerActivity a prompt is pending.
                return checkDataChange();
            }
        });
    }

    /**
     * 判断数据是否更改过，未保存
     * 在用户点击返回键时，如果数据有更改，提示用户是否放弃更改
     */
    private boolean checkDataChange() {
        // Example: the loaded nickName is "a" and the user types "ab". The request then holds
        // "ab", isEquals fails, isChanged is true, and the dialog is shown.
        if (!changeDataSaved && defaultUserStatus != null) {
            boolean isChanged = !AppUtils.isEquals(defaultUserStatus.nickName, memberProfileUpdateReq.nickName)
                    || !AppUtils.isEquals(defaultUserStatus.photoUrl, memberProfileUpdateReq.photoUrl)
                    || !AppUtils.isEquals(defaultUserStatus.description, memberProfileUpdateReq.description)
                    || !AppUtils.isEquals(defaultUserStatus.sex, memberProfileUpdateReq.sex)
                    || !AppUtils.isEquals(defaultUserStatus.birthday, memberProfileUpdateReq.birthday)
                    || !AppUtils.isEquals(defaultUserStatus.areaCd, memberProfileUpdateReq.areaCd)
                    || !AppUtils.isEquals(defaultUserStatus.email, memberProfileUpdateReq.email);
            if (isChanged) {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(),
                        SweetAlertDialog.WARNING_TYPE);
                sweetAlertDialog.setTitleText("是否放弃修改？");
                sweetAlertDialog.setConfirmText("确认");
                sweetAlertDialog.setCancelText("取消");
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Confirming finishes the whole activity, not just this fragment, and
                        // drops the unsaved edits.
                        sweetAlertDialog.dismiss();
                        //不保存退出Activity
                        getActivity().finish();
                    }
                });
                sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();//取消退出
                    }
                });
                sweetAlertDialog.show();
                return true;
            }
        }
        // Reached when nothing changed, the changes were saved, or no profile has loaded yet.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The error view wraps containerView, and its reload button repeats the whole fetch.
        errorContainerView = new ErrorContainerView(getActivity()).attachView(containerView);
        errorContainerView.setOnReloadClickListener(new ErrorContainerView.OnReloadClickListener() {
            @Override
            public void onReload() {
                retrieveUserInfo();
            }
        });
        // The fetch result is delivered later on the main thread. By then initSpinners below has
        // installed the sex adapter and the province listener, which showUserProfile relies on.
        retrieveUserInfo();
        setBack();
        initSpinners();
        getActivity().registerReceiver(avatorChangeReceiver, new IntentFilter(ACTION_AVATOR_CHANGED));
        // The flag stays "true" while this view exists and is cleared in onDestroyView.
        userDAO.saveKey("isFromNativeUserProfile", "true");
        //隐藏键盘
        containerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput();
                // Returning false lets the touch go on to normal handling, so the keyboard is
                // hidden without blocking clicks.
                return false;
            }
        });
        if (getArguments().getBoolean(EXTRA_SHOW_PHOTO_CHANGE)) {
            onProfilePhotoClick();
        }
    }

    private void hideSoftInput() {
        View focusView = getActivity().getCurrentFocus();
        //关闭键盘
        if (focusView != null && focusView.getWindowToken() != null) {
            inputMethodManager
                    .hideSoftInputFromWindow(focusView.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the flag again whenever the instance state is saved.
        userDAO.saveKey("isFromNativeUserProfile", "true");
    }

    @Override
    public void onDestroyView() {
        userDAO.saveKey("isFromNativeUserProfile", null);
        // Pairs with the registerReceiver call in onViewCreated; unregistering a receiver that was
        // never registered throws.
        getActivity().unregisterReceiver(avatorChangeReceiver);
        // 移除返回键的listener
        ((ContainerActivity) getActivity()).setBackPressedListener(null);
        super.onDestroyView();
    }

    private void retrieveUserInfo() {
        // When offline, the error view is shown and no request is made; reload tries again.
        if (!NetworkUtil.isOnline(getActivity())) {
            errorContainerView.showError();
            return;
        }
        if (userInfo != null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();
            BaseReq req = new BaseReq();
            req.userId = userInfo.optString("userId");
            // Both requests carry the same user, token, ticket and session, but each gets its own
            // authCd built from a different API code.
            req.authCd = TouchTeamLab.getAuthCd("DARWIN_API_0010", String.valueOf(req.userId));
            req.token = userInfo.optString("accessToken");
            req.ticket = userDAO.readKey("ticket");
            req.sessionId = userDAO.readKey("sessionId");
            BaseReq reqMemberProfile = new BaseReq();
            reqMemberProfile.userId = userInfo.optString("userId");
            reqMemberProfile.authCd = TouchTeamLab.getAuthCd("DARWIN_API_0065", String.valueOf(reqMemberProfile.userId));
            reqMemberProfile.token = userInfo.optString("accessToken");
            reqMemberProfile.ticket = userDAO.readKey("ticket");
            reqMemberProfile.sessionId = userDAO.readKey("sessionId");
            // zipWith waits for both responses. The combined value is the profile result with
            // areaResult attached, or null when either response reports failure, and onNext turns
            // null into the error view. bindToLifecycle ties the subscription to the fragment's
            // lifecycle; the network runs on io and the results arrive on the main thread.
            ApiManager.getApiService().memberProfile(reqMemberProfile.getBaseMap())
                    .zipWith(ApiManager.getApiService().area(req.getBaseMap()), new Func2<BaseResp<MemberProfileResult>, BaseResp<AreaResult>, MemberProfileResult>() {
                        @Override
                        public MemberProfileResult call(BaseResp<MemberProfileResult> memberProfileResultBaseResp, BaseResp<AreaResult> areaResultBaseResp) {
                            if (memberProfileResultBaseResp.results.isSuccess() && areaResultBaseResp.results.isSuccess()) {
                                memberProfileResultBaseResp.results.areaResult = areaResultBaseResp.results;
                                return memberProfileResultBaseResp.results;
                            }
                            return null;
                        }
                    }).compose(this.<MemberProfileResult>bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<MemberProfileResult>() {
                @Override
                public void onCompleted() {
                    // The loading dialog closes on both completion and error.
                    hideDialog();
                }

                @Override
                public void onError(Throwable e) {
                    Log.e("userProfile", "", e);
                    hideDialog();
                    errorContainerView.showError();
                }

                @Override
                public void onNext(MemberProfileResult memberProfileResult) {
                    if (memberProfileResult == null) {
                        errorContainerView.showError();
                    } else {
                        errorContainerView.showContainer();
                        showUserProfile(memberProfileResult);
                    }
                }
            });
        } else {
            // Without a cached user there is nothing to send, so a logout is posted instead.
            EventBus.getDefault().post(new LogoutEvent());
        }
    }

    private void showUserProfile(MemberProfileResult memberProfileResult) {
        //用户信息
        UserStatusBean userStatus = memberProfileResult.userStatus;
        // The baseline for checkDataChange is stored before any edit can reach the request.
        defaultUserStatus = userStatus;
        userArea = userStatus.areaCd;
        if (!TextUtils.isEmpty(userStatus.sex)) {
            // The sex string is a spinner index. "2" selects row 2, and onSexSelected turns row 2
            // back into "2". An empty value selects row 0.
            sexSpinner.setSelection(Integer.parseInt(userStatus.sex));
        } else {
            sexSpinner.setSelection(0);
        }
        if (!TextUtils.isEmpty(userArea)) {
            // The province is the code's prefix: an area code "1301" gives province "13".
            userProvince = userArea.substring(0, 2);
        }
        userBirthday = userStatus.birthday;
        if (!TextUtils.isEmpty(userBirthday)) {
            try {
                // If parsing fails, userBirthdayDate keeps its earlier value, which is null on the
                // first load.
                userBirthdayDate = format.parse(userBirthday);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        birthdayView.setText(userBirthday);
        nicknameView.setText(userStatus.nickName);
        descriptionView.setText(userStatus.description);
        emailView.setText(userStatus.email);
        if (!TextUtils.isEmpty(userStatus.photoUrl)) {
            // The photo is requested as a square 40% of the screen width: 1080 px gives 432 x 432.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.4);
            int height = width;
            String photoUrl = PhotoUrlFormatUtil.photoUrlFormatWidthHeight(getActivity(), userStatus.photoUrl, width, height);
            Glide.with(this).load(photoUrl).into(photoView);
        }
        // The setText calls above already fired the text watchers, which stored text.toString()
        // ("" for a null value). These lines restore the exact loaded values, so checkDataChange
        // sees no change straight after loading.
        memberProfileUpdateReq.nickName = userStatus.nickName;
        memberProfileUpdateReq.description = userStatus.description;
        memberProfileUpdateReq.sex = userStatus.sex;
        memberProfileUpdateReq.photoUrl = userStatus.photoUrl;
        memberProfileUpdateReq.birthday = userBirthday;
        memberProfileUpdateReq.areaCd = userArea;
        memberProfileUpdateReq.email = userStatus.email;
        //地域信息
        showAreaData(memberProfileResult);
    }

    private void showAreaData(MemberProfileResult memberProfileResult) {
        //获取地域信息成功, 显示地域信息
        AreaResult areas = memberProfileResult.areaResult;
        LinkedHashMap<String, String> selectionNone = new LinkedHashMap<>();
        selectionNone.put("name", "请选择所在地");
        selectionNone.put("code", "");
        // The placeholder with code "" goes to index 0, so province row 0 maps to the "--" list in
        // areaMap and the loop indexes below match the spinner rows.
        areas.province.add(0, selectionNone);
        SimpleAdapter adapterProvince = new SimpleAdapter(getActivity(), areas.province,
                R.layout.adapter_simple_spinner, new String[]{"name"}, new int[]{android.R.id.text1});
        adapterProvince.setDropDownViewResource(R.layout.spinner_dropdown);
        provinceSpinner.setAdapter(adapterProvince);
        // The placeholder is selected first. It stays selected unless the loop finds the user's
        // province code.
        provinceSpinner.setSelection(0);
        areaMap.clear();
        areaMap = sortAreaData(areas.area);
        if (!TextUtils.isEmpty(userProvince)) {
            int size = areas.province.size();
            for (int i = 0; i < size; i++) {
                LinkedHashMap<String, String> pro = areas.province.get(i);
                if (userProvince.equals(pro.get("code"))) {
                    provinceSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * 根据省份分组地区
     */
    private Map<String, List<LinkedHashMap<String, String>>> sortAreaData(List<LinkedHashMap<String, String>> areas) {
        // Each area joins the list for the first two characters of its code, and each list starts
        // with a "--" entry that has no code. Example: codes 1301, 1302 and 1401 give "13" → [--,
        // 1301, 1302] and "14" → [--, 1401], plus "" → [--].
        Map<String,List<LinkedHashMap<String, String>>> tempAreaMap = new HashMap<>();
        List<LinkedHashMap<String, String>> noneList= new ArrayList<>();
        LinkedHashMap<String, String> noneMap = new LinkedHashMap<>();
        noneMap.put("name","--");
        noneList.add(noneMap);
        tempAreaMap.put("", noneList);
        for(LinkedHashMap<String, String> area : areas){
            String province = area.get("code").substring(0,2);
            List<LinkedHashMap<String, String>> areaList = tempAreaMap.get(province);
            if(areaList == null){
                areaList = new ArrayList<LinkedHashMap<String, String>>();
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("name","--");
                areaList.add(map);
                tempAreaMap.put(province,areaList);
            }
            areaList.add(area);
        }
        return tempAreaMap;
    }
    /**
     * 点击用户头像，展示修改头像界面
     */
    @OnClick(R.id.profile_photo)
    public void onProfilePhotoClick() {
        // Builds {"item":["local","camera"]} as the argument for the gallery runnable; a
        // JSONException here only leaves the array out.
        JSONObject param = new JSONObject();
        JSONArray items = new JSONArray();
        items.put("local");
        items.put("camera");
        try {
            param.put("item", items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RunnableShowGalleryStorageList runner = new RunnableShowGalleryStorageList(getActivity(), param, null);
        // runOnUiThread runs the runnable at once when called on the UI thread, and posts it
        // otherwise.
        getActivity().runOnUiThread(runner);
    }

    @OnTextChanged(R.id.profile_email)
    public void onEmailChange(CharSequence text) {
        // Each change stores the full text, so the request always matches the field.
        memberProfileUpdateReq.email = text.toString();
    }

    @OnTextChanged(R.id.profile_description)
    public void onDescriptionChange(CharSequence text) {
        memberProfileUpdateReq.description = text.toString();
    }

    @OnTextChanged(R.id.profile_nickname)
    public void onNicknameChange(CharSequence text) {
        memberProfileUpdateReq.nickName = text.toString();
    }

    @OnItemSelected(R.id.profile_sex)
    public void onSexSelected(int position) {
        // Row 0 is the empty choice and is stored as ""; any other row is stored as its index, for
        // example 1 → "1".
        if (0 == position) {
            memberProfileUpdateReq.sex = "";
        } else {
            memberProfileUpdateReq.sex = position + "";
        }
    }

    @OnItemSelected(R.id.profile_area)
    public void onAreaSelected(int position) {
        // Row 0 is the "--" entry, which has no "code", so an empty area code is stored for it
        // instead.
        LinkedHashMap<String, String> target = (LinkedHashMap<String, String>)
                areaSpinner.getAdapter().getItem(position);
        if (0 == position) {
            memberProfileUpdateReq.areaCd = "";
        } else {
            memberProfileUpdateReq.areaCd = target.get("code");
        }
    }

    private void initSpinners() {
        ArrayAdapter<String> adapterSex = new ArrayAdapter<>(getActivity(),
                R.layout.adapter_simple_spinner, getResources().getStringArray(R.array.sexArray));
        adapterSex.setDropDownViewResource(R.layout.spinner_dropdown);
        sexSpinner.setAdapter(adapterSex);
        // Each province change builds a new area adapter from areaMap for that province's code.
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder province has code "", which picks the list holding only "--".
                String code = (String) ((LinkedHashMap) parent.getItemAtPosition(position)).get("code");
                SimpleAdapter adapterArea = new SimpleAdapter(getActivity(), areaMap.get(code),
                        R.layout.adapter_simple_spinner, new String[]{"name"}, new int[]{android.R.id.text1});
                adapterArea.setDropDownViewResource(R.layout.spinner_dropdown);
                areaSpinner.setAdapter(adapterArea);
                // 初次显示区域, 应选中区域列表中预设区域
                if (!userAreaSeted) {
                    userAreaSeted = true;
                    if (!TextUtils.isEmpty(userArea)) {
                        List<LinkedHashMap<String, String>> areaData = areaMap.get(code);
                        int len = areaData.size();
                        for (int i = 0; i < len; i++) {
                            LinkedHashMap<String, String> area = areaData.get(i);
                            if (userArea.equals(area.get("code"))) {
                                areaSpinner.setSelection(i);
                                break;
                            }
                        }
                    }
                } else {
                    areaSpinner.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @OnClick(R.id.profile_birthday)
    public void onBirthdayClick() {
        // Calendar months are zero-based, so month 0 is January.
        int defaultY = 1990;
        int defaultM = 0;
        int defaultDay = 1;
        if (userBirthdayDate != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(userBirthdayDate);
            defaultY = calendar.get(Calendar.YEAR);
            defaultM = calendar.get(Calendar.MONTH);
            defaultDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                userBirthdayDate = calendar.getTime();
                // The month is shifted back to 1-based and nothing is zero-padded: 5 March 2000
                // arrives as monthOfYear 2 and becomes "2000/3/5".
                String birthday = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
                birthdayView.setText(birthday);
                memberProfileUpdateReq.birthday = birthday;
            }
        }, defaultY, defaultM, defaultDay);
        // The picker allows dates from BIRTHDAY_MIN_DATE up to today.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        try {
            datePickerDialog.getDatePicker().setMinDate(format.parse(BIRTHDAY_MIN_DATE).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        datePickerDialog.show();
    }

    @OnClick(R.id.profile_save_btn)
    public void onSaveClicked() {
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        // Credentials are read again on each save; authCd uses a third API code, different from
        // the two used for loading.
        memberProfileUpdateReq.userId = userInfo.optString("userId");
        memberProfileUpdateReq.authCd = TouchTeamLab.getAuthCd("DARWIN_API_0055", String.valueOf(memberProfileUpdateReq.userId));
        memberProfileUpdateReq.token = userInfo.optString("accessToken");
        memberProfileUpdateReq.ticket = userDAO.readKey("ticket");
        memberProfileUpdateReq.sessionId = userDAO.readKey("sessionId");
        // toMap sends every field of the request, both the changed and the unchanged values.
        ApiManager.getApiService().memberProfileUpdate(memberProfileUpdateReq.toMap())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResult>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideDialog();
                        UiUtils.toast(MyApplication.context, "请求异常，请再试一次。");
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideDialog();
                    }

                    @Override
                    public void onSuccess(BaseResp<BaseResult> resp) {
                        if (resp.results.isSuccess()) {
                            try {
                                // The saved flag is set first, so back stops prompting even if a
                                // later step in this block throws.
                                changeDataSaved = true;
                                userInfo.put("photoUrl", memberProfileUpdateReq.photoUrl);
                                userInfo.put("nickName", memberProfileUpdateReq.nickName);
                                userInfo.put("description", memberProfileUpdateReq.description);
                                userInfo.put("sex", memberProfileUpdateReq.sex);
                                userInfo.put("birthday", memberProfileUpdateReq.birthday);
                                userInfo.put("areaCd", memberProfileUpdateReq.areaCd);
                                userInfo.put("email", memberProfileUpdateReq.email);
                                //保存之后更新cache中的userParams和user
                                userDAO.saveKey("userParams", userInfo.toString());
                                userDAO.saveKey("user", userInfo.toString());
                                //更新侧滑栏的数据
                                SidebarControllerHelper.getInstance().setSidebarProfile(memberProfileUpdateReq.nickName, memberProfileUpdateReq.photoUrl);
                                //通知用户资料已更改
                                EventBus.getDefault().post(new UserProfileChangeEvent(memberProfileUpdateReq.nickName));
                                //需要刷新时，在顶部网页界面显示新的用户信息
                                if (isNeedRefreshAfterChanged) {
                                    IWJSActivity topActivity = SidebarControllerHelper.getInstance().getTopActivity();
                                    if (topActivity != null && topActivity.getWebview() != null) {
                                        // The JSON text is inserted straight into the script as
                                        // the argument of nativeShowUserProfile.
                                        topActivity.getWebview().loadUrl("javascript:nativeShowUserProfile(" + userInfo.toString() + ")");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The success toast appears even when the cache update above threw,
                            // because the catch sits inside this branch.
                            UiUtils.toast(MyApplication.context,
                                    MyApplication.context.getString(R.string.member_profile_update_success));
                        } else {
                            // On a server-side failure changeDataSaved stays false, so back still
                            // asks about the unsaved edits.
                            UiUtils.toast(MyApplication.context, resp.errorMsg);
                        }
                    }
                });
    }

    private void hideDialog() {
        // loadingDialog is replaced on each request, so only the latest dialog is closed, and only
        // if it is still showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void setBack() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This goes through the activity's back handling, so the checkDataChange prompt
                // applies here as well.
                getActivity().onBackPressed();
            }
        });
    }

    private BroadcastReceiver avatorChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("photoUrl");
            Glide.with(UserProfileFragment.this.getActivity()).load(url).into(photoView);
            // The new URL only updates the request. It is sent on the next save and makes
            // checkDataChange report a change.
            memberProfileUpdateReq.photoUrl = url;
        }
    };

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_user_profile;
    }
}
