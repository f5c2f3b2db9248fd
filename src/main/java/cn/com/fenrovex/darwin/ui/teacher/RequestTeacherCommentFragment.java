/*
 * Lets the user pick one of their own photos from a paged grid and send it, with a text comment,
 * as a request to a teacher. onCreate reads the stored user JSON, the input method service and the
 * arguments (teacher id and an optional preselected photo id). onViewCreated attaches the error
 * view, configures the grid in init and then loads the first page. Tapping a photo toggles its
 * selection and the comment box. onCommentAddClick checks the selection and the text, sends the
 * request, and on success posts a ShowScene event and finishes the activity.
 */
package cn.com.fenrovex.darwin.ui.teacher;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.InjectView;
import butterknife.OnClick;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.adapter.RequestTeacherCommentUserPhotoListAdapter;
import cn.com.fenrovex.darwin.application.MyApplication;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.modules.service.api.request.RequestTeacherCommentRequest;
import cn.com.fenrovex.darwin.modules.service.api.request.UserPhotoListRequest;
import cn.com.fenrovex.darwin.modules.service.api.response.BaseResp;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.UserPhotoListBean;
import cn.com.fenrovex.darwin.modules.service.api.response.result.UserPhotoListResult;
import cn.com.fenrovex.darwin.modules.service.api.subscriper.BaseSubscriber;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.statistics.H5StatisticsUtil;
import cn.com.fenrovex.darwin.ui.BaseFragment;
import cn.com.fenrovex.darwin.ui.widget.ErrorContainerView;
import cn.com.fenrovex.darwin.utils.MyGridLayoutManager;
import cn.com.fenrovex.darwin.utils.UiUtils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.socks.library.KLog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RequestTeacherCommentFragment extends BaseFragment {
	/**
	 * Argument keys read in onCreate; callers put the teacher id and an optional photo id under
	 * these names.
	 */
	public static final String EXTRA_TEACHER_ID = "teacherId";
	public static final String SELECT_PHOTO_ID = "selectedPhotoId";
	@InjectView(R.id.titlebar_back) ImageView backView;
	@InjectView(R.id.gridview) XRecyclerView gridview;
	@InjectView(R.id.comment_container) View commentContainer;
	@InjectView(R.id.comment_input) EditText commentInputView;

	UserDAO userDAO;
	/**
	 * Serves both as the request count and as the divisor in onLoadMore that decides whether
	 * another page may exist.
	 */
	private static final int PAGE_SIZE = 15;
	private String teacherId;
	private InputMethodManager inputMethodManager;
	private JSONObject userInfo;
	private String selectedPhotoId;
	private RequestTeacherCommentUserPhotoListAdapter adapter;
	private ErrorContainerView errorContainerView;
	/**
	 * Set before a comment request is sent and cleared only on failure, because on success the
	 * activity finishes.
	 */
	private volatile boolean isCommentRequesting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userDAO = new UserDAO(getActivity());
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			// Parse failures are only logged, which leaves userInfo unset.
			userInfo = new JSONObject(userDAO.readKey("user"));
		} catch (Exception e) {
			KLog.e(MyApplication.TAG, e);
		}
		if (getArguments() != null) {
			teacherId = getArguments().getString(EXTRA_TEACHER_ID);
			selectedPhotoId = getArguments().getString(SELECT_PHOTO_ID);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The error view covers the photo container, and reload fetches the first page again
		// rather than the next one.
		errorContainerView = new ErrorContainerView(getActivity()).attachView(view.findViewById(R.id.comment_photo_container));
		errorContainerView.setOnReloadClickListener(new ErrorContainerView.OnReloadClickListener() {
			@Override
			public void onReload() {
				loadDataFromApi(false);
			}
		});
		init();
		loadDataFromApi(false);
	}

	private void init() {
		setBack();
		((SimpleItemAnimator) gridview.getItemAnimator()).setSupportsChangeAnimations(false);
		MyGridLayoutManager layoutManager = new MyGridLayoutManager(getActivity(), 3);
		gridview.setLayoutManager(layoutManager);
		((SimpleItemAnimator) gridview.getItemAnimator()).setSupportsChangeAnimations(false);
		adapter = new RequestTeacherCommentUserPhotoListAdapter(getActivity(), selectedPhotoId);
		adapter.setOnItemClick(new RequestTeacherCommentUserPhotoListAdapter.OnItemClick() {
			@Override
			public void onItem(int position) {
				// Tapping the item that is already selected deselects it: the comment box hides,
				// the old position is redrawn, and the selection becomes -1.
				if (adapter.getSelectedPosition() == position) {
					commentContainer.setVisibility(View.GONE);
					gridview.notifyItemChanged(adapter.getSelectedPosition());
					adapter.setSelectedPosition(-1);
					gridview.notifyItemChanged(position);
				} else {
					// Otherwise the previous selection is redrawn first so its highlight clears,
					// then the new position is selected and the comment box shown.
					gridview.notifyItemChanged(adapter.getSelectedPosition());
					adapter.setSelectedPosition(position);
					gridview.notifyItemChanged(position);
					commentContainer.setVisibility(View.VISIBLE);
				}
			}
		});
		gridview.setAdapter(adapter);
		gridview.setPullRefreshEnabled(false);
		gridview.setLoadingMoreEnabled(true);
		gridview.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// A full last page suggests there may be more. With 30 items, 30 % 15 == 0, so the
				// next page loads. With 22 items the last page was short, and with 0 items there
				// is nothing to page, so load-more is turned off in both cases.
				if (adapter.getItemCount() > 0 && adapter.getItemCount() % PAGE_SIZE == 0) {
					loadDataFromApi(true);
				} else {
					gridview.setLoadingMoreEnabled(false);
				}
			}
		});
	}

	private void loadDataFromApi(final boolean isLoadMore) {
		UserPhotoListRequest userPhotoListRequest = new UserPhotoListRequest();
		userPhotoListRequest.count = PAGE_SIZE;
		if (isLoadMore) {
			// start is 1-based: with 15 items loaded, the next request starts at 16.
			userPhotoListRequest.start = adapter.getItemCount() + 1;
		} else {
			userPhotoListRequest.start = 1;
		}
		// The user id and token from the parsed user JSON, plus the stored ticket and session id,
		// authenticate the call. authCd is derived from the API code and the user id.
		userPhotoListRequest.userId = userInfo.optString("userId");
		userPhotoListRequest.authCd = TouchTeamLab.getAuthCd("DARWIN_API_0033",
				String.valueOf(userPhotoListRequest.userId));
		userPhotoListRequest.token = userInfo.optString("accessToken");
		userPhotoListRequest.ticket = userDAO.readKey("ticket");
		userPhotoListRequest.sessionId = userDAO.readKey("sessionId");
		userPhotoListRequest.selectedPhotoId = selectedPhotoId;
		// bindToLifecycle ends the subscription with the fragment's lifecycle; the network work
		// runs on io and the callbacks run on the main thread.
		ApiManager.getApiService().userPhotoList(userPhotoListRequest.toMap())
				.compose(this.<BaseResp<UserPhotoListResult>>bindToLifecycle())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseSubscriber<UserPhotoListResult>() {
					@Override
					public void onSuccess(BaseResp<UserPhotoListResult> resp) {
						if (isLoadMore) {
							adapter.appendData(resp.results.photo);
							// Position of the first new item. For 15 old plus 15 new items this is
							// 30 - 15 = 15, the 0-based index of the first appended item.
							gridview.notifyItemInserted(resp.results.photo, adapter.getData().size() - resp.results.photo.size());
						} else {
							adapter.refreshData(resp.results.photo);
							// A photo passed in the arguments is already selected, so the comment
							// box is shown as soon as the first page arrives.
							if (!TextUtils.isEmpty(selectedPhotoId)) {
								commentContainer.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onCompleted() {
						super.onCompleted();
						// Reveals the loaded content and stops the load-more spinner once the
						// stream ends normally.
						errorContainerView.showContainer();
						gridview.loadMoreComplete();
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
						UiUtils.toast(getActivity(), "请求异常，请再试一次。");
						// On failure the error view with its reload action replaces the content,
						// and the spinner is still stopped.
						errorContainerView.showError();
						gridview.loadMoreComplete();
					}
				});
	}

	/**
	 * Tapping around the input hides the soft keyboard.
	 */
	@OnClick({R.id.toolbar, R.id.comment_photo_container, R.id.comment_container})
	public void onCommentInputContainerClick() {
		inputMethodManager.hideSoftInputFromWindow(commentInputView.getWindowToken(), 0);
	}

	@OnClick(R.id.comment_add)
	public void onCommentAddClick() {
		// Repeated taps while a request is in flight are ignored.
		if (isCommentRequesting) {
			return;
		}
		// A valid selection is required: -1 means none, and a position past the item count is
		// rejected.
		if (-1 == adapter.getSelectedPosition() || adapter.getSelectedPosition() >= adapter.getItemCount()) {
			return;
		}
		// Outer spaces are stripped, so input made of spaces alone is treated as empty.
		final String comment = commentInputView.getText().toString().trim();
		if (!TextUtils.isEmpty(comment)) {
			isCommentRequesting = true;
			UserPhotoListBean selectedPhoto = adapter.getSelectedPhoto();
			RequestTeacherCommentRequest requestTeacherCommentRequest = new RequestTeacherCommentRequest();
			requestTeacherCommentRequest.userId = userInfo.optString("userId");
			requestTeacherCommentRequest.authCd = TouchTeamLab.getAuthCd("DARWIN_API_0032",
					String.valueOf(requestTeacherCommentRequest.userId));
			requestTeacherCommentRequest.token = userInfo.optString("accessToken");
			requestTeacherCommentRequest.comment = comment;
			requestTeacherCommentRequest.teacherId = teacherId;
			requestTeacherCommentRequest.photoId = selectedPhoto.photoId;
			requestTeacherCommentRequest.ticket = userDAO.readKey("ticket");
			requestTeacherCommentRequest.sessionId = userDAO.readKey("sessionId");
			ApiManager.getApiService().requestTeacherComment(requestTeacherCommentRequest.toMap())
					.compose(this.<BaseResp<UserPhotoListResult>>bindToLifecycle())
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new BaseSubscriber<UserPhotoListResult>() {
						@Override
						public void onSuccess(BaseResp<UserPhotoListResult> resp) {
							// The server can answer without a transport error yet still refuse;
							// that case reopens submission and shows the server's message.
							if (resp.results.isSuccess()) {
								inputMethodManager.hideSoftInputFromWindow(commentInputView.getWindowToken(), 0);
								// The page URL is the stored base, read under the key held in the
								// url_head string, plus the teacher page anchor; the event asks
								// another component to show that scene before this screen closes.
								EventBus.getDefault().post(new ShowScene(userDAO.readKey(getActivity().getString(R.string.url_head)) + "index_teacher.html#request-finish"));
								getActivity().finish();
							} else {
								isCommentRequesting = false;
								UiUtils.toast(getActivity(), resp.errorMsg);
							}
						}

						@Override
						public void onError(Throwable e) {
							// The flag is cleared before the default error handling so the user
							// can submit again.
							isCommentRequesting = false;
							super.onError(e);
						}
					});
		} else {
			// Empty or blank comments are not sent; the user gets a toast instead.
			UiUtils.toast(getActivity(), getString(R.string.request_teacher_comment_null));
		}
	}

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_request_teacher_comment;
	}

	private void setBack() {
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes the whole host activity, not just this fragment.
				getActivity().finish();
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A page-view statistic is recorded each time the fragment becomes visible to the user.
		if (isVisibleToUser) {
			H5StatisticsUtil.addStatistic(getActivity(), "请老师点评");
		}
	}
}
